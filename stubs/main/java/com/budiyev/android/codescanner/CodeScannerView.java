// Stand-in for the code-scanner library's CodeScannerView (com.budiyev.android.codescanner, not served).
// There is no camera here: a camera frame is handed in through onPreviewFrame.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {

    CodeScanner scanner;

    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hands in one camera frame, as the camera would deliver it while previewing. */
    public void onPreviewFrame(Bitmap frame) {
        if (scanner != null) {
            scanner.decodeFrame(frame);
        }
    }
}
