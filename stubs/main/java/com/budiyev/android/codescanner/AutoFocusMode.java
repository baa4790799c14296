// Stand-in for the code-scanner library's AutoFocusMode (com.budiyev.android.codescanner, not served).
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
    SAFE
}
