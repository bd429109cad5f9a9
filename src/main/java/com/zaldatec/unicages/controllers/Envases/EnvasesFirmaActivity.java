/*
 * Signs and sends a crate (envases) delivery note for the member held in EnvasesDB, then
 * optionally prints a ticket. Tapping accept, once the pad reports a signature and the network is
 * up, builds the line string from the delivered and withdrawn crates and sends either an insert
 * (op 1) or an edit (op 2) of the note. The response handler then uploads the signature image (op
 * 3) and, after that answer, connects to the first paired Bluetooth printer. Each server step
 * starts only from the previous step's OK answer in operationResponseSuccess, and any failure
 * re-enables the accept button through errorEnvio. Connecting, declining the ticket or printing it
 * all end in cerrar, which closes this screen and the note screen.
 */
package com.zaldatec.unicages.controllers.Envases;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.commons.utils.CommonsUtils;
import com.zaldatec.unicages.domain.Caja;
import com.zaldatec.unicages.domain.EnvasesDB;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.bluetoohPrinter.BluetoothPrinter;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.FormOperation;
import com.zaldatec.unicages.operations.QueriesOperation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OperationProtocol so each request sends its answer back to operationResponseSuccess
 * or operationResponseError, along with the op number set on the operation.
 */
public class EnvasesFirmaActivity extends AppCompatActivity implements OperationProtocol {

    /*PARA LA SESION*/
    private static final String TAG = EnvasesFirmaActivity.class.getName();
    /**
     * Signature pad from the layout; isFirmado gates sending, and its drawing cache is the bitmap
     * that is both uploaded and printed.
     */
    private EnvasesFirmaDraw fwd;

    private TextView txt_nombre;
    private TextView txt_codigos;
    /**
     * Progress dialog shown while the printer connects; both cerrar and errorEnvio dismiss it.
     */
    private ProgressDialog dialog;
    private String path = "";

    /*BLUETOOH*/
    private BluetoothPrinter mPrinter = null;
    /**
     * Groups thousands in the printed note number, e.g. 12345 becomes 12,345, with the separator
     * taken from the default locale.
     */
    private DecimalFormat dfsin = new DecimalFormat("###,###");
    private DecimalFormat decimalFormat = new DecimalFormat("000");
    private Fuentes fuentes;
    private BluetoothAdapter btAdapter;
    /**
     * Cached once found, so later connection attempts keep the same paired device.
     */
    private BluetoothDevice mBtDevice;
    private boolean reintentar = true;


    /**
     * Watchdog for the printer connection; cerrar cancels it, and it is replaced before each new
     * schedule because a cancelled Timer takes no new tasks.
     */
    private Timer timer = new Timer();
    /**
     * True while the watchdog waits; onConnected clears it so the delayed task leaves the screen
     * open.
     */
    boolean running = false;
    /**
     * Time the printer connection gets before the watchdog closes the screen.
     */
    private final long DELAY = 2000L; // in ms

    private Gson geson = new Gson();

