/*
 * Shows the user's notifications in a list with sticky section headers and loads more pages as the
 * user scrolls to the bottom. onCreate sets up the toolbar and the list, then asks the server for
 * page 0. The scroll listener asks for the next page once the last row is on screen and the list
 * holds exactly as many rows as the pages loaded so far. NotificacionesOperation reports back
 * through operationResponseSuccess or operationResponseError, and both paths remove the loading
 * footer and clear the cargando flag. The adapter shares listaNotificaciones, so appended items
 * appear after notifyDataSetChanged.
 */
package com.zaldatec.unicages.controllers.Notificaciones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.commons.manager.OpenNotificationManager;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Notificacion;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.NotificacionesOperation;
import com.zaldatec.unicages.service.ServiceReferences;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NotificacionesActivity extends AppCompatActivity implements OperationProtocol {

    private static final String TAG = NotificacionesActivity.class.getSimpleName();

    private StickyListHeadersListView listView;
    private View itemLoader;
    private NotificacionesAdapter adapter;

    /**
     * Zero-based page number sent to the server. It only grows, one step per scroll-triggered
     * request.
     */
    private int page = 0;
    /**
     * Saved on every scroll along with itemTop, the pixel offset of the first visible row, so that
     * recargarLista can put the view back where the user was.
     */
    private int itemVisible = 0;
    private int itemTop = 0;
    /**
     * True while a request is in flight. It stops the many onScroll calls made at the bottom of
     * the list from sending duplicate page requests.
     */
    private boolean cargando = false;

    /**
     * The same instance is handed to the adapter. Responses are appended to it and it is never
     * cleared.
     */
    private List<Notificacion> listaNotificaciones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notificaciones);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        TextView mTitle = myToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(myToolbar);
        this.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Dibujar flecha de atras en toolbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);//Mostrar flecha

        Fuentes fuentes = new Fuentes(getApplicationContext());
        mTitle.setText(getString(R.string.tituNot));
        mTitle.setTypeface(Fuentes.getNeueM());

        init();
        peticionLista();
    }

    /**
     * Inicialización de la vista.
     */
    private void init() {
        listView = findViewById(R.id.listaNotificaciones);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        itemLoader = mInflater.inflate(R.layout.li_cargando, null, false);

        //Configuración de Adaptador
        adapter = new NotificacionesAdapter(this, listaNotificaciones);
        listView.setAdapter(adapter);

        // Added before the first request, so the loader row shows while page 0 loads.
        listView.addFooterView(itemLoader);

        initListeners();
    }

    /**
     * Configuración de listeners.
     */
    private void initListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                itemVisible = firstVisibleItem;
                View v = listView.getChildAt(0);
                itemTop = (v == null) ? 0 : v.getTop();

                // If the page size were 10, with page 0 this fires when the list counts 10 rows
                // and the last one is visible. page then becomes 1, and the next trigger needs 20
                // rows. A short page leaves the count below the next multiple, so paging stops.
                if(!cargando && totalItemCount > 0 && totalItemCount == lastInScreen && totalItemCount == ((page + 1) * ServiceReferences.NOTIFICACIONES_PAGESIZE_DEFAULT)){
                    //cargando siguientes elementos
                    cargando = true;
                    page++;
                    // The loader row is added back for the page being fetched and is removed again
                    // by either response callback.
                    listView.addFooterView(itemLoader);
                    peticionLista();
                }
            }
        });
    }

    /**
     * Método encargado de recargar la lista y mantener la posición de desplazamiento.
     */
    private void recargarLista() {
        // The adapter is notified first so the list knows the new row count. Only then is the
        // saved first row and offset restored, so appending does not jump the scroll.
        adapter.notifyDataSetChanged();
        listView.setSelectionFromTop(itemVisible, itemTop);
    }

    /**
     * Método de consulta de lista de notificaciones al servidor.
     */
    private void peticionLista() {
        QueryOperation query = new QueryOperation();
        query.params("page", page+"");
        NotificacionesOperation operation = new NotificacionesOperation();
        // The result comes back to this activity through the OperationProtocol callbacks.
        operation.execute(query, this, ResponseManager.instance);
    }


    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        // Only an ArrayList response is appended and hides the loader; any other type (the
        // server's error answer) is handled as a failed request.
        if(response instanceof ArrayList){
            //Verificamos si el paremetro de respuesta es un arrayList<Notificaciones>
            listaNotificaciones.addAll((List<Notificacion>) response);
            recargarLista();
            listView.removeFooterView(itemLoader);
        } else {
            operationResponseError(query, null);
        }
        // Cleared after either branch so a later scroll can request again.
        cargando = false;
    }

    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {
        // The loader goes; the page is not stepped back, as the list's next layout would ask it
        // again at once, over and over while the network is down.
        listView.removeFooterView(itemLoader);
        cargando = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Runs before super, which finishes the activity.
        OpenNotificationManager.atrasdesdeNotification();
        super.onBackPressed();
    }
}
