// Stand-in for the code-scanner library's CodeScanner (com.budiyev.android.codescanner, not served).
// Frames come from CodeScannerView.onPreviewFrame and are decoded with zxing core.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CodeScanner {

    public static final List<BarcodeFormat> ALL_FORMATS = Arrays.asList(BarcodeFormat.values());
    public static final int CAMERA_BACK = -1;

    /**
     * Scan mode, auto-focus, camera and flash are only stored in this stub and never read; in the
     * library they set up the camera.
     */
    private ScanMode scanMode = ScanMode.CONTINUOUS;
    private AutoFocusMode autoFocusMode = AutoFocusMode.SAFE;
    private List<BarcodeFormat> formats = ALL_FORMATS;
    private int camera = CAMERA_BACK;
    private boolean autoFocusEnabled = true;
    private boolean flashEnabled = false;
    private DecodeCallback decodeCallback;
    private boolean previewing = false;

    public CodeScanner(Context context, CodeScannerView view) {
        view.scanner = this;
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public void setAutoFocusMode(AutoFocusMode autoFocusMode) {
        this.autoFocusMode = autoFocusMode;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }

    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        previewing = true;
    }

    public void releaseResources() {
        previewing = false;
    }

    void decodeFrame(Bitmap frame) {
        if (!previewing) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        Result result;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // Each frame is decoded on the caller's thread here, while the library decodes preview
            // frames on a background thread.
            result = new MultiFormatReader().decode(bitmap, hints);
        } catch (ReaderException e) {
            return;
        }
        if (decodeCallback != null) {
            decodeCallback.onDecoded(result);
        }
    }
}
