/*
 * Binds the views of the bottom sheet menu layout to typed fields so callers need no per-view
 * lookups. Both inflate overloads inflate the layout and pass the result to bind, which finds each
 * required child by ID in a fixed order. A binding is built only when every one of the eleven
 * children is found. Otherwise bind throws, naming the ID of the first child that was missing.
 */
package com.example.addresshelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.addresshelper.R;

public final class BottomSheetMenuBinding implements ViewBinding {
    /**
     * The view that bind received, cast to FrameLayout. getRoot returns it as the top of the
     * menu's view tree.
     */
    private final FrameLayout rootView;
    public final Button btnCancel;
    public final ImageView ivUpdateFlag;
    public final LinearLayout menuClearCache;
    public final LinearLayout menuExit;
    public final LinearLayout menuNightMode;
    public final LinearLayout menuNoAd;
    public final SwitchCompat switchNightMode;
    public final TextView tvCacheSize;
    public final TextView tvVerName;
    public final TextView tvVerstion;
    public final LinearLayout verStion;

    /**
     * Private, so bind is the only way to get an instance, and it passes only non-null views.
     */
    private BottomSheetMenuBinding(FrameLayout rootView, Button btnCancel, ImageView ivUpdateFlag,
            LinearLayout menuClearCache, LinearLayout menuExit, LinearLayout menuNightMode, LinearLayout menuNoAd,
            SwitchCompat switchNightMode, TextView tvCacheSize, TextView tvVerName, TextView tvVerstion,
            LinearLayout verStion) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.ivUpdateFlag = ivUpdateFlag;
        this.menuClearCache = menuClearCache;
        this.menuExit = menuExit;
        this.menuNightMode = menuNightMode;
        this.menuNoAd = menuNoAd;
        this.switchNightMode = switchNightMode;
        this.tvCacheSize = tvCacheSize;
        this.tvVerName = tvVerName;
        this.tvVerstion = tvVerstion;
        this.verStion = verStion;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static BottomSheetMenuBinding inflate(LayoutInflater inflater) {
        // With a null parent and no attach, the view is inflated without parent layout params and
        // is left detached for the caller to place.
        return inflate(inflater, null, false);
    }

    public static BottomSheetMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here; the view is added by hand below. When attachToParent is
        // true, parent must be non-null or addView throws.
        View view = inflater.inflate(R.layout.bottom_sheet_menu, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static BottomSheetMenuBinding bind(View view) {
        // id is reassigned before each lookup, so when a lookup fails it still holds that view's
        // ID for the error message below.
        int id = R.id.btn_cancel;
        // Each lookup returns null when no descendant has that ID. The casts assume the layout
        // declares each ID with the matching widget type.
        Button btnCancel = (Button) ViewBindings.findChildViewById(view, id);
        if (btnCancel != null) {
            id = R.id.ivUpdateFlag;
            ImageView ivUpdateFlag = (ImageView) ViewBindings.findChildViewById(view, id);
            if (ivUpdateFlag != null) {
                id = R.id.menu_clear_cache;
                LinearLayout menuClearCache = (LinearLayout) ViewBindings.findChildViewById(view, id);
                if (menuClearCache != null) {
                    id = R.id.menu_exit;
                    LinearLayout menuExit = (LinearLayout) ViewBindings.findChildViewById(view, id);
                    if (menuExit != null) {
                        id = R.id.menu_night_mode;
                        LinearLayout menuNightMode = (LinearLayout) ViewBindings.findChildViewById(view, id);
                        if (menuNightMode != null) {
                            id = R.id.menu_no_ad;
                            LinearLayout menuNoAd = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (menuNoAd != null) {
                                id = R.id.switch_night_mode;
                                SwitchCompat switchNightMode = (SwitchCompat) ViewBindings.findChildViewById(view, id);
                                if (switchNightMode != null) {
                                    id = R.id.tv_cache_size;
                                    TextView tvCacheSize = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (tvCacheSize != null) {
                                        id = R.id.tv_ver_name;
                                        TextView tvVerName = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (tvVerName != null) {
                                            id = R.id.tvVerstion;
                                            TextView tvVerstion = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (tvVerstion != null) {
                                                id = R.id.verStion;
                                                LinearLayout verStion = (LinearLayout) ViewBindings.findChildViewById(view,
                                                        id);
                                                if (verStion != null) {
                                                    // The cast requires the layout's root to be a
                                                    // FrameLayout; any other root type makes this throw
                                                    // ClassCastException rather than the missing-view
                                                    // error.
                                                    return new BottomSheetMenuBinding((FrameLayout) view, btnCancel, ivUpdateFlag,
                                                            menuClearCache, menuExit, menuNightMode, menuNoAd,
                                                            switchNightMode, tvCacheSize, tvVerName,
                                                            tvVerstion, verStion);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, if menu_exit is absent, the four
        // earlier lookups succeed and id still equals R.id.menu_exit, so its full resource name
        // goes into the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
