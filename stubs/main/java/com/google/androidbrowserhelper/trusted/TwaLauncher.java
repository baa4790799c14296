// Stand-in for android-browser-helper's TwaLauncher (com.google.androidbrowserhelper; the served 2.0.0
// lacks the calls used here). It hands the URL on to androidx.browser, whose CustomTabsIntent starts
// an ACTION_VIEW intent for it in the default browser that supports custom tabs (the browser is the
// host), and stores that browser's Token for DelegationService.
package com.google.androidbrowserhelper.trusted;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.trusted.Token;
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
     * customTabsCallback is not used; the app passes no splashScreenParams or completionCallback.
     */
    public void launch(TrustedWebActivityIntentBuilder twaBuilder, CustomTabsCallback customTabsCallback,
                       Bundle splashScreenParams, Runnable completionCallback) {
        CustomTabsIntent customTabsIntent = twaBuilder.buildCustomTabsIntent();
        String browser = CustomTabsClient.getPackageName(context, null);
        if (browser != null) {
            customTabsIntent.intent.setPackage(browser);
            new SharedPreferencesTokenStore(context).store(Token.create(browser, context.getPackageManager()));
        }
        if (!(context instanceof Activity)) {
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        customTabsIntent.launchUrl(context, twaBuilder.getUri());
    }
}
