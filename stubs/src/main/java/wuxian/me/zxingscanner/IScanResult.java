package wuxian.me.zxingscanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * Stand-in for the QR camera scanner's result callback.
 */
public interface IScanResult {
    void onScanResult(Result result, Bitmap bitmap);
}
