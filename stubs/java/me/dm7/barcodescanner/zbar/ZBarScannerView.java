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
 * ResultHandler.handleResult(Result), as the camera would deliver it (or through scan(Result),
 * which pauses the preview as the camera does).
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

    private ResultHandler resultHandler;
    /** What the screen asked of the camera: open (startCamera to stopCamera), and its preview delivering scans. */
    public boolean cameraOn, previewOn;

    // no camera here: these only record what the screen asked
    public void setFormats(java.util.List<BarcodeFormat> formats) {}
    public void setResultHandler(ResultHandler resultHandler) { this.resultHandler = resultHandler; }
    public void startCamera() { cameraOn = previewOn = true; }
    public void stopCamera() { cameraOn = previewOn = false; }
    public void setFlash(boolean flag) {}
    public void resumeCameraPreview(ResultHandler resultHandler) { this.resultHandler = resultHandler; previewOn = cameraOn; }

    /** A scan, as the camera delivers it: the preview then stops until resumeCameraPreview. */
    public void scan(Result result) {
        if (!previewOn) return;
        previewOn = false;
        resultHandler.handleResult(result);
    }
}
