// Stand-in for android-browser-helper's TwaLauncher (com.google.androidbrowserhelper; the served 2.0.0
// lacks the calls used here). It hands the URL on to androidx.browser, whose CustomTabsIntent starts
// an ACTION_VIEW intent for it (the browser is the host).
package com.google.androidbrowserhelper.trusted;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

public class TwaLauncher {

    private final Context context;

    public TwaLauncher(Context context) {
        this.context = context;
    }

    public void launch(Uri url) {
        launch(new TrustedWebActivityIntentBuilder(url), null, null, null);
    }

    /**
     * Opens the builder's URL with its toolbar colour. No session is made with the browser, so
     * customTabsCallback is not used; splashScreenParams, when given, go on the builder.
     */
    public void launch(TrustedWebActivityIntentBuilder twaBuilder, CustomTabsCallback customTabsCallback,
                       Bundle splashScreenParams, Runnable completionCallback) {
        if (splashScreenParams != null) {
            twaBuilder.setSplashScreenParams(splashScreenParams);
        }
        CustomTabsIntent customTabsIntent = twaBuilder.buildCustomTabsIntent();
        if (!(context instanceof Activity)) {
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        customTabsIntent.launchUrl(context, twaBuilder.getUri());
        if (completionCallback != null) {
            completionCallback.run();
        }
    }
}
