/*
 * Screen that ties a photo to a typed code and uploads it, with its behaviour chosen by the "tipo"
 * intent extra. For maquinas, preventivos and averias, the code is first checked on the server
 * when the user presses Enter or Done. The name in the reply is shown as a hint and sets enviar,
 * which the upload button requires and which any edit clears. For socios, the screen fetches the
 * company's centres on entry and offers a menu to pick one when there are several. Photos come
 * from the camera, the gallery or a square crop screen; they are rotated upright into
 * managerFotos.arrayBitmap, shown, and then uploaded on a background thread. repetida blocks a
 * second upload of the same selection, and ManagerFotos holds the views plus the progress dialog
 * that each lookup opens and the response callbacks close.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.commons.utils.CommonsUtils;
import com.zaldatec.unicages.domain.Centros;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.Manager.ManagerFotos;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.QueriesOperation;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OperationProtocol so that server lookups started here report back through
 * operationResponseSuccess or operationResponseError; the op argument tells the centres query (op
 * 1) apart from the code checks.
 */
public class FotosPresenciaSociosMaquinasActivity extends AppCompatActivity implements OperationProtocol {
    /**
     * Request code for the gallery picker. The camera uses 1888, the centres picker uses 11 and
     * the crop screen uses the library's own code, so onActivityResult can tell all four apart.
     */
    private static final int SELECT_FILE = 1;
    String currentPhotoPath;
    /**
     * True from the moment an upload starts until a new photo is loaded in onActivityResult; while
     * true, cargarFotos refuses to send again and shows the "Foto repetida" toast.
     */
    private boolean repetida;
    /**
     * imageUri is the content uri handed to the camera as its output target; selectedImage copies
     * it when the camera returns.
     */
    private Uri imageUri, selectedImage;
    /**
     * Photo category from the intent extra: maquinas, socios, presencia, preventivos or averias.
     * It drives the title, which fields show, whether codes are checked on the server, and the
     * upload call.
     */
    private String tipo = "";
    private Fuentes fuentes;
    private TextView mTitle;
    /**
     * Set to true when the gallery option is chosen and to false for the camera.
     */
    private boolean carrete = false;
    MenuItem itemCe = null;
    MenuItem itemReset = null;
    /**
     * True only after a server lookup returned a row with a Nombre for the current code. It is
     * cleared on every text edit and at the start of every response, so for maquinas, preventivos
     * and averias the upload runs only for a code verified since its last change.
     */
    private Boolean enviar;
    /**
     * Pads the company number to at least three digits for the centres query, for example "7"
     * becomes "007" and "1234" stays "1234".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("000");
    /**
     * Centres collected from the socios response; they are copied into Sesion.ListaCentros only
     * when there is more than one.
     */
    private List<Centros> ListCentros = new ArrayList<>();
    private ManagerFotos managerFotos;
    private int grados;
    File photoFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output uri, when the screen was recreated while the camera app was in front.
        if (savedInstanceState != null) imageUri = savedInstanceState.getParcelable("imageUri");
        setContentView(R.layout.activity_fotos);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fuentes = new Fuentes(getApplicationContext());
        mTitle.setTypeface(Fuentes.getNeueM());
        // ManagerFotos is built on the root view and then holds the views, the chosen bitmaps and
        // the code. Its view fields are assigned in inicializarFotosMaquina, which must run before
        // the click listeners below are attached to managerFotos.captura and managerFotos.cargar.
        managerFotos = new ManagerFotos(findViewById(android.R.id.content));

        //INICIALIZA FOTOS
        inicializarFotosMaquina();

