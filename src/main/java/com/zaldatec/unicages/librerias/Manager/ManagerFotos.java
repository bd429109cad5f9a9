/*
 * Backs the photo screens: the constructor finds the views in the screen's root, and the screen
 * fills arrayBitmap and the text fields. mostrarFoto then shows the bitmaps in a ViewPager with
 * one dot per photo, and updateNumItem removes the one on screen. The EXIF helpers turn captured
 * or loaded images upright before they are added. subirfoto picks the server reference and
 * parameters by tipo from the fields the screen set, and sends one bitmap as a multipart form. The
 * static dialog and pedserie are shared by every instance.
 */
package com.zaldatec.unicages.librerias.Manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.FormOperation;
import com.zaldatec.unicages.service.ServiceReferences;
import com.zaldatec.unicages.service.ServiceRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Views, values and photos of the photo forms (CMR, pedidos, partidas, presencia, socios,
 * máquinas, preventivos, averías), with the slider and the upload they share.
 */
public class ManagerFotos {

    /**
     * Shared by every screen: the screens show it before a lookup or an upload, and the answers
     * dismiss it.
     */
    public static ProgressDialog dialog;
    /**
     * Static, so it outlives the screen; CMR and pedidos send it as PARAM_PEDSERIE, while partidas
     * sends serie under that same key.
     */
    public static String pedserie;

    // Views not in the screen's layout stay null (tv_serie only in cmr/pedidos, edt_serie and
    // textObservaciones only in fotos).
    public Button captura, cargar;
    public ImageView imageview;
    public EditText edt_codigo, edt_serie, tv_serie, textObservaciones;
    public ViewPager viewPager;
    public LinearLayout llSliderDots;

    /**
     * Filled by the screen before subirfoto; which of them are sent depends on tipo, and codigo is
     * sent for every tipo.
     */
    public String codigo, serie, observaciones, idalbaran, idmaquina, multiempresa;
    /**
     * Photos in slider order; slider page, dot and subirfoto's index i all count into this list.
     */
    public ArrayList<Bitmap> arrayBitmap = new ArrayList<>();

    /**
     * Layouts without one of these ids leave that field null, and later calls must not touch it.
     */
    public ManagerFotos(View root) {
        captura = root.findViewById(R.id.btn_captura);
        cargar = root.findViewById(R.id.btn_cargarFoto);
        imageview = root.findViewById(R.id.camera_preview);
        edt_codigo = root.findViewById(R.id.edt_codigo);
        edt_serie = root.findViewById(R.id.edt_serie);
        tv_serie = root.findViewById(R.id.tv_serie);
        textObservaciones = root.findViewById(R.id.et_Observaciones);
        viewPager = root.findViewById(R.id.viewPager);
        llSliderDots = root.findViewById(R.id.llSliderDots);
    }

    /**
     * captura and cargar are used without a null check, so every layout this runs on must have
     * both buttons.
     */
    public void insertarFuente(AssetManager assets) {
        Typeface neueM = Typeface.createFromAsset(assets, "font/HelveticaNeue-Medium.ttf");
        Typeface neueL = Typeface.createFromAsset(assets, "font/HelveticaNeue-Light.ttf");
        captura.setTypeface(neueM);
        cargar.setTypeface(neueM);
        // Only the text fields may be missing from a layout, so only they are checked for null.
        for (TextView campo : new TextView[]{edt_codigo, edt_serie, tv_serie, textObservaciones}) {
            if (campo != null) {
                campo.setTypeface(neueL);
            }
        }
    }

