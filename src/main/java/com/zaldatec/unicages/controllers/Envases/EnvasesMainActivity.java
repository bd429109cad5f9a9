/*
 * Shows the current user's recent albaranes in a list and reloads them from a remote query on
 * every resume and on each swipe-to-refresh. peticionDatos sends a QueryOperation with this
 * activity as the OperationProtocol callback. operationResponseSuccess re-checks sent albaranes in
 * the local database, then parses the rows into Albaran objects and swaps them into
 * listaAlbaranes. The adapter reads that same list instance. The static flags in EnvasesStatus
 * gate the sync button. The add button and taps on list items set static EnvasesDB state before
 * opening the next screen.
 */
package com.zaldatec.unicages.controllers.Envases;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.commons.utils.CommonsUtils;
import com.zaldatec.unicages.database.comprobarAlbaranes;
import com.zaldatec.unicages.domain.Albaran;
import com.zaldatec.unicages.domain.EnvasesDB;
import com.zaldatec.unicages.domain.EnvasesStatus;
import com.zaldatec.unicages.domain.Fuentes;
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

public class EnvasesMainActivity extends AppCompatActivity implements OperationProtocol {

    private EnvasesMainAdapter adapter;
    /**
     * The adapter is built over this exact list instance, so it must be changed in place with
     * clear and addAll, followed by notifyDataSetChanged, and never reassigned.
     */
    private List<Albaran> listaAlbaranes = new ArrayList<>();
    Fuentes fuentes;
    private SwipeRefreshLayout swipe;
    private ListView listViewUltimosAlbaranes;
    //botones
    private TextView add, btnSincronizar;
    private ProgressBar loader;
    private TextView ultimos;
    private comprobarAlbaranes comprobarDBalb;

