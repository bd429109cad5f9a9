/*
 * Shows an albarán of containers for one socio and lets the user remove lines, pick the socio, add
 * containers and go on to sign. All state is shared through static fields of EnvasesDB: the
 * retiradas and entregadas lists, the socio and the flattened `cajas` list that the adapter
 * renders. When `EnvasesDB.edicion` is false the screen is built at once from those fields. When
 * it is true a loading layout shows until `peticion`'s response fills them and calls `init`.
 * `onRestart` refreshes the socio header and the list, so changes made by the screens this one
 * opens appear on return.
 */
package com.zaldatec.unicages.controllers.Envases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.application.NavigatorController;
import com.zaldatec.unicages.domain.Caja;
import com.zaldatec.unicages.domain.CajaSection;
import com.zaldatec.unicages.domain.EnvasesDB;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.domain.Socio;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.QueriesOperation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OperationProtocol so that QueriesOperation reports the albarán query back through
 * operationResponseSuccess or operationResponseError.
 */
public class EnvasesAlbaranActivity extends AppCompatActivity implements OperationProtocol {
    ListView lista;
    EnvasesAlbaranAdapter adapter;
    TextView txt_nombreSocio, txt_codigoSocio;
    Fuentes fuentes;
    /**
     * Reassigned in every onCreate, so it holds the most recently created instance.
     */
    static Activity activity;


    private static List<String> mAnimList = new ArrayList<>();
    /**
     * Length of the row collapse in milliseconds, as Animation.setDuration expects.
     */
    static final int ANIMATION_DURATION = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // Outside edit mode the lists are already in memory, so the real layout is built now. In
        // edit mode the loading layout stays until the response handler calls init, which calls
        // setContentView again and replaces it.
        if(!EnvasesDB.edicion)
            init();
        else {
            setContentView(R.layout.activity_cargando);
            peticion();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // txt_nombreSocio, txt_codigoSocio and adapter are only bound by inicializar. If the
        // screen restarts in edit mode before the response has built the layout, these calls throw
        // and the user is sent to the menu instead.
        try {
            comprobarSocio();
            recargarListas();
        } catch (Exception ex) {
            ex.printStackTrace();
            NavigatorController.instance.navigateMenu(this);
            finish();
        }
    }

    /**
     * The order is required: the layout must be set before findViewById, and inicializar must bind
     * `lista` before initListeners attaches listeners to it and before comprobarSocio writes to
     * the socio TextViews.
     */
    private void init() {
        setContentView(R.layout.activity_envases_albaran);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Clears the default action bar title so only the custom toolbar_title TextView shows
        // text.
        setTitle("");
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle.setText("Albarán");
        mTitle.setTypeface(Fuentes.getNeueM());

        inicializar();

        initListeners();

        comprobarSocio();
    }

    private void inicializar() {
        txt_nombreSocio = findViewById(R.id.txt_albaran_nombreSocio);
        txt_codigoSocio = findViewById(R.id.txt_albaran_codigoSocio);

        lista = findViewById(R.id.lista_albaran_envases);

        // The adapter is given EnvasesDB.cajas itself, so recargarListas can rebuild that list in
        // place and only needs notifyDataSetChanged to redraw.
        adapter = new EnvasesAlbaranAdapter(this, EnvasesDB.cajas);
        lista.setAdapter(adapter);

        recargarListas();
    }

