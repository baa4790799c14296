// Part of the android-browser-helper stand-in (com.google.androidbrowserhelper; the served 2.0.0 lacks
// it): keeps the Token of the browser that TwaLauncher launched in, in shared preferences, so that
// every DelegationService instance lets that browser in.
package com.google.androidbrowserhelper.trusted;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.browser.trusted.Token;
import androidx.browser.trusted.TokenStore;

class SharedPreferencesTokenStore implements TokenStore {

    private static final String KEY_TOKEN = "verified_provider";

    private final SharedPreferences preferences;

    SharedPreferencesTokenStore(Context context) {
        preferences = context.getSharedPreferences("com.google.androidbrowserhelper.trusted", Context.MODE_PRIVATE);
    }

    @Override
    public void store(Token token) {
        preferences.edit()
                .putString(KEY_TOKEN, token == null ? null : Base64.encodeToString(token.serialize(), Base64.NO_WRAP))
                .apply();
    }

    @Override
    public Token load() {
        String token = preferences.getString(KEY_TOKEN, null);
        return token == null ? null : Token.deserialize(Base64.decode(token, Base64.NO_WRAP));
    }
}
