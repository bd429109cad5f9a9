package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the barcode-scanner library's ZBarScannerView: the real one loads a native library
 * that no JVM here can load, and drives the camera, a device. This one only shows a black frame
 * with "Cámara" where the preview would be; a scan reaches the screen through its
 * ResultHandler.handleResult(Result), as the camera would deliver it.
 */
public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        TextView texto = new TextView(context);
        texto.setText("Cámara");
        texto.setTextColor(Color.WHITE);
        addView(texto, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    // no camera here: these do nothing
    public void setFormats(java.util.List<BarcodeFormat> formats) {}
    public void setResultHandler(ResultHandler resultHandler) {}
    public void startCamera() {}
    public void stopCamera() {}
    public void setFlash(boolean flag) {}
    public void resumeCameraPreview(ResultHandler resultHandler) {}
}
