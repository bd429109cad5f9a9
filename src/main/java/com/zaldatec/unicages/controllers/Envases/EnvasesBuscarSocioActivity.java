/*
 * Lets the user pick a socio for a container delivery, either by filtering a locally cached list
 * or by scanning a card barcode that is looked up on the server. The full list lives in the static
 * UserPreference.envasesSocios. The op 2 request downloads it once, when it is empty, and typing
 * filters it into listSociosResult after an 800 ms pause. The scanner replaces the whole content
 * view. The op 1 reply then opens the box screen for a single match, restarts the camera for none,
 * or rebuilds the layout showing the matches. The chosen socio is handed on through the static
 * EnvasesDB.socio.
 */
package com.zaldatec.unicages.controllers.Envases;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.domain.EnvasesDB;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.domain.Socio;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.QueriesOperation;
import com.zaldatec.unicages.session.UserPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvasesBuscarSocioActivity extends AppCompatActivity implements OperationProtocol,
        ZBarScannerView.ResultHandler {
    /**
     * Set in onCreate to the most recently created instance.
     */
    static Activity activity;
    private EnvasesBuscarSocioAdapter adapter;
    private List<Socio> listSocios = new ArrayList<>();
    /**
     * Holds the current filter or scan matches. While it is non-empty, list clicks index into it
     * instead of the full list, so it has to match what the adapter shows.
     */
    private List<Socio> listSociosResult = new ArrayList<>();
    ImageView imageKeyboard, imageLector;
    private Button btnClear;
    private ListView listaSocios;
    private EditText ed_buscar;
    private ProgressBar loader;
    /**
     * True while the field is taken to be in numeric input mode; the keyboard icon flips it along
     * with the input type.
     */
    private boolean tecladoNumerico=true;
    private ZBarScannerView mScannerView = null;
    SearchView searchView = null;
    String textoescrito = "";
    String textoguardado = "";
    /**
     * Replaced on every keystroke, because a cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    private final long DELAY = 800; // milliseconds
    boolean running = false;
    Fuentes fuentes;
    SearchManager searchManager;
    MenuItem searchItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envases_buscar_socio);
        activity = this;
        init();
    }

    /**
     * Binds the toolbar, views and listeners, so it has to run again whenever the layout is
     * re-inflated, as after a card scan with several matches. The server request is made only when
     * the shared list is empty, so later visits reuse the downloaded socios.
     */
    private void init() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle.setText("Nuevo Albarán");
        mTitle.setTypeface(Fuentes.getNeueM());
        loader = findViewById(R.id.loader_act_buscarSocios);
        imageKeyboard=findViewById(R.id.EnvasesSocios_imageKeyboard);
        imageLector=findViewById(R.id.EnvasesSocios_imageLectorCodigo);
        loader.setVisibility(View.GONE);
        // The adapter reads the shared list directly, so rows added to it by the op 2 reply show
        // once recargarLista rebinds it.
        adapter = new EnvasesBuscarSocioAdapter(EnvasesBuscarSocioActivity.this, UserPreference.envasesSocios);
        listaSocios = findViewById(R.id.listaSocios);
        listaSocios.setAdapter(adapter);
        ed_buscar = findViewById(R.id.edBuscar);
        btnClear = findViewById(R.id.btnClear);
        ed_buscar.setTypeface(Fuentes.getNeueL());
        initListeners();
        if (UserPreference.envasesSocios.size()==0) {
            peticion();
        }
    }

    private void initListeners() {
        listaSocios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Lista socios1:",EnvasesDB.primerosPasos+"<-");
                // The position comes from whichever list the adapter shows: the filtered or
                // scanned matches when there are any, otherwise the full list.
                if (listSociosResult.size()>0) {
                    EnvasesDB.socio=listSociosResult.get(position);
                } else {
                    EnvasesDB.socio = UserPreference.envasesSocios.get(position);
                }
                Log.i("Lista socios2:",EnvasesDB.primerosPasos+"<-");
                // On the first pass the flow goes on to the box screen in RETIRA mode; otherwise
                // this screen closes and the caller resumes with EnvasesDB.socio already set.
                if (EnvasesDB.primerosPasos) {
                    startActivity(new Intent(getApplicationContext(), EnvasesAnadirCajasActivity.class).putExtra("tipo","RETIRA"));
                } else {
                    finish();
                }
            }
        });

        imageLector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanCode();
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_buscar.setText("");
            }
        });

        ed_buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textoescrito = ed_buscar.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ed_buscar.getText().toString().trim().isEmpty()) {

                    timer.cancel();
                    timer = new Timer();
                    running = true;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer fires on a background thread and busquedaInterna touches
                            // views, so the search is posted to the UI thread.
                            runOnUiThread(new TimerTask() {
                                @Override
                                public void run() {
                                    busquedaInterna();
                                }
                            });
                            running = false;
                        }
                    }, DELAY);
                } else {
                    // Clearing the text, or leaving only spaces, drops any pending search and
                    // shows the full list again.
                    timer.cancel();
                    running = false;
                    recargarLista();
                }
            }
        });

        imageKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tecladoNumerico){
                    ed_buscar.setInputType(InputType.TYPE_CLASS_TEXT);
                    tecladoNumerico=false;
                }else{
                    ed_buscar.setInputType(InputType.TYPE_CLASS_NUMBER);
                    tecladoNumerico=true;
                }
            }
        });
    }

    /**
     * Replaces the whole content view with the camera preview, so the list views stay detached
     * until setContentView and init run again. The decoded text arrives in handleResult.
     */
    private void scanCode() {
        mScannerView = new ZBarScannerView(EnvasesBuscarSocioActivity.this);
        mScannerView.setFormats(BarcodeFormat.ALL_FORMATS);
        setContentView(mScannerView);
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        Toast.makeText(getApplicationContext(), "Coloque el código de barras en el interior del rectángulo", Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the scanned text as a card code and stops the camera. The op 1 reply in
     * operationResponseSuccess decides whether the camera starts again.
     */
    @Override
    public void handleResult(Result rawResult) {
        try {
            String scanText=rawResult.getContents();
            peticionTarjeta(scanText);
            mScannerView.stopCamera();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Intenta de nuevo el codigo ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Op 1 looks up the socios linked to a card code, using the query id stored in the session map
     * under "EnvasesSocioTarjeta".
     */
    void peticionTarjeta(String codigoTarjeta) {
        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();
        operation.setOpcion(1);
        query.params("token", Sesion.token);
        query.params("CodigoTarjeta", codigoTarjeta.trim());
        query.params("idquery", String.valueOf(Sesion.mapa_sesion.get("EnvasesSocioTarjeta")));
        query.params("almacen", Sesion.empresa);
        operation.execute(query, this, ResponseManager.instance);
    }

    /**
     * Op 2 downloads the socio list for the session's warehouse, and its reply is appended to the
     * shared list.
     */
    void peticion() {
        this.loader.setVisibility(View.VISIBLE);
        // Touches are blocked while loading. The flag is cleared when the op 2 response arrives
        // or the request fails.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();
        operation.setOpcion(2);
        query.params("token", Sesion.token);
        query.params("idquery", String.valueOf(Sesion.mapa_sesion.get("EnvasesBuscarSocios")));
        query.params("almacen", Sesion.empresa);
        Log.i("PARAMS:",query.params().toString());
        operation.execute(query, this, ResponseManager.instance);
    }

    /**
     * Numeric text is matched as a substring of the socio code; any other text is matched in upper
     * case against first name or surnames. For "123", socio becomes 123 and only codes containing
     * "123" are kept. For "ana", parsing fails, socio stays 0, and names or surnames containing
     * "ANA" are kept. "0" parses to 0, so both loops run, and a number beyond int range fails to
     * parse and is searched as a name.
     */
    private void busquedaInterna() {
        listSociosResult.clear(); //se limpia la búsqueda para realizar la nueva
        String txt=ed_buscar.getText().toString();
        int socio=0;
        try {   //si lo introduce es el codigo de socio
            socio=Integer.parseInt(txt); //si es un numero
            for (int a=0; a<UserPreference.envasesSocios.size();a++) {
                if (UserPreference.envasesSocios.get(a).getCodigoSocio().contains(txt)) {
                    listSociosResult.add(UserPreference.envasesSocios.get(a));
                }
            }
        } catch (Exception e) { //Si no, no se introduce el numero de socio sino el nombre
        }
        if (socio==0){
            for (int a=0; a<UserPreference.envasesSocios.size();a++) {
                if (UserPreference.envasesSocios.get(a).getSocioNombre().contains(txt.toUpperCase())||
                        UserPreference.envasesSocios.get(a).getSocioApellidos().contains(txt.toUpperCase())) {
                    listSociosResult.add(UserPreference.envasesSocios.get(a));
                }
            }
        }
        // Binding the adapter to the result list keeps the click listener's index in step with the
        // rows shown.
        adapter = new EnvasesBuscarSocioAdapter(EnvasesBuscarSocioActivity.this, listSociosResult);
        listaSocios.setAdapter(adapter);
    }

    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        if (op==2) {
            // The touch block and loader are cleared before parsing, so a malformed reply still
            // leaves the screen usable.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.setVisibility(View.GONE);
            ArrayList<Socio> aux=new ArrayList<>();
            try {
                JSONObject json1=new JSONObject(response.toString());
                if (json1.getString("status").equals("OK")) {
                    JSONArray a=json1.getJSONObject("results").getJSONArray("data");
                    for (int i=0;i<a.length();i++) {
                        JSONObject o=a.getJSONObject(i).getJSONObject("row");
                        aux.add(new Socio(o.getString("PRid"),o.getString("CodigoSocio"),o.getString("SocioFiscal"),o.getString("SocioNombre"),o.getString("SocioApellidos"),o.getString("FechaDesde")));
                    }
                    // The rows are appended, not swapped in, and peticion only runs while the list
                    // is empty.
                    UserPreference.envasesSocios.addAll(aux);
                    recargarLista();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (op==1) { //busqueda por tarjeta
            ArrayList<Socio> aux=new ArrayList<>();
            try {
                JSONObject json1=new JSONObject(response.toString());
                if (json1.getString("status").equals("OK")) {
                    JSONArray a=json1.getJSONObject("results").getJSONArray("data");
                    for (int i=0;i<a.length();i++) {
                        JSONObject o=a.getJSONObject(i).getJSONObject("row");
                        aux.add(new Socio(o.getString("PRid"),o.getString("CodigoSocio"),o.getString("SocioFiscal"),o.getString("SocioNombre"),o.getString("SocioApellidos"),o.getString("FechaDesde")));
                    }
                    // The scanner stops delivering results after one, so the preview is resumed
                    // along with the camera to allow another try.
                    if(aux.isEmpty()){
                        Toast.makeText(getApplicationContext(), "No se ha encontrado el codigo", Toast.LENGTH_LONG).show();
                        mScannerView.resumeCameraPreview(EnvasesBuscarSocioActivity.this);
                        mScannerView.startCamera();
                    }else if(aux.size()==1){
                        EnvasesDB.socio=aux.get(0);
                        startActivity(new Intent(getApplicationContext(), EnvasesAnadirCajasActivity.class).putExtra("tipo","RETIRA"));
                    }else if(aux.size()>1){
                        // Several socios share the card: the list layout is restored and rebound,
                        // then shows only those matches.
                        setContentView(R.layout.activity_envases_buscar_socio);
                        init();
                        listSociosResult.clear();
                        listSociosResult.addAll(aux);
                        // la lista muestra los socios de la tarjeta, igual que los usa el click
                        adapter = new EnvasesBuscarSocioAdapter(EnvasesBuscarSocioActivity.this, listSociosResult);
                        listaSocios.setAdapter(adapter);
                        loader.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "Ocurrió un error", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the full shared list again, and clears the filter results only when no text has been
     * typed.
     */
    void recargarLista() {
        if(textoescrito.trim().isEmpty()){
            listSociosResult.clear();
        }
        adapter = new EnvasesBuscarSocioAdapter(EnvasesBuscarSocioActivity.this, UserPreference.envasesSocios);
        listaSocios.setAdapter(adapter);
        loader.setVisibility(View.GONE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released while the screen is away, and started again on return if the
        // scanner is still the shown view.
        if (mScannerView != null) mScannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner has a parent only while it is attached as the content view, so the camera is
        // not restarted once the list layout has replaced it.
        if (mScannerView != null && mScannerView.getParent() != null) mScannerView.startCamera();
    }
}