    /**
     * Line string built by insertar_Lineas and sent by insertarAlbaran or editarAlbaran, so it
     * must be rebuilt before either of them runs.
     */
    private String lineasI = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firma_envases);
        init();
    }

    private void init() {

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle.setText("Firma");
        mTitle.setTypeface(Fuentes.getNeueM());

        dialog = new ProgressDialog(this);
        fwd = findViewById(R.id.envasesFirma);
        txt_nombre = findViewById(R.id.txt_envases_firma_nombreSocio);
        txt_codigos = findViewById(R.id.txt_envases_firma_codigoSocio);
        progresbar = findViewById(R.id.progressBar);
        progresbar.setVisibility(View.INVISIBLE);
        // Reads the member from EnvasesDB.socio, which must already be set when this screen opens.
        pintarSocio();
        pedirPermisos();
        findViewById(R.id.bt_envases_aceptar).setEnabled(true);
        findViewById(R.id.bt_envases_aceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fwd.isFirmado()) {
                    if (CommonsUtils.isOnlineNet()) {
                        // Disabled so a second tap can't send the note twice while a request is
                        // pending; errorEnvio enables it again.
                        findViewById(R.id.bt_envases_aceptar).setEnabled(false);
                        dialog.setCancelable(false);
                        progresbar.setVisibility(View.VISIBLE);
                        //INSERTA EL ALBARAN, EDITA EL ALBARAN Y/O AGREGA NUEVO ALBARAN
                        if (!EnvasesDB.edicion) {
                            // insertar_Lineas comes first in both branches because both send
                            // methods read lineasI.
                            insertar_Lineas();
                            insertarAlbaran();
                        } else {
                            insertar_Lineas();
                            editarAlbaran();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Revise su conexión a internet", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Para enviar el albaran debe firmar", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Shows name and surnames on one line, and member code and tax id split by a bar, e.g. code 15
     * and tax id X give "15 | X".
     */
    private void pintarSocio() {
        txt_nombre.setText(EnvasesDB.socio.getSocioNombre() + " " + EnvasesDB.socio.getSocioApellidos());
        txt_codigos.setText(EnvasesDB.socio.getCodigoSocio() + " | " + EnvasesDB.socio.getSocioFiscal());
    }


    private void pedirPermisos() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    private void guardarImagenFirma() {
        Bitmap bfirma = fwd.getDrawingCache();

        int min = 1;
        int max = 1000000;
        int numRandom = new Random().nextInt((max - min) + 1) + min;


        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File pictureFile = new File(storageDir, EnvasesDB.socio.getIdSocio() + "_" + numRandom + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bfirma.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
        Log.i("PATH:", path = pictureFile.getAbsolutePath());
    }

    /*CONEXION IMPRESORA*/

    private void conectarImpresorabl() {
        // Shown until cerrar dismisses it, and every outcome below reaches cerrar.
        dialog.setMessage("Conectando Impresora...");
        dialog.show();
        if (btAdapter == null)
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtDevice == null) {
            // Takes the first paired device the adapter returns; with several paired, which one
            // comes first is not fixed by the set, and with none the field stays null.
            if (btAdapter != null && btAdapter.isEnabled() && !btAdapter.getBondedDevices().isEmpty())
                mBtDevice = btAdapter.getBondedDevices().iterator().next();
        }
        // The printer object is built once; a later call with mPrinter already set skips the
        // watchdog and reconnects directly.
        if (mPrinter == null) {
            if (btAdapter != null && btAdapter.isEnabled()) {
                timer.cancel();
                timer = new Timer();
                running = true;
                // After DELAY (2000 ms) the task moves to the UI thread; if onConnected has not
                // yet cleared running, it ends the printer and closes both screens.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new TimerTask() {
                            @Override
                            public void run() {
                                if (running) {
                                    mPrinter.finish();
                                    cerrar();
                                }
                            }
                        });
                    }
                }, DELAY);
                // If construction throws, mPrinter stays null and the else branch below closes at
                // once; that cerrar also cancels the pending watchdog.
                try {
                    mPrinter = new BluetoothPrinter(mBtDevice);
                } catch (Exception ex) {
                    Log.e("ERROR BLUETOOH:", ex.getMessage());
                }
            }

        }
        if (mPrinter != null) {
            mPrinter.connectPrinter(new BluetoothPrinter.PrinterConnectListener() {
                @Override
                public void onConnected() {
                    running = false;
                    ventanaImprimir();
                }

                @Override
                public void onFailed() {
                    cerrar();
                }
            });

        } else {
            // Bluetooth absent or off: the note and signature are already stored at this point, so
            // the screen just closes without a ticket.
            cerrar();
        }

    }

    /*VENTANA PARA PREGUNTAR SI QUIERE IMPRIMIR UN TICKET*/

    private void ventanaImprimir() {
        // Not cancelable, so the user must choose: NO closes both screens, SI prints and then
        // closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("¿Desea imprimir ticket?");
        builder.setCancelable(false);
        builder.setNegativeButton(Html.fromHtml("<font color='#000000'>NO</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cerrar();
            }
        });
        builder.setPositiveButton(Html.fromHtml("<font color='#000000'>SI</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                imprimirTicket();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /*METODO DE IMPRESION DE TICKET*/

    private void imprimirTicket() {
        try {
            // Timestamp is taken at print time, not from the note's stored date; the pattern ends
            // with a space.
            String formatofecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss ").format(new Date());
            mPrinter.setAlign(100);
            // The logo is scaled to 250 by 75 pixels without filtering before printing.
            Bitmap bticketlogo = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ticketlogo), 250, 75, false);
            mPrinter.printImage(bticketlogo);
            mPrinter.addNewLines(1);
            mPrinter.setBold(true);
            mPrinter.printText("RECIBO DE ENVASES");
            mPrinter.addNewLine();
            mPrinter.printText(Sesion.nombreEmpresa);
            mPrinter.addNewLine();
            mPrinter.setBold(false);
            mPrinter.addNewLine();
            mPrinter.setAlign(102);
            // The note number prints only when editing an existing note; Integer.valueOf needs a
            // plain integer, e.g. "12345" with series A prints A-12,345, while a string with
            // separators throws and the catch ends the ticket there.
            if (EnvasesDB.edicion && EnvasesDB.albaran.getAlbaranNumero() != null) {
                mPrinter.printText(Sesion.cajaSerie + "-" + dfsin.format(Integer.valueOf(EnvasesDB.albaran.getAlbaranNumero())));
                mPrinter.addNewLine();
            }
            mPrinter.printText(EnvasesDB.socio.getSocioNombre() + " " + EnvasesDB.socio.getSocioApellidos());
            mPrinter.addNewLine();
            mPrinter.printText(EnvasesDB.socio.getCodigoSocio());
            mPrinter.addNewLine();

            mPrinter.printText(formatofecha);
            mPrinter.addNewLines(1);
            mPrinter.printLine();
            mPrinter.addNewLines(2);
            // Each section prints only if its list has items, with one name line and one quantity
            // line per crate.
            if (!EnvasesDB.arrayCajasentregadas.isEmpty()) {
                mPrinter.setBold(true);
                mPrinter.printText("ENTREGA:");
                mPrinter.setBold(false);
                mPrinter.addNewLines(1);
                for (int i = 0; i < EnvasesDB.arrayCajasentregadas.size(); i++) {
                    mPrinter.printText("-" + EnvasesDB.arrayCajasentregadas.get(i).getEnvaseNombre());
                    mPrinter.addNewLine();
                    mPrinter.printText(" Cantidad: " + EnvasesDB.arrayCajasentregadas.get(i).getEnvases_cantidad());
                    mPrinter.addNewLine();
                }
                mPrinter.addNewLines(1);
            }
            if (!EnvasesDB.arrayCajasretiradas.isEmpty()) {
                mPrinter.setBold(true);
                mPrinter.printText("RETIRA:");
                mPrinter.setBold(false);
                mPrinter.addNewLines(1);
                for (int i = 0; i < EnvasesDB.arrayCajasretiradas.size(); i++) {
                    mPrinter.printText("-" + EnvasesDB.arrayCajasretiradas.get(i).getEnvaseNombre());
                    mPrinter.addNewLine();
                    mPrinter.printText(" Cantidad: " + EnvasesDB.arrayCajasretiradas.get(i).getEnvases_cantidad());
                    mPrinter.addNewLine();
                }

            }

            mPrinter.printLine();
            mPrinter.addNewLines(1);
            mPrinter.printText("Firmado:");
            mPrinter.addNewLines(1);
            mPrinter.setAlign(100);
            // The signature is read again from the pad's drawing cache and scaled to a 250 by 250
            // square.
            Bitmap bfirma = Bitmap.createScaledBitmap(fwd.getDrawingCache(), 250, 250, false);
            mPrinter.printImage(bfirma);
            mPrinter.setAlign(102);
            mPrinter.printLine();

            mPrinter.addNewLines(1);
            mPrinter.printText("Recuerda que puedes consultar los envases en Soydeunica");
            mPrinter.addNewLines(5);
            // Closes after the print. On an exception the error is logged and the screen closes
            // as well.
            cerrar();
        } catch (Exception e) {
            Log.e("El error es", String.valueOf(e.getMessage()));
            e.printStackTrace();
            cerrar();
        }
    }

    /*CONEXION WEB SERVICE*/
    private void insertarAlbaran() {
        // Op 1 marks a new note; its answer should carry the new number in
        // results.data[0].row.numero, which operationResponseSuccess passes on to the signature
        // upload.
        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();
        operation.setOpcion(1);
        query.params("token", Sesion.token);
        // The query id is looked up by name in the session map; the other requests do the same
        // with their own names.
        query.params("idquery", Sesion.mapa_sesion.get("EnvasesInsertarAlbaran"));
        query.params("envases_idalmacen", Sesion.empresa);
        query.params("evases_usuario", Sesion.usuarioID);
        query.params("envases_serie", Sesion.cajaSerie);
        query.params("envases_idproveedor", EnvasesDB.socio.getIdSocio());
        query.params("lineas", lineasI);
        operation.execute(query, this, ResponseManager.instance);
        Log.i("URL INSERT ALB:", query.url() + query.params());
    }

    /**
     * Op 2 resends the lines of the note being edited, identified by session series, stored number
     * and stored date; only a row error value of "1" in the answer lets the signature upload
     * follow.
     */
    private void editarAlbaran() {

        Log.i("PASOS", "Editando albaran...");
        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();
        operation.setOpcion(2);
        query.params("token", Sesion.token);
        query.params("envases_serie", Sesion.cajaSerie);
        // Dots are stripped from the stored number, e.g. "12.345" is sent as "12345".
        query.params("albaran_numero", EnvasesDB.albaran.getAlbaranNumero().replaceAll("\\.", ""));
        query.params("envases_idalmacen", Sesion.empresa);
        query.params("envases_idproveedor", EnvasesDB.socio.getIdSocio());
        query.params("envases_fecha", EnvasesDB.albaran.getAlbaranFecha());
        query.params("lineasI", lineasI);
        query.params("idquery", Sesion.mapa_sesion.get("EnvasesEditarMovimientos"));
        operation.execute(query, this, ResponseManager.instance);
        Log.i("PASOS URL:", query.url() + query.params());
    }


    /**
     * Edit path: series and number come from the stored note, with dots removed as in
     * editarAlbaran; the pad's bitmap goes as the file part "imagen" of a form request with op 3.
     */
    private void insertarFirma() {

        QueryOperation query = new QueryOperation();
        FormOperation operation = new FormOperation();
        operation.setOpcion(3);
        query.params("token", Sesion.token);
        query.params("serie", EnvasesDB.albaran.getAlbaranSerie());
        query.params("numero", EnvasesDB.albaran.getAlbaranNumero().replaceAll("\\.", ""));
        query.files("imagen", fwd.getDrawingCache());
        query.params("idquery", Sesion.mapa_sesion.get("EnvasesEnviarFirma"));
        query.params("idaction", "INSERT");
        operation.execute(query, this, ResponseManager.instance);
        Log.i("URL INSERT Firmas:", query.url() + query.params());
    }

    /**
     * Insert path. The number is the one returned by the server. The series is the session's crate
     * series.
     */
    private void insertarFirma(String albaranNumero) {
        QueryOperation query = new QueryOperation();
        FormOperation operation = new FormOperation();
        operation.setOpcion(3);

        query.params("token", Sesion.token);
        query.params("serie", Sesion.cajaSerie);
        query.params("numero", albaranNumero);
        query.files("imagen", fwd.getDrawingCache());
        query.params("idquery", Sesion.mapa_sesion.get("EnvasesEnviarFirma"));
        query.params("idaction", "INSERT");
        operation.execute(query, this, ResponseManager.instance);
        Log.i("URL INSERT Firmas:", query.url() + query.params());
    }


    /**
     * Also finishes the note activity through its static reference, so both screens close
     * together, and stops the printer watchdog.
     */
    private void cerrar() {
        timer.cancel();
        dialog.dismiss();
        EnvasesAlbaranActivity.activity.finish();
        finish();

    }

    /*MENU IMPRESORA*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_impresora, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes only this screen; the note screen stays open, unlike in cerrar.
                finish();
                return true;
            case R.id.itemAjustesBlue:
                // Opens the system Bluetooth settings so a printer can be paired;
                // conectarImpresorabl then uses the first paired device.
                Intent intentOpenBluetoothSettings = new Intent();
                intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intentOpenBluetoothSettings);
                return true;
            case R.id.itemAyudaimp:
                ventanaAyuda();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Help dialog about pairing a Bluetooth printer; it is cancelable and its single button only
     * closes it.
     */
    public void ventanaAyuda() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Si lo deseas puedes imprimir un ticket con el recibo de los envases. Para ello debes vincular una impresora bluetooth").setTitle("Ayuda").setCancelable(true).setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Visible from the accept tap until the signature upload answers or errorEnvio runs.
     */
    ProgressBar progresbar;


    /**
     * Dispatches on op as set by setOpcion. A status other than "OK", or an answer that can't be
     * read, ends the chain through errorEnvio.
     */
    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        Log.i("RESPUESTA:", response.toString() + " OP:" + op);
        try {
            JSONObject json1;
            JSONArray a;
            json1 = new JSONObject(response.toString());
            if (json1.getString("status").equals("OK")) {
                Log.i("PASOS", "status OK...");
                if (op == 1) {
                    // An empty data array makes getJSONObject(0) throw, which the catch below
                    // turns into errorEnvio.
                    a = json1.getJSONObject("results").getJSONArray("data");
                    // Without a "numero" in the first row the send has failed and the screen
                    // stays open to send again.
                    if (a.getJSONObject(0).getJSONObject("row").has("numero")) {
                        Log.i("PASOS", "insertando firma1...");
                        insertarFirma(a.getJSONObject(0).getJSONObject("row").getString("numero"));

                    } else errorEnvio();

                } else if (op == 2) {
                    a = json1.getJSONObject("results").getJSONArray("data");
                    // Only an error value of "1" continues to the signature upload; any other
                    // value or a missing key goes to errorEnvio.
                    if (a.getJSONObject(0).getJSONObject("row").has("error")) {
                        if (a.getJSONObject(0).getJSONObject("row").getString("error").equals("1")) {
                            Log.i("PASOS", "insertando firma2...");
                            insertarFirma();
                        } else errorEnvio();
                    } else errorEnvio();
                } else if (op == 3) {
                    // Signature stored: the spinner hides and the printer step starts, which
                    // closes the screen in every outcome.
                    progresbar.setVisibility(View.INVISIBLE);
                    Log.i("PASOS", "conectando impresora...");
                    conectarImpresorabl();

                }

            } else {
                errorEnvio();

            }
        } catch (Exception e) {
            errorEnvio();
        }

    }

    /**
     * Rebuilds lineasI from scratch, so a retry after errorEnvio does not append lines twice. Each
     * crate adds one row entry with its article id, type, quantity and ajuste 0, delivered crates
     * first and withdrawn ones after; e.g. two delivered and one withdrawn give three entries in
     * that order.
     */
    private void insertar_Lineas() {
        Log.i("PASOS", "Insertando lineas...");
        lineasI = "";
        for (Caja c : EnvasesDB.arrayCajasentregadas) {
            lineasI = lineasI + "@Hrow idArticulo=\"" + c.getEnvases_idarticulo() + "\" tipo=\"" + c.getEnvases_tipo() + "\" cantidad=\"" + c.getEnvases_cantidad() + "\" ajuste=\"0\" /#Q";
        }
        for (Caja c : EnvasesDB.arrayCajasretiradas) {
            lineasI = lineasI + "@Hrow idArticulo=\"" + c.getEnvases_idarticulo() + "\" tipo=\"" + c.getEnvases_tipo() + "\" cantidad=\"" + c.getEnvases_cantidad() + "\" ajuste=\"0\" /#Q";
        }

    }


    /**
     * A transport failure from any of the three requests ends the same way as a bad answer.
     */
    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {
        errorEnvio();
    }

    /** The send failed: a toast says so, and the button is enabled again to send once more. */
    private void errorEnvio() {
        // Dismissing here also covers the case where the progress dialog is showing when the
        // failure arrives.
        dialog.dismiss();
        progresbar.setVisibility(View.INVISIBLE);
        findViewById(R.id.bt_envases_aceptar).setEnabled(true);
        Toast.makeText(getApplicationContext(), "Hubo algún problema con la conexión", Toast.LENGTH_SHORT).show();
    }
}
