/*
 * Holds one request's URL, string parameters and binary file parts, and records which controller
 * class prepared it. Callers add values, OperationController lets the subclass's prepare add more,
 * then reads url, params and files to build the request; the maps returned are the internal ones,
 * not copies. Bitmaps are scaled to a 1080-pixel height when both sides exceed 1080, then
 * JPEG-encoded at quality 80. Null or empty values and failures while reading or encoding are
 * dropped silently, leaving the key absent.
 */
package com.zaldatec.unicages.librerias.operations;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class QueryOperation {

    private static final int RESOLUCION = 1080;

    private String url = "";
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private Class<? extends OperationController> operation;

    // mutators: url
    public void url(String url) { this.url = url; }
    public String url() { return url; }
    // mutators: params
    public void params(String key, Object value) {
        // Values are stored as text via String.valueOf; a later put with the same key wins, so
        // params set in prepare replace caller values of the same name.
        if (value != null) try { params.put(key, String.valueOf(value)); } catch (Exception e) {}
    }
    public String params(String key) {
        if (params.containsKey(key)) return params.get(key);
        return null;
    }
    public Map<String, String> params() {
        return params;
    }
    // mutadores: files
    public void files(String key, byte[] value) {
        // A null or empty array keeps any earlier value under the key; a non-empty one replaces
        // it.
        if (value != null && value.length > 0) files.put(key, value);
    }
    public void files(String key, Bitmap value) {
        try {
            //Reajustamos la resolución de la imagen
            value=changeResolution(value);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            value.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] data = stream.toByteArray();
            if (data != null && data.length > 0) files.put(key, data);
        } catch (Exception e) {}
    }
    public void files(String key, File value) {
        // The whole file is read into memory; a missing file or read error leaves the key unset.
        try (FileInputStream fis = new FileInputStream(value)) {
            byte[] data = new byte[fis.available()];
            fis.read(data);
            if (data.length > 0) files.put(key, data);
        } catch (Exception e) {}
    }
    public byte[] files(String key) {
        if (files.containsKey(key)) return files.get(key);
        return null;
    }
    public Map<String, byte[]> files() {
        return files;
    }

    /**
     * Only the class is kept, so operation(Class) matches by exact class identity and a subclass
     * does not match.
     */
    public void operation(OperationController operation) {
        this.operation = operation.getClass();
    }

    public boolean operation(Class clazz) {
        return this.operation == clazz;
    }

    // reajustando la imagen a una altura de 1080 si la anchura y la altura la superan
    private Bitmap changeResolution(Bitmap value) {
        // Both sides must exceed 1080: a 4000x800 image is kept as is, while 1920x1440 is scaled.
        if (value.getWidth() > RESOLUCION && value.getHeight() > RESOLUCION) {
            value = getResizedBitmap(value);
        }
        return value;
    }

    // logica del reajuste de la imagen
    private Bitmap getResizedBitmap(Bitmap bm) {
        int newHeight = RESOLUCION;
        // Width keeps the aspect ratio via integer division: 1920x1440 gives (1080*1920)/1440 =
        // 1440, so the result is 1440x1080.
        int newWidht = (newHeight * bm.getWidth()) / bm.getHeight();
        int width = bm.getWidth();
        int height = bm.getHeight();

        float anchuraDeseada = (float) newWidht;
        float alturaDeseada = (float) newHeight;


        // For 1920x1440 both factors are 0.75; filtering is off when the scaled bitmap is created.
        float escalaAnchura = anchuraDeseada / width;
        float escalaAltura = alturaDeseada / height;

        Matrix matrix = new Matrix();
        matrix.postScale(escalaAnchura, escalaAltura);
        return Bitmap.createBitmap(bm, 0, 0, width,
                height, matrix, false);
    }

}
