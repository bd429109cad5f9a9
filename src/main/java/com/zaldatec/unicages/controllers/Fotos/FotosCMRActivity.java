/*
 * Lets the user tie photos to a CMR document, given by a series and a number, check that document
 * on the server, and upload the photos. The number is typed and confirmed, or read from an EAN-13
 * barcode into the static codeScan before the screen restarts itself. Either path sends a query
 * whose answer, in operationResponseSuccess, fills arraylote and sets mensajeLote, and that text
 * decides whether the upload button may proceed. Photos from the camera or the gallery go through
 * onActivityResult into managerFotos.arrayBitmap, and cargarFotos uploads each one on a background
 * thread. Static fields carry the scan and the lookup result across the
 * finish()-then-startActivity restarts used for scanning and resetting.
 */
package com.zaldatec.unicages.controllers.Fotos;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.commons.utils.CommonsUtils;
import com.zaldatec.unicages.domain.CMRExiste;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.Manager.ManagerFotos;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.QueriesOperation;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives barcode results through ZBarScannerView.ResultHandler and server query answers through
 * OperationProtocol.
 */
public class FotosCMRActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler, OperationProtocol{
    private ManagerFotos managerFotos;
    /**
     * Type label passed to subirfoto for every photo in an upload.
     */
    private String tipo="CMR";
    /**
     * errornumqr is set when the typed code is not an integer. repetida becomes true once an
     * upload starts and blocks another upload until onActivityResult loads new pictures.
     */
    private boolean errornumqr, repetida;
    /**
     * Static so it survives the restart in handleResult; a non-empty value makes
     * inicializarFotosPedidos ask the server for the series and number behind it.
     */
    public static String codeScan = "";
    /**
     * Holds the first five characters of the last scanned barcode.
     */
    public static String codeScanped= "";
    Fuentes fuentes;
    /**
     * Request code for the gallery picker; the camera uses 1888 instead.
     */
    private static final int SELECT_FILE = 1 ;
    /**
     * imageUri is the FileProvider uri the camera app writes into. It is kept in the saved state
     * so the result can still be read if the screen is rebuilt meanwhile.
     */
    private Uri imageUri, selectedImage ;
    private TextView tvmensajelote;
    /**
     * Rows of the last lookup answer; cleared at start-up and at the beginning of every successful
     * response.
     */
    public static ArrayList<CMRExiste> arraylote = new ArrayList<>();
    /**
     * Text shown under the form and in the lot dialog. The values "Completa los campos" and "Este
     * número de cmr no existe" make the upload button refuse to send.
     */
    private static String mensajeLote= "Para ver el lote introduce el número de pedido";
    /**
     * True when the last choice was the gallery; onActivityResult takes its branch from this flag
     * before looking at the request code.
     */
    private boolean carrete = false;

    /**
     * Stays null until scanCode or scanCodeFlash builds a scanner view.
     */
    private ZBarScannerView mScannerView = null;
    MenuItem itemActivarFlash = null;
    MenuItem itemDesactivarFlash = null;
    MenuItem itemScanCode = null;
    MenuItem itemReset = null;
    MenuItem itemDeleteItem = null;

