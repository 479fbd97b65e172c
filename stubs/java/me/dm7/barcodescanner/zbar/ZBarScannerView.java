// Stand-in for me.dm7.barcodescanner.zbar.ZBarScannerView of the barcodescanner (ZBar) library. The camera
// is a device and the ZBar decoder a native library for Android devices, so this is a plain stand-in: a
// view that stands where the camera preview would be; while the camera is started, each code the camera
// reads (handed in through onCodeRead) goes to the result handler, once, as with the library.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(0xff000000);
    }

    public ZBarScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xff000000);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    /** Where the camera's decoder hands a read code in; the handler gets it while the camera runs. */
    public void onCodeRead(String contents) {
        if (cameraStarted && resultHandler != null) {
            ResultHandler handler = resultHandler;
            // One result per setResultHandler (the preview stops after a scan); scanning on needs the handler set again.
            resultHandler = null;
            handler.handleResult(new Result(contents));
        }
    }
}
