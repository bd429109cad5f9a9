/*
 * Lets the user attach photos to a partida code and upload them. The code is typed into edt_codigo
 * or read by a ZBar scan. A scan keeps part of the barcode in static fields and restarts the
 * screen, and the new instance sends a barcode query whose OK answer fills the code and serie
 * fields. Photos come from a FileProvider-backed camera capture or a multi-select gallery pick,
 * are rotated by their EXIF angle and stored in managerFotos.arrayBitmap, and the upload button
 * sends each one on a background thread. The repetida flag blocks a second upload of the same
 * selection until new photos arrive.
 */
package com.zaldatec.unicages.controllers.Fotos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.commons.utils.CommonsUtils;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.Manager.ManagerFotos;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.QueriesOperation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for photographing partidas. The code is typed or scanned, photos come from the camera or
 * the gallery, and each is uploaded under tipo "partidas". managerFotos holds the views and the
 * bitmap list.
 */
public class FotosPartidasActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler, OperationProtocol {

    /**
     * Content uri the camera writes into. It is set in dispatchTakePictureIntent and read back in
     * onActivityResult, so it is also saved across recreation.
     */
    private Uri  imageUri;
    private static final int  SELECT_FILE = 1;
    /**
     * Category passed to every subirfoto call from cargarFotos.
     */
    private String tipo = "partidas";

    private Uri selectedImage;
    /**
     * Records which source the last dialog choice used: false for camera, true for gallery.
     * onActivityResult branches on it before it checks request codes.
     */
    private boolean carrete = false;
    private ZBarScannerView mScannerView = null;
    /**
     * Static so the values outlive the finish-and-restart that follows a scan, and onDestroy
     * resets both to empty. codeScan is copied into edt_codigo at setup, and codeScan1 holds the
     * scanned slice that peticion sends.
     */
    public static String codeScan ="";
    public static String codeScan1 ="";
    /**
     * Set by handleResult after a successful scan and read once by the next
     * inicializarFotosCalidad, which sends the query and clears the flag.
     */
    private static boolean banderacodigo = false;
    MenuItem itemActivarFlash = null;
    MenuItem itemDesactivarFlash = null;
    MenuItem itemScanCode = null;
    MenuItem itemReset = null;
    MenuItem itemDeleteItem = null;


    String currentPhotoPath;
    File photoFile = null;

    Fuentes fuentes;

    private ManagerFotos managerFotos;
    /**
     * True once an upload has started, so cargarFotos will not send the same bitmaps again until
     * onActivityResult loads new ones.
     */
    private boolean repetida;
    private boolean errornumqr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output uri, when the screen was recreated while the camera app was in front.
        if (savedInstanceState != null) imageUri = savedInstanceState.getParcelable("imageUri");

