/*
 * Static helpers for screens: hiding the soft keyboard, showing a long Snackbar, and showing or
 * dismissing a progress dialog only when its state would change. It also cuts a web URL down to
 * the base that ConnectionListActivity adds its sign-in path to.
 */
package com.jalvono.axpert.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.snackbar.Snackbar;

public class CommonUtils {

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            hideSoftKeyboardBtn(activity, view);
        }
    }

    public static void hideSoftKeyboardBtn(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the message at the bottom of the screen that holds view.
     */
    public static void showAlertToast(String message, Activity activity, View view) {
        // activity is not used; the Snackbar finds its parent from view.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showProgressDialog(ProgressDialog pDialog) {
        if (pDialog != null && !pDialog.isShowing()) {
            pDialog.show();
        }
    }

    public static void hideProgressDialog(ProgressDialog pDialog) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * The web URL without its "/aspx..." part and without a trailing "/", e.g.
     * "http://host/app/aspx/Signin.aspx" and "http://host/app/" both give "http://host/app".
     */
    public static String getBaseUrl(String webUrl) {
        String url = webUrl.trim();
        // The search ignores case, so "/ASPX" is cut too. The first match wins, and everything
        // from it on is dropped.
        int aspx = url.toLowerCase().indexOf("/aspx");
        if (aspx >= 0) {
            url = url.substring(0, aspx);
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