    /**
     * Set by createImageFile for the photo the camera is writing.
     */
    File photoFile = null;
    String currentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output uri, when the screen was recreated while the camera app was in front.
        if (savedInstanceState != null) imageUri = savedInstanceState.getParcelable("imageUri");
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_cmr);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle.setText("CMR");

        fuentes = new Fuentes(this);
        mTitle.setTypeface(Fuentes.getNeueM());

        // ManagerFotos is built around the root view, and its widget fields are filled in
        // inicializarFotosPedidos.
        managerFotos = new ManagerFotos(findViewById(android.R.id.content));

        // Must run before the listeners below, because it assigns captura, cargar, edt_codigo and
        // tvmensajelote, which the listeners are attached to.
        inicializarFotosPedidos();

        managerFotos.captura.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                errornumqr=false;
                // The code is trimmed for both the numeric and the length check.
                managerFotos.codigo = managerFotos.edt_codigo.getText().toString().trim();
                ManagerFotos.pedserie = managerFotos.tv_serie.getText().toString();
                // Integer.valueOf rejects an empty string and any non-digit text, so "" and "12a"
                // both get the digits-only message. "00123" parses to 123 and passes, and eight
                // digits always fit in an int.
                Integer entero;
                try{
                    entero = Integer.valueOf(managerFotos.codigo);
                }catch (NumberFormatException e){
                    entero=null;
                    errornumqr=true;
                }
                if (entero == null) {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "El código debe contener solo números", Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.naranja));
                    snackbar.show();
                } else if (managerFotos.codigo.equals("") || managerFotos.codigo.length() > 8) {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Introduce un código válido", Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.naranja));
                    snackbar.show();
                } else {
                    mostrarVentanaopciones();
                }
            }
        });

        // The upload only goes ahead when the last lookup did not mark the number as missing or
        // the fields as incomplete.
        managerFotos.cargar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mensajeLote.equals("Completa los campos") || mensajeLote.equals("Este número de cmr no existe")) {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Foto no enviada. Este número de cmr no existe", Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.naranja));
                    snackbar.show();
                } else {
                    cargarFotos();
                }
            }
        });

        managerFotos.edt_codigo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the Enter key or the Done action. Returning false lets the keyboard's
                // default handling continue.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if(!managerFotos.tv_serie.getText().toString().isEmpty() && !managerFotos.edt_codigo.getText().toString().isEmpty()){
                        Log.i("PETICION CMR","ON");
                        peticionId();
                    }else {
                        tvmensajelote.setText(" Completa los campos");
                    }
                }
                return false;
            }
        });

        // Tapping the message opens a dialog with the full lot text.
        tvmensajelote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ventanaLote();
            }
        });
    }
    /**
     * Resets the per-screen state, binds the widgets into managerFotos, pre-fills the series from
     * the session, starts a lookup if a barcode code is pending, asks for camera and storage
     * permissions, and checks connectivity.
     */
    private void inicializarFotosPedidos(){
        arraylote.clear();
        repetida=false;
        errornumqr = false;
        managerFotos.cargar = findViewById(R.id.btn_cargarFoto);
        managerFotos.captura = findViewById(R.id.btn_captura);
        managerFotos.imageview = findViewById(R.id.camera_preview);
        managerFotos.edt_codigo= findViewById(R.id.edt_codigo);
        managerFotos.edt_codigo.setEms(8);
        managerFotos.captura.setEnabled(true);
        // Upload starts disabled and capture enabled.
        managerFotos.cargar.setEnabled(false);
        managerFotos.tv_serie = findViewById(R.id.tv_serie);
        managerFotos.tv_serie.setText(Sesion.cmrserie);
        tvmensajelote = findViewById(R.id.tvmensajelote);

        // Input is capped at eight characters, the same limit the capture and upload checks use.
        managerFotos.edt_codigo.setFilters(new InputFilter[]{new  InputFilter.LengthFilter(8)});
        managerFotos.edt_codigo.requestFocus();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        managerFotos.viewPager = findViewById(R.id.viewPager);
        managerFotos.llSliderDots = findViewById(R.id.llSliderDots);

        // Reached after a scan restarts the screen, so the fields are filled from the server
        // instead of typed.
        if(!codeScan.equals("")){
            peticionSerieNum();
        }

        // Asks for all three permissions if either camera or write access is missing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PackageManager.PERMISSION_GRANTED);
        }
        managerFotos.insertarFuente(getAssets());
        CommonsUtils.compruebaInternet(getApplicationContext(), findViewById(android.R.id.content));
    }
    /**
     * Shows mensajeLote in a dialog; OK only closes it.
     */
    private void ventanaLote(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("LOTE:");
        alert.setMessage("\n" + mensajeLote);
        TextView input = new TextView(this);
        alert.setView(input);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        alert.show();
    }
    private void mostrarVentanaopciones(){
        // The == tests below compare references, and they match because the clicked item is one of
        // these same literal instances, which Java interns.
        final CharSequence[] items = new CharSequence[]{"Tomar Foto", "Elegir de galeria", "Cancelar"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_camera_rear_black_24dp);
        builder.setTitle(R.string.seleccionaropcion);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item] == "Tomar Foto") {
                    carrete=false;
                    dispatchTakePictureIntent();
                }
                if (items[item] == "Elegir de galeria") {
                    carrete=true;
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    // With multiple selection, the picker returns several images in ClipData,
                    // which onActivityResult walks.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Seleccione una imagen"), SELECT_FILE);
                }
                if (items[item] == "Cancelar") {
                    dialog.cancel();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Does nothing when no camera app can handle the intent or the target file cannot be created.
     * Otherwise the photo is written to a FileProvider uri under the app's authority, and that uri
     * is remembered in imageUri for onActivityResult.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                photoFile = null;
            }
            // Continue only if a File is available
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.zaldatec.unicages.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                imageUri = photoURI;
                startActivityForResult(takePictureIntent, 1888);
            }
        }
    }

    /**
     * Pairs with the restore at the top of onCreate so the camera's output uri is not lost.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }
    /**
     * Builds a name such as JPEG_<timestamp>_ in the app's own Pictures folder. createTempFile
     * adds a unique part and the .jpg suffix, so two shots in the same second still get different
     * files.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }
    /**
     * Checks run in this order: no connection, where this method shows nothing; a repeated upload;
     * pictures present but a bad code; and no pictures. Only when all pass does the upload start.
     */
    private void cargarFotos(){
        boolean bandera = CommonsUtils.compruebaInternet(getApplicationContext(), findViewById(android.R.id.content));
        managerFotos.codigo = managerFotos.edt_codigo.getText().toString().trim();
        ManagerFotos.pedserie = managerFotos.tv_serie.getText().toString();
        if (managerFotos.codigo.equals("") || managerFotos.codigo.length() > 8 || !bandera || repetida || managerFotos.arrayBitmap == null || managerFotos.arrayBitmap.isEmpty()) {
            if (bandera) {
                if (!repetida) {
                    if (managerFotos.arrayBitmap != null && !managerFotos.arrayBitmap.isEmpty()) {
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Introduce un código válido", Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.naranja));
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Selecciona una imagen", Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.naranja));
                        snackbar.show();
                    }
                }else{
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Foto repetida. Si no se ha subido vuelve a seleccionar la imagen", Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.naranja));
                    snackbar.show();
                }
            }
        } else {
            try {
                ManagerFotos.dialog = ProgressDialog.show(this, "", "Subiendo foto...", true);
                // Marks this set as sent so a second tap shows the repeated-photo message instead
                // of uploading again.
                repetida = true;
            }catch (Exception ex){}
            // Uploads run off the UI thread, one subirfoto call per index into arrayBitmap, in
            // order.
            new Thread(new Runnable() {
                public void run() {
                    for(int i = 0; i < managerFotos.arrayBitmap.size(); i++) {
                        managerFotos.subirfoto(tipo,getApplicationContext(), i);
                    }
                }
            }).start();
        }
    }
    /**
     * Any result replaces the previous pictures. For a camera shot that needs request code 1888
     * and RESULT_OK; a gallery pick needs RESULT_OK and SELECT_FILE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if(!carrete) {
            if (requestCode == 1888 && resultCode == RESULT_OK) {
                // Clears the list before loading, so the camera replaces any earlier pictures with
                // one.
                managerFotos.arrayBitmap.clear();
                Bitmap bmp = null;
                selectedImage = imageUri;
                if (imageUri.getPath() != null) {
                    try {
                        bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                        Matrix matrix = new Matrix();
                        // Camera shots, like gallery images below, are turned by their own EXIF
                        // angle.
                        matrix.postRotate(managerFotos.getExifAngle(getApplicationContext(), imageUri));
                        // Rotates the full bitmap by the matrix; the true flag applies filtering
                        // while it is redrawn.
                        Bitmap bmp1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                                matrix, true);

                        managerFotos.arrayBitmap.add(bmp1);
                        // A new picture makes upload possible again.
                        repetida = false;
                        managerFotos.mostrarFoto();
                    } catch (Exception ex) {
                        Log.e("ERROR", ex.getMessage());
                    }
                }
            }
        }else{
            if (resultCode==RESULT_OK) {
                if (requestCode == SELECT_FILE){
                    try {
                        managerFotos.arrayBitmap.clear();
                        ClipData clipData = imageReturnedIntent.getClipData();
                        // A single pick comes back in getData, and several come back in ClipData.
                        // If any image fails to load, the rest are skipped, the ones already added
                        // stay, and the preview is not refreshed.
                        if (clipData == null) {
                            Uri uri = imageReturnedIntent.getData();
                            float angle = managerFotos.getExifAngle(getApplicationContext(), uri);
                            Bitmap auxbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            managerFotos.arrayBitmap.add(managerFotos.rotateBitmap(auxbitmap, angle));
                        } else {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                Uri uri = clipData.getItemAt(i).getUri();
                                float angle = managerFotos.getExifAngle(getApplicationContext(), uri);
                                Bitmap auxbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                                managerFotos.arrayBitmap.add(managerFotos.rotateBitmap(auxbitmap, angle));
                            }
                        }
                        repetida = false;
                        managerFotos.mostrarFoto();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replaces the form with a full-screen scanner that only accepts EAN-13 codes and reports to
     * handleResult.
     */
    public void scanCode(){
        mScannerView = new ZBarScannerView(this);
        List<BarcodeFormat> formats = Collections.singletonList(BarcodeFormat.EAN13);
        mScannerView.setFormats(formats);
        setContentView(mScannerView);
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        Toast.makeText(getApplicationContext(),"Coloque el código de barras en el interior del rectángulo",Toast.LENGTH_LONG).show();
    }
    /**
     * Same scanner with the torch on and no hint toast.
     */
    public void scanCodeFlash(){
        mScannerView = new ZBarScannerView(this);
        List<BarcodeFormat> formats = Collections.singletonList(BarcodeFormat.EAN13);
        mScannerView.setFormats(formats);
        mScannerView.setFlash(true);
        setContentView(mScannerView);
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }
    /**
     * Clears the pending scan so a later opening does not look it up again.
     */
    protected void onDestroy(){
        super.onDestroy();
        codeScan = "";
        codeScanped = "";
        // The scanner's camera goes with the screen, however the screen was left.
        if (mScannerView != null) mScannerView.stopCamera();
    }
    /**
     * Also puts the lot text back to its first hint, since the static value would otherwise carry
     * the last lookup result into the next opening, and turns off the torch.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        codeScan = "";
        codeScanped = "";
        mensajeLote="Para ver el lote introduce el número de pedido";
        if (mScannerView != null) {
            mScannerView.setFlash(false);
        }
    }
    /**
     * For a reading such as "1234567890128", codeScanped becomes "12345" and codeScan becomes
     * "678901". A reading shorter than eleven characters throws and shows the invalid-code
     * message. Either way the screen restarts, bringing back the form, which then looks up
     * codeScan if it was set.
     */
    @Override
    public void handleResult(Result rawResult) {
        try {
            Log.i("CODIGO:",rawResult.getContents());
            // Barcode layout: first 5 characters are the series, the next 6 the number
            codeScan = rawResult.getContents().substring(5,11);
            codeScanped = rawResult.getContents().substring(0,5);
            mScannerView.stopCamera();
        }catch (Exception e){
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "El codigo no es válido", Snackbar.LENGTH_LONG);
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(getResources().getColor(R.color.naranja));
            snackbar.show();
        }
        finish();
        startActivity(getIntent());
    }
    /**
     * At first only reset and delete are shown; the scan and torch items stay hidden.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fotos_partidas_pedidos,menu);
        itemActivarFlash = menu.findItem(R.id.activar_flash);
        itemDesactivarFlash = menu.findItem(R.id.desactivar_flash);
        itemScanCode = menu.findItem(R.id.scanCode);
        itemReset = menu.findItem(R.id.reset);
        itemDeleteItem = menu.findItem(R.id.deleteItem);
        itemActivarFlash.setVisible(false);
        itemDesactivarFlash.setVisible(false);
        itemScanCode.setVisible(false);
        itemReset.setVisible(true);
        itemDeleteItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The scan item opens the scanner and shows the torch-on item. The two torch items swap
        // each other while reset and delete stay hidden.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.scanCode:
                scanCode();
                itemScanCode.setVisible(false);
                itemActivarFlash.setVisible(true);
                itemActivarFlash.setEnabled(true);
                itemReset.setVisible(false);
                itemDeleteItem.setVisible(false);
                return true;
            case R.id.activar_flash:
                // Each flash item builds a new scanner view, so the shown one's camera stops first.
                mScannerView.stopCamera();
                scanCodeFlash();
                itemActivarFlash.setVisible(false);
                itemDesactivarFlash.setVisible(true);
                itemReset.setVisible(false);
                itemDeleteItem.setVisible(false);

                return true;
            case R.id.desactivar_flash:
                mScannerView.stopCamera();
                scanCode();
                itemDesactivarFlash.setVisible(false);
                itemActivarFlash.setVisible(true);
                itemReset.setVisible(false);
                itemDeleteItem.setVisible(false);

                return true;
            // Restarts the screen with the same intent and no transition animation, giving a fresh
            // form, since start-up clears arraylote and the flags.
            case R.id.reset:
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                return true;
            case R.id.deleteItem:
                // Removing a picture is left to ManagerFotos.
                managerFotos.updateNumItem();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Lookup by series and number, option 1, whose answer supplies the document id. The progress
     * dialog is closed by either response callback.
     */
    private void peticionId(){
        ManagerFotos.dialog = ProgressDialog.show(this, "", "Espera...", true);
        QueryOperation query= new QueryOperation();
        QueriesOperation operation = new QueriesOperation();
        operation.setOpcion(1);
        query.params("token", Sesion.token);
        // The query id comes from the session map under this key.
        query.params("idquery",Sesion.mapa_sesion.get("ComprobarCMRExiste"));
        query.params("seriecmr",managerFotos.tv_serie.getText().toString());
        query.params("numerocmr",managerFotos.edt_codigo.getText().toString());
        operation.execute(query,this, ResponseManager.instance);
        Log.e("peticion CMR",query.url());
    }
    /**
     * Lookup by the scanned code, option 2, whose answer supplies the series and number to fill
     * the form.
     */
    private void peticionSerieNum(){
        ManagerFotos.dialog = ProgressDialog.show(this, "", "Espera...", true);
        QueryOperation query= new QueryOperation();
        QueriesOperation operation = new QueriesOperation();
        operation.setOpcion(2);
        query.params("token", Sesion.token);
        query.params("idquery",Sesion.mapa_sesion.get("ComprobarCMRExisteId"));
        query.params("idalbaran",codeScan);
        operation.execute(query,this, ResponseManager.instance);
        Log.e("peticion CMR",query.url());
    }
    /**
     * Expects a body of the form {"status":"OK","results":{"data":[{"row":{...}}]}}. A status
     * other than OK changes nothing visible. A missing "data" array, or an empty one, leads to the
     * does-not-exist message.
     */
    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        arraylote.clear();
        try{
            CMRExiste aux;
            JSONObject json1 = new JSONObject(response.toString());
            Log.i("RESULTADO:",json1.toString());
            if(json1.getString("status").equals("OK")){
                JSONArray jsonarray1 = null;
                try {
                    jsonarray1 = json1.getJSONObject("results").getJSONArray("data");
                } catch (JSONException e) {
                    Log.e("ERROR","Error en JsonException, el error es  " + e.getMessage());
                    e.printStackTrace();
                }

                if(jsonarray1 != null){
                    // One CMRExiste instance is added once per row, so every entry is the same
                    // object, holding the last non-null value seen for each field. With option 2
                    // and rows whose Serie is "A" then "B", entry 0 gives "B".
                    aux = new CMRExiste();
                    for (int i = 0; i< jsonarray1.length(); i++ ){
                        if(op==1) {
                            if (jsonarray1.getJSONObject(i).getJSONObject("row").has("id") && !jsonarray1.getJSONObject(i).getJSONObject("row")
                                    .isNull("id")) {
                                aux.cmrId = jsonarray1.getJSONObject(i).getJSONObject("row").getString("id");
                            }
                        }else if(op==2){
                            if (jsonarray1.getJSONObject(i).getJSONObject("row").has("Serie") && !jsonarray1.getJSONObject(i).getJSONObject(
                                    "row").isNull("Serie")) {
                                aux.cmrSerie = jsonarray1.getJSONObject(i).getJSONObject("row").getString("Serie");
                            }if (jsonarray1.getJSONObject(i).getJSONObject("row").has("Numero") && !jsonarray1.getJSONObject(i).getJSONObject(
                                    "row").isNull("Numero")) {
                                aux.cmrNumero = jsonarray1.getJSONObject(i).getJSONObject("row").getString("Numero");
                            }
                        }
                        arraylote.add(aux);
                    }
                }
                // The form is filled from the first entry: the series and number for option 2, and
                // the id kept in managerFotos.idalbaran for option 1.
                if(arraylote.size()>0){
                    if(arraylote.get(0).cmrSerie!=null && !arraylote.get(0).cmrSerie.equals("")) {
                        managerFotos.tv_serie.setText(arraylote.get(0).cmrSerie);
                    }if(arraylote.get(0).cmrNumero!=null && !arraylote.get(0).cmrNumero.equals("")) {
                        managerFotos.edt_codigo.setText(arraylote.get(0).cmrNumero);
                    }
                    if(arraylote.get(0).cmrId!=null && !arraylote.get(0).cmrId.equals("")) {
                        managerFotos.idalbaran = arraylote.get(0).cmrId;
                    }
                    // The text "ok" is what lets the upload button through. A status other than OK
                    // leaves mensajeLote unchanged.
                    mensajeLote = "ok";
                }else{
                    mensajeLote = "Este número de cmr no existe";
                }
                tvmensajelote.setText(mensajeLote);
            }
        }catch(Exception e){
            e.printStackTrace();
            Snackbar.make(findViewById(android.R.id.content), "Ocurrió un error", Snackbar.LENGTH_LONG).show();
        }
        // Whatever the answer, the form becomes usable again.
        ManagerFotos.dialog.dismiss();
    }
    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {
        ManagerFotos.dialog.dismiss();
        Log.e("EXCEPCION",exception.toString());
        Snackbar.make(findViewById(android.R.id.content), "Ocurrió un error", Snackbar.LENGTH_LONG).show();
    }
}
