/*
 * Lets the user pick an envase article, enter a quantity and append it to the delivered or
 * withdrawn lists kept in the static EnvasesDB state. Search text (debounced through a Timer) or
 * the type radio group starts a server query. Each request sets an opcion number on
 * QueriesOperation (1 search, 2 the socio's recent envases, 3 supplier tope, 4 associated
 * members), and operationResponseSuccess receives it back as op, parses the JSON rows and
 * refreshes the list, the tope or the member list. Tapping a row swaps the list for a detail
 * panel, and the check button validates the quantity, rejects a code already listed and closes the
 * screen.
 */
package com.zaldatec.unicages.controllers.Envases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.domain.Caja;
import com.zaldatec.unicages.domain.EnvasesDB;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Miembro;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.QueriesOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OperationProtocol so that QueriesOperation.execute can deliver each finished request
 * back to operationResponseSuccess or operationResponseError.
 */
public class EnvasesAnadirCajasActivity extends AppCompatActivity implements OperationProtocol {

    EditText ed_buscar, txt_cantidad;
    EnvasesAnadirCajasAdapter adapter;
    EnvasesMiembrosAdapter adapterM;
    ListView listaCajas,listaMiembros;
    RadioGroup rg_tipos;
    ProgressBar loader;
    TextView txt_nombre,txt_codigo,txt_tipo,txtTope,txtSocio,txtAsociados;
    Button btnClear,btn_añadir;
    ImageView img_mas,img_menos,ivacEnvaseurlFoto;
    ConstraintLayout panel,panel_tipos;
    /**
     * Caja built when the check button is pressed; it is overwritten on each press and then added
     * to one of the EnvasesDB lists.
     */
    Caja aux;
    /**
     * Photo URL of the most recently tapped row, copied into the new Caja when it is added.
     */
    String envaseurlFoto;
    TextInputLayout tilTope;
    LinearLayout txtCabeceraM,linAsociados;

    /**
     * Backs the adapter; responses replace its contents with clear and addAll, so the adapter
     * keeps the same list instance and only needs notifyDataSetChanged.
     */
    List<Caja> listCajas = new ArrayList<>();
    /**
     * Filled only by op 4 responses, which append rows; nothing in this class clears it.
     */
    List<Miembro> listMiembros = new ArrayList<>();

    /**
     * One Timer shared by the quantity watcher and the search watcher. A cancelled java.util.Timer
     * cannot schedule again, so each use cancels it and creates a new one, which also drops
     * whatever task the other watcher had pending.
     */
    private Timer timer = new Timer();
    boolean running = false;
    /**
     * Debounce for the search box: a query is sent only after 800 ms without further edits.
     */
    private final long DELAY = 800; // EN MILISEGUNDOS

    /**
     * textoescrito mirrors the search box on every keystroke and is the text that peticion sends.
     */
    String IDEnvase,textoescrito="",textoguardado="";

