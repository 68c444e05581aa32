package wuxian.me.zxingscanner;

import android.util.Log;
import android.view.SurfaceView;

import wuxian.me.zxingscanner.scanview.ScanView;

/**
 * Stand-in for the QR camera scanner (the camera is a device and is not rebuilt): it draws nothing
 * on the given views, and a decoded code reaches the app by a call of the callback's onScanResult.
 */
public class QRCodeScannerImpl {

    private final IScanResult scanResult;

    /**
     * surfaceView and scanView are ignored, and startScan only logs, so no camera opens and
     * onScanResult is never called from here.
     */
    public QRCodeScannerImpl(SurfaceView surfaceView, ScanView scanView, IScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public void startScan() {
        Log.d("QRCodeScanner", "scan started for " + scanResult);
    }

    public void quit() {
        Log.d("QRCodeScanner", "scan stopped");
    }
}