    /**
     * Puts arrayBitmap in the slider, one dot per photo, and lets the photos be uploaded when
     * there is any.
     */
    public void mostrarFoto() {
        // A fresh adapter on each call makes the pager rebuild every page from the current list,
        // after removals as well.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return arrayBitmap.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new ImageView returned as its own key, which is why
                // isViewFromObject can compare by identity and destroyItem can remove it directly.
                ImageView foto = new ImageView(container.getContext());
                foto.setImageBitmap(arrayBitmap.get(position));
                container.addView(foto);
                return foto;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Clears the listener from the previous call; without this, each call would add one more
        // listener repainting the dots.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pintarPuntos(position);
            }
        });
        // The new adapter starts on page 0, so the first dot is the dark one.
        pintarPuntos(0);
        // With no photos there is nothing to upload, so the upload button is disabled.
        cargar.setEnabled(!arrayBitmap.isEmpty());
    }

    /**
     * Rebuilds all dots each time; the dot at index actual is dark gray and the others light gray.
     */
    private void pintarPuntos(int actual) {
        llSliderDots.removeAllViews();
        for (int i = 0; i < arrayBitmap.size(); i++) {
            TextView punto = new TextView(llSliderDots.getContext());
            punto.setText("•");
            punto.setTextSize(30);
            punto.setTextColor(i == actual ? Color.DKGRAY : Color.LTGRAY);
            llSliderDots.addView(punto);
        }
    }

    /**
     * Removes the photo shown in the slider and stays at the same place (or the new last photo).
     */
    public void updateNumItem() {
        // Removes the current page, then asks for the same index again. With 3 photos and the last
        // (index 2) shown, removal leaves 2; setCurrentItem(2) is clamped to 1 by the pager, and
        // the page change repaints the dots on 1. When nothing is left, removal is skipped and the
        // empty slider disables upload.
        int actual = viewPager.getCurrentItem();
        if (!arrayBitmap.isEmpty()) {
            arrayBitmap.remove(actual);
        }
        mostrarFoto();
        viewPager.setCurrentItem(actual);
    }

    /**
     * Reads the EXIF orientation of a content Uri as degrees; the stream is closed in finally even
     * when ExifInterface throws.
     */
    public float getExifAngle(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return angulo(new ExifInterface(in));
        } finally {
            in.close();
        }
    }

    /**
     * Rotates around the origin and lets createBitmap size the result to the rotated bounds, so 90
     * or 270 swaps width and height; filtering is on for smoother edges.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The image file at path, turned upright by its EXIF orientation (as it is when it has none).
     */
    public Bitmap rotateBitmapOrientation(String path) {
        // When the EXIF block cannot be read, the IOException is caught and the decoded bitmap
        // comes back unrotated.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        try {
            return rotateBitmap(bitmap, angulo(new ExifInterface(path)));
        } catch (IOException e) {
            return bitmap;
        }
    }

    /**
     * Maps only the three pure rotations to degrees; normal, missing, and flipped or transposed
     * orientations all give 0, so such images are left as they are.
     */
    private float angulo(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Sends photo i of arrayBitmap to the tipo's photo form with the fields that screen filled.
     * Called off the main thread; the answer arrives on the main thread, closes dialog and tells
     * the user whether the server took the photo.
     */
    public void subirfoto(String tipo, final Context context, int i) {
        QueryOperation query = new QueryOperation();
        String referencia;
        // Each tipo adds its own keys; the common keys follow the switch. For example "averias"
        // uses FOTOS_AVERIAS and sends idmaquina as PARAM_ID_MAQUINA.
        switch (tipo) {
            case "CMR":
                referencia = ServiceReferences.FOTOS_CMR;
                query.params(ServiceRequest.PARAM_PEDSERIE, pedserie);
                query.params(ServiceRequest.PARAM_ID_CMR, idalbaran);
                break;
            case "pedidos":
                referencia = ServiceReferences.FOTOS_PEDIDOS;
                query.params(ServiceRequest.PARAM_PEDSERIE, pedserie);
                break;
            case "partidas":
                referencia = ServiceReferences.FOTOS_PARTIDAS;
                query.params(ServiceRequest.PARAM_PEDSERIE, serie);
                query.params(ServiceRequest.PARAM_OBSERVACIONES, observaciones);
                break;
            case "socios":
                referencia = ServiceReferences.FOTOS_SOCIO;
                query.params(ServiceRequest.PARAM_EMPRESA, multiempresa);
                break;
            case "maquinas":
            case "preventivos":
            case "averias": // the Id the screen's lookup found
                referencia = tipo.equals("maquinas") ? ServiceReferences.FOTOS_MAQUINAS
                        : tipo.equals("preventivos") ? ServiceReferences.FOTOS_PREVENTIVOS : ServiceReferences.FOTOS_AVERIAS;
                query.params(ServiceRequest.PARAM_ID_MAQUINA, idmaquina);
                break;
            // Any tipo not matched above, not only presencia, is sent to FOTOS_PRESENCIA with no
            // extra keys.
            default: // presencia
                referencia = ServiceReferences.FOTOS_PRESENCIA;
                break;
        }
        query.params(ServiceRequest.PARAM_TOKEN, Sesion.token);
        // The query id is looked up in the session map by the chosen reference, so that reference
        // must have been loaded into Sesion.mapa_sesion.
        query.params(ServiceRequest.PARAM_IDQUERY, Sesion.mapa_sesion.get(referencia));
        query.params(ServiceRequest.PARAM_IDACTION, ServiceReferences.FOTOS_IDACTION);
        query.params(ServiceRequest.PARAM_CODIGO, codigo);
        // i must be a valid index into arrayBitmap, or get throws before anything is sent.
        query.files(ServiceRequest.PARAM_IMAGEN, arrayBitmap.get(i));

        new FormOperation().execute(query, new OperationProtocol() {
            @Override
            public void operationResponseSuccess(QueryOperation query, Object response, int opcion) {
                // Dismisses the shared dialog on both answers, so a screen must have set dialog
                // before the upload.
                dialog.dismiss();
                boolean subida = false;
                try {
                    // Taken when the answer is OK and results.exception is an empty array.
                    JSONObject json = new JSONObject(response.toString());
                    // A body that is not JSON, or that lacks status, results or exception, throws
                    // here and leaves subida false, so the user sees "Foto no enviada".
                    subida = json.getString("status").equals("OK")
                            && json.getJSONObject("results").getJSONArray("exception").length() == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(context, subida ? "Foto enviada" : "Foto no enviada", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void operationResponseError(QueryOperation query, Exception exception) {
                dialog.dismiss();
                Toast.makeText(context, "Foto no enviada", Toast.LENGTH_SHORT).show();
            }
        }, ResponseManager.instance);
    }
}