        setContentView(R.layout.activity_fotos);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);


        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTitle.setText("Partidas");
        fuentes= new Fuentes(this);
        mTitle.setTypeface(Fuentes.getNeueM());


        managerFotos = new ManagerFotos(findViewById(android.R.id.content));
        this.inicializarFotosCalidad();


        // Registered after inicializarFotosCalidad because that method assigns captura and cargar
        // from the layout. The source dialog opens only when the code parses as an integer and has
        // 1 to 8 characters. An empty field makes Integer.valueOf throw, so it gets the
        // numbers-only toast, as "12A" does, while "1234" passes.
        managerFotos.captura.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                errornumqr = false;
                managerFotos.codigo = (managerFotos.edt_codigo).getText().toString();

                Integer num = null;
                try{
                    num =  Integer.valueOf(managerFotos.edt_codigo.getText().toString());
                }catch (NumberFormatException e){
                    errornumqr = true;
                }
                if(num == null){
                    Toast.makeText(FotosPartidasActivity.this, "El código debe contener solo números", Toast.LENGTH_SHORT).show();
                    }else{
                    if(managerFotos.codigo.equals("") || managerFotos.codigo.length() > 8){
                        Toast.makeText(FotosPartidasActivity.this, "Introduce un código válido", Toast.LENGTH_SHORT).show();
                    }else {
                        mostrarVentanaopciones();
                    }
                }



                }



        });

        managerFotos.cargar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cargarFotos();
            }
        });

    }




    /**
     * Resets the upload state and sends any pending scanned-code query. It then binds the layout
     * views into managerFotos and limits the partida input to 8 characters, with the upload button
     * starting disabled. Camera and storage permissions are requested together when either the
     * camera or the write permission is missing.
     */
    private void inicializarFotosCalidad(){
        repetida = false;
        if(banderacodigo){
            peticion();
            banderacodigo = false;
        }

        errornumqr = false;
        managerFotos.cargar = findViewById(R.id.btn_cargarFoto);
        managerFotos.captura = findViewById(R.id.btn_captura);
        managerFotos.imageview = findViewById(R.id.camera_preview);
        managerFotos.edt_codigo = findViewById(R.id.edt_codigo);
        managerFotos.edt_serie = findViewById(R.id.edt_serie);
        managerFotos.edt_codigo.setEms(8);
        managerFotos.edt_serie.setVisibility(View.VISIBLE);
        managerFotos.captura.setEnabled(true);
        managerFotos.cargar.setEnabled(false);
        managerFotos.textObservaciones = findViewById(R.id.et_Observaciones);
        managerFotos.textObservaciones.setEms(512);


        managerFotos.edt_codigo.setHint("Partida");
        // The LengthFilter stops typing past 8 characters, which matches the length checks in the
        // capture and upload paths.
        managerFotos.edt_codigo.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(8) });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        managerFotos.viewPager = findViewById(R.id.viewPager);
        managerFotos.llSliderDots = findViewById(R.id.llSliderDots);

        managerFotos.edt_codigo.setText(codeScan);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED|| (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }

        managerFotos.insertarFuente(getAssets());

        CommonsUtils.compruebaInternet(getApplicationContext(), findViewById(android.R.id.content));


    }








    /**
     * The tapped item index picks the action: 0 launches the camera, 1 opens a multi-select image
     * picker with request code SELECT_FILE, and 2 closes the dialog. carrete is set before
     * launching so onActivityResult knows which result branch to take.
     */
    private void mostrarVentanaopciones(){
        final CharSequence[] items = {"Tomar Foto", "Elegir de galeria","Cancelar"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_camera_rear_black_24dp);
        builder.setTitle(R.string.seleccionaropcion);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0){
                    carrete = false;
                    dispatchTakePictureIntent();
                }
                if (item == 1) {
                    carrete = true;
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Seleccione una imagen"),SELECT_FILE);


                }
                if (item == 2) {
                    dialog.cancel();

                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Starts the camera only when some app handles ACTION_IMAGE_CAPTURE and the target file could
     * be created. The photo is written to the FileProvider uri given as EXTRA_OUTPUT, so the image
     * comes back through that file, not the result intent. That is why imageUri is kept and then
     * read in onActivityResult under request code 1888.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                photoFile = null;
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.zaldatec.unicages.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                this.imageUri = photoURI;
                startActivityForResult(takePictureIntent, 1888);


            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate. Without it, a recreated activity would have no uri
        // to decode the captured photo from.
        outState.putParcelable("imageUri", imageUri);
    }
    /**
     * Creates a unique empty .jpg in the app's external Pictures directory. The name is JPEG_ plus
     * the yyyyMMdd_HHmmss timestamp and an underscore, followed by the digits createTempFile adds,
     * so two shots in the same second still get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.getAbsolutePath();
        return image;


    }



    /**
     * Uploads only when the code is non-empty and at most 8 characters, the connectivity check
     * passes, the selection was not already sent and at least one bitmap is loaded. The progress
     * dialog goes into the static ManagerFotos.dialog, and repetida is set before the worker
     * thread starts, so a second tap falls into the else branch. The thread calls subirfoto once
     * for each index of arrayBitmap.
     */
    private void cargarFotos(){
        boolean bandera = CommonsUtils.compruebaInternet(getApplicationContext(), findViewById(android.R.id.content));

        this.managerFotos.codigo = managerFotos.edt_codigo.getText().toString();
        this.managerFotos.serie = managerFotos.edt_serie.getText().toString();
        this.managerFotos.observaciones = managerFotos.textObservaciones.getText().toString();

        if(!managerFotos.codigo.equals("") && managerFotos.codigo.length() <= 8 &&  bandera &&  !repetida  && (managerFotos.arrayBitmap != null && !managerFotos.arrayBitmap.isEmpty())) {
            try {
                ManagerFotos.dialog = ProgressDialog.show(FotosPartidasActivity.this, "", "Subiendo foto...", true);
                repetida = true;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < managerFotos.arrayBitmap.size(); i++) {
                        managerFotos.subirfoto(tipo,getApplicationContext(),i);
                    }
                }
            }).start();

        }else{
            // With no connection nothing is shown here. Otherwise the message follows the first
            // failing condition: a repeated upload first, then a bad code when bitmaps exist, and
            // otherwise no image selected.
            if(bandera){
                if (repetida) {
                    Toast.makeText(getApplicationContext(), "Foto repetida. Si no se ha subido vuelve a seleccionar la imagen", Toast.LENGTH_SHORT).show();
                }else if (managerFotos.arrayBitmap != null && !managerFotos.arrayBitmap.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Introduce un código válido", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplicationContext(), "Selecciona una imagen", Toast.LENGTH_SHORT).show();
                }
            }
        }




    }




    /**
     * Loads the chosen photos into managerFotos.arrayBitmap, replacing earlier ones, then shows
     * them and clears repetida so they can be uploaded. Each branch also needs RESULT_OK and its
     * own request code: 1888 for the camera, SELECT_FILE for the gallery. A cancelled pick leaves
     * the old bitmaps in place. An exception part way through leaves only the images read before
     * it and skips mostrarFoto.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        try {
            if (!carrete) {
                if (requestCode == 1888 && resultCode == Activity.RESULT_OK) {
                    managerFotos.arrayBitmap.clear();
                    selectedImage = imageUri;
                    String path = selectedImage.getPath();
                    if (path != null && !path.isEmpty()) {
                        Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        Matrix matrix = new Matrix();
                        // Camera photos, like gallery images, are turned by their EXIF angle.
                        matrix.postRotate(managerFotos.getExifAngle(getApplicationContext(), imageUri));
                        // createBitmap with the rotation matrix returns a new bitmap turned by the
                        // EXIF angle, for example 90 for a portrait shot stored sideways. The
                        // filter flag set to true smooths the resampling.
                        Bitmap bmp1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                        managerFotos.arrayBitmap.add(bmp1);
                        repetida = false;
                        managerFotos.mostrarFoto();

                    }
                } else {
                    Log.i("IMAGE", "Algo no fue bien");

                }
            } else {
                Log.i("IMAGE", "NO Hay carrete");

                if (requestCode == SELECT_FILE && resultCode == Activity.RESULT_OK) {
                    try {
                        Bitmap auxbitmap = null;
                        managerFotos.arrayBitmap.clear();
                        // A single pick arrives in getData with no ClipData. Multiple picks arrive
                        // as ClipData items, and each item is read and rotated the same way.
                        ClipData clipData = imageReturnedIntent.getClipData();
                        if (clipData == null) {
                            Uri auxuri = imageReturnedIntent.getData();
                            float angle = managerFotos.getExifAngle(getApplicationContext(), auxuri);
                            auxbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), auxuri);
                            managerFotos.arrayBitmap.add(managerFotos.rotateBitmap(auxbitmap, angle));
                        } else {
                            for (int i = 0; i < clipData.getItemCount(); i++) {

                                Uri auxuri = clipData.getItemAt(i).getUri();
                                float angle = managerFotos.getExifAngle(getApplicationContext(), auxuri);
                                auxbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), auxuri);
                                managerFotos.arrayBitmap.add(managerFotos.rotateBitmap(auxbitmap, angle));
                            }

                        }
                        repetida = false;
                        managerFotos.mostrarFoto();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }catch (Exception e){
            Log.e("ERROR:",e.getMessage());
        }
    }

    public ExifInterface getExifInterface(Context context, Uri uri) {
        try {
            ExifInterface ei = null;
            final String filepath = uri.toString();

            if(filepath.startsWith("file://")){
                ei = new ExifInterface(uri.getPath());
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                if(filepath.startsWith("content://")){
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    ei = new ExifInterface(in);
                    in.close();
                }
            }
            return ei;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the screen with a ZBar scanner that reads all formats, and this activity receives
     * the decoded result in handleResult.
     */
    public void scanCode(){
        mScannerView = new ZBarScannerView(this);
        mScannerView.setFormats(BarcodeFormat.ALL_FORMATS);

        // The scanner replaces the whole layout, so the views held by managerFotos are no longer
        // shown until the activity restarts.
        setContentView(mScannerView);

        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        Toast.makeText(getApplicationContext(),"Coloque el código de barras en el interior del rectángulo", Toast.LENGTH_LONG).show();


    }

    /**
     * Same as scanCode but with the torch on and no hint toast. It is used when the flash-on menu
     * item is chosen.
     */
    public void scanCodeFlash(){
        mScannerView = new ZBarScannerView(this);
        mScannerView.setFormats(BarcodeFormat.ALL_FORMATS);
        mScannerView.setFlash(true);

        setContentView(mScannerView);

        mScannerView.setResultHandler(this);
        mScannerView.startCamera();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        codeScan = "";
        codeScan1 = "";
        // The scanner's camera goes with the screen, however the screen was left.
        if (mScannerView != null) mScannerView.stopCamera();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * Turns the torch off if a scanner view was created; the scanner's camera itself is stopped in
     * onDestroy.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if(mScannerView != null){
            mScannerView.setFlash(false);
        }
    }


    /**
     * Keeps characters 4 to 11 of the barcode, so "ABCD12345678XY" gives "12345678". A code
     * shorter than 12 characters throws, which only shows a retry toast and leaves banderacodigo
     * false. Either way the activity finishes and starts a fresh copy, whose setup sends the query
     * when the flag is set.
     */
    @Override
    public void handleResult(Result rawResult) {

        try {
            String subPedido = rawResult.getContents().substring(4, 12);
            Log.e("subpedido", subPedido);
            codeScan1 = subPedido;

            this.mScannerView.stopCamera();
            banderacodigo = true;

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Intenta de nuevo el codigo ", Toast.LENGTH_LONG).show();
        }

        finish();
        startActivity(new Intent(getApplicationContext(), FotosPartidasActivity.class));
    }


    /**
     * Before any scan, only the scan, reset and delete items are shown, and the flash items appear
     * once scanning starts. The items are kept in fields so onOptionsItemSelected can toggle them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fotos_partidas_pedidos, menu);
        itemActivarFlash = menu.findItem(R.id.activar_flash);
        itemDesactivarFlash = menu.findItem(R.id.desactivar_flash);
        itemScanCode = menu.findItem(R.id.scanCode);
        itemReset = menu.findItem(R.id.reset);
        itemDeleteItem = menu.findItem(R.id.deleteItem);

        itemActivarFlash.setVisible(false);
        itemDesactivarFlash.setVisible(false);
        itemScanCode.setVisible(true);
        itemReset.setVisible(true);
        itemDeleteItem.setVisible(true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The two flash items swap visibility so only the opposite action is offered, and
            // reset and delete stay hidden while scanning. Each builds a new scanner view, so the
            // shown one's camera stops first.
            case R.id.activar_flash:{
                mScannerView.stopCamera();
                scanCodeFlash();
                itemActivarFlash.setVisible(false);
                itemDesactivarFlash.setVisible(true);
                itemReset.setVisible(false);
                itemDeleteItem.setVisible(false);

                return true;
            }

            case R.id.desactivar_flash:{
                mScannerView.stopCamera();
                scanCode();
                itemDesactivarFlash.setVisible(false);
                itemActivarFlash.setVisible(true);
                itemReset.setVisible(false);
                itemDeleteItem.setVisible(false);
                return true;
            }

            // Starting a scan hides the scan item and offers flash-on. Reset and delete are hidden
            // because the scanner has replaced the photo layout.
            case R.id.scanCode:{
                scanCode();
                itemScanCode.setVisible(false);
                itemActivarFlash.setVisible(true);
                itemActivarFlash.setEnabled(true);
                itemReset.setVisible(false);
                itemDeleteItem.setVisible(false);
                return true;
            }

            // Recreates the screen from its own intent with both transitions disabled. The fields,
            // photos and instance flags therefore start over.
            case R.id.reset:{
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                return true;
            }
            case R.id.deleteItem:{
                managerFotos.updateNumItem();
                return true;
            }

            // The toolbar up arrow only closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);


    }
    /**
     * Looks up the scanned code by sending it with the session token and the query id stored under
     * CodigoBarrasPartida. QueriesOperation runs the call with this activity as the callback, so
     * the answer comes back in operationResponseSuccess or operationResponseError.
     */
    private void peticion() {
        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();
        query.params("Codigo_barras", codeScan1);
        query.params("token", Sesion.token);
        query.params("idquery", Sesion.mapa_sesion.get("CodigoBarrasPartida"));

        operation.execute(query, this, ResponseManager.instance);


        Log.e("url", query.url());

    }

    /**
     * Expects a JSON object whose status is OK and whose results.data array holds objects with a
     * row carrying numero and serie. Each row overwrites codigo and serie, so with two rows the
     * second one wins, and an empty array writes empty strings to both fields. Any other status or
     * a parsing error leaves the fields unchanged.
     */
    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        String codigo="";
        String serie="";
        try
        {
            JSONObject json1 = new JSONObject(response.toString());
            if (json1.getString("status").equals("OK"))
            {
                JSONArray jsonarray1 = json1.getJSONObject("results").getJSONArray("data");

                for (int i = 0; i < jsonarray1.length(); i++) {
                    JSONObject jsonobject1 = jsonarray1.getJSONObject(i).getJSONObject("row");
                    codigo=jsonobject1.getString("numero");
                    serie = jsonobject1.getString("serie");

                }


                managerFotos.edt_codigo.setText(codigo);
                managerFotos.edt_serie.setText(serie);





            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * A failed lookup is only logged, and the code and serie fields keep their current text.
     */
    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {
        Log.e("FotosPartidasActiviy", "error");
    }








}
