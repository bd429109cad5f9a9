/*
 * Shows the main menu grid and drives the startup requests for the session. On create it restores
 * the user, password, token and a cached menu from the MisPreferencias shared preferences and
 * draws the cached menu at once. If all three credentials are present, it registers for FCM, asks
 * for the notification count and starts a profile request; a true answer to that request triggers
 * the menu request. Every reply comes back through operationResponseSuccess or
 * operationResponseError, which fill the Sesion statics, rebuild, color, cache and redraw
 * Sesion.arraymenu. Taps open a web view with session parameters for REPORT_URL items or a screen
 * chosen by reference for MENU items, and a RESULT_FIRST_USER from settings leads to logout.
 */
package com.zaldatec.unicages.controllers.Menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.application.AppDelegate;
import com.zaldatec.unicages.application.NavigatorController;
import com.zaldatec.unicages.commons.utils.ServiceUtils;
import com.zaldatec.unicages.controllers.Ajustes.AjustesActivity;
import com.zaldatec.unicages.controllers.Envases.EnvasesMainActivity;
import com.zaldatec.unicages.controllers.Errors.ErrorActivity;
import com.zaldatec.unicages.controllers.Fotos.FotosCMRActivity;
import com.zaldatec.unicages.controllers.Fotos.FotosPartidasActivity;
import com.zaldatec.unicages.controllers.Fotos.FotosPedidosActivity;
import com.zaldatec.unicages.controllers.Fotos.FotosPresenciaSociosMaquinasActivity;
import com.zaldatec.unicages.controllers.Notificaciones.NotificacionesActivity;
import com.zaldatec.unicages.controllers.WebView.WebViewActivity;
import com.zaldatec.unicages.domain.Campana;
import com.zaldatec.unicages.domain.Menu;
import com.zaldatec.unicages.domain.MenuNew;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.fcm.FcmRegistrationIntentService;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.NumeroNotificacionesOperation;
import com.zaldatec.unicages.operations.ObtenerPerfilOperation;
import com.zaldatec.unicages.operations.QueriesOperation;
import com.zaldatec.unicages.operations.UnsecureOperation;
import com.zaldatec.unicages.session.SessionManager;
import com.zaldatec.unicages.session.UserPreference;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request started here passes this activity as its OperationProtocol callback, so every
 * reply, whatever its type, arrives in the two operation response methods below.
 */
public class MenuActivity extends AppCompatActivity implements OperationProtocol {

    /**
     * Assigned only in cargarAdapterMenu; seleccionarOpcion reads its first visible position and
     * is reachable only from this grid's own click listener.
     */
    GridView gv_menu;
    private static final String TAG = "MenuActivity";
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    /**
     * One instance reads the cached menu in init and writes it in cargarAdapterMenu and the
     * QueriesOperation branch, always as a JSON list of Menu.
     */
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        getSupportActionBar().setTitle("Menu");

        progressDialog = new ProgressDialog(this);
        // The dialog can't be dismissed by the user; only hideDialog closes it, and that runs only
        // when the QueriesOperation response arrives, the profile or menu request fails or the
        // session ends.
        progressDialog.setCancelable(false);

