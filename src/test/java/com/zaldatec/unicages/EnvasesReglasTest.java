package com.zaldatec.unicages;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.volley.Request;
import com.zaldatec.unicages.controllers.Envases.EnvasesAnadirCajasActivity;
import com.zaldatec.unicages.controllers.Envases.EnvasesMainActivity;
import com.zaldatec.unicages.database.databaseHelper;
import com.zaldatec.unicages.database.insertarAlbaran;
import com.zaldatec.unicages.domain.Caja;
import com.zaldatec.unicages.domain.EnvasesDB;
import com.zaldatec.unicages.domain.EnvasesStatus;
import com.zaldatec.unicages.domain.Socio;
import com.zaldatec.unicages.librerias.bluetoohPrinter.BluetoothPrinter;
import com.zaldatec.unicages.librerias.volley.MultipartRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EnvasesReglasTest extends AppTest {

    @Test
    public void topeYSaldo() {
        iniciarSesion("demo", "demo123");
        EnvasesDB.socio = new Socio("501", "1001", "11111111H", "JUAN", "GARCIA LOPEZ");
        EnvasesAnadirCajasActivity anadir = abrir(EnvasesAnadirCajasActivity.class, new Intent().putExtra("tipo", "RETIRA"));
        esperar(() -> ((ListView) anadir.findViewById(R.id.listaCajas)).getAdapter().getCount() > 0);
        String[][] casos = {
                {"{'data':[]}", "Tope: ∞"},
                {tope("12.6", "{'TIPO':'1','CANTIDAD':'10.6'},{'TIPO':'2','CANTIDAD':'3.2'}"), "Tope: 13"},
                {tope("12", "{'TIPO':'1','CANTIDAD':'5'}", "{'TIPO':'3','CANTIDAD':'5'}"), "Tope: 0"},
                {tope("12", "{'TIPO':'1','CANTIDAD':'0.4'}"), "Tope: 0"}};
        for (String[] caso : casos) {
            anadir.operationResponseSuccess(null, "{'status':'OK','results':" + caso[0] + "}", 3);
            assertEquals(caso[0], caso[1], texto(anadir, R.id.txtTope));
        }
        iniciarSesion("caido", "caido123");
        EnvasesAnadirCajasActivity sinServidor = abrir(EnvasesAnadirCajasActivity.class, new Intent().putExtra("tipo", "RETIRA"));
        ListView cajas = sinServidor.findViewById(R.id.listaCajas);
        esperar(() -> cajas.getAdapter().getCount() > 0);
        cajas.performItemClick(null, 0, 0);
        esperar(() -> "Ocurrió un error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, sinServidor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    static String tope(String tope, String... series) {
        return "{'data':[{'row':{'tope':'" + tope + "'}}],'annex':{'serie':[{'extra':[" + String.join("]},{'extra':[", series) + "]}]}}";
    }

    @Test
    public void sincronizacionConservaLoRechazado() {
        iniciarSesion("demo", "demo123");
        EnvasesDB.socio = new Socio("505", "2010", "55555555K", "PEDRO", "NAVARRO GIL");
        insertarAlbaran local = new insertarAlbaran(RuntimeEnvironment.getApplication()).open();
        int id = local.insertAlb();
        local.insertCajas(id, new Caja("13", "2", "1", "E1", "999999"));
        local.insertCajasERP(id, new Caja("13", "E1", "2", "0", "999999", "2025-01-20", "505", "1"));
        local.insertFirma(id, "/no/existe.jpg");
        local.close();
        abrir(EnvasesMainActivity.class, new Intent());
        SQLiteDatabase db = new databaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        esperar(() -> DatabaseUtils.queryNumEntries(db, "Alb_CajasERP") == 0 && EnvasesStatus.actuCajas && EnvasesStatus.actuFirmas);
        assertEquals("1 1 0 1", EnvasesTest.filas(db));
    }

    @Test
    public void cuerpoMultipart() throws Exception {
        MultipartRequest peticion = new MultipartRequest(Request.Method.POST, "https://api.backend.example/", r -> { }, e -> { }) {
            @Override
            protected Map<String, String> getParams() {
                return Map.of("serie", "E1");
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                return Map.of("imagen", new DataPart("imagen", new byte[]{1, 2, 3}));
            }
        };
        String tipo = peticion.getBodyContentType();
        assertTrue(tipo, tipo.startsWith("multipart/form-data;boundary="));
        String limite = "--" + tipo.substring(tipo.indexOf('=') + 1);
        assertEquals(limite + "\r\nContent-Disposition: form-data; name=\"serie\"\r\n\r\nE1\r\n"
                        + limite + "\r\nContent-Disposition: form-data; name=\"imagen\"; filename=\"imagen\"\r\nContent-Type: image/jpeg\r\n\r\n\u0001\u0002\u0003\r\n"
                        + limite + "--\r\n",
                new String(peticion.getBody(), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void impresoraEscPos() throws Exception {
        ByteArrayOutputStream papel = new ByteArrayOutputStream();
        BluetoothPrinter impresora = new BluetoothPrinter(EnvasesTest.impresora(papel));
        boolean[] conectada = {false};
        impresora.connectPrinter(new BluetoothPrinter.PrinterConnectListener() {
            @Override
            public void onConnected() {
                conectada[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        esperar(() -> conectada[0]);
        Bitmap imagen = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        imagen.eraseColor(Color.WHITE);
        imagen.setPixel(0, 0, Color.BLACK);
        imagen.setPixel(9, 1, Color.BLACK);
        impresora.setAlign(100);
        impresora.setAlign(102);
        impresora.setBold(true);
        impresora.printLine();
        impresora.printImage(imagen);
        assertArrayEquals(("\u001bt\u0010" + "\u001ba\u0001" + "\u001ba\u0000" + "\u001bE\u0001" + "-".repeat(32) + "\n"
                        + "\u001dv0\u0000\u0002\u0000\u0002\u0000" + "\u0080\u0000" + "\u0000\u0040").getBytes(StandardCharsets.ISO_8859_1),
                papel.toByteArray());
    }
}