    /**
     * The list is rebuilt only when the collapse ends, so the row visibly shrinks before it
     * disappears from the data.
     */
    private void deleteCell(final View v, final int index) {
            Animation.AnimationListener al = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    // By this point the Caja has already left its source list, so the rebuild
                    // drops it, and also drops its section header if that list is now empty.
                    recargarListas();

                }
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationStart(Animation animation) {}
            };
            collapse(v, al);
    }

    /**
     * Shrinks the row's height linearly to zero. For example, with a measured height of 120 px,
     * interpolatedTime 0.5 gives 120 - 60 = 60 px. On the last frame the view is set GONE instead
     * of being given height 0.
     */
    private void collapse(final View v, Animation.AnimationListener al) {
        final int initialHeight = v.getMeasuredHeight();
        Animation anim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                    layoutParams.height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if(al!=null) {
            anim.setAnimationListener(al);
        }
        anim.setDuration(ANIMATION_DURATION);
        v.startAnimation(anim);
    }

    private void initListeners() {
        // `position` indexes EnvasesDB.cajas, the same list the adapter shows, so section headers
        // occupy positions too. Long-pressing a header returns false and removes nothing.
        lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Caja c = EnvasesDB.cajas.get(position);
                if(c instanceof CajaSection){
                    return false;
                }

                // The line is recorded for deletion first and then removed from the list that
                // matches its type: "1" from entregadas, "2" from retiradas. A line of any other
                // type is recorded but stays in both lists.
                EnvasesDB.arraycajasBorrar.add(c);
                if (c.getEnvases_tipo().equals("1")) {
                    EnvasesDB.arrayCajasentregadas.remove(c);
                }else if (c.getEnvases_tipo().equals("2")) {
                    EnvasesDB.arrayCajasretiradas.remove(c);
                }
                deleteCell(view,position);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        findViewById(R.id.constraint_envases_albaran_socio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the socio comes from the loaded albarán and cannot be changed.
                if(!EnvasesDB.edicion)
                    startActivity(new Intent(getApplicationContext(), EnvasesBuscarSocioActivity.class));
                else
                    Toast.makeText(getApplicationContext(), "El socio no se puede modificar", Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.emvases_albaran_añadir_envases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add screen with the extra "tipo" set to "RETIRA".
                startActivity(new Intent(getApplicationContext(), EnvasesAnadirCajasActivity.class).putExtra("tipo","RETIRA"));
            }
        });

        findViewById(R.id.bt_envases_albaran_firmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Signing requires a socio and at least one line in either list.
                if(EnvasesDB.socio != null) {
                    if (EnvasesDB.arrayCajasretiradas.isEmpty() && EnvasesDB.arrayCajasentregadas.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "El albaran debe contener envases", Toast.LENGTH_LONG).show();
                    } else {
                        startActivity(new Intent(getApplicationContext(), EnvasesFirmaActivity.class));
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "Seleciona un socio", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Flattens both lists into `cajas`, each preceded by a header row, and skips empty lists. For
     * example, with 2 retiradas and 1 entregada the result is [RETIRA, r1, r2, ENTREGA, e1], which
     * is 5 positions.
     */
    private void recargarListas() {
        EnvasesDB.cajas.clear();
        if(!EnvasesDB.arrayCajasretiradas.isEmpty()) {
            EnvasesDB.cajas.add(new CajaSection("RETIRA"));
            EnvasesDB.cajas.addAll(EnvasesDB.arrayCajasretiradas);
        }
        if(!EnvasesDB.arrayCajasentregadas.isEmpty()) {
            EnvasesDB.cajas.add(new CajaSection("ENTREGA"));
            EnvasesDB.cajas.addAll(EnvasesDB.arrayCajasentregadas);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the header from EnvasesDB.socio. When no socio is set, it shows the search prompt and
     * clears the code line.
     */
    private void comprobarSocio() {
        if(EnvasesDB.socio != null) {
            txt_nombreSocio.setText(EnvasesDB.socio.getSocioNombre() + " " + EnvasesDB.socio.getSocioApellidos());
            txt_codigoSocio.setText(EnvasesDB.socio.getCodigoSocio() + " | " + EnvasesDB.socio.getSocioFiscal());

            //cargamos la imagen utilizando picasso y codificando el parametro data para la peticion con el tipo, el almacen y el codigo del usuario
            try {
                // The image request carries its parameters as one query-style string,
                // Base64-encoded from UTF-8 and appended as `data`. Picasso shows an animated
                // placeholder while loading and the default avatar on error, scaled to fit inside
                // the ImageView. If any exception is thrown here, the image is left as it was.
                String data = "tipo=2" + "&" + "idalmacen=" + Sesion.empresa + "&" + "idusuario=" + EnvasesDB.socio.getCodigoSocio();
                data = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
                Picasso.with(getApplicationContext())
                        .load("https://api.sample-host.example/api-v1/usuario/imagen?data=" + data)
                        .error(R.drawable.ic_avatar_default)
                        .placeholder(R.drawable.progress_animation)
                        .fit()
                        .centerInside()
                        .into(((ImageView) findViewById(R.id.imageEnvasesAlbaranSocio)));
            } catch (Exception ex) {
            }
        }else{
            txt_nombreSocio.setText("Buscar socio...");
            txt_codigoSocio.setText("");
        }
    }

    /**
     * Strips dots from the albarán number before sending it, e.g. "1.234" becomes "1234". The
     * query id is looked up by name in the session map, and the series comes from the
     * "albaran_serie" intent extra. ResponseManager.instance delivers the result to this
     * activity's callbacks.
     */
    private void peticion() {
        EnvasesDB.albaran.setAlbaranNumero(EnvasesDB.albaran.getAlbaranNumero().replaceAll("\\.", ""));
        QueryOperation query = new QueryOperation();
        QueriesOperation operation = new QueriesOperation();

        query.params("token", Sesion.token);
        query.params("idquery", String.valueOf(Sesion.mapa_sesion.get("EnvasesAlbaranConsulta")));
        query.params("albaran_numero", EnvasesDB.albaran.getAlbaranNumero());
        query.params("albaran_serie", getIntent().getStringExtra("albaran_serie"));

        operation.execute(query, this, ResponseManager.instance);
        Log.i("URL:",query.url() + query.params() );
    }

    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        try {
            JSONObject json = new JSONObject(response.toString());
            if (json.getString("status").equals("OK")) {
                // The loaded lines replace what the lists hold, so a screen created again (e.g. on
                // rotation) shows each line once.
                EnvasesDB.arrayCajasentregadas.clear();
                EnvasesDB.arrayCajasretiradas.clear();
                // Rows come from results.data, and each element wraps its fields under "row".
                JSONArray a = json.getJSONObject("results").getJSONArray("data");
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i).getJSONObject("row");

                    Log.i("SOCIO PROVEEDOR:", o.getString("SocioProveedor"));
                    // The socio is taken from the first row only, with both surnames joined by a
                    // space. If there are zero rows, the lists stay empty and EnvasesDB.socio
                    // keeps its previous value.
                    if (i == 0) {
                        EnvasesDB.socio = new Socio(
                                o.getString("SocioProveedor"),
                                o.getString("SocioCodigo"),
                                o.getString("SocioFiscal"),
                                o.getString("SocioNombre"),
                                o.getString("SocioPrimerApellido") + " " + o.getString("SocioSegundoApellido")
                        );
                    }


                    // Rows are routed by EnvaseTipo: "1" goes to entregadas, "2" to retiradas, and
                    // any other type is dropped.
                    if (o.getString("EnvaseTipo").equals("1")) {
                        EnvasesDB.arrayCajasentregadas.add(new Caja(
                                o.getString("IDEnvase"),
                                o.getString("EnvaseAlias"),
                                o.getString("AlbaranSerie"),
                                o.getString("EnvaseCodigo"),
                                o.getString("EnvaseNombre"),
                                o.getString("EnvaseCantidad"),
                                o.getString("EnvaseTipo"),
                                o.getString("IDLinea"),
                                o.getString("AlbaranNumero").replaceAll("\\.", ""),
                                o.getString("EnvaseurlFoto")
                        ));

                    } else if (o.getString("EnvaseTipo").equals("2")) {
                        EnvasesDB.arrayCajasretiradas.add(new Caja(
                                o.getString("IDEnvase"),
                                o.getString("EnvaseAlias"),
                                o.getString("AlbaranSerie"),
                                o.getString("EnvaseCodigo"),
                                o.getString("EnvaseNombre"),
                                o.getString("EnvaseCantidad"),
                                o.getString("EnvaseTipo"),
                                o.getString("IDLinea"),
                                o.getString("AlbaranNumero").replaceAll("\\.", ""),
                                o.getString("EnvaseurlFoto")
                        ));
                    }
                }

                // The lists and socio are now filled, so the real layout can be built from them.
                init();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {
        // Without its lines the albarán can't be edited: the screen closes and the list opens it again.
        Toast.makeText(getApplicationContext(), "Ocurrió un error", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen. The shared EnvasesDB state is left unchanged.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
