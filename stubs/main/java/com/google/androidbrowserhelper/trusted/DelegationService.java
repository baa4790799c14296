// Stand-in for android-browser-helper's DelegationService (com.google.androidbrowserhelper; the served
// 2.0.0 lacks it): androidx.browser's TrustedWebActivityService that hands extra commands to the
// registered handlers. It lets in the browser whose Token TwaLauncher stored.
package com.google.androidbrowserhelper.trusted;

import android.os.Bundle;

import androidx.browser.trusted.TokenStore;
import androidx.browser.trusted.TrustedWebActivityCallbackRemote;
import androidx.browser.trusted.TrustedWebActivityService;

import java.util.ArrayList;
import java.util.List;

public class DelegationService extends TrustedWebActivityService {

    private final List<ExtraCommandHandler> extraCommandHandlers = new ArrayList<>();

    public void registerExtraCommandHandler(ExtraCommandHandler handler) {
        extraCommandHandlers.add(handler);
    }

    @Override
    public TokenStore getTokenStore() {
        return new SharedPreferencesTokenStore(this);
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