    Handler handler = new Handler(Looper.getMainLooper());
    int delay = 20000; //milliseconds
    Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envases_main);
        fuentes = new Fuentes(getApplicationContext());

        comprobarDBalb = new comprobarAlbaranes(this);


        // All three flags start true so the first sync tap passes its guard. The sync poll treats
        // all three being true again as the end of the work.
        EnvasesStatus.actuCajas=true;
        EnvasesStatus.actuFirmas=true;
        EnvasesStatus.actuCajasErp=true;


        // init must run before initListener, because the listeners use views that init looks up.
        init();
        initListener();
    }

    private void init(){
        Toolbar toolbar =  findViewById(R.id.my_toolbar);
        TextView mTitle= toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        setTitle("");
        // The up arrow this enables arrives as android.R.id.home in onOptionsItemSelected, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle.setText("Envases");
        mTitle.setTypeface(Fuentes.getNeueM());
        loader=findViewById(R.id.loader_envases_main);
        ultimos=findViewById(R.id.textView2);
        add=findViewById(R.id.btn_envases_añadir_albaran);
        btnSincronizar=findViewById(R.id.btn_envases_sincronizar);
        listViewUltimosAlbaranes=findViewById(R.id.lista_envases_ultimos_albaranes);
        swipe=findViewById(R.id.swiperefresh);
        adapter= new EnvasesMainAdapter(this,listaAlbaranes);
        listViewUltimosAlbaranes.setAdapter(adapter);
        ultimos.setTypeface(Fuentes.getNeueL());
        add.setTypeface(Fuentes.getNeueL());
    }

    private void initListener(){

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks a brand-new albaran by setting edicion false and primerosPasos true, and
                // wipes any leftover EnvasesDB data before the socio search screen opens.
                EnvasesDB.edicion=false;
                EnvasesDB.primerosPasos=true;
                EnvasesDB.clear();
                startActivity(new Intent(getApplicationContext(),EnvasesBuscarSocioActivity.class));
            }
        });

        btnSincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When offline, the tap only shows a toast. When online but any of the three flags
                // is false, the tap is ignored silently.
                if(CommonsUtils.isOnlineNet()){
                    if(EnvasesStatus.actuCajas==true && EnvasesStatus.actuFirmas==true && EnvasesStatus.actuCajasErp==true ){
                        loader.setVisibility(View.VISIBLE);

                        // The local check runs synchronously between open and close, so the
                        // connection is released before the poll starts.
                        comprobarDBalb.open();
                        comprobarDBalb.comprobarEnviados();
                        comprobarDBalb.close();

                        // Polls on the Timer's background thread, first after 500 ms and then
                        // every 1000 ms, so hiding the loader has to go through runOnUiThread. If
                        // the flags all become true at 2.3 s, the checks at 0.5 s and 1.5 s log
                        // and wait, and the check at 2.5 s hides the loader and cancels the timer.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if(EnvasesStatus.actuCajas==true  && EnvasesStatus.actuFirmas==true  && EnvasesStatus.actuCajasErp==true  ) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                        }
                                    });
                                    Log.i("COMPROBAR ALBARANES", "Envases actuCajas:"+EnvasesStatus.actuCajas);

                                    timer.cancel();

                                }else{

                                    Log.i("COMPROBAR ALBARANES", "Envases actuCajas:"+EnvasesStatus.actuCajas);
                                }

                            }
                        },500,1000 );

                    }
                }else{

                    Toast.makeText(getApplicationContext(),"Revise su conexión a internet",Toast.LENGTH_SHORT).show();
                }

            }
        });

        listViewUltimosAlbaranes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //no es un albaran nuevo
                EnvasesDB.edicion=true;
                // clear runs before albaran is assigned, so the selected albaran survives the
                // reset. Serie and numero are also passed as extras for the next screen.
                EnvasesDB.clear();
                EnvasesDB.albaran=listaAlbaranes.get(position);
                startActivity(new Intent(getApplicationContext(),EnvasesAlbaranActivity.class).putExtra("albaran_serie",listaAlbaranes.get(position).getAlbaranSerie()).putExtra("albaran_numero",listaAlbaranes.get(position).getAlbaranNumero()));
            }
        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, and progress is shown by the loader that
                // peticionDatos makes visible instead.
                swipe.setRefreshing(false);
                peticionDatos();
            }
        });

    }

    /**
     * Shows the loader, which is hidden later by actualizarLista, by a parse error or by
     * operationResponseError. The request carries the session token, the query id stored under
     * "EnvasesGestion" (string concatenation turns a missing entry into "null"), and the user
     * name. Its result comes back through operationResponseSuccess or operationResponseError.
     */
    private void peticionDatos(){

        loader.setVisibility(View.VISIBLE);

        //PETICIONES
        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();


        query.params("token", Sesion.token);
        query.params("idquery", ""+Sesion.mapa_sesion.get("EnvasesGestion"));
        query.params("albaranes_usuario", Sesion.user);

        operation.execute(query, this, ResponseManager.instance);
        Log.i("URL CONSULTA:", "" + query.url());


    }

    /**
     * Re-checks sent albaranes on every successful response, before parsing. The list changes
     * only when status is "OK" and every row parses; a parse error hides the loader, another
     * status leaves it visible.
     */
    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {

        Log.i("COMPROBAR ALBARANES", "iniciando...");
        comprobarDBalb.open();
        comprobarDBalb.comprobarEnviados();
        comprobarDBalb.close();

        Log.i("DEVUELVE", response.toString());
        JSONObject json = null;
        List<Albaran> aux= new ArrayList<>();

        try {
            // Expects a body of the form {"status":..., "results":{"data":[{"row":{...}}, ...]}}.
            // A missing key throws a JSONException, which the catch below handles.
            json = new JSONObject(response.toString());

            if(json.getString("status").equals("OK")){
                JSONArray data = json.getJSONObject("results").getJSONArray("data");

                for ( int i = 0; i < data.length(); i++ ) {
                    JSONObject rower = data.getJSONObject(i);    // fila
                    JSONObject row = rower.getJSONObject("row");    // datos


                    // Each of the twelve fields is read with getString, so a row missing any of
                    // them aborts the whole parse.
                    Albaran albaran = new Albaran(row.getString("AlbaranSerie"),row.getString("AlbaranNumero"),row.getString("AlbaranFechaHora"),row.getString("AlbaranFecha"),row.getString("AlbaranHora"),row.getString("AlbaranCantidad"),row.getString("SocioProveedor"),row.getString("SocioCodigo"),row.getString("SocioFiscal"),row.getString("SocioNombre"),row.getString("SocioPrimerApellido"),row.getString("SocioSegundoApellido"));

                    aux.add(albaran);

                }

                // Rows are collected in aux first, so a parse failure partway through leaves the
                // displayed list as it was.
                listaAlbaranes.clear();
                listaAlbaranes.addAll(aux);
                actualizarLista();

            }



        } catch (Exception e) {
            e.printStackTrace();
            loader.setVisibility(View.GONE);
        }

    }

    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {
        // Hides the loader and shows a generic toast; the list keeps its previous contents.
        loader.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(),"Ocurrió un error",Toast.LENGTH_SHORT).show();
    }

    private void actualizarLista(){
        loader.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {

        // Reloads on every return to the foreground, so changes made in the screens launched from
        // here show up when the user comes back.
        peticionDatos();
        super.onResume();
    }

    @Override
    protected void onPause() {

        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }
}
