/*
 * Collects a drawn signature for an envases albaran, registers the albaran on the server, stores
 * it locally and offers to print a Bluetooth ticket before closing. A valid tap on accept writes
 * the signature to a JPEG. It then sends either an INSERT (op 1) or, when editing, an optional
 * line DELETE (op 2) followed by an ERP DELETE (op 3). operationResponseSuccess chains op 2 into
 * op 3. After op 1 or op 3 it saves the albaran, its boxes and the signature path through
 * insertarAlbaran, then connects the printer. All data comes from the static EnvasesDB and Sesion
 * state, and a server error or a failure in the response handler re-enables the button through
 * errorRegistro.
 */
package com.zaldatec.unicages.controllers.Envases;

import android.Manifest;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.database.insertarAlbaran;
import com.zaldatec.unicages.domain.Caja;
import com.zaldatec.unicages.domain.EnvasesDB;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.domain.datosAlbaran;
import com.zaldatec.unicages.librerias.bluetoohPrinter.BluetoothPrinter;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.FormOperation;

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

import org.json.JSONObject;

public class EnvasesFirmaActivityOld extends AppCompatActivity implements OperationProtocol {

    private static final String TAG = EnvasesFirmaActivityOld.class.getName();

    private Fuentes fuentes;

    private EnvasesFirmaDraw fwd; //Para guardar la firma
    /**
     * Absolute path of the last signature JPEG. guardarImagenFirma sets it before any request is
     * sent, and it is read when the signature row is stored after a successful op 1 or op 3.
     */
    private String path = "";

    private BluetoothAdapter btAdapter;
    private BluetoothDevice mBtDevice;
    private BluetoothPrinter mPrinter = null;

    private insertarAlbaran db; // Para guardar los datos del albaran en BD local

    /**
     * One progress dialog shared by the screen: it is shown while the printer connects and
     * dismissed by cerrar or errorRegistro.
     */
    private ProgressDialog dialog;

    /**
     * Groups thousands when printing the albaran number, so 1234 prints with the default locale's
     * grouping symbol between 1 and 234.
     */
    private DecimalFormat dfsin = new DecimalFormat("###,###");
    /**
     * Pads the company id to at least three digits for the ERP delete: "7" becomes "007", while
     * "1234" stays "1234".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("000");

    private TextView txt_nombre, txt_codigos;

    private boolean reintentar = true;

    /**
     * Watchdog for the printer connection. running is true from the moment the task is scheduled
     * until onConnected clears it. If it is still true after DELAY milliseconds (2 seconds), the
     * task finishes the printer and closes the screen.
     */
    private Timer timer = new Timer();
    boolean running = false;
    private final long DELAY = 2000;