        init();
    }

    /**
     * Inicializacion
     */
    void init() {

        //Recuperamos las preferencias.
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // The empty-string defaults keep these fields non-null, so comprobarSession can test them
        // with isEmpty.
        Sesion.user = prefs.getString("usuario", "");
        Sesion.password = prefs.getString("pass", "");
        Sesion.token = prefs.getString("token", "");

        String stringmenu = prefs.getString("menu", "");

        Log.i("Stringmenu vale:", stringmenu);

        // Shown before the session check; if the credentials are missing, desconectar dismisses it
        // again.
        showDialog("Cargando...");

        try {

            // The cached menu is drawn before any server reply so the grid appears at once; a
            // later QueriesOperation reply rebuilds it.
            if (!stringmenu.isEmpty()) {
                Type type = new TypeToken<List<Menu>>(){}.getType();


                // Malformed cached JSON throws here and is caught below, which leaves the grid
                // empty until the server reply loads it.
                Sesion.arraymenu = gson.fromJson(stringmenu, type);

                cargarAdapterMenu();
            } else {
                Log.i("Stringmenu", "esta vacio");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The FCM registration and both requests start only with complete credentials; otherwise
        // desconectar has already cleared the preferences and finished the activity.
        if(comprobarSession()){
            iniciarFCM();
            getPerfile();
            peticionNumeroNotificaciones();
        }

        Log.i("USUARIOOO", "user: " + Sesion.user + " iduser:" + Sesion.usuarioID + " idpresencia:" + Sesion.presenciaID);
    }

    /**
     * Método que se ejecuta al volver a la actividad, que actualiza el numero de notificaciones y limpia los
     * envases de socios
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        peticionNumeroNotificaciones();
        UserPreference.envasesSocios.clear();
    }

    /**
     * Metodo que cargar los elementos del menu
     */
    private void cargarAdapterMenu() {

        Log.i("CARGANDO ADAPTER MENU:", Sesion.nuevoArraymenu.size() + "<-");
        Log.i("CARGANDO ADAPTER MENU2:", Sesion.arraymenu.size() + "<-");

        // When nuevoArraymenu has entries, it replaces the cached list. Only REPORT_URL and MENU
        // entries are kept, so 5 entries with 2 of another type give 3 tiles. The result is then
        // saved back as the menu cache.
        if (Sesion.nuevoArraymenu.size() > 0) {
            Log.i("CARGANDO ", "LIMPIENADO1 ADAPTER");
            Sesion.arraymenu.clear();

            for (MenuNew val : Sesion.nuevoArraymenu) {
                if (val.getQuery_type().equals("REPORT_URL") || val.getQuery_type().equals("MENU")) {

                    Menu nuevo = new Menu();
                    nuevo.setReference(val.getQuery_reference());
                    nuevo.setTitulo(val.getQuery_title());
                    nuevo.setType(val.getQuery_type());
                    nuevo.setParametro(val.getMenu_layout());

                    Sesion.arraymenu.add(nuevo);

                }
            }

            SharedPreferences prefs = AppDelegate.getContext().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("menu", gson.toJson(Sesion.arraymenu));
            editor.apply();
        }

        // Colors are applied after the rebuild so the pattern follows the final order and count.
        cargarColores();

        AdapterMenu adapter = new AdapterMenu( getApplicationContext(), Sesion.arraymenu);
        gv_menu = findViewById(R.id.gv_menu);
        gv_menu.setAdapter(adapter);
        gv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception in seleccionarOpcion, such as an index past the end of either
                // list, is caught and only logged, so the tap does nothing.
                try {
                    seleccionarOpcion(position);
                } catch (Exception ex) {
                    Log.i("ERROR:", ex.getMessage());
                }
            }

        });

        // Scrolls back to the first visible position that seleccionarOpcion stored before leaving
        // the screen.
        gv_menu.setSelection(Sesion.posicionMenu);
    }

    /**
     * Metodo que abre una pantalla dependiendo de la posicion en el grid
     * Si opcion.getQueryType() es REPORT_URL, abrimos un WebView con una url GET BASICA
     * pero si opcion.getQueryType() es MENU, abrimos la actividad correspondiente a la referencia
     */
    private void seleccionarOpcion(int position) {

        String url;
        Menu opcion = Sesion.arraymenu.get(position);
        Sesion.queryid = Sesion.arraymenu.get(position).getIdkey();
        MenuNew mn = Sesion.nuevoArraymenu.get(position);

        // almacenamos posicion del menu para resetear scroll
        Sesion.posicionMenu = gv_menu.getFirstVisiblePosition();

        if (opcion.getQueryType().equals("REPORT_URL")) {//Menus que llevan algun GET BASICO.

            try {
                // The URL is the reference plus query parameters; with reference "rep" and token
                // "t" it starts "rep?token=t&codusuario=".
                String urltoken = "?token=" + Sesion.token;
                url = opcion.getReference() + urltoken;

                // Only the user code is URL-encoded, so "a b" becomes "a+b". The company values
                // and the IDs are appended exactly as they are stored.
                url += "&codusuario=" + URLEncoder.encode(Sesion.user, "UTF-8") + "&empresa=" + Sesion.empresa + "&empresaP=" + Sesion.empresaP;

                url += "&idusuario=" + Sesion.usuarioID  + "&username=" + Sesion.presenciaID +  "&code=1234";

                Intent nuevoInt = new Intent(getApplicationContext(), WebViewActivity.class);
                nuevoInt.putExtra("Titulo", opcion.getTitulo());
                nuevoInt.putExtra("URL", url);
                startActivity(nuevoInt);

            } catch (Exception e) {
                Log.e("ERROR:", e.getMessage());
            }

        } else if (opcion.getQueryType().equals("MENU")) {            //Menus que llevan otra activity.

            Log.i("PULSANDO2:", opcion.getReference());

            // A reference not listed here opens nothing.
            switch (opcion.getReference()) {
                case "EnvasesGestionM":
                    Intent nuevoIntEnvases = new Intent(getApplicationContext(), EnvasesMainActivity.class);
                    startActivity(nuevoIntEnvases);
                    break;
                case "FotosPresenciaM":
                    Intent nuevoInt = new Intent(getApplicationContext(), FotosPresenciaSociosMaquinasActivity.class);
                    nuevoInt.putExtra("tipo", "presencia");
                    startActivity(nuevoInt);
                    break;
                case "FotosSociosM":
                    Intent nuevoIntSocios = new Intent(getApplicationContext(), FotosPresenciaSociosMaquinasActivity.class);
                    nuevoIntSocios.putExtra("tipo", "socios");
                    startActivity(nuevoIntSocios);
                    break;
                case "FotosMaquinasM":
                    Intent nuevoIntMaquinas = new Intent(getApplicationContext(), FotosPresenciaSociosMaquinasActivity.class);
                    nuevoIntMaquinas.putExtra("tipo", "maquinas");
                    startActivity(nuevoIntMaquinas);
                    break;
                case "FotosPreventivosM":
                    Intent nuevoIntPreventivos = new Intent(getApplicationContext(), FotosPresenciaSociosMaquinasActivity.class);
                    nuevoIntPreventivos.putExtra("tipo", "preventivos");
                    startActivity(nuevoIntPreventivos);
                    break;
                case "FotosAveriasM":
                    Intent nuevoIntAverias = new Intent(getApplicationContext(), FotosPresenciaSociosMaquinasActivity.class);
                    nuevoIntAverias.putExtra("tipo", "averias");
                    startActivity(nuevoIntAverias);
                    break;
                case "FotosPedidosM":
                    Intent nuevoIntPedidos = new Intent(getApplicationContext(), FotosPedidosActivity.class);
                    startActivity(nuevoIntPedidos);
                    break;
                case "FotosPartidasM":
                    Intent nuevoIntPartidas = new Intent(getApplicationContext(), FotosPartidasActivity.class);
                    startActivity(nuevoIntPartidas);
                    break;
                case "FotosCMRM":
                    Intent nuevoIntCMR = new Intent(getApplicationContext(), FotosCMRActivity.class);
                    startActivity(nuevoIntCMR);
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_menumain, menu);

        //posicionamos notificaciones
        MenuItem item = menu.findItem(R.id.nav_notificaciones);
        // The custom action view replaces the plain icon. The badge field stays null until this
        // runs, so a count that arrives earlier is dropped by the null check in
        // setNumeroNotifiaciones.
        MenuItemCompat.setActionView(item, R.layout.menu_notificacion);
        RelativeLayout notificationCount = (RelativeLayout) MenuItemCompat.getActionView(item);
        mNotificationBadge = notificationCount.findViewById(R.id.numeroNotificaciones);
        // The badge stays hidden until a notification count above zero arrives.
        mNotificationBadge.setVisibility(View.GONE);

        ImageButton notifyButton = notificationCount.findViewById(R.id.botonNotificaciones);

        notifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                startActivity(new Intent(MenuActivity.this, NotificacionesActivity.class));
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.nav_ajustes) {
            Intent ajustes = new Intent(getApplicationContext(), AjustesActivity.class);
            // onActivityResult does not check this request code; only the result code matters.
            startActivityForResult(ajustes, 1);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //FUNCIONALIDAD DESCONECTAR SESION
    private void desconectar() {

        SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Clears every key in the file, including the credentials and the cached menu, so the next
        // init finds empty values and fails comprobarSession.
        editor.clear();
        editor.apply();
        SessionManager.instance.clear();
        // The dialog is dismissed and the activity finished after navigation, so this screen does
        // not remain in the back stack.
        NavigatorController.instance.navigateAccess(getApplicationContext());
        hideDialog();
        finish();
    }

    /*
    *
    * PETICIONES WS
    *
    * */
    //PETICION PARA OPERACION UNSECURE
    private void peticionUnsecure() {
        QueryOperation query = new QueryOperation();
        UnsecureOperation operationOnsecure = new UnsecureOperation();
        query.params("token", Sesion.token);

        // The reply is routed to the UnsecureOperation branch of operationResponseSuccess, which
        // calls desconectar.
        operationOnsecure.execute(query, this, ResponseManager.instance);
    }

    //PETICION PARA CONSULTAR NUMERO DE NOTIFICACIONES
    private void peticionNumeroNotificaciones(){
        NumeroNotificacionesOperation operation = new NumeroNotificacionesOperation();
        operation.execute(new QueryOperation(), this, ResponseManager.instance);
    }

    private TextView mNotificationBadge;

    public void setNumeroNotifiaciones(int nNoti){

        if (mNotificationBadge != null) {
            // A count of 1 to 9 is shown as the digit, 12 shows the mas_9 string, and 0 or a
            // negative count hides the badge and empties its text.
            if(nNoti > 0 && nNoti < 10){
                mNotificationBadge.setVisibility(View.VISIBLE);
                mNotificationBadge.setText(String.valueOf(nNoti));
            } else if(nNoti > 9) {
                mNotificationBadge.setVisibility(View.VISIBLE);
                mNotificationBadge.setText(getResources().getString(R.string.mas_9));
            } else {
                mNotificationBadge.setVisibility(View.GONE);
                mNotificationBadge.setText("");
            }
        }
    }

    //PETICION PARA LOGIN PERFILE, OBTENER ALGUNOS VALORES IMPORTANTES PARA EL SUCESOR DE LA PETICION getPerfileMenu()
    private void getPerfile(){
        ObtenerPerfilOperation operation = new ObtenerPerfilOperation();

        operation.execute(new QueryOperation(), this, ResponseManager.instance);
    }

    //PETICION PARA LOGIN PERFILE + MENU
    private void getPerfileMenu(){
        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();

        query.params("token", Sesion.token);
        // If the map has no UnicagesPermisos entry, String.valueOf turns the null into the text
        // "null", which is then sent as the idquery value.
        query.params("idquery"  ,String.valueOf(Sesion.mapa_sesion.get("UnicagesPermisos")));
        query.params("unicages_codigo",Sesion.user);
        query.params("unicages_clave",Sesion.password);

        Log.i("PERFIL MENU", "idquery: " + Sesion.mapa_sesion.get("UnicagesPermisos") + " usuario: " + Sesion.user);

        operation.execute(query, this, ResponseManager.instance);
    }

    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        //NumeroNotificacionesOperation
        if(query.operation(NumeroNotificacionesOperation.class) && response instanceof Integer) {

            Log.i("RESPUESTA NOTI:", response.toString());
            setNumeroNotifiaciones((Integer) response);

        } else if(query.operation(ObtenerPerfilOperation.class) && response instanceof Boolean) {

            Log.i("RESPUESTA MENU:", response.toString());
            // A false reply starts no menu request, so nothing here dismisses the loading dialog.
            if((Boolean) response) getPerfileMenu();

        } else if (query.operation(QueriesOperation.class)) {

            Log.i("RESPUESTA PERFIL:", response.toString());

            // The dialog is dismissed before parsing, so it closes even when the reply is
            // malformed or its status is not OK.
            hideDialog();

            try {

                // A non-String response or invalid JSON throws and is caught below. A status other
                // than OK leaves the session fields and the menu as they were.
                JSONObject json = new JSONObject((String)  response);
                String status = json.getString("status");

                if (status.equals("OK")) {
                    json.getJSONObject("results").getJSONArray("data");

                    Log.i("CARGANDO ", "LIMPIENADO ADAPTER");
                    Sesion.arraymenu.clear();

                    // The fields are read one after another, so a missing key throws partway
                    // through: earlier assignments stay, and later ones, the campaigns and the
                    // menu reload are skipped.
                    Sesion.nombre = json.getJSONObject("results").getJSONObject("annex").getJSONObject("extra").getString("usuario_nombre");

                    Sesion.empresa = json.getJSONObject("results").getJSONObject("annex").getJSONObject("extra").getString("usuario_empresa");

                    Sesion.empresaP = json.getJSONObject("results").getJSONObject("annex").getJSONObject("extra").getString("usuario_empresaP");

                    Sesion.pedidosserie = json.getJSONObject("results").getJSONObject("annex").getJSONObject("extra").getString("pedidos_serie");
                    Sesion.cmrserie = json.getJSONObject("results").getJSONObject("annex").getJSONObject("extra").getString("cmr_serie");

                    Sesion.cajaSerie = json.getJSONObject("results").getJSONObject("annex").getJSONObject("extra").getString("cajas_serie");

                    Sesion.usuarioID = json.getJSONObject("results").getJSONObject("annex").getJSONObject("extra").getString("usuario_id");

                    Sesion.nombreEmpresa = json.getJSONObject("results").getJSONObject("annex").getJSONObject("extra").getString("empresa_nombre");

                    Sesion.presenciaID = json.getJSONObject("results").getJSONObject("annex").getJSONObject("extra").getString("PresenciaID");

                    SharedPreferences prefs = AppDelegate.getContext().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorUsuario = prefs.edit();
                    editorUsuario.putString("usuarioID", Sesion.usuarioID);
                    editorUsuario.apply();

                    JSONArray arraySeries = json.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");

                    // The campaign list is rebuilt from scratch; if no series has the reference
                    // ListadoCampanas, it stays empty.
                    Sesion.campanas.clear();

                    for (int i=0; i<arraySeries.length(); i++) {
                        JSONObject o = arraySeries.getJSONObject(i);
                        if (o.getString("reference").equals("ListadoCampanas")) {

                            JSONArray extra = o.getJSONArray("extra");
                            for (int ii=0; ii<extra.length(); ii++){
                                JSONObject oo = extra.getJSONObject(ii);

                                Sesion.campanas.add(new Campana(oo.getString("CodigoCampana"), oo.getString("FechaInicial"), oo.getString("FechaFinal")));
                            }

                            // Only the first series with that reference is read.
                            break;
                        }
                    }

                    // arraymenu is empty here after the clear above, so this caches an empty list.
                    // cargarAdapterMenu then rebuilds the list and overwrites the cache when
                    // nuevoArraymenu has entries.
                    cargarColores();
                    SharedPreferences.Editor editor = AppDelegate.getContext().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit();
                    editor.putString("menu", gson.toJson(Sesion.arraymenu));
                    editor.apply();

                    cargarAdapterMenu();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (query.operation(UnsecureOperation.class)) {
            // A successful UnsecureOperation reply means logout: the preferences and the session
            // are cleared and the access screen opens.
            desconectar();
        } else {
            // Reached by any other operation class and by a notification or profile reply of an
            // unexpected type; the activity is replaced by the error screen.
            Intent nuevoInt = new Intent(this, ErrorActivity.class);
            startActivity(nuevoInt);
            finish();
        }

    }

    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {
        // A failed profile or menu request ends the chain: the loading dialog closes.
        if (!query.operation(NumeroNotificacionesOperation.class)) hideDialog();
    }

    void cargarColores(){


        // Index 0 is green, then the colors alternate in pairs: 1 and 2 grey, 3 and 4 green, 5 and
        // 6 grey. With two tiles per row this makes a checkerboard: green/grey, grey/green,
        // green/grey.
        int cont=0;
        boolean cambiocolor=true;
        for (int i=0; i<Sesion.arraymenu.size(); i++){

            if (i==0){
                Sesion.arraymenu.get(i).setColor(AppDelegate.getContext().getResources().getColor(R.color.verdeUnica));
            }else{
                if (cambiocolor){
                    cont++;
                    Sesion.arraymenu.get(i).setColor(AppDelegate.getContext().getResources().getColor(R.color.menuGris));

                    if (cont==2){
                        cambiocolor=false;
                        cont=0;

                    }

                }else{
                    cont++;
                    Sesion.arraymenu.get(i).setColor(AppDelegate.getContext().getResources().getColor(R.color.verdeUnica));

                    if (cont==2){
                        cambiocolor=true;
                        cont=0;
                    }

                }
            }



        }


    }

    private boolean comprobarSession(){

        // Any one missing credential counts as no session and forces logout.
        if(Sesion.user.isEmpty() || Sesion.password.isEmpty() || Sesion.token.isEmpty()){

            desconectar();
            return false;
        } else {

            return true;

        }

    }

    /**
     * INICIA EL SERVICIO FCM
     * REGISTRA AL USUARIO
     * RECUPERARA EL BEARER PARA CONECTARNOS CON EL SERVICIO FCM
     */
    public void iniciarFCM() {

        // A new service instance is stored in the static field on every call, even when the
        // service is already running and is not started again.
        FcmRegistrationIntentService.instance = new FcmRegistrationIntentService();

        if(!ServiceUtils.isServiceRunning(FcmRegistrationIntentService.class, this)) {
            startService(new Intent(this, FcmRegistrationIntentService.class));
        }

        // The token arrives asynchronously, after init has returned. On failure it is only logged
        // and Sesion.bearer keeps its previous value.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d(TAG, "TOKEN FIREBASE recibido");

                        Sesion.bearer = token;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_FIRST_USER from any started activity triggers the logout request.
        if (resultCode == RESULT_FIRST_USER) {
            peticionUnsecure();
        }
    }

    private void showDialog (String mensaje) {

        // If the dialog is already showing, its current message is kept and show is called again.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(mensaje);
        }
        progressDialog.show();
    }

    private void hideDialog () {

        // Safe to call repeatedly, for example from both desconectar and a failed request, since
        // dismiss runs only while the dialog is showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
