package com.zaldatec.unicages;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zaldatec.unicages.controllers.Envases.EnvasesAlbaranActivity;
import com.zaldatec.unicages.controllers.Envases.EnvasesAnadirCajasActivity;
import com.zaldatec.unicages.controllers.Envases.EnvasesBuscarSocioActivity;
import com.zaldatec.unicages.controllers.Envases.EnvasesFirmaActivity;
import com.zaldatec.unicages.controllers.Envases.EnvasesFirmaActivityOld;
import com.zaldatec.unicages.controllers.Envases.EnvasesMainActivity;
import com.zaldatec.unicages.database.databaseHelper;
import com.zaldatec.unicages.domain.Caja;
import com.zaldatec.unicages.domain.EnvasesDB;
import com.zaldatec.unicages.domain.Socio;
import com.zaldatec.unicages.session.UserPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnvasesTest extends AppTest {

    @Test
    public void ultimosAlbaranes() throws Exception {
        iniciarSesion("demo", "demo123");
        EnvasesMainActivity main = abrir(EnvasesMainActivity.class, new Intent());
        ListView lista = main.findViewById(R.id.lista_envases_ultimos_albaranes);
        esperar(() -> posicion(lista, R.id.txt_ultimosEnvases_codigo, "E1-1001") >= 0);
        int p = posicion(lista, R.id.txt_ultimosEnvases_codigo, "E1-1001");
        assertEquals("2025-01-13 08:30:00", fila(lista, p, R.id.txt_ultimosEnvases_fecha));
        assertEquals("JUAN GARCIA LOPEZ", fila(lista, p, R.id.txt_ultimosEnvases_nombre));
        assertEquals("32", fila(lista, p, R.id.txt_ultimosEnvases_cantidad));
        ((ArrayAdapter<?>) lista.getAdapter()).clear();
        // the pull gesture's closing animation doesn't notify under Robolectric: its listener is called as the layout would
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(main.findViewById(R.id.swiperefresh))).onRefresh();
        esperar(() -> posicion(lista, R.id.txt_ultimosEnvases_codigo, "E1-1001") >= 0);
        iniciarSesion("caido", "caido123");
        EnvasesMainActivity sinServidor = abrir(EnvasesMainActivity.class, new Intent());
        esperar(() -> "Ocurrió un error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, sinServidor.findViewById(R.id.loader_envases_main).getVisibility());
    }

    @Test
    public void elegirSocio() {
        iniciarSesion("demo", "demo123");
        pulsar(abrir(EnvasesMainActivity.class, new Intent()), R.id.btn_envases_añadir_albaran);
        EnvasesBuscarSocioActivity buscar = abrir(EnvasesBuscarSocioActivity.class, esperarPantalla(EnvasesBuscarSocioActivity.class));
        ListView socios = buscar.findViewById(R.id.listaSocios);
        esperar(() -> socios.getAdapter().getCount() == 5);
        EditText texto = buscar.findViewById(R.id.edBuscar);
        texto.setText("100");
        esperar(() -> socios.getAdapter().getCount() == 4);
        texto.setText("garc");
        esperar(() -> textos(socios, R.id.txt_envases_caja_nombre).equals(List.of("JUAN GARCIA LOPEZ", "MARIA GARCIA RUIZ", "CARMEN LOPEZ GARCIA")));
        socios.performItemClick(null, 1, 0);
        assertEquals("RETIRA", esperarPantalla(EnvasesAnadirCajasActivity.class).getStringExtra("tipo"));
        assertEquals("1002", EnvasesDB.socio.getCodigoSocio());
        iniciarSesion("caido", "caido123");
        UserPreference.envasesSocios.clear();
        EnvasesBuscarSocioActivity sinServidor = abrir(EnvasesBuscarSocioActivity.class, new Intent());
        esperar(() -> "Ocurrió un error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, sinServidor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(View.GONE, sinServidor.findViewById(R.id.loader_act_buscarSocios).getVisibility());
    }

    @Test
    public void socioPorTarjeta() {
        iniciarSesion("demo", "demo123");
        EnvasesBuscarSocioActivity buscar = abrir(EnvasesBuscarSocioActivity.class, new Intent());
        esperar(() -> ((ListView) buscar.findViewById(R.id.listaSocios)).getAdapter().getCount() == 5);
        pulsar(buscar, R.id.EnvasesSocios_imageLectorCodigo);
        assertTrue(((ViewGroup) buscar.findViewById(android.R.id.content)).getChildAt(0) instanceof ZBarScannerView);
        escanear(buscar, "99999999");
        esperar(() -> "No se ha encontrado el codigo".equals(ShadowToast.getTextOfLatestToast()));
        escanear(buscar, "40000001");
        esperar(() -> buscar.findViewById(R.id.listaSocios) != null
                && textos(buscar.findViewById(R.id.listaSocios), R.id.txt_envases_socio_codigos).equals(List.of("1001", "1002")));
        pulsar(buscar, R.id.EnvasesSocios_imageLectorCodigo);
        escanear(buscar, "40000003");
        assertEquals("RETIRA", esperarPantalla(EnvasesAnadirCajasActivity.class).getStringExtra("tipo"));
        assertEquals("1003", EnvasesDB.socio.getCodigoSocio());
    }

    @Test
    public void anadirEnvases() {
        iniciarSesion("demo", "demo123");
        EnvasesDB.primerosPasos = true;
        EnvasesBuscarSocioActivity buscar = abrir(EnvasesBuscarSocioActivity.class, new Intent());
        ListView socios = buscar.findViewById(R.id.listaSocios);
        esperar(() -> socios.getAdapter().getCount() == 5);
        socios.performItemClick(null, 0, 0);
        EnvasesAnadirCajasActivity anadir = abrir(EnvasesAnadirCajasActivity.class, esperarPantalla(EnvasesAnadirCajasActivity.class));
        ListView cajas = anadir.findViewById(R.id.listaCajas);
        esperar(() -> textos(cajas, R.id.txt_envases_caja_codigos).equals(List.of("C6040 - VERDE", "C5030")));
        assertEquals(List.of("GARCIA RUIZ, MARIA", "LOPEZ GARCIA, CARMEN"), textos(anadir.findViewById(R.id.lvAsociados), R.id.txt_envases_caja_nombre));
        pulsar(anadir, R.id.rb_entrega);
        esperar(() -> textos(cajas, R.id.txt_envases_caja_codigos).equals(List.of("C6040 - VERDE", "PAL01")));
        ((EditText) anadir.findViewById(R.id.edBuscar)).setText("palet");
        esperar(() -> textos(cajas, R.id.txt_envases_caja_nombre).equals(List.of("PALET EUROPEO", "PALET MEDIO")));
        pulsar(anadir, R.id.rb_retira);
        esperar(() -> textos(cajas, R.id.txt_envases_caja_codigos).equals(List.of("C6040 - VERDE", "C5030")));
        pulsar(anadir, R.id.txtVerAsociados);
        cajas.performItemClick(null, 0, 0);
        for (int id : new int[]{R.id.img_envases_añadirCajas_menos, R.id.txt_envases_añadirCajas_cantidad, R.id.img_envases_añadirCajas_mas, R.id.btn_envases_añadirCajas_check}) {
            assertTrue(enPantalla(anadir.findViewById(id)));
        }
        esperar(() -> texto(anadir, R.id.txtTope).equals("Tope: 40"));
        EditText cantidad = anadir.findViewById(R.id.txt_envases_añadirCajas_cantidad);
        pulsar(anadir, R.id.img_envases_añadirCajas_mas);
        pulsar(anadir, R.id.img_envases_añadirCajas_mas);
        pulsar(anadir, R.id.img_envases_añadirCajas_menos);
        assertEquals("1", cantidad.getText().toString());
        cantidad.setText("42");
        esperarSnackbar(anadir, "Saldo negativo.");
        pulsar(anadir, R.id.btn_envases_añadirCajas_check);
        EnvasesAlbaranActivity albaran = abrir(EnvasesAlbaranActivity.class, esperarPantalla(EnvasesAlbaranActivity.class));
        assertTrue(buscar.isFinishing() && anadir.isFinishing());
        assertEquals("11 42 2", EnvasesDB.arrayCajasretiradas.get(0).getEnvases_idarticulo() + " "
                + EnvasesDB.arrayCajasretiradas.get(0).getEnvases_cantidad() + " " + EnvasesDB.arrayCajasretiradas.get(0).getEnvases_tipo());

        pulsar(albaran, R.id.emvases_albaran_añadir_envases);
        EnvasesAnadirCajasActivity otra = abrir(EnvasesAnadirCajasActivity.class, esperarPantalla(EnvasesAnadirCajasActivity.class));
        ListView otrasCajas = otra.findViewById(R.id.listaCajas);
        esperar(() -> otrasCajas.getAdapter().getCount() == 2);
        otrasCajas.performItemClick(null, 0, 0);
        esperar(() -> texto(otra, R.id.txtTope).equals("Tope: 40"));
        pulsar(otra, R.id.btn_envases_añadirCajas_check);
        esperarSnackbar(otra, "Introduce una cantidad.");
        ((EditText) otra.findViewById(R.id.txt_envases_añadirCajas_cantidad)).setText("3");
        pulsar(otra, R.id.btn_envases_añadirCajas_check);
        assertEquals("Este envase esta en la lista. Borralo e insertalo de nuevo si necesitas cambiar la cantidad", ShadowToast.getTextOfLatestToast());
        assertEquals(1, EnvasesDB.arrayCajasretiradas.size());
    }

    @Test
    public void albaran() {
        EnvasesDB.arrayCajasretiradas.add(new Caja("11", "E1", "C6040 - VERDE", "CAJA PLASTICO 60X40", "3", "2"));
        EnvasesDB.arrayCajasentregadas.add(new Caja("14", "E1", "PAL01", "PALET EUROPEO", "4", "1"));
        ActivityController<EnvasesAlbaranActivity> pantalla = Robolectric.buildActivity(EnvasesAlbaranActivity.class).setup();
        EnvasesAlbaranActivity albaran = pantalla.get();
        ListView lista = albaran.findViewById(R.id.lista_albaran_envases);
        assertEquals("Buscar socio...", texto(albaran, R.id.txt_albaran_nombreSocio));
        pulsar(albaran, R.id.bt_envases_albaran_firmar);
        assertEquals("Seleciona un socio", ShadowToast.getTextOfLatestToast());
        pulsar(albaran, R.id.constraint_envases_albaran_socio);
        esperarPantalla(EnvasesBuscarSocioActivity.class);
        EnvasesDB.socio = new Socio("501", "1001", "11111111H", "JUAN", "GARCIA LOPEZ");
        pantalla.pause().stop().restart().start().resume();
        assertEquals("JUAN GARCIA LOPEZ", texto(albaran, R.id.txt_albaran_nombreSocio));
        assertEquals("1001 | 11111111H", texto(albaran, R.id.txt_albaran_codigoSocio));
        assertEquals(List.of("RETIRA", "", "ENTREGA", ""), textos(lista, R.id.li_envases_section_titulo));
        assertEquals(List.of("", "CAJA PLASTICO 60X40", "", "PALET EUROPEO"), textos(lista, R.id.txt_envases_caja_nombre));
        pulsar(albaran, R.id.emvases_albaran_añadir_envases);
        assertEquals("RETIRA", esperarPantalla(EnvasesAnadirCajasActivity.class).getStringExtra("tipo"));
        borrarLinea(lista, 1);
        assertEquals(List.of("ENTREGA", ""), textos(lista, R.id.li_envases_section_titulo));
        pulsar(albaran, R.id.bt_envases_albaran_firmar);
        esperarPantalla(EnvasesFirmaActivity.class);
        borrarLinea(lista, 1);
        pulsar(albaran, R.id.bt_envases_albaran_firmar);
        assertEquals("El albaran debe contener envases", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editarAlbaran() {
        iniciarSesion("demo", "demo123");
        EnvasesAlbaranActivity albaran = ultimoAlbaranDe("MARIA GARCIA RUIZ");
        ListView lista = albaran.findViewById(R.id.lista_albaran_envases);
        assertEquals("1002 | 22222222J", texto(albaran, R.id.txt_albaran_codigoSocio));
        assertEquals(List.of("", "CAJA PLEGABLE 40X30", "", "CAJA PLASTICO 60X40"), textos(lista, R.id.txt_envases_caja_nombre));
        assertEquals(List.of("", "4", "", "12"), textos(lista, R.id.txt_envases_caja_cantidad));
        pulsar(albaran, R.id.constraint_envases_albaran_socio);
        assertEquals("El socio no se puede modificar", ShadowToast.getTextOfLatestToast());
        // created again, as on rotation, the screen loads the lines once more
        EnvasesAlbaranActivity otra = abrir(EnvasesAlbaranActivity.class, albaran.getIntent());
        esperar(() -> otra.findViewById(R.id.lista_albaran_envases) != null);
        assertEquals(List.of("", "4", "", "12"), textos(otra.findViewById(R.id.lista_albaran_envases), R.id.txt_envases_caja_cantidad));
        iniciarSesion("caido", "caido123");
        EnvasesAlbaranActivity sinServidor = abrir(EnvasesAlbaranActivity.class, albaran.getIntent());
        esperar(sinServidor::isFinishing);
        assertEquals("Ocurrió un error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmarYEnviar() {
        iniciarSesion("demo", "demo123");
        EnvasesDB.socio = new Socio("503", "1003", "33333333P", "ANTONIO", "MARTIN SANCHEZ");
        EnvasesDB.arrayCajasentregadas.add(new Caja("12", "E1", "C5030", "CAJA PLASTICO 50X30", "3", "1"));
        EnvasesDB.arrayCajasentregadas.add(new Caja("15", "E1", "PAL02", "PALET MEDIO", "1", "1"));
        EnvasesDB.arrayCajasretiradas.add(new Caja("16", "E1", "BOX01 - AZUL", "BOX GRANEL", "2", "2"));
        EnvasesAlbaranActivity albaran = abrir(EnvasesAlbaranActivity.class, new Intent());
        EnvasesFirmaActivity firma = abrirFirma(albaran);
        pulsar(firma, R.id.bt_envases_aceptar);
        assertEquals("Para enviar el albaran debe firmar", ShadowToast.getTextOfLatestToast());
        firmar(firma);
        esperar(() -> firma.isFinishing() && albaran.isFinishing());

        EnvasesAlbaranActivity editado = ultimoAlbaranDe("ANTONIO MARTIN SANCHEZ");
        assertEquals("12x3 15x1", lineas(EnvasesDB.arrayCajasentregadas));
        assertEquals("16x2", lineas(EnvasesDB.arrayCajasretiradas));
        // the server numbers the lines in the order they were sent: ENTREGA first, then RETIRA
        assertTrue(Integer.parseInt(EnvasesDB.arrayCajasentregadas.get(1).getEnvases_linea())
                < Integer.parseInt(EnvasesDB.arrayCajasretiradas.get(0).getEnvases_linea()));
        borrarLinea(editado.findViewById(R.id.lista_albaran_envases), 1);
        EnvasesFirmaActivity otraFirma = abrirFirma(editado);
        firmar(otraFirma);
        esperar(() -> otraFirma.isFinishing() && editado.isFinishing());
        ultimoAlbaranDe("ANTONIO MARTIN SANCHEZ");
        assertEquals("12x3 15x1", lineas(EnvasesDB.arrayCajasentregadas));
        assertEquals("", lineas(EnvasesDB.arrayCajasretiradas));
    }

    @Test
    public void envioFallido() {
        EnvasesDB.socio = new Socio("503", "1003", "33333333P", "ANTONIO", "MARTIN SANCHEZ");
        EnvasesDB.arrayCajasentregadas.add(new Caja("12", "E1", "C5030", "CAJA PLASTICO 50X30", "3", "1"));
        // fallos: answers without the albarán's number; caido: every form request fails as a network error
        for (String usuario : new String[]{"fallos", "caido"}) {
            iniciarSesion(usuario, usuario + "123");
            for (Activity firma : List.of(abrir(EnvasesFirmaActivity.class, new Intent()), abrir(EnvasesFirmaActivityOld.class, new Intent()))) {
                View enviar = firma.findViewById(R.id.bt_envases_aceptar);
                firmar(firma);
                assertFalse(enviar.isEnabled());
                esperar(enviar::isEnabled);
            }
        }
    }

    @Test
    public void imprimirTicket() throws Exception {
        ByteArrayOutputStream papel = new ByteArrayOutputStream();
        impresora(papel);
        iniciarSesion("demo", "demo123");
        EnvasesDB.socio = new Socio("504", "1004", "44444444A", "CARMEN", "LOPEZ GARCIA");
        EnvasesDB.arrayCajasentregadas.add(new Caja("14", "E1", "PAL01", "PALET EUROPEO", "4", "1"));
        EnvasesAlbaranActivity albaran = abrir(EnvasesAlbaranActivity.class, new Intent());
        EnvasesFirmaActivity firma = abrirFirma(albaran);
        shadowOf(firma).clickMenuItem(R.id.itemAjustesBlue);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(firma).getNextStartedActivity().getAction());
        firmar(firma);
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "¿Desea imprimir ticket?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> firma.isFinishing() && albaran.isFinishing());
        String ticket = new String(papel.toByteArray(), StandardCharsets.ISO_8859_1);
        for (String parte : new String[]{"\u001bt\u0010", "\u001ba\u0001\u001dv0\u0000\u0020\u0000K\u0000",
                "\u001bE\u0001RECIBO DE ENVASES\nCOOPERATIVA DEMO\n", "\u001ba\u0000CARMEN LOPEZ GARCIA\n1004\n",
                "\u001bE\u0001ENTREGA:\u001bE\u0000\n-PALET EUROPEO\n Cantidad: 4\n", "Firmado:\n\u001ba\u0001\u001dv0\u0000\u0020\u0000\u00fa\u0000"}) {
            assertTrue(parte, ticket.contains(parte));
        }
    }

    @Test
    public void sinImpresoraEmparejada() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        iniciarSesion("demo", "demo123");
        EnvasesDB.socio = new Socio("504", "1004", "44444444A", "CARMEN", "LOPEZ GARCIA");
        EnvasesDB.arrayCajasentregadas.add(new Caja("14", "E1", "PAL01", "PALET EUROPEO", "4", "1"));
        abrir(EnvasesAlbaranActivity.class, new Intent());
        for (Activity firma : List.of(abrir(EnvasesFirmaActivity.class, new Intent()), abrir(EnvasesFirmaActivityOld.class, new Intent()))) {
            firmar(firma);
            esperar(firma::isFinishing);
        }
        // the printer watchdog's 2 s pass with both screens closed
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firmaSinConexionYSincronizar() {
        // the database of an install from an older version, with every table, upgrades
        SQLiteDatabase antigua = new databaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        antigua.setVersion(6);
        antigua.close();
        iniciarSesion("demo", "demo123");
        EnvasesDB.socio = new Socio("505", "2010", "55555555K", "PEDRO", "NAVARRO GIL");
        EnvasesDB.arrayCajasentregadas.add(new Caja("13", "E1", "C4030 - NEGRA", "CAJA PLEGABLE 40X30", "2", "1"));
        EnvasesDB.arrayCajasretiradas.add(new Caja("15", "E1", "PAL02", "PALET MEDIO", "3", "2"));
        abrir(EnvasesAlbaranActivity.class, new Intent());
        EnvasesFirmaActivityOld firma = abrir(EnvasesFirmaActivityOld.class, new Intent());
        firmar(firma);
        esperar(firma::isFinishing);
        SQLiteDatabase db = new databaseHelper(firma).getReadableDatabase();
        assertEquals("1 2 2 1", filas(db));
        File imagen = new File(DatabaseUtils.stringForQuery(db, "SELECT imagen FROM Alb_firmas", null));
        assertTrue(imagen.exists());

        EnvasesMainActivity main = abrir(EnvasesMainActivity.class, new Intent());
        esperar(() -> filas(db).equals("1 0 0 0"));
        assertFalse(imagen.exists());
        pulsar(main, R.id.btn_envases_sincronizar);
        assertEquals("0 0 0 0", filas(db));
        esperar(() -> main.findViewById(R.id.loader_envases_main).getVisibility() == View.GONE);
        ultimoAlbaranDe("PEDRO NAVARRO GIL");
        assertEquals("13x2", lineas(EnvasesDB.arrayCajasentregadas));
        assertEquals("15x3", lineas(EnvasesDB.arrayCajasretiradas));
    }

    static String fila(ListView lista, int posicion, int id) {
        TextView t = lista.getAdapter().getView(posicion, null, lista).findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    static List<String> textos(ListView lista, int id) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) textos.add(fila(lista, i, id));
        return textos;
    }

    static int posicion(ListView lista, int id, String texto) {
        return textos(lista, id).indexOf(texto);
    }

    /** Snackbars take turns after their animations: the waiting moves the looper's clock on. */
    static void esperarSnackbar(Activity a, String texto) {
        esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView t = a.findViewById(com.google.android.material.R.id.snackbar_text);
            return t != null && t.getText().toString().equals(texto);
        });
    }

    static void escanear(EnvasesBuscarSocioActivity buscar, String codigo) {
        Result leido = new Result();
        leido.setContents(codigo);
        buscar.handleResult(leido);
    }

    static void borrarLinea(ListView lista, int posicion) {
        lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getChildAt(posicion), posicion, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static EnvasesFirmaActivity abrirFirma(EnvasesAlbaranActivity albaran) {
        pulsar(albaran, R.id.bt_envases_albaran_firmar);
        return abrir(EnvasesFirmaActivity.class, esperarPantalla(EnvasesFirmaActivity.class));
    }

    static void firmar(Activity firma) {
        View pad = firma.findViewById(R.id.envasesFirma);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 150, 0));
        pulsar(firma, R.id.bt_envases_aceptar);
    }

    /** Opens the newest albarán of that socio from the latest-albaranes list, as the user does; its lines load into EnvasesDB. */
    static EnvasesAlbaranActivity ultimoAlbaranDe(String socio) {
        ListView lista = abrir(EnvasesMainActivity.class, new Intent()).findViewById(R.id.lista_envases_ultimos_albaranes);
        esperar(() -> posicion(lista, R.id.txt_ultimosEnvases_nombre, socio) >= 0);
        lista.performItemClick(null, posicion(lista, R.id.txt_ultimosEnvases_nombre, socio), 0);
        EnvasesAlbaranActivity albaran = abrir(EnvasesAlbaranActivity.class, esperarPantalla(EnvasesAlbaranActivity.class));
        esperar(() -> albaran.findViewById(R.id.lista_albaran_envases) != null);
        assertEquals(socio, texto(albaran, R.id.txt_albaran_nombreSocio));
        return albaran;
    }

    static String lineas(List<Caja> cajas) {
        StringBuilder s = new StringBuilder();
        for (Caja c : cajas) s.append(" ").append(c.getEnvases_idarticulo()).append("x").append(c.getEnvases_cantidad());
        return s.toString().trim();
    }

    static String filas(SQLiteDatabase db) {
        StringBuilder s = new StringBuilder();
        for (String tabla : new String[]{"Alb_Cabecera", "Alb_Cajas", "Alb_CajasERP", "Alb_firmas"})
            s.append(" ").append(DatabaseUtils.queryNumEntries(db, tabla));
        return s.toString().trim();
    }

    /** A bonded, enabled Bluetooth printer whose RFCOMM socket writes into papel. */
    static BluetoothDevice impresora(ByteArrayOutputStream papel) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setBondedDevices(Set.of(impresora));
        shadowOf(impresora.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                papel.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                papel.write(b, off, len);
            }
        });
        return impresora;
    }
}
