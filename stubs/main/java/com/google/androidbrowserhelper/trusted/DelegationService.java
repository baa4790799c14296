// Stand-in for android-browser-helper's DelegationService (com.google.androidbrowserhelper; the served
// 2.0.0 lacks it): androidx.browser's TrustedWebActivityService that hands extra commands to the
// registered handlers.
package com.google.androidbrowserhelper.trusted;

import android.os.Bundle;

import androidx.browser.trusted.Token;
import androidx.browser.trusted.TokenStore;
import androidx.browser.trusted.TrustedWebActivityCallbackRemote;
import androidx.browser.trusted.TrustedWebActivityService;

import java.util.ArrayList;
import java.util.List;

public class DelegationService extends TrustedWebActivityService {

    private final List<ExtraCommandHandler> extraCommandHandlers = new ArrayList<>();

    // Kept in memory: the verified browser's token for this service instance.
    private final TokenStore tokenStore = new TokenStore() {
        private Token token;

        @Override
        public void store(Token token) {
            this.token = token;
        }

        @Override
        public Token load() {
            return token;
        }
    };

    public void registerExtraCommandHandler(ExtraCommandHandler handler) {
        extraCommandHandlers.add(handler);
    }

    @Override
    public TokenStore getTokenStore() {
        return tokenStore;
    }

    @Override
    public Bundle onExtraCommand(String commandName, Bundle args, TrustedWebActivityCallbackRemote callbackRemote) {
        for (ExtraCommandHandler handler : extraCommandHandlers) {
            Bundle result = handler.handleExtraCommand(this, commandName, args, callbackRemote);
            if (result != null) {
                return result;
            }
        }
        return super.onExtraCommand(commandName, args, callbackRemote);
    }
}
