/*
 * Lets a user pick an order by series and number, look up that order's lot and upload photos for
 * it. The number is typed in, or read from a QR code. The scanner view replaces the layout, and
 * the scan result is kept in static fields while the activity restarts itself, so the new instance
 * refills the fields. Pressing Enter sends a lookup query, and its callbacks fill arraylote and
 * mensajeLote. The capture button checks the number and opens the camera or the gallery.
 * onActivityResult decodes and rotates the pictures into managerFotos.arrayBitmap. The upload
 * button starts a background thread only when mensajeLote holds a found result.
 */
package com.zaldatec.unicages.controllers.Fotos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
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

import com.google.android.material.snackbar.Snackbar;
import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.commons.utils.CommonsUtils;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.PedidoExiste;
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

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FotosPedidosActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler, OperationProtocol {
    /**
     * Absolute path of the last file made by createImageFile.
     */
    String currentPhotoPath;
    /**
     * Request code for the gallery chooser. The camera uses 1888, and onActivityResult also tells
     * the two apart by carrete.
     */
    private static final int SELECT_FILE = 1;
    /**
     * Set to true when an upload starts and back to false whenever new pictures are loaded, so one
     * set of pictures is sent only once.
     */
    private boolean repetida;
    private ManagerFotos managerFotos;
    /**
     * Rows of the last lot lookup. Being static, it is shared across instances, so
     * inicializarFotosPedidos and peticionLote clear it before use.
     */
    public static ArrayList<PedidoExiste> arraylote = new ArrayList<PedidoExiste>();
    Fuentes fuentes;
    /**
     * Passed to every managerFotos.subirfoto call as the kind of upload.
     */
    private String tipo = "pedidos";
    private Uri selectedImage;
    /**
     * Records which source the options dialog launched: false for the camera, true for the
     * gallery. onActivityResult branches on it.
     */
    private boolean carrete = false;
    /**
     * Null until scanCode or scanCodeFlash builds a scanner. onDestroy and onBackPressed check for
     * null before touching it.
     */
    private ZBarScannerView mScannerView = null;
    /**
     * The menu items are bound in onCreateOptionsMenu, and onOptionsItemSelected swaps their
     * visibility as scanning starts and the flash toggles.
     */
    MenuItem itemActivarFlash = null;
    MenuItem itemDesactivarFlash = null;
    MenuItem itemScanCode = null;
    MenuItem itemReset = null;
    MenuItem itemDeleteItem = null;
    /**
     * Order number taken from characters 5 to 10 of a scanned QR text. It is static, so it
     * survives the restart in handleResult.
     */
    public static String codeScan = "";
    /**
     * Series taken from the first five characters of a scanned QR text. When it is not empty, the
     * restarted screen shows it and starts a lookup.
     */
    public static String codeScanped = "";
    File photoFile = null;
    private TextView tvmensajelote;
    private boolean errornumqr;
    /**
     * Content uri given to the camera as EXTRA_OUTPUT. The camera writes there and returns no
     * data, so onActivityResult reads the picture back from this uri.
     */
    private Uri imageUri;
    /**
     * Static, so the lot lookup outcome outlives a restart of the activity. onBackPressed and any
     * edit of the number reset it, onDestroy does not. The cargar button's gate compares against
     * its exact texts.
     */
    private static String mensajeLote = "Para ver el lote introduce el número de pedido";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output uri, when the screen was recreated while the camera app was in front.
        if (savedInstanceState != null) imageUri = savedInstanceState.getParcelable("imageUri");

        // Layout for the normal screen. scanCode later replaces it with the scanner view until the
        // activity restarts.
        setContentView(R.layout.activity_pedidos);
        final Toolbar toolbar = findViewById(R.id.my_toolbar);

        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle.setText("Pedidos");
        fuentes = new Fuentes(this);
        mTitle.setTypeface(Fuentes.getNeueM());
        // ManagerFotos gets the root view. Its widget fields stay unset until
        // inicializarFotosPedidos fills them, so every listener below has to be attached after
        // that call.
        managerFotos = new ManagerFotos(findViewById(android.R.id.content));

        inicializarFotosPedidos();

        managerFotos.captura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errornumqr = false;
                managerFotos.codigo = managerFotos.edt_codigo.getText().toString().trim();
                // pedserie is static on ManagerFotos, so the series read here is visible to its
                // upload code.
                ManagerFotos.pedserie = managerFotos.tv_serie.getText().toString();

                // num stays null when the trimmed text is not a whole number. Eight digits at most
                // (99,999,999) always fits in an int, so the only parse failures here are
                // non-numeric text or an empty field.
                Integer num = null;
                try {
                    // Example: "00001234" parses to 1234 and passes on, while "12a" or an empty
                    // field leaves num null and shows the numbers-only toast.
                    num = Integer.valueOf(managerFotos.codigo);
                } catch (NumberFormatException e) {
                    errornumqr = true;
                }

                if (num == null) {
                    Toast.makeText(FotosPedidosActivity.this, "El código debe contener solo números", Toast.LENGTH_SHORT).show();
                } else if (managerFotos.codigo.equals("") || managerFotos.codigo.length() > 8) {
                    Toast.makeText(FotosPedidosActivity.this, "Introduce un código válido", Toast.LENGTH_SHORT).show();
                } else {
                    mostrarVentanaopciones();
                }
            }
        });

        managerFotos.cargar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uploads go ahead only when the lookup found something. A text such as "L1 , L2",
                // or the exists-but-no-lot message, passes this gate. The prompt, the
                // incomplete-fields text and the not-found text block it.
                if (!mensajeLote.equals("Para ver el lote introduce el número de pedido") && !mensajeLote.equals("Completa los campos") && !mensajeLote.equals("Este número de pedido no existe")) {
                    cargarFotos();
                } else {
                    Toast.makeText(FotosPedidosActivity.this, "Foto no enviada. Este número de pedido no existe", Toast.LENGTH_SHORT).show();
                }
            }
        });

        managerFotos.edt_codigo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this fires on a non-null Enter key event (KEYCODE_ENTER)
                // or on the IME Done action. Returning false leaves the default editor handling in
                // place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    // A lookup needs both the series and the number. Otherwise only the label
                    // changes and mensajeLote keeps its current value.
                    if (!managerFotos.tv_serie.getText().toString().isEmpty() && !managerFotos.edt_codigo.getText().toString().isEmpty()) {
                        peticionLote();
                    } else {
                        tvmensajelote.setText(" Completa los campos");
                    }
                }

                return false;
            }
        });

        // The lot found is the typed number's only until the number changes.
        managerFotos.edt_codigo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mensajeLote = "Para ver el lote introduce el número de pedido";
                tvmensajelote.setText(mensajeLote);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The label may be cut short on screen, so tapping it shows the whole mensajeLote in a
        // dialog.
        tvmensajelote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ventanaLote();
            }
        });
    }

    private void inicializarFotosPedidos() {
        // Drops lot rows left by an earlier instance, since the list is static.
        arraylote.clear();
        repetida = false;
        errornumqr = false;

        managerFotos.cargar = findViewById(R.id.btn_cargarFoto);
        managerFotos.captura = findViewById(R.id.btn_captura);
        managerFotos.imageview = findViewById(R.id.camera_preview);
        managerFotos.edt_codigo = findViewById(R.id.edt_codigo);
        // The field is eight ems wide, matching the eight-character LengthFilter set below.
        managerFotos.edt_codigo.setEms(8);
        managerFotos.captura.setEnabled(true);
        // Upload starts disabled. The cargar listener still checks the lookup result before
        // sending anything.
        managerFotos.cargar.setEnabled(false);
        managerFotos.tv_serie = findViewById(R.id.tv_serie);
        // Starts with the session's series. A scanned series replaces it further down.
        managerFotos.tv_serie.setText(Sesion.pedidosserie);
        tvmensajelote = findViewById(R.id.tvmensajelote);
        // The series field cannot be typed into. It changes only from the session or from a scan.
        managerFotos.tv_serie.setEnabled(false);

        managerFotos.edt_codigo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        managerFotos.viewPager = findViewById(R.id.viewPager);
        managerFotos.llSliderDots = findViewById(R.id.llSliderDots);

        // Restores a scanned number after the restart in handleResult, or clears the field when
        // codeScan is empty. The TextWatcher is only attached after this method returns, so this
        // setText does not reset mensajeLote.
        managerFotos.edt_codigo.setText(codeScan);

        // A non-empty scanned series means the activity came back from the scanner, so the lot is
        // looked up at once when both fields have text.
        if (!codeScanped.equals("")) {
            managerFotos.tv_serie.setText(codeScanped);

            if (!managerFotos.tv_serie.getText().toString().isEmpty() && !managerFotos.edt_codigo.getText().toString().isEmpty()) {
                peticionLote();
            } else {
                mensajeLote = "Completa los campos";
                tvmensajelote.setText("Completa los campos");
            }
        }

        //permisos
        if (ContextCompat.checkSelfPermission(FotosPedidosActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(FotosPedidosActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FotosPedidosActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }

        managerFotos.insertarFuente(getAssets());
        // The returned flag is not used here. cargarFotos checks it again right before an upload.
        CommonsUtils.compruebaInternet(getApplicationContext(),findViewById(android.R.id.content));
    }

    private void ventanaLote() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("LOTE:");
        // The leading newline separates the message from the "LOTE:" title.
        alert.setMessage("\n" + mensajeLote);
        TextView input = new TextView(this);

        // The empty TextView adds only blank space under the message, and OK just closes the
        // dialog.
        alert.setView(input);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    private void mostrarVentanaopciones() {
        final CharSequence[] items = {"Tomar Foto", "Elegir de galeria", "Cancelar"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_camera_rear_black_24dp);
        builder.setTitle(R.string.seleccionaropcion);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                // Items are matched by position: 0 opens the camera, 1 opens the gallery and 2
                // closes the dialog.
                if (item == 0) {
                    carrete = false;
                    dispatchTakePictureIntent();
                }
                if (item == 1) {
                    carrete = true;
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    // With multiple selection, the chooser may return the picks as ClipData.
                    // onActivityResult handles both that and a single data uri.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Seleccione una imagen"), SELECT_FILE);
                }
                if (item == 2) {
                    dialog.cancel();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // A failure to create the file is swallowed, and the null check below then skips
                // the launch.
                photoFile = null;
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string has to match a FileProvider declared for this app, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.zaldatec.unicages.provider",
                        photoFile);
               // Stored before launching, and also saved in onSaveInstanceState, because the
               // camera's reply carries no image data.
               imageUri=photoURI;
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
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

        // Second-resolution timestamp in yyyyMMdd_HHmmss form. createTempFile adds its own unique
        // part between this prefix and ".jpg", so two shots in the same second do not collide.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        // App-specific pictures folder on external storage, handed to the camera through the
        // FileProvider uri.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",   /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void cargarFotos() {
        // Online check. When it is false, neither branch below runs, so no toast comes from this
        // method.
        boolean bandera = CommonsUtils.compruebaInternet(getApplicationContext(), findViewById(android.R.id.content));

        managerFotos.codigo = managerFotos.edt_codigo.getText().toString().trim();
        ManagerFotos.pedserie = (managerFotos.tv_serie.getText().toString());

        // Every condition must hold: a code of one to eight characters, a connection, pictures not
        // already sent and at least one bitmap loaded.
        if (!managerFotos.codigo.equals("") && managerFotos.codigo.length() <= 8 && bandera && !repetida && managerFotos.arrayBitmap != null && !managerFotos.arrayBitmap.isEmpty()) {
            try {
                // The progress dialog is stored on ManagerFotos so code outside this activity can
                // dismiss it. repetida is set only after it shows, inside the same try.
                ManagerFotos.dialog = ProgressDialog.show(FotosPedidosActivity.this, "", "Subiendo foto...", true);
                repetida = true;
            } catch (Exception ex) {

            }

            new Thread(new Runnable() {
                public void run() {
                    // Uploads one picture per index on a worker thread, so the UI thread is not
                    // blocked by the network work.
                    for (int i = 0; i < managerFotos.arrayBitmap.size(); i++) {
                        Log.i("SUBIENDO FOTO", "subiendo...");
                        managerFotos.subirfoto(tipo, getApplicationContext(), i);
                    }
                }
            }).start();

        } else if (bandera) {
            // Messages in priority order. Example: online, one picture loaded, not yet sent and an
            // empty code gives "Introduce un código válido".
            if (repetida) {
                Toast.makeText(getApplicationContext(), "Foto repetida. " + "Si no se ha subido vuelve a seleccionar la imagen", Toast.LENGTH_SHORT).show();
            } else if (managerFotos.arrayBitmap != null && !managerFotos.arrayBitmap.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Introduce un código válido", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Selecciona una imagen", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if(!carrete) {
            if (requestCode == 1888 && resultCode == RESULT_OK) {
                Bitmap bmp = null;
                // A camera shot replaces any pictures loaded before, so only one is held.
                managerFotos.arrayBitmap.clear();
               // Taken from imageUri and not from the returned intent, because with EXTRA_OUTPUT
               // the intent carries no data.
               selectedImage = imageUri;
                String selectedPath = selectedImage.getPath();
                Log.i("PATH:", selectedPath);
                if (selectedPath != null) {
                    try {
                        bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                        Matrix matrix = new Matrix();

                        // Camera captures, like gallery picks, are turned by their EXIF angle.
                        matrix.postRotate(managerFotos.getExifAngle(getApplicationContext(), imageUri));

                        // Makes a rotated, filtered copy of the full image. Only the rotated copy
                        // goes into the list.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                        managerFotos.arrayBitmap.add(rotatedBitmap);
                        // New pictures make another upload possible.
                        repetida = false;


                        managerFotos.mostrarFoto();
                    } catch (Exception ex) {
                        // Any read or decode failure is only logged, and the screen keeps its
                        // previous preview.
                        Log.e("ERROR", ex.getMessage());
                    }
                }
            }
        }else {

            if (requestCode == SELECT_FILE) {
                if (resultCode == Activity.RESULT_OK) {

                    if (requestCode == SELECT_FILE) {
                        try {
                            // The list is cleared only on RESULT_OK, so a cancelled pick keeps the
                            // earlier pictures.
                            managerFotos.arrayBitmap.clear();
                            ClipData clipData = imageReturnedIntent.getClipData();
                            // A null ClipData means a single pick, which arrives as the intent's
                            // data uri.
                            if (clipData == null) {
                                Uri uriImage = imageReturnedIntent.getData();
                                float angle = managerFotos.getExifAngle(getApplicationContext(), uriImage);
                                Bitmap auxbitmap;
                                // On API 28 (P) and above, the single pick is decoded with
                                // ImageDecoder. Below that, MediaStore.getBitmap is used.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                    auxbitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uriImage);
                                } else {
                                    ImageDecoder.Source source = ImageDecoder.createSource(this.getContentResolver(), uriImage);
                                    auxbitmap = ImageDecoder.decodeBitmap(source);
                                }

                                // The EXIF angle is read from the same uri before decoding and
                                // then applied by rotateBitmap.
                                managerFotos.arrayBitmap.add(managerFotos.rotateBitmap(auxbitmap, angle));
                            }
                            else {
                                // Multiple picks are decoded one by one in ClipData order, each
                                // turned by its own EXIF angle.
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    Uri uriImage = clipData.getItemAt(i).getUri();

                                    float angle = managerFotos.getExifAngle(getApplicationContext(), uriImage);

                                    Bitmap auxbitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uriImage);

                                    managerFotos.arrayBitmap.add(managerFotos.rotateBitmap(auxbitmap, angle));

                                }
                            }

                            repetida = false;

                            // Shows the loaded bitmaps. Any exception above skips this, leaving
                            // the list as far as it was filled.
                            managerFotos.mostrarFoto();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                }
            }
        }
    }

    public void scanCode() {//Metodo para lanzar el scaneo del codigo qr
        mScannerView = new ZBarScannerView(FotosPedidosActivity.this);    // Programmatically initialize the scanner view
        // Only QR codes are decoded, and handleResult expects their text to hold the series
        // followed by the number.
        mScannerView.setFormats(Collections.singletonList(BarcodeFormat.QRCODE));

        // Replaces the whole layout, so the order fields are gone until handleResult restarts the
        // activity.
        setContentView(mScannerView);                // Set the scanner view as the content view
        mScannerView.setResultHandler(FotosPedidosActivity.this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera
        Toast.makeText(getApplicationContext(), "Coloque un código QR en el interior del rectángulo", Toast.LENGTH_LONG).show();
    }

    public void scanCodeFlash() {//Metodo para lanzar el scaneo del codigo qr
        mScannerView = new ZBarScannerView(FotosPedidosActivity.this);    // Programmatically initialize the scanner view
        mScannerView.setFormats(Collections.singletonList(BarcodeFormat.QRCODE));
        // The flash is set before startCamera. onOptionsItemSelected builds a new scanner to
        // toggle it.
        mScannerView.setFlash(true);

        setContentView(mScannerView);                // Set the scanner view as the content view
        mScannerView.setResultHandler(FotosPedidosActivity.this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scanned values are cleared so a later fresh opening starts with empty fields.
        codeScan = "";
        codeScanped = "";
        // The scanner's camera goes with the screen, however the screen was left.
        if (mScannerView != null) mScannerView.stopCamera();
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first. The resets then stop static state from carrying into
        // the next opening.
        super.onBackPressed();
        codeScan = "";
        codeScanped = "";
        // Unlike onDestroy, leaving by Back also clears the lot result.
        mensajeLote = "Para ver el lote introduce el número de pedido";
        if (mScannerView != null) {
            mScannerView.setFlash(false);
        }
    }

    @Override
    public void handleResult(Result rawResult) {

        try {
            // Example: a QR text "ABCDE123456" gives number "123456" and series "ABCDE". A text
            // shorter than 11 characters throws before either field is set, and the invalid-code
            // toast is shown.
            codeScan = rawResult.getContents().substring(5, 11);
            codeScanped = rawResult.getContents().substring(0, 5);
            mScannerView.stopCamera();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "El codigo no es válido", Toast.LENGTH_LONG).show();
        }
        // The restart runs even after a bad scan, bringing back the normal layout. The new
        // instance reads the static codes in inicializarFotosPedidos.
        finish();
        startActivity(getIntent());
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fotos_partidas_pedidos, menu);

        itemActivarFlash = menu.findItem(R.id.activar_flash);
        itemDesactivarFlash = menu.findItem(R.id.desactivar_flash);
        itemScanCode = menu.findItem(R.id.scanCode);
        itemReset = menu.findItem(R.id.reset);
        itemDeleteItem = menu.findItem(R.id.deleteItem);

        // Starting state: flash controls are hidden until scanning begins, while scan, reset and
        // delete are shown.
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
            // Toggling the flash builds a new scanner view, because the flash is set before the
            // camera starts, so the shown one's camera stops first.
            case R.id.activar_flash:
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


            // Starting a scan hides the scan item and offers the flash. Reset and delete are
            // hidden while the scanner replaces the layout.
            case R.id.scanCode:
                scanCode();
                itemScanCode.setVisible(false);
                itemActivarFlash.setVisible(true);
                itemActivarFlash.setEnabled(true);
                itemReset.setVisible(false);
                itemDeleteItem.setVisible(false);
                return true;
            case R.id.reset:
                // Restarts the screen with the open and close animations turned off, so it looks
                // like an in-place reset.
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                return true;
            case R.id.deleteItem:
                managerFotos.updateNumItem();
                return true;
            case android.R.id.home:
                // Leaves without the Back resets, so mensajeLote keeps its value, while onDestroy
                // still clears the scanned codes.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void peticionLote() {
        // Dismissed by whichever callback answers. Every path in both callbacks calls dismiss.
        ManagerFotos.dialog = ProgressDialog.show(FotosPedidosActivity.this, "",
                "Espera...", true);

        // Discard the lots of any previous lookup
        arraylote.clear();

        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();
        // The server checks the order with the session token and the query id stored under
        // "ComprobarPedidoExiste" in the session map. Because this activity is passed as the
        // handler, the reply arrives in one of the two callbacks below.
        query.params("token", Sesion.token);
        query.params("idquery", Sesion.mapa_sesion.get("ComprobarPedidoExiste"));
        query.params("seriepedido", managerFotos.tv_serie.getText().toString());
        query.params("numeropedido", managerFotos.edt_codigo.getText().toString());
        operation.execute(query, this, ResponseManager.instance);
    }

    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        try {
            JSONObject json = new JSONObject(response.toString());
            // Expected shape: status "OK", with results.data as an array whose items each hold a
            // "row" object. Any other status leaves arraylote empty, so the order is reported as
            // not existing.
            if (json.getString("status").equals("OK")) {
                JSONArray results = null;
                try {
                    results = json.getJSONObject("results").getJSONArray("data");
                } catch (JSONException j) {
                    j.printStackTrace();
                }

                if (results != null) {

                    for (int i = 0; i < results.length(); i++) {
                        PedidoExiste aux = new PedidoExiste();

                        // A row missing PedidoId or PedidoLote, or holding null there, keeps that
                        // field at the PedidoExiste default.
                        if (results.getJSONObject(i).getJSONObject("row").has("PedidoId") && !results.getJSONObject(i).getJSONObject("row").isNull("PedidoId")) {
                            aux.pedidoId = results.getJSONObject(i).getJSONObject("row").getString("PedidoId");
                        }
                        if (results.getJSONObject(i).getJSONObject("row").has("PedidoLote") && !results.getJSONObject(i).getJSONObject("row").isNull("PedidoLote")) {
                            aux.pedidoLote = results.getJSONObject(i).getJSONObject("row").getString("PedidoLote");
                        }

                        arraylote.add(aux);

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (arraylote.isEmpty()) {
            ManagerFotos.dialog.dismiss();
            // Storing the not-found text makes the cargar gate refuse uploads.
            mensajeLote = "Este número de pedido no existe";
            tvmensajelote.setText("Este número de pedido no existe");
        } else {
            String mensaje = "";

            // Joins the non-empty lots with " , ". Example: rows with lots "L1" and "L2" give "L1
            // , L2", shown as "LOTE: L1 , L2".
            for (int i = 0; i < arraylote.size(); i++) {
                if (!arraylote.get(i).pedidoLote.isEmpty()) {
                    if (i == 0) {
                        mensaje += arraylote.get(i).pedidoLote;

                    } else {
                        mensaje += " , " + arraylote.get(i).pedidoLote;

                    }
                }
            }
            if (!mensaje.isEmpty()) {
                ManagerFotos.dialog.dismiss();
                mensajeLote = mensaje;
                tvmensajelote.setText("LOTE: " + mensajeLote);
            } else {
                ManagerFotos.dialog.dismiss();
                // The order exists but has no lot text. This message is not among the ones the
                // cargar gate blocks, so uploads remain allowed.
                mensajeLote = "El número pedido existe, pero no hay información del lote";
                tvmensajelote.setText("El número pedido existe, pero no hay información del lote");
            }
        }
    }

    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {
        // On failure only the dialog and a snackbar change. mensajeLote keeps the value it had
        // before the request.
        ManagerFotos.dialog.dismiss();
        Snackbar.make(findViewById(android.R.id.content),"Ocurrió un error",Snackbar.LENGTH_LONG).show();
    }
}
