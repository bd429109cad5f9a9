/*
 * Unlike the library's crop screen, where the user moves and resizes the crop window over the
 * picture, this stub takes the largest centred rectangle of the asked ratio, with no crop window
 * shown.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the image-cropper library's crop screen (the library is not served here). Two
 * buttons start the system camera (its thumbnail) or the gallery; the picture is cropped centred
 * to the aspect ratio asked, written as a JPEG in the cache folder and its file Uri returned.
 */
public class CropImageActivity extends Activity {

    private static final int CAMARA = 1, GALERIA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button camara = new Button(this);
        camara.setText("Cámara");
        camara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMARA);
            }
        });
        Button galeria = new Button(this);
        galeria.setText("Galería");
        galeria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALERIA);
            }
        });
        layout.addView(camara);
        layout.addView(galeria);
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        try {
            Bitmap bmp = requestCode == CAMARA ? (Bitmap) data.getExtras().get("data")
                    : BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            if (bmp == null) throw new Exception("No se pudo leer la imagen");
            // largest centred rectangle of the asked ratio
            int ax = getIntent().getIntExtra("aspectX", 1), ay = getIntent().getIntExtra("aspectY", 1);
            int w = Math.min(bmp.getWidth(), bmp.getHeight() * ax / ay), h = w * ay / ax;
            Bitmap recorte = Bitmap.createBitmap(bmp, (bmp.getWidth() - w) / 2, (bmp.getHeight() - h) / 2, w, h);
            File file = new File(getCacheDir(), "cropped.jpg");
            FileOutputStream fos = new FileOutputStream(file);
            recorte.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
