// Stand-in for android-browser-helper's ExtraCommandHandler (com.google.androidbrowserhelper; the served
// 2.0.0 lacks it).
package com.google.androidbrowserhelper.trusted;

import android.content.Context;
import android.os.Bundle;

import androidx.browser.trusted.TrustedWebActivityCallbackRemote;

public interface ExtraCommandHandler {
    /** Returns the answer to the command, or null when the command is not this handler's. */
    Bundle handleExtraCommand(Context context, String commandName, Bundle args,
                              TrustedWebActivityCallbackRemote callback);
}