    /**
     * Serialises the boxes to delete into the data parameter of the op 2 request.
     */
    private Gson geson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firma_envases);
        init();
    }

    /**
     * Wires the toolbar, views and accept button. pintarSocio reads EnvasesDB.socio, which must
     * already be set before this screen opens.
     */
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
        // Generamos un objeto para guardar los datos del albarna en local
        db = new insertarAlbaran(this);

        pintarSocio();
        pedirPermisos();

        findViewById(R.id.bt_envases_aceptar).setEnabled(true);
        findViewById(R.id.bt_envases_aceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFirmado gates the whole submit: without a signature only a toast is shown and
                // no request is made.
                if(fwd.isFirmado()){
                    // The button stays disabled after the first valid tap to stop a second submit,
                    // until the send fails (errorRegistro). Otherwise the screen is left through cerrar.
                    findViewById(R.id.bt_envases_aceptar).setEnabled(false);
                    // From here on the progress dialog can't be cancelled by the user; it closes
                    // only through cerrar or errorRegistro.
                    dialog.setCancelable(false);
                    // The JPEG is written before the request so that path is ready when the
                    // success handler stores the signature.
                    guardarImagenFirma();
                    // EnvasesDB.edicion chooses the flow: a new albaran is inserted (op 1), and an
                    // existing one goes through the delete chain (op 2 and then op 3).
                    if(!EnvasesDB.edicion)
                        insertarAlbaran();
                    else editarAlbaran();
                }else
                    Toast.makeText(getApplicationContext(), "Para enviar el albaran debe firmar",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Fills the header as "name surnames" and "code | fiscal id" from EnvasesDB.socio.
     */
    private void pintarSocio() {
        txt_nombre.setText(EnvasesDB.socio.getSocioNombre() + " " + EnvasesDB.socio.getSocioApellidos());
        txt_codigos.setText(EnvasesDB.socio.getCodigoSocio() + " | " + EnvasesDB.socio.getSocioFiscal());
    }

    /**
     * Asks for external storage read and write at request code 0, but only while the camera
     * permission is not granted.
     */
    private void pedirPermisos() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);
        }
    }

    /**
     * Saves the signature view's drawing cache as a JPEG at quality 70 in the app's external
     * pictures folder, named idSocio_random.jpg.
     */
    private void guardarImagenFirma() {
        Bitmap bfirma = fwd.getDrawingCache();
        int min = 1;
        int max = 1000000;
        Random r = new Random();
        // nextInt(1000000) gives 0..999999, so numRandom runs from 1 to 1000000 inclusive. With
        // idSocio 42 and a draw of 516, the file is 42_517.jpg.
        int numRandom = r.nextInt((max - min) + 1) + min;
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
        // path is assigned here, after the try, so it holds the file's path whether or not the
        // write succeeded.
        Log.i("PATH:", path = pictureFile.getAbsolutePath());

    }

    /**
     * Connects to a bonded Bluetooth device and, once connected, asks whether to print. By the
     * time this runs, the albaran is already saved on the server and locally.
     */
    private void conectarImpresorabl() {

        dialog.setMessage("Conectando Impresora...");
        dialog.show();
        if (btAdapter == null) {
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBtDevice == null) {
            // Only an already paired device is used. When several are paired, the first one the
            // bonded set's iterator returns is chosen.
            if (btAdapter != null && btAdapter.isEnabled() && !btAdapter.getBondedDevices().isEmpty()) {
                //Conectamos con el primer dispositivo emparejado
                mBtDevice = btAdapter.getBondedDevices().iterator().next();
            }
        }
        // The printer and the watchdog are created only while mPrinter is null; a later call
        // reuses mPrinter and starts no new watchdog. An adapter that is missing or off leaves
        // mPrinter null, and the branch below goes straight to cerrar.
        if (mPrinter == null) {
            if (btAdapter != null && btAdapter.isEnabled()) {

                // A new Timer is made on every connection attempt; the one it replaces is cancelled.
                timer.cancel();
                timer = new Timer();
                running = true;
                // The timer thread hands the check to the UI thread so that finish and cerrar run
                // there. The task is scheduled before mPrinter is built, and running is what tells
                // whether onConnected came in time.
                timer.schedule(new TimerTask() {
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

                // A constructor failure is only logged; it leaves mPrinter null, so the branch
                // below closes the screen.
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
                    // Clearing running before the question is shown stops the watchdog from
                    // closing the screen while the user decides.
                    running = false;
                    ventanaImprimir();
                }

                @Override
                public void onFailed() {
                    // A failed connection closes the screen without printing.
                    cerrar();
                }
            });
        } else cerrar();
    }

    /**
     * A yes/no question the user must answer to leave: NO closes the screen, and SI prints and
     * then closes. The button labels are wrapped in HTML to render them in black.
     */
    private void ventanaImprimir() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("¿Desea imprimir ticket?");
        builder.setCancelable(false);
        builder.setNegativeButton(Html.fromHtml("<font color='#000000'>NO</font>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cerrar();
            }
        });
        builder.setPositiveButton(Html.fromHtml("<font color='#000000'>SI</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                imprimirTicket();

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Sends the ticket piece by piece: logo, bold title and company, the albaran number when
     * editing, partner data and time, the delivered and withdrawn boxes, then the scaled signature
     * and a footer.
     */
    private void imprimirTicket() {
        try {
            /*iniciamos la fecha*/

            SimpleDateFormat formato_fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss ");
            // The pattern ends in a space, which is printed as part of the line.
            String formatofecha = formato_fecha.format(new Date());

            /*imprimimos la cabecera*/

            mPrinter.setAlign(100);

            /*Convertimos el drawable a un bitmap*/
            Bitmap bticketlogo;
            // The logo resource is scaled to 250x75 pixels without filtering before it is printed.
            bticketlogo = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ticketlogo), 250, 75, false);

            mPrinter.printImage(bticketlogo);

            /*CABECERA*/
            mPrinter.addNewLines(1);
            mPrinter.setBold(true);
            mPrinter.printText("RECIBO DE ENVASES");
            mPrinter.addNewLine();
            mPrinter.printText(Sesion.nombreEmpresa);
            mPrinter.addNewLine();
            mPrinter.setBold(false);
            mPrinter.addNewLine();

            //CAMBIAMOS LA ALINEACION DE LA IMPRESORA
            mPrinter.setAlign(102);

            /*ALbaran*/
            if(EnvasesDB.edicion && EnvasesDB.albaran.getAlbaranNumero() != null){
                // The number is printed only for an edited albaran that has one. It must be plain
                // digits for Integer.valueOf; any other value lands in the catch below.
                mPrinter.printText(Sesion.cajaSerie + "-"
                        + dfsin.format(Integer.valueOf(EnvasesDB.albaran.getAlbaranNumero())));
                mPrinter.addNewLine();
            }

            /*DATOS SOCIO*/

            mPrinter.printText(EnvasesDB.socio.getSocioNombre() + " " +
                    EnvasesDB.socio.getSocioApellidos());
            mPrinter.addNewLine();
            mPrinter.printText(EnvasesDB.socio.getCodigoSocio());
            mPrinter.addNewLine();
            mPrinter.printText(formatofecha);
            mPrinter.addNewLines(1);
            mPrinter.printLine();
            mPrinter.addNewLines(2);

            // Each section is skipped when its list is empty. Each box takes two lines: its name
            // after a dash, then its quantity.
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

            /*CONFORMIDAD*/
            mPrinter.printLine();
            mPrinter.addNewLines(1);

            /*FIRMA*/
            mPrinter.printText("Firmado:");
            mPrinter.addNewLines(1);
            mPrinter.setAlign(100);

            // The signature is read again from the view's drawing cache and scaled to 250x250,
            // whatever its drawn proportions.
            Bitmap bfirma = Bitmap.createScaledBitmap(fwd.getDrawingCache(), 250, 250, false);

            mPrinter.printImage(bfirma);
            mPrinter.setAlign(102);

            mPrinter.printLine();
            mPrinter.addNewLines(1);
            mPrinter.printText("Recuerda que puedes consultar   los envases en Soydeunica");
            mPrinter.addNewLines(5);

            // The screen closes once every line has been sent to the printer, or on an error below.
            cerrar();

        } catch (Exception e) {
            // String.valueOf keeps Log.e from receiving a null message. Any error, including one
            // partway through the ticket, still closes the screen.
            Log.e("El error es", String.valueOf(e.getMessage()));
            e.printStackTrace();
            cerrar();
        }
    }

    /**
     * Creates the albaran header on the server as op 1. Only store, user, series and partner are
     * sent; the boxes are saved locally once the response returns number, series and date.
     */
    private void insertarAlbaran() {

        QueryOperation query = new QueryOperation();
        FormOperation operation = new FormOperation();
        operation.setOpcion(1);

        query.params("token", Sesion.token);
        query.params("idquery", Sesion.mapa_sesion.get("EnvasesGestionAlbaranes"));
        query.params("idaction", "INSERT");
        query.params("envases_idalmacen", Sesion.empresa);
        query.params("evases_usuario", Sesion.usuarioID);
        query.params("envases_serie", Sesion.cajaSerie);
        query.params("envases_idproveedor", EnvasesDB.socio.getIdSocio());

        operation.execute(query, this, ResponseManager.instance);

        Log.i("URL INSERT ALB:", query.url());
    }

    /**
     * Edit flow: with boxes to remove, op 2 deletes those lines and its success triggers
     * borrarLineasERP. With none, the ERP delete (op 3) is sent straight away. Either way, the op
     * 3 reply is what leads to the local save.
     */
    private void editarAlbaran(){
        if(EnvasesDB.arraycajasBorrar.size() > 0){
            Log.i("EDITANDO...", "Hay cajas que borrar");
            QueryOperation query = new QueryOperation();
            FormOperation operation = new FormOperation();
            operation.setOpcion(2);

            query.params("token", Sesion.token);
            query.params("idaction", "DELETE");
            query.params("data", geson.toJson(EnvasesDB.arraycajasBorrar));
            query.params("idquery", Sesion.mapa_sesion.get("EnvasesGestionAlbaranLineas"));

            operation.execute(query, this, ResponseManager.instance);

            Log.i("URL BORRAR CAJ:", query.url());
        }else{
            Log.i("EDITANDO...", "NO hay cajas que borrar");
            borrarLineasERP();
        }
    }

    /**
     * Op 3 identifies the ERP albaran by series, number, date and store.
     */
    private void borrarLineasERP(){
        QueryOperation query = new QueryOperation();
        FormOperation operation = new FormOperation();
        operation.setOpcion(3);

        query.params("token", Sesion.token);
        query.params("idaction", "DELETE");
        query.params("albaran_serie", EnvasesDB.albaran.getAlbaranSerie());
        // Grouping dots are removed from the number, so "1.234" is sent as "1234".
        query.params("albaran_numero",EnvasesDB.albaran.getAlbaranNumero().replaceAll("\\.",""));
        query.params("albaran_fecha", EnvasesDB.albaran.getAlbaranFecha());
        // Parsed, then padded with the "000" pattern, so empresa "7" goes out as "007". A
        // non-numeric empresa throws NumberFormatException.
        query.params("albaran_almori", decimalFormat.format(Integer.parseInt(Sesion.empresa)));
        query.params("idquery", Sesion.mapa_sesion.get("EnvasesGestionAlbaranesERP"));

        Log.i("URL BORRAR CAJ ERP:", query.url());

        operation.execute(query, this, ResponseManager.instance);
    }

    /**
     * Finishes the EnvasesAlbaranActivity held in its static field as well as this one, so the
     * user leaves the whole albaran flow.
     */
    private void cerrar (){
        // The printer watchdog goes with the screen.
        timer.cancel();
        dialog.dismiss();
        EnvasesAlbaranActivity.activity.finish();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //Cargamos el menu
        getMenuInflater().inflate(R.menu.menu_impresora, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up finishes only this screen and leaves EnvasesAlbaranActivity open, unlike
                // cerrar.
                finish();
                return true;
            // Opens the system Bluetooth settings so a printer can be paired, since
            // conectarImpresorabl only uses bonded devices.
            case R.id.itemAjustesBlue:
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
     * A cancelable help dialog whose single neutral button just cancels it.
     */
    public void ventanaAyuda() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Si lo deseas puedes imprimir un ticket con el recibo de los envases. Para ello debes vincular una impresora bluetooth")
                .setTitle("Ayuda")
                .setCancelable(true)
                .setNeutralButton("Cerrar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Handles the replies of all three ops and uses op to tell them apart.
     */
    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        Log.i("RESPUESTA:", response.toString() + " OP:" + op);
        try {
            JSONObject json1 = new JSONObject(response.toString());
            //Comprobamos que ha ido bien
            if (json1.getString("status").equals("OK")) {
                // A response counts as a success only when status is "OK" and results.exception
                // serialises to an empty JSON array. Anything else goes to errorRegistro.
                if (json1.getJSONObject("results").getJSONArray("exception").toString().equals("[]"))
                {
                    datosAlbaran datos = new datosAlbaran();

                    // Op 1 takes the new albaran's number, series and date from results.extra. A
                    // missing key throws and ends in errorRegistro.
                    if(op == 1){
                        datos.setAlbaranNumero(json1.getJSONObject("results").getJSONObject("extra").getString("numero"));
                        datos.setAlbaranSerie(json1.getJSONObject("results").getJSONObject("extra").getString("serie"));
                        datos.setAlbaranFecha(json1.getJSONObject("results").getJSONObject("extra").getString("fecha"));
                    }else if (op == 2)
                    {
                        // Op 2 only chains the ERP delete. Its datos stays unused, and nothing is
                        // stored until op 3 answers.
                        borrarLineasERP();
                    }else if (op == 3){

                        // Op 3 reuses the identifiers of the albaran being edited.
                        datos.setAlbaranNumero(EnvasesDB.albaran.getAlbaranNumero());
                        datos.setAlbaranSerie(EnvasesDB.albaran.getAlbaranSerie());
                        datos.setAlbaranFecha(EnvasesDB.albaran.getAlbaranFecha());
                    }

                    // Saves in order the albaran row, the box lines, the signature path and the
                    // ERP box lines, all under the id returned by insertAlb, before the printer is
                    // contacted.
                    if(op==1 || op == 3){
                        Log.i("BASES DE DATOS","insertando...");
                        db.open();
                        int id = db.insertAlb();
                        Log.i("BASES DE DATOS","albaran insertado: " + id);
                        // Op 1 stores every delivered and withdrawn box, while op 3 stores only
                        // the boxes in arraynuevosEdicion.
                        if(op==1)
                            insertarCajas(id,datos);
                        else if(op==3)
                            insertarEdicion(id,datos);
                        Log.i("BASES DE DATOS","cajas insertadas");
                        db.insertFirma(id,datos, path);
                        Log.i("BASES DE DATOS","firma insertada");
                        insertarCajasERP(id,datos);
                        Log.i("BASES DE DATOS","cajas ERP insertadas");
                        db.close();

                        conectarImpresorabl();
                    }
                }else
                    //Si hay alguna exception
                    errorRegistro();
            } else errorRegistro();
        }catch (Exception e){
            // Any exception, whether from JSON parsing or from the local saves above, is reported
            // the same way as a server error.
            errorRegistro();
        }

    }

    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {
        errorRegistro();
    }

    // The albaran was not registered: a toast says so, and the button is enabled again to resend it.
    private void errorRegistro() {
        dialog.dismiss();
        findViewById(R.id.bt_envases_aceptar).setEnabled(true);
        Toast.makeText(getApplicationContext(), "Fallo en el registro.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies each delivered box, then each withdrawn one, into a new Caja that carries the
     * server's albaran number, and stores it under id.
     */
    private void insertarCajas(int id, datosAlbaran datos){
        Caja miCaja;
        for (Caja c : EnvasesDB.arrayCajasentregadas) {
            miCaja = new Caja(c.getEnvases_idarticulo(), c.getEnvases_cantidad(), c.getEnvases_tipo(), c.getEnvases_serie(), datos.getAlbaranNumero());
            db.insertCajas(id, miCaja);
        }

        for (Caja c : EnvasesDB.arrayCajasretiradas) {
            miCaja = new Caja(c.getEnvases_idarticulo(), c.getEnvases_cantidad(), c.getEnvases_tipo(), c.getEnvases_serie(), datos.getAlbaranNumero());
            db.insertCajas(id, miCaja);
        }
    }

    /**
     * For an edit, only the boxes listed in arraynuevosEdicion become local lines.
     */
    private void insertarEdicion(int id, datosAlbaran datos){
        Caja miCaja;
        for(Caja c: EnvasesDB.arraynuevosEdicion) {
            Log.i("ERP CAJA EDIDCION", "EDITADA");
            miCaja = new Caja(c.getEnvases_idarticulo(), c.getEnvases_cantidad(), c.getEnvases_tipo(), c.getEnvases_serie(), datos.getAlbaranNumero());
            db.insertCajas(id, miCaja);
        }
    }

    /**
     * Builds the ERP form of every delivered and withdrawn box as strings. The fourth value is "0"
     * for a delivered box and "1" for a withdrawn one.
     */
    private void insertarCajasERP(int id,datosAlbaran datos){
        Caja miCaja;

        for (Caja c : EnvasesDB.arrayCajasentregadas){
            Log.i("ERP CAJA ENTREGADA", "ENTREGADA");
            // Parsing and re-concatenating empresa drops leading zeros, so "007" is stored as "7",
            // unlike the padded form sent by borrarLineasERP.
            miCaja = new Caja(c.getEnvases_idarticulo() +"", datos.getAlbaranSerie() + "",
                    (c.getEnvases_cantidad()) + "", "0", datos.getAlbaranNumero()+"", datos.getAlbaranFecha()+"", EnvasesDB.socio.getIdSocio() + "",
                    Integer.parseInt(Sesion.empresa)+"");
            db.insertCajasERP(id, miCaja);
        }
        for (Caja c : EnvasesDB.arrayCajasretiradas) {
            Log.i("ERP CAJA RETIRADA", "RETIRADA");
            miCaja = new Caja(c.getEnvases_idarticulo()+"", datos.getAlbaranSerie() + "",
                    (c.getEnvases_cantidad()) + "", "1", datos.getAlbaranNumero()+"", datos.getAlbaranFecha()+"", EnvasesDB.socio.getIdSocio()+"",
                    Integer.parseInt(Sesion.empresa)+"");
            db.insertCajasERP(id, miCaja);
        }
    }
}
