// Stand-in for the code-scanner library's ScanMode (com.budiyev.android.codescanner, not served).
package com.budiyev.android.codescanner;

public enum ScanMode {
    CONTINUOUS
}
