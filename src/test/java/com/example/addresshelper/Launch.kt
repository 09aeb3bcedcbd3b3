package com.example.addresshelper

import android.app.Activity
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as Android does: the manifest's MAIN/LAUNCHER activity, with the given extras,
 * through create, start, resume and the first layout.
 */
fun launch(extras: Map<String, Any> = emptyMap()): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    val name = app.packageManager.resolveActivity(main, 0)!!.activityInfo.name
    val intent = Intent(main).setClassName(app, name)
    for ((key, value) in extras) {
        if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value.toString())
    }
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
}
