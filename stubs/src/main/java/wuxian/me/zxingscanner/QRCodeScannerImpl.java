package wuxian.me.zxingscanner;

import android.util.Log;
import android.view.SurfaceView;

import wuxian.me.zxingscanner.scanview.ScanView;

/**
 * Stand-in for the QR camera scanner (the camera is a device and is not rebuilt). It keeps its
 * views and callback; a decoded code reaches the app by a call of the callback's onScanResult.
 */
public class QRCodeScannerImpl {

    private final SurfaceView surfaceView;
    private final ScanView scanView;
    private final IScanResult scanResult;

    public QRCodeScannerImpl(SurfaceView surfaceView, ScanView scanView, IScanResult scanResult) {
        this.surfaceView = surfaceView;
        this.scanView = scanView;
        this.scanResult = scanResult;
    }

    public void startScan() {
        Log.d("QRCodeScanner", "scan started for " + scanResult);
    }

    public void quit() {
        Log.d("QRCodeScanner", "scan stopped");
    }
}
