/*
 * Binds the web screen's layout to typed fields. inflate builds the view tree from
 * activity_webview and passes it to bind. bind finds each required child by id and builds the
 * binding only when all nine are present. The fields are set once in the private constructor and
 * never change, and the root is returned through getRoot. Callers either inflate new views or bind
 * an existing root; the tests reach the buttons, web view and address bar through these fields.
 */
package com.example.addresshelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.addresshelper.R;

/**
 * Typed references to the views of activity_webview; after bind, every field is non-null.
 */
public final class ActivityWebviewBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot, as ViewBinding requires; the cast in bind
     * assumes the layout's root is a RelativeLayout.
     */
    private final RelativeLayout rootView;
    public final LinearLayout bottomNavigation;
    public final Button btnBack;
    public final Button btnHome;
    public final Button btnMenu;
    public final Button btnRefresh;
    public final ImageView lockIcon;
    public final ProgressBar progressBar;
    public final TextView urlText;
    public final WebView webview;

    private ActivityWebviewBinding(RelativeLayout rootView, LinearLayout bottomNavigation, Button btnBack,
            Button btnHome, Button btnMenu, Button btnRefresh, ImageView lockIcon, ProgressBar progressBar,
            TextView urlText, WebView webview) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
        this.btnBack = btnBack;
        this.btnHome = btnHome;
        this.btnMenu = btnMenu;
        this.btnRefresh = btnRefresh;
        this.lockIcon = lockIcon;
        this.progressBar = progressBar;
        this.urlText = urlText;
        this.webview = webview;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent, as an activity does before passing getRoot to
     * setContentView.
     */
    public static ActivityWebviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it.
     */
    public static ActivityWebviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false even when attaching. That way the inflated root, not
        // the parent, is returned and handed to bind, while parent still supplies layout params.
        View view = inflater.inflate(R.layout.activity_webview, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Looks up every required view under the given root and fails as a whole if any is absent.
     */
    public static ActivityWebviewBinding bind(View view) {
        // id is updated before each lookup, so a failed check falls through the nested ifs to the
        // throw with the missing view's id still set. For example, if btn_menu is absent, the
        // first three lookups pass and the message names btn_menu.
        int id = R.id.bottom_navigation;
        LinearLayout bottomNavigation = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (bottomNavigation != null) {
            id = R.id.btn_back;
            Button btnBack = (Button) ViewBindings.findChildViewById(view, id);
            if (btnBack != null) {
                id = R.id.btn_home;
                Button btnHome = (Button) ViewBindings.findChildViewById(view, id);
                if (btnHome != null) {
                    id = R.id.btn_menu;
                    Button btnMenu = (Button) ViewBindings.findChildViewById(view, id);
                    if (btnMenu != null) {
                        id = R.id.btn_refresh;
                        Button btnRefresh = (Button) ViewBindings.findChildViewById(view, id);
                        if (btnRefresh != null) {
                            id = R.id.lock_icon;
                            ImageView lockIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (lockIcon != null) {
                                id = R.id.progress_bar;
                                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                                if (progressBar != null) {
                                    id = R.id.url_text;
                                    TextView urlText = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (urlText != null) {
                                        id = R.id.webview;
                                        WebView webview = (WebView) ViewBindings.findChildViewById(view, id);
                                        if (webview != null) {
                                            return new ActivityWebviewBinding((RelativeLayout) view, bottomNavigation,
                                                    btnBack, btnHome, btnMenu, btnRefresh, lockIcon, progressBar,
                                                    urlText, webview);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. The name is package-qualified, as in
        // com.example.addresshelper:id/btn_cancel in the menu test.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