        // DISPARADOR CAMARA
        managerFotos.captura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is trimmed and copied into managerFotos.codigo before any photo source
                // opens. It must be non-empty and at most 8 characters, the same limit the
                // LengthFilter enforces on input.
                managerFotos.codigo = managerFotos.edt_codigo.getText().toString().trim();
                if (!managerFotos.codigo.equals("") && managerFotos.codigo.length() <= 8) {
                    // Above Android 10 every type gets the camera or gallery chooser. On Android
                    // 10 and below only maquinas, preventivos and averias get it, while socios and
                    // presencia go straight to a crop screen.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        mostrarVentanaopciones();
                    } else {
                        if (tipo.equals("maquinas") || tipo.equals("preventivos") || tipo.equals("averias")) {
                            mostrarVentanaopciones();
                        } else {
                            // Opens the crop library's picker with guidelines and a 1:1 aspect
                            // ratio. Its result returns under
                            // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1).start(FotosPresenciaSociosMaquinasActivity.this);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Introduce un código válido", Toast.LENGTH_SHORT).show();
                }
            }
        });
        managerFotos.cargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the checked types the tap does nothing unless the last lookup confirmed the
                // code; socios and presencia upload without a lookup.
                if (tipo.equals("maquinas") || tipo.equals("preventivos") || tipo.equals("averias")) {
                    if (enviar)
                        cargarFotos();
                } else {
                    cargarFotos();

                }
            }
        });
    }

    /**
     * Reads the type, binds the layout's views into managerFotos, configures the code and
     * observations fields, asks for camera and storage permissions when missing, and wires the
     * code field so Enter or Done triggers the matching server check.
     */
    private void inicializarFotosMaquina() {
        repetida = false;
        tipo = getIntent().getStringExtra("tipo");
        // An unlisted tipo matches no case and leaves the title empty.
        switch (tipo) {
            case "maquinas":
                mTitle.setText("Máquinas");
                break;
            case "socios":
                mTitle.setText("Socios");
                break;
            case "presencia":
                mTitle.setText("Presencia");
                break;
            case "preventivos":
                mTitle.setText("Preventivos");
                break;
            case "averias":
                mTitle.setText("Averias");
                break;
        }
        managerFotos.cargar = findViewById(R.id.btn_cargarFoto);
        managerFotos.captura = findViewById(R.id.btn_captura);
        managerFotos.imageview = findViewById(R.id.camera_preview);
        managerFotos.edt_codigo = findViewById(R.id.edt_codigo);
        managerFotos.textObservaciones = findViewById(R.id.et_Observaciones);
        managerFotos.edt_codigo.setEms(8);
        // For the checked types the observations field is kept visible but disabled; its hint is
        // used to show the name the server returns for the code. Other types hide it entirely.
        if (getIntent().getStringExtra("tipo").equals("maquinas") || getIntent().getStringExtra("tipo").equals("preventivos") || getIntent().getStringExtra("tipo").equals("averias")) {
            managerFotos.edt_codigo.setHint("Id/Código");
            managerFotos.textObservaciones.setEnabled(false);
            managerFotos.textObservaciones.setHint("");
        } else {
            managerFotos.textObservaciones.setVisibility(View.GONE);
        }
        managerFotos.edt_codigo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        managerFotos.captura.setEnabled(true);
        managerFotos.cargar.setEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        managerFotos.viewPager = findViewById(R.id.viewPager);
        managerFotos.llSliderDots = findViewById(R.id.llSliderDots);

        // Requests all three permissions together, with request code 0, when either camera or
        // write access is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);
        }
        // For socios the centres list is requested at once, so the centres menu item can be shown
        // or hidden when the reply arrives.
        if (getIntent().getStringExtra("tipo").equals("socios")) {
            peticionSoc();
        }
        managerFotos.insertarFuente(getAssets());
        CommonsUtils.compruebaInternet(getApplicationContext(), findViewById(android.R.id.content));
        managerFotos.edt_codigo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on a hardware Enter key or the keyboard's Done action. Returning false
                // lets the default editor handling still run.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (getIntent().getStringExtra("tipo").equals("preventivos")) {
                        if (!managerFotos.edt_codigo.getText().toString().isEmpty()) {
                            peticionPre();
                        } else {
                            // An empty code sends no request and only prompts through the
                            // observations hint; the same happens in the two branches below.
                            managerFotos.textObservaciones.setHint(" Completa los campos");
                        }
                    } else if (getIntent().getStringExtra("tipo").equals("averias")) {
                        if (!managerFotos.edt_codigo.getText().toString().isEmpty()) {
                            peticionAve();
                        } else {
                            managerFotos.textObservaciones.setHint(" Completa los campos");
                        }
                    } else if (getIntent().getStringExtra("tipo").equals("maquinas")) {
                        if (!managerFotos.edt_codigo.getText().toString().isEmpty()) {
                            peticionMaq();
                        } else {
                            managerFotos.textObservaciones.setHint(" Completa los campos");
                        }
                    }
                }
                return false;
            }
        });
        managerFotos.edt_codigo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates a previous lookup, so a changed code must be confirmed
                // again with Enter or Done before the upload button acts. Clearing the field also
                // clears the shown name.
                enviar = false;
                if (s.length() == 0) {
                    managerFotos.textObservaciones.setHint("");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Asks the server whether the typed code exists as a preventive. The reply arrives in
     * operationResponseSuccess with the default op, where a row with Nombre sets enviar and a row
     * with Id sets managerFotos.idmaquina. peticionAve and peticionMaq differ only in the query
     * key and the parameter name.
     */
    private void peticionPre() {
        // The dialog is stored in the static ManagerFotos.dialog so the response callbacks, which
        // receive no reference to it, can dismiss it.
        ManagerFotos.dialog = ProgressDialog.show(this, "", "Espera...", true);
        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();
        query.params("token", Sesion.token);
        query.params("idquery", Sesion.mapa_sesion.get("ComprobarPreventivosExiste"));
        query.params("idpreventivo", managerFotos.edt_codigo.getText().toString());
        operation.execute(query, this, ResponseManager.instance);
    }

    private void peticionAve() {
        ManagerFotos.dialog = ProgressDialog.show(this, "", "Espera...", true);
        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();
        query.params("token", Sesion.token);
        query.params("idquery", Sesion.mapa_sesion.get("ComprobarAveriasExiste"));
        query.params("idaveria", managerFotos.edt_codigo.getText().toString());
        operation.execute(query, this, ResponseManager.instance);
    }

    private void peticionMaq() {
        ManagerFotos.dialog = ProgressDialog.show(this, "", "Espera...", true);
        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();
        query.params("token", Sesion.token);
        query.params("idquery", Sesion.mapa_sesion.get("ComprobarMaquinaExiste"));
        query.params("codigo", managerFotos.edt_codigo.getText().toString());
        operation.execute(query, this, ResponseManager.instance);
    }

    /**
     * Fetches the centres of the session company. setOpcion(1) makes the reply arrive with op 1,
     * which operationResponseSuccess uses to build the centres list instead of checking a code.
     */
    private void peticionSoc() {
        ManagerFotos.dialog = ProgressDialog.show(this, "", "Espera...", true);
        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();
        operation.setOpcion(1);
        query.params("token", Sesion.token);
        query.params("idquery", Sesion.mapa_sesion.get("FotosSociosCentrosAsociados"));
        // Integer.parseInt throws when Sesion.empresa is not a whole number, so the company value
        // must be numeric here.
        query.params("empresa", decimalFormat.format(Integer.parseInt(Sesion.empresa)));
        operation.execute(query, this, ResponseManager.instance);
        // Solo la URL: los parámetros llevan el token de sesión
        Log.e("peticion socios", query.url());

    }

    private void mostrarVentanaopciones() {
        final CharSequence[] items = {"Tomar Foto", "Elegir de galeria", "Cancelar"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_camera_rear_black_24dp);
        builder.setTitle(R.string.seleccionaropcion);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The item index follows the items array: 0 is the camera, 1 the gallery and 2
                // cancel.
                if (item == 0) {
                    carrete = false;
                    dispatchTakePictureIntent();
                } else if (item == 1) {
                    carrete = true;
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Seleccione una imagen"), SELECT_FILE);
                } else if (item == 2) {
                    dialog.cancel();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts the camera only when an app can handle ACTION_IMAGE_CAPTURE and an empty target file
     * could be created. The camera writes the full-size image into that file instead of returning
     * a thumbnail.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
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
                // FileProvider turns the private file into a content uri the camera app may write
                // to. The authority string must match the provider declared in the manifest.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.zaldatec.unicages.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Kept in a field and saved in onSaveInstanceState, because the result intent for
                // the camera carries no uri; onActivityResult reads the image from this field.
                imageUri = photoURI;
                startActivityForResult(takePictureIntent, 1888);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a random number between the prefix and ".jpg", so two captures
        // within the same second still get distinct files. The directory is the app's own external
        // pictures folder.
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
     * Starts an upload only when the code is 1 to 8 characters, the device is online and the
     * current selection has not already been sent. Offline, it shows no toast of its own;
     * otherwise it explains which check failed.
     */
    private void cargarFotos() {
        boolean bandera = CommonsUtils.compruebaInternet(getApplicationContext(), findViewById(android.R.id.content));
        managerFotos.codigo = managerFotos.edt_codigo.getText().toString().trim();
        if (!managerFotos.codigo.equals("") && managerFotos.codigo.length() <= 8 && bandera && !repetida) {
            try {
                ManagerFotos.dialog = ProgressDialog.show(FotosPresenciaSociosMaquinasActivity.this, "", "Subiendo foto...", true);
                // The flag is set before the thread starts, so a second tap while the first upload
                // runs is refused as a repeat.
                repetida = true;
            } catch (Exception ex) {
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // subirfoto runs off the main thread with index 0; the "Subiendo foto" dialog
                    // opened above is not closed anywhere in this class.
                    managerFotos.subirfoto(tipo, getApplicationContext(), 0);
                }
            }).start();
            // For presencia and socios the field is cleared right away, ready for the next person;
            // the code was already copied into managerFotos.codigo above.
            if(tipo.equals("presencia") || tipo.equals("socios")){
                managerFotos.edt_codigo.setText("");
            }
        } else if (bandera) {
            if (repetida) {
                Toast.makeText(getApplicationContext(), "Foto repetida. Si no se ha subido vuelve a seleccionar la imagen", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Introduce un código válido", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Camera result: earlier bitmaps are dropped so only the new photo is shown and uploaded.
        if (requestCode == 1888 && resultCode == RESULT_OK) {
            managerFotos.arrayBitmap.clear();
            selectedImage = imageUri;
            if (selectedImage.getPath() != null) {
                try {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    //ROTA EL BITMAP A PARTIR DE UNA MATRIZ DE ROTACIÓN CON LOS GRADOS DE SU EXIF
                    Matrix matrix = new Matrix();
                    // The angle comes from the image's EXIF orientation. For 90 degrees a
                    // 4000x3000 capture becomes a 3000x4000 bitmap, and the final true argument
                    // smooths the rotated pixels.
                    matrix.postRotate(managerFotos.getExifAngle(getApplicationContext(), imageUri));
                    Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    managerFotos.arrayBitmap.add(rotatedBmp);
                    // A freshly loaded photo clears repetida, so the next cargarFotos call may
                    // upload it.
                    repetida = false;
                    managerFotos.mostrarFoto();
                } catch (Exception ex) {
                    Log.e("ERROR", ex.getMessage());
                }
            }
        } else if (requestCode == 11) {
            if (imageReturnedIntent != null && imageReturnedIntent.getStringExtra("POS_RESULT") != null) {
                Log.i("POSICION RECIBIDA:", "..." + imageReturnedIntent.getStringExtra("POS_RESULT"));
                try {
                    mTitle.setText("Socios" + " - " + Sesion.ListaCentros.get(Integer.parseInt(imageReturnedIntent.getStringExtra("POS_RESULT"))).getNomCentro());
                    managerFotos.multiempresa = Sesion.ListaCentros.get(Integer.parseInt(imageReturnedIntent.getStringExtra("POS_RESULT"))).getIdCentro();
                } catch (Exception ex) {
                    Log.e("ERROR:", ex.getMessage());
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
            if (resultCode == RESULT_OK) {
                managerFotos.arrayBitmap.clear();
                Uri resultUri = result.getUri();
                // The cropped image is read from its file path and turned upright by ManagerFotos
                // before being shown.
                Bitmap bmp = managerFotos.rotateBitmapOrientation(resultUri.getPath());
                managerFotos.arrayBitmap.add(bmp);
                repetida = false;
                managerFotos.mostrarFoto();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.e("ERROR", error.getMessage());
            }
        } else if (requestCode == SELECT_FILE) {
            // A cancelled picker leaves the pictures as they are.
            if (resultCode == RESULT_OK) {
                try {
                    managerFotos.arrayBitmap.clear();
                    Uri uri;
                    float angle;
                    // A picker may return its images through ClipData, possibly several; then each
                    // item is read and rotated in order. Otherwise the single uri in getData is
                    // used.
                    ClipData clipData = imageReturnedIntent.getClipData();
                    if (clipData == null) {
                        uri = imageReturnedIntent.getData();
                        angle = managerFotos.getExifAngle(getApplicationContext(), uri);
                        Bitmap auxbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        managerFotos.arrayBitmap.add(managerFotos.rotateBitmap(auxbitmap, angle));
                    } else {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            uri = clipData.getItemAt(i).getUri();
                            angle = managerFotos.getExifAngle(getApplicationContext(), uri);
                            Bitmap auxbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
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

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fotos_presencia_socios_maquinas, menu);
        itemCe = menu.findItem(R.id.centros);
        // Both items are kept: itemCe is shown or hidden once the centres reply arrives.
        itemReset = menu.findItem(R.id.reset2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.reset2:
                // Restarts the screen with the same intent to clear all state. The two zero
                // transitions suppress the exit and enter animations, so the reset looks instant.
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                return true;
            case android.R.id.home:
                finish();
                return true;
            case R.id.centros:
                Intent intent = new Intent(getApplicationContext(), FotosCentros.class);
                // Request code 11 is matched in onActivityResult, which reads the chosen centre
                // from POS_RESULT.
                startActivityForResult(intent, 11);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        try {
            enviar = false;
            Log.i("RESULTADO:", response.toString());
            JSONObject json = new JSONObject(response.toString());
            if (json.getString("status").equals("OK")) {
                JSONArray data = null;
                try {
                    // A missing results or data entry leaves data null, so both branches below
                    // then skip their loops.
                    data = json.getJSONObject("results").getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Centres reply: the previous selection and the session list are reset, and only
                // rows with a non-null codigo become centres. With two or more, the centres menu
                // is shown and the list is published to Sesion.ListaCentros; with zero or one the
                // menu stays hidden.
                if (op == 1) {
                    Sesion.ListaCentros.clear();
                    managerFotos.multiempresa = "";
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            Centros auxcentros = new Centros();
                            if (data.getJSONObject(i).getJSONObject("row").has("codigo") && !data.getJSONObject(i).getJSONObject("row").isNull("codigo")) {
                                auxcentros.setIdCentro(data.getJSONObject(i).getJSONObject("row").getString("codigo"));
                                auxcentros.setNomCentro(data.getJSONObject(i).getJSONObject("row").getString("Nombre"));
                                ListCentros.add(auxcentros);
                            }
                        }
                        if (ListCentros.size() > 1) {
                            itemCe.setVisible(true);
                            Sesion.ListaCentros.addAll(ListCentros);
                        } else {
                            itemCe.setVisible(false);
                        }
                    }
                } else {
                    // Code check reply: any row with a non-null Nombre confirms the code and shows
                    // the name. When several rows match, the last Nombre and the last Id win.
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            if (data.getJSONObject(i).getJSONObject("row").has("Nombre") && !data.getJSONObject(i).getJSONObject("row").isNull("Nombre")) {
                                managerFotos.textObservaciones.setHint(data.getJSONObject(i).getJSONObject("row").getString("Nombre"));
                                enviar = true;
                            }
                            if (data.getJSONObject(i).getJSONObject("row").has("Id") && !data.getJSONObject(i).getJSONObject("row").isNull("Id")) {
                                managerFotos.idmaquina = data.getJSONObject(i).getJSONObject("row").getString("Id");
                            }
                        }
                    }
                    // No row had a name, so the code is reported as not found and uploads stay
                    // blocked for the checked types.
                    if (!enviar) {
                        managerFotos.textObservaciones.setHint("No encontrado.");
                    }
                }
            } else {
                managerFotos.textObservaciones.setHint("Error.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ManagerFotos.dialog.dismiss();
        }
        ManagerFotos.dialog.dismiss();
    }

    @Override
    public void operationResponseError(QueryOperation query, Exception error) {
        // A failed request only closes the progress dialog. enviar keeps its value, which the edit
        // that preceded the lookup had already set to false.
        ManagerFotos.dialog.dismiss();
    }
}
