package wuxian.me.zxingscanner.scanview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the QR camera scanner's viewfinder: a plain View placed over the camera surface.
 */
public class ScanView extends View {

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