    /**
     * Limit for a RETIRA quantity: -1 means no limit (the tope query returned no data), 0 means
     * the balance was not positive, and any other value comes from the server row. The quantity
     * check only runs when it is 0 or more.
     */
    private int tope = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envases_anadir_cajas);
        init();
        initListeners();
        // The member lookup runs only with a socio; its OK response then chains peticionUltimos to
        // load the recent envases.
        if(EnvasesDB.socio!=null){
            Log.i("RESPUESTA ASOCIADOS:","Consultando...");
            peticionAsociados();
        }
    }

    private void init(){
        //TOOLBAR
        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Clears the default action bar title so that only the custom toolbar_title TextView shows
        // text.
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle.setText("Añadir Envases");
        mTitle.setTypeface(Fuentes.getNeueM());

        rg_tipos = findViewById(R.id.rg_envases_tipos);

        // The adapter holds a reference to listCajas, so later changes to that list show after
        // notifyDataSetChanged.
        adapter = new EnvasesAnadirCajasAdapter(this,listCajas);

        listaCajas = findViewById(R.id.listaCajas);
        listaMiembros = findViewById(R.id.lvAsociados);
        listaCajas.setAdapter(adapter);

        panel = findViewById(R.id.envases_cajas_panelconstraint);
        panel_tipos = findViewById(R.id.constraint_envases_tipo);
        // The screen starts in list mode; the detail panel appears only after a row is tapped.
        panel.setVisibility(View.GONE);
        loader = findViewById(R.id.loader_buscar_cajas_envases);
        loader.setVisibility(View.GONE);

        ed_buscar = findViewById(R.id.edBuscar);
        btnClear = findViewById(R.id.btnClear);

        txt_nombre = findViewById(R.id.txt_envases_añadirCajas_nombre);
        txt_cantidad = findViewById(R.id.txt_envases_añadirCajas_cantidad);
        txt_codigo = findViewById(R.id.txt_envases_añadirCajas_codigo);
        txtTope = findViewById(R.id.txtTope);
        txtSocio = findViewById(R.id.txtSocio);
        txtCabeceraM = findViewById(R.id.envases_cabecera_miembros);
        txtAsociados = findViewById(R.id.txtVerAsociados);
        linAsociados = findViewById(R.id.linAsociados);


        img_mas = findViewById(R.id.img_envases_añadirCajas_mas);
        img_menos = findViewById(R.id.img_envases_añadirCajas_menos);
        btn_añadir = findViewById(R.id.btn_envases_añadirCajas_check);

        txt_tipo = findViewById(R.id.envases_añadir_cajas_tipo);
        ivacEnvaseurlFoto = findViewById(R.id.ivacEnvaseurlFoto);

        // The intent's "tipo" extra seeds the type label. Later branches compare its text with
        // "ENTREGA" and "RETIRA", and any other text matches neither.
        txt_tipo.setText(getIntent().getStringExtra("tipo"));


    }

    private void initListeners(){
        // Header shows the socio as "name - code".
        txtSocio.setText(EnvasesDB.socio.getSocioNombre()+" - "+EnvasesDB.socio.getCodigoSocio());

        txt_cantidad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The balance check only applies to withdrawals; for ENTREGA the watcher does
                // nothing.
                if (txt_tipo.getText().toString().equals("RETIRA")) {
                    try {
                        // Cancel and replace, because the shared Timer may hold a pending task and
                        // a cancelled Timer cannot take new ones.
                        timer.cancel();
                        timer = new Timer();
                        running = true;
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        // TimerTask bodies run on the timer's background thread,
                                        // so reading the EditText and showing the message is
                                        // posted to the UI thread. A TimerTask is passed here only
                                        // because it is a Runnable.
                                        runOnUiThread(new TimerTask() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Example: tope 5 and quantity 7 shows "Saldo
                                                    // negativo."; tope -1 skips the check. Empty or
                                                    // non-numeric text makes parseInt throw, and the
                                                    // catch ignores it.
                                                    if (tope >= 0) {
                                                        if (Integer.parseInt(txt_cantidad.getText().toString()) > tope) {
                                                            mostrarMSG("Saldo negativo.");
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                        running = false;
                                    }
                                }, 500);
                    } catch (Exception e) {
                    }
                }
            }
        });

        ed_buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Captured before afterTextChanged runs, so when the delayed search fires,
                // peticion reads the latest text.
                textoescrito = ed_buscar.getText().toString();
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Non-blank text schedules a search. Blank text drops any pending search and, with a
                // socio, reloads the socio's recent envases.
                if(ed_buscar.getText().toString().trim().isEmpty()==false) {
                    timer.cancel();
                    timer = new Timer();
                    running = true;
                    // Typing "caj" quickly cancels the first two schedules, so only one query is
                    // sent, 800 ms after the last key.
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new TimerTask() {
                                        @Override
                                        public void run() {
                                            peticion();
                                        }
                                    });
                                    running = false;
                                }
                            },
                            DELAY
                    );
                } else {
                    if(EnvasesDB.socio!=null) {
                        timer.cancel();
                        peticionUltimos();
                    } else {
                        timer.cancel();
                        running = false;
                    }
                }
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the box runs the search watcher's blank-text branch, which reloads the
                // recent list when a socio is set.
                ed_buscar.setText("");
            }
        });

        listaCajas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row switches to the detail panel and fills it from listCajas at the
                // same position, since the adapter shows that list.
                hideKeyboard();

                // Resetting to "0" also fires the quantity watcher; with a tope of 0 or more, 0 is
                // never above it, so no message appears.
                txt_cantidad.setText("0");

                textoguardado = textoescrito;
                listaCajas.setVisibility(View.GONE);
                panel_tipos.setVisibility(View.GONE);
                panel.setVisibility(View.VISIBLE);

                try {
                    Log.e("EMPRESA:",""+Sesion.empresa);

                    // The tope is fetched only for RETIRA when Sesion.empresa parses to a number
                    // other than 9; otherwise the label is cleared and tope keeps its earlier
                    // value. A non-numeric empresa throws, is logged, and neither branch runs.
                    if (txt_tipo.getText().toString().equals("RETIRA") && Integer.parseInt(Sesion.empresa) != 9) {
                        peticionTope(position);
                    } else {
                        txtTope.setText("");
                    }
                }catch (Exception e){
                    Log.e("ERROR:  ",e.getMessage());
                }

                // Kept so that the Caja created on add carries this article's id.
                IDEnvase = listCajas.get(position).getEnvases_idarticulo();
                txt_nombre.setText(listCajas.get(position).getEnvaseNombre());
                txt_nombre.setTypeface(Fuentes.getNeueM());

                txt_codigo.setTypeface(Fuentes.getNeueL());
                ed_buscar.setTypeface(Fuentes.getNeueL());

                try {
                    // The photo is loaded only for a non-empty URL. Picasso shows the progress
                    // drawable while loading and the picture drawable on failure.
                    if (listCajas.get(position).getEnvaseurlFoto().isEmpty()==false)
                        Picasso.with(getApplicationContext())
                                .load(listCajas.get(position).getEnvaseurlFoto())
                                .error(R.drawable.picture)
                                .placeholder(R.drawable.progress_animation)
                                .fit()
                                .centerInside().into(ivacEnvaseurlFoto);
                    envaseurlFoto=listCajas.get(position).getEnvaseurlFoto();
                }catch (Exception e){e.printStackTrace();}

                // Selecting all the text lets the first digit typed replace the "0".
                txt_cantidad.setSelection(0, txt_cantidad.getText().length());
                txt_cantidad.requestFocus();
                showKeyboard(txt_cantidad);

                // Without an alias the label is just the code; with one it reads "code - alias".
                if(listCajas.get(position).getEnvases_alias()==null || listCajas.get(position).getEnvases_alias().isEmpty()){
                    txt_codigo.setText(listCajas.get(position).getEnvaseCodigo());
                } else {
                    txt_codigo.setText(listCajas.get(position).getEnvaseCodigo()+" - "+listCajas.get(position).getEnvases_alias());
                }
            }
        });

        btn_añadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only a quantity that parses above 0 is accepted. Non-numeric text throws, is
                    // logged, and the activity stays open with nothing added.
                    if(Integer.parseInt(txt_cantidad.getText().toString())>0) {
                        if (txt_tipo.getText().toString().trim().equals("RETIRA")) {
                            // A withdrawal is stored with tipo "2" and a delivery with "1", the
                            // same codes peticionUltimos sends.
                            aux = new Caja(IDEnvase,
                                    Sesion.cajaSerie,
                                    txt_codigo.getText().toString().trim(),
                                    txt_nombre.getText().toString().trim(),
                                    txt_cantidad.getText().toString().trim(),
                                    "2");
                            aux.setEnvaseurlFoto(envaseurlFoto);
                            boolean repetidoretirada = false;
                            // Linear scan by envase code that stops at the first match; the
                            // quantity is not compared.
                            for (int i = 0; i < EnvasesDB.arrayCajasretiradas.size() && repetidoretirada == false; i++) {
                                if (aux.getEnvaseCodigo().equals(EnvasesDB.arrayCajasretiradas.get(i).getEnvaseCodigo())) {
                                    repetidoretirada = true;
                                }
                            }
                            // A repeated code only shows a toast; the existing entry keeps its
                            // quantity.
                            if (repetidoretirada) {
                                Toast.makeText(getApplicationContext(), "Este envase esta en la lista. Borralo e insertalo de nuevo si necesitas cambiar la cantidad", Toast.LENGTH_SHORT).show();
                            }else {
                                EnvasesDB.arrayCajasretiradas.add(aux);
                                // In edit mode the new line is also recorded in
                                // arraynuevosEdicion, next to the per-type list.
                                if (EnvasesDB.edicion) {
                                    EnvasesDB.arraynuevosEdicion.add(aux);
                                }
                            }
                        }else if (txt_tipo.getText().toString().trim().equals("ENTREGA")) {
                            // Same steps as the RETIRA branch, against the delivered list and with
                            // tipo "1".
                            aux = new Caja(IDEnvase,
                                    Sesion.cajaSerie,
                                    txt_codigo.getText().toString().trim(),
                                    txt_nombre.getText().toString().trim(),
                                    txt_cantidad.getText().toString().trim(),
                                    "1");
                            aux.setEnvaseurlFoto(envaseurlFoto);
                            boolean repetidoentrega = false;
                            for (int i = 0; i < EnvasesDB.arrayCajasentregadas.size() && repetidoentrega == false; i++) {
                                if (aux.getEnvaseCodigo().equals(EnvasesDB.arrayCajasentregadas.get(i).getEnvaseCodigo())) {
                                    repetidoentrega = true;
                                }
                            }
                            if (repetidoentrega) {
                                Toast.makeText(getApplicationContext(), "Este envase esta en la lista. Borralo e insertalo de nuevo si necesitas cambiar la cantidad", Toast.LENGTH_SHORT).show();
                            }else {
                                EnvasesDB.arrayCajasentregadas.add(aux);
                                if (EnvasesDB.edicion) {
                                    EnvasesDB.arraynuevosEdicion.add(aux);
                                }
                            }
                        }

                        // First addition outside edit mode: opens the albaran screen, finishes the
                        // socio search activity through its static reference, and clears
                        // primerosPasos so later additions only close this screen.
                        if (EnvasesDB.edicion == false) {
                            if (EnvasesDB.primerosPasos == true) {
                                startActivity(new Intent(getApplicationContext(), EnvasesAlbaranActivity.class));
                                EnvasesBuscarSocioActivity.activity.finish();
                                EnvasesDB.primerosPasos = false;
                            }
                        }

                        // Runs after any positive quantity, including a duplicate toast or a type
                        // that matched neither branch.
                        finish();
                    } else {
                        mostrarMSG("Introduce una cantidad.");
                    }
                }catch (Exception e){
                    Log.e("ERROR:  ",e.getMessage());
                }
            }
        });

        img_mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Adds one to the current quantity; an empty field makes parseInt throw and is
                    // only logged.
                    txt_cantidad.setText("" + (Integer.parseInt(txt_cantidad.getText().toString().trim()) + 1));
                }catch (Exception e){
                    Log.e("ERROR:  ",e.getMessage());
                }
            }
        });

        img_menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Decrements only while above 0, so the quantity never goes below 0 through
                    // this button.
                    if (Integer.parseInt(txt_cantidad.getText().toString().trim()) > 0) {
                        txt_cantidad.setText("" + (Integer.parseInt(txt_cantidad.getText().toString().trim()) - 1));
                    }
                }catch (Exception e){
                    Log.e("ERROR:  ",e.getMessage());
                }
            }
        });

        rg_tipos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // The label is set before peticionUltimos because that request reads it to choose
                // the tipo parameter.
                switch(checkedId) {
                    case R.id.rb_entrega:
                        txt_tipo.setText("ENTREGA");
                        if(EnvasesDB.socio!=null)
                            peticionUltimos();
                        break;
                    case R.id.rb_retira:
                        txt_tipo.setText("RETIRA");
                        if(EnvasesDB.socio!=null)
                            peticionUltimos();
                        break;
                    default:
                        break;
                }
            }
        });

        txtAsociados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the associated-members block; the label shows "+" when collapsed and
                // "--" when expanded.
                if(linAsociados.getVisibility()==View.VISIBLE){
                    linAsociados.setVisibility(View.GONE);
                    txtAsociados.setText("+");
                }else{
                    linAsociados.setVisibility(View.VISIBLE);
                    txtAsociados.setText("--");
                }
            }
        });
    }

    /**
     * Op 1: searches envases by textoescrito. The query id comes from the session map under
     * "EnvasesBuscarEnvases", and "null" is sent when the key is absent.
     */
    void peticion(){
        loader.setVisibility(View.VISIBLE);
        //BUSCA ENVASES POR EL TEXTO ESCRITO
        QueryOperation query     = new QueryOperation();
        QueriesOperation ops    = new QueriesOperation();
        ops.setOpcion(1);

        query.params("search", textoescrito);
        query.params("token",Sesion.token);
        query.params("idquery",""+ Sesion.mapa_sesion.get("EnvasesBuscarEnvases"));
        // Asynchronous; the result comes back through operationResponseSuccess with op 1, or
        // through operationResponseError.
        ops.execute(query, this, ResponseManager.instance);
        Log.i("url:",""+query.url()+query.params());
    }
    /**
     * Op 2: loads the socio's recent envases for the current type.
     */
    void peticionUltimos(){
        loader.setVisibility(View.VISIBLE);
        //ULTIMOS ENVASES DEL SOCIO SEGUN EL TIPO
        QueryOperation query     = new QueryOperation();
        QueriesOperation ops    = new QueriesOperation();
        ops.setOpcion(2);


        // RETIRA sends tipo 2 and ENTREGA sends tipo 1; any other label sends no tipo parameter.
        if(txt_tipo.getText().toString().trim().equals("RETIRA")) {
            query.params("tipo", 2);
        } else if(txt_tipo.getText().toString().trim().equals("ENTREGA")) {
            query.params("tipo", 1);
        }
        query.params("codigo", EnvasesDB.socio.getCodigoSocio());

        query.params("token",Sesion.token);
        query.params("idquery",""+ Sesion.mapa_sesion.get("EnvasesBuscarUltimos"));

        ops.execute(query, this, ResponseManager.instance);
        Log.i("URL:",query.params()+query.url());
    }

    /**
     * Op 4: loads the members associated with the socio's code.
     */
    private void peticionAsociados(){
        loader.setVisibility(View.VISIBLE);
        //VER MIEMBROS ASOCIADOS
        QueryOperation query     = new QueryOperation();
        QueriesOperation ops    = new QueriesOperation();
        ops.setOpcion(4);

        query.params("codigo", EnvasesDB.socio.getCodigoSocio());

        query.params("token",Sesion.token);
        query.params("idquery",""+ Sesion.mapa_sesion.get("Envasesmiembrosasociados"));

        ops.execute(query, this, ResponseManager.instance);
        Log.i("URL:",query.params()+query.url());
    }

    /**
     * Op 3 fetches the supplier's tope for one article. Touch input is blocked until the op 3
     * success branch or a failed request clears the flag.
     */
    public void peticionTope(int position){
        loader.setVisibility(View.VISIBLE);
        EnvasesAnadirCajasActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        //VER TOPE DE PROVEEDOR
        QueryOperation query     = new QueryOperation();
        QueriesOperation ops    = new QueriesOperation();
        ops.setOpcion(3);

        query.params("idproveedor", EnvasesDB.socio.getIdSocio());
        // position indexes listCajas, the same list the tapped row came from.
        query.params("idarticulo",listCajas.get(position).getEnvases_idarticulo());

        query.params("token",Sesion.token);
        query.params("idquery",""+ Sesion.mapa_sesion.get("EnvasesTopeSaldo"));
        ops.execute(query, this, ResponseManager.instance);
        Log.i("url:",query.url()+query.params());
    }

    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {

        if(op == 1){
            // Rows are collected in a temporary list first, so a parse error partway through
            // leaves listCajas and the screen unchanged.
            ArrayList<Caja> aux = new ArrayList<>();
            try {
                JSONObject o = new JSONObject(response.toString());
                // A status other than "OK" changes nothing.
                if(o.getString("status").equals("OK")){

                    JSONArray a = o.getJSONObject("results").getJSONArray("data");
                    for(int i=0 ; i < a.length() ; i++){
                        o = a.getJSONObject(i).getJSONObject("row");

                        Caja caja = new Caja();
                        // Op 1 fills the Caja through setters, while op 2 uses the four-argument
                        // constructor with the same fields.
                        caja.setEnvases_idarticulo(o.getString("IDEnvase"));
                        caja.setEnvases_alias(o.getString("EnvaseAlias"));
                        caja.setEnvaseCodigo(o.getString("EnvaseCodigo"));
                        caja.setEnvaseNombre(o.getString("EnvaseNombre"));
                        // Photo is set only when the key exists and is not JSON null, so a null is
                        // not stored as the text "null".
                        if(o.has("EnvaseurlFoto") && o.isNull("EnvaseurlFoto")==false)
                            caja.setEnvaseurlFoto(o.getString("EnvaseurlFoto"));
                        aux.add(caja);
                    }
                    listCajas.clear();
                    listCajas.addAll(aux);
                    recargarLista();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if(op == 2) {
            ArrayList<Caja> aux = new ArrayList<>();
            try {
                JSONObject o = new JSONObject(response.toString());
                if(o.getString("status").equals("OK")){

                    // Same row layout as the search response: results.data[i].row.
                    JSONArray a = o.getJSONObject("results").getJSONArray("data");
                    for(int i=0 ; i < a.length() ; i++){
                        o = a.getJSONObject(i).getJSONObject("row");

                        Caja caja = new Caja(o.getString("IDEnvase"),
                                o.getString("EnvaseAlias"),
                                o.getString("EnvaseCodigo"),
                                o.getString("EnvaseNombre"));
                        if(o.has("EnvaseurlFoto") && o.isNull("EnvaseurlFoto")==false)
                            caja.setEnvaseurlFoto(o.getString("EnvaseurlFoto"));
                        aux.add(caja);
                    }
                    listCajas.clear();
                    listCajas.addAll(aux);
                    recargarLista();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if(op==3){
            // The loader and touch block are cleared before parsing, so a malformed response still
            // gives input back to the user.
            loader.setVisibility(View.GONE);
            EnvasesAnadirCajasActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            try {
                int total=0;
                JSONObject json = new JSONObject(response.toString());

                if(json.getString("status").equals("OK")){
                    JSONArray jsonA = json.getJSONObject("results").getJSONArray("data");
                    // Empty data means no limit: tope becomes -1, the label shows infinity, and
                    // the quantity watcher skips its check.
                    if(jsonA.toString().equals("[]")){
                        tope=-1;
                        txtTope.setText("Tope: ∞");
                    }else {
                        // Balance is summed over every annex.serie[].extra[] entry: TIPO "1" adds
                        // the rounded CANTIDAD and any other TIPO subtracts it. Example: entries
                        // (1, "10.4") and (2, "3.6") give 10 - 4 = 6.
                        JSONArray jsonB = json.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");
                        for (int a = 0; a < jsonB.length(); a++) {

                            JSONArray jsonC = jsonB.getJSONObject(a).getJSONArray("extra");
                            for (int b = 0; b < jsonC.length(); b++) {
                                if(jsonC.getJSONObject(b).getString("TIPO").equals("1")){
                                    total += Math.round(Float.parseFloat(jsonC.getJSONObject(b).getString("CANTIDAD")));
                                }else {
                                    total -= Math.round(Float.parseFloat(jsonC.getJSONObject(b).getString("CANTIDAD")));
                                }
                            }
                        }
                        // Only a positive balance takes the first data row's tope, rounded; e.g.
                        // total 6 with tope "12.5" gives 13. A zero or negative balance gives 0,
                        // so any quantity above 0 then triggers "Saldo negativo.".
                        if(total>0){
                            tope = Math.round(Float.parseFloat(jsonA.getJSONObject(0).getJSONObject("row").getString("tope")));
                        }else{
                            tope=0;
                        }

                        Log.i("RESPUESTA SALDO:",total+"<-");
                        txtTope.setText("Tope: "+tope);
                    }
                    Log.i("RESPUESTA TOPE:",tope+"<-");

                }
            }catch (Exception e){}
        } else if(op==4){
            loader.setVisibility(View.GONE);
            try {
                JSONObject json1 = new JSONObject(response.toString());

                if (json1.getString("status").equals("OK")) {
                    // Each row contributes its CODIGO and full name, appended to listMiembros.
                    JSONArray jsonarray1 = json1.getJSONObject("results").getJSONArray("data");
                    for (int i = 0; i < jsonarray1.length(); i++) {

                        JSONObject jsonobject1 = jsonarray1.getJSONObject(i).getJSONObject("row");

                        Miembro datosM = new Miembro();
                        datosM.setCodigoSocio(jsonobject1.getString("CODIGO"));
                        datosM.setSocioNombre(jsonobject1.getString("APELLIDOSNOMBRECOMPLETO"));

                        listMiembros.add(datosM);
                    }
                    // A new adapter is built on each OK response instead of notifying the existing
                    // one.
                    adapterM = new EnvasesMiembrosAdapter(this, listMiembros);
                    listaMiembros.setAdapter(adapterM);
                    // Recent envases load only after the member response is OK.
                    peticionUltimos();
                }
            } catch (Exception e) {
            }
            // Logs the raw response whatever the status, including when parsing failed.
            Log.i("RESPUESTA ASOCIADOS:", response.toString());
        }
    }

    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {
        loader.setVisibility(View.GONE);
        EnvasesAnadirCajasActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Toast.makeText(getApplicationContext(), "Ocurrió un error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called after listCajas has been replaced so the ListView redraws; it also ends the loading
     * state set by the request.
     */
    void recargarLista(){
        adapter.notifyDataSetChanged();
        loader.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With nothing focused, a fresh View is used only to have something to pass for the window
        // token.
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showKeyboard(EditText yourEditText){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, after focus has moved to the
        // quantity field.
        imm.showSoftInput(yourEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void mostrarMSG(String msg){
        //ocultar el keyboard para ver mejor el mensaje.
        try {
            hideKeyboard();
            // Pauses the calling thread 300 ms after hiding the keyboard; every caller here runs
            // on the UI thread.
            Thread.sleep(300);
        }catch (Exception e){}

        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        // Snackbar background uses the red app colour for error messages.
        snackBarView.setBackgroundColor(getResources().getColor(R.color.rojo));
        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up first closes the detail panel and restores the list and type selector; only when the
        // list is already showing does it finish the activity.
        if (id == android.R.id.home) {
            if(panel.getVisibility()== View.VISIBLE) {
                hideKeyboard();
                listaCajas.setVisibility(View.VISIBLE);
                panel_tipos.setVisibility(View.VISIBLE);

                panel.setVisibility(View.GONE);
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending search or quantity check so no task posts to the UI after the
        // activity is destroyed.
        timer.cancel();
    }
}
