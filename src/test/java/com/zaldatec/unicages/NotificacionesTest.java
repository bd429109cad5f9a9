/*
 * Robolectric tests of the notifications screen and of push messages. They cover paging of the
 * sticky-header list, message dialogs that open the notifications screen or a web page, and the
 * date helpers that label each notification. Push messages go straight into one
 * FcmRecievedListenerService instance through mensaje, which returns the alert dialog the service
 * showed. That dialog's positive button then starts the next screen, which esperarPantalla reads
 * back. The time constants are in milliseconds and build the offsets from now used in the date
 * cases.
 */
package com.zaldatec.unicages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zaldatec.unicages.commons.utils.DateUtils;
import com.zaldatec.unicages.controllers.Login.LoginActivity;
import com.zaldatec.unicages.controllers.Menu.MenuActivity;
import com.zaldatec.unicages.controllers.Notificaciones.NotificacionesActivity;
import com.zaldatec.unicages.controllers.WebView.WebViewActivity;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.fcm.FcmRecievedListenerService;
import com.zaldatec.unicages.operations.LoginOperation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NotificacionesTest extends AppTest {

    private static final long MINUTO = 60_000L, HORA = 60 * MINUTO, DIA = 24 * HORA;
    private final FcmRecievedListenerService servicio = new FcmRecievedListenerService();

    @Test
    public void notificaciones() {
        MenuActivity menu = iniciarSesion("demo", "demo123");
        menu.getWindow().getDecorView().findViewById(R.id.botonNotificaciones).performClick();
        NotificacionesActivity pantalla = abrir(NotificacionesActivity.class, esperarPantalla(NotificacionesActivity.class));
        StickyListHeadersListView lista = pantalla.findViewById(R.id.listaNotificaciones);
        // The first page holds ten rows. Selecting the last row, index 9, makes the list ask for
        // the next page, which brings the total to 13.
        esperar(() -> lista.getAdapter().getCount() == 10);
        lista.setSelection(9);
        esperar(() -> lista.getAdapter().getCount() == 13);

        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("CAMBIO DE HORARIO", texto(fila, R.id.summary));
        assertEquals("Hace 5 minutos", texto(fila, R.id.update));
        assertEquals("1", texto(fila, R.id.resource));
        assertEquals("El almacen abre a las 7:00 desde manana.", texto(fila, R.id.message));
        Set<String> cabeceras = new LinkedHashSet<>();
        // A LinkedHashSet keeps each header once, in first-seen order. The 13 rows therefore show
        // that the four categories appear from newest to oldest.
        for (int i = 0; i < 13; i++) cabeceras.add(texto(lista.getAdapter().getHeaderView(i, null, lista), R.id.txtCabecera));
        assertEquals(Arrays.asList("Recientes", "Ayer", "Esta semana", "Anteriores"), Arrays.asList(cabeceras.toArray()));
    }

    @Test
    public void paginaSinRespuesta() {
        Sesion.user = "sinred";
        Sesion.password = "sinred123";
        assertEquals(Boolean.TRUE, respuesta(new LoginOperation()));
        abrir(MenuActivity.class, new Intent());
        StickyListHeadersListView lista = abrir(NotificacionesActivity.class, new Intent()).findViewById(R.id.listaNotificaciones);
        // The footer is taken to be the loading indicator; when a page request gets no answer it
        // must still be removed.
        esperar(() -> lista.getFooterViewsCount() == 0);
    }

    @Test
    public void mensajePush() {
        iniciarSesion("demo", "demo123");
        String cau = "https://api.backend.example/cau/incidencia.php";
        AlertDialog dialogo = mensaje("CAUSheduler", cau);
        assertEquals("Tienes una nueva notificacion", shadowOf(dialogo).getTitle().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent abierta = esperarPantalla(WebViewActivity.class);
        // The dialog's URL is the message resource plus the session token and the empresa and
        // idusuario query values.
        String url = cau + "?token=" + Sesion.token + "&empresa=001&idusuario=7";
        assertEquals(url, abierta.getStringExtra("URL"));
        WebViewActivity web = abrir(WebViewActivity.class, abierta);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Clearing the started activities leaves only the screen that back starts, so
        // esperarPantalla sees the menu rather than the earlier WebView intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        web.onBackPressed();
        esperarPantalla(MenuActivity.class);
    }

    @Test
    public void referenciasDeMensaje() {
        iniciarSesion("demo", "demo123");
        // the second message comes while the first one's dialog shows: each dialog opens its own screen
        AlertDialog comunicados = mensaje("ComunicadosSheduler", "Comunicados");
        AlertDialog segundo = mensaje("PedidosScheduler", "Pedidos");
        comunicados.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarPantalla(NotificacionesActivity.class);

        segundo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent pedidos = esperarPantalla(WebViewActivity.class);
        assertEquals("https://orders.example/app/Pedidos/SetEstado.php?token=" + Sesion.token + "&empresa=001&idusuario=7",
                pedidos.getStringExtra("URL"));
        WebViewActivity web = abrir(WebViewActivity.class, pedidos);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // With the token cleared, back goes to MainActivity. Creating that activity is what then
        // leads on to login.
        Sesion.token = null;
        web.onBackPressed();
        Robolectric.buildActivity(MainActivity.class, esperarPantalla(MainActivity.class)).create();
        esperarPantalla(LoginActivity.class);
    }

    @Test
    public void categoriasDeFecha() {
        long ahora = System.currentTimeMillis();
        SimpleDateFormat servidor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The offsets span the four buckets: 5 minutes gives Recientes, 30 hours gives Ayer, 5
        // days gives Esta semana and 10 days gives Anteriores. A string that does not parse in the
        // server format gives an empty label.
        assertEquals("Recientes", DateUtils.fechaCategoria(servidor.format(new Date(ahora - 5 * MINUTO))));
        assertEquals("Ayer", DateUtils.fechaCategoria(servidor.format(new Date(ahora - 30 * HORA))));
        assertEquals("Esta semana", DateUtils.fechaCategoria(servidor.format(new Date(ahora - 5 * DIA))));
        assertEquals("Anteriores", DateUtils.fechaCategoria(servidor.format(new Date(ahora - 10 * DIA))));
        assertEquals("", DateUtils.fechaCategoria("ayer"));
    }

    @Test
    public void tiempoTranscurrido() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        long ahora = System.currentTimeMillis();
        assertEquals("Ahora mismo", DateUtils.getTimeAgo(ahora - 10_000, ctx));
        assertEquals("Hace un minuto", DateUtils.getTimeAgo(ahora - 90_000, ctx));
        assertEquals("Hace 45 minutos", DateUtils.getTimeAgo(ahora - 45 * MINUTO, ctx));
        assertEquals("Hace una hora", DateUtils.getTimeAgo(ahora - 70 * MINUTO, ctx));
        // This value is in seconds rather than milliseconds and still yields Hace 5 horas, so
        // getTimeAgo accepts either unit.
        assertEquals("Hace 5 horas", DateUtils.getTimeAgo((ahora - 5 * HORA) / 1000, ctx));
        assertEquals("Ayer", DateUtils.getTimeAgo(ahora - 30 * HORA, ctx));
        assertEquals("Hace 3 días", DateUtils.getTimeAgo(ahora - 3 * DIA - HORA, ctx));
        long fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 10:00").getTime();
        // Dates older than the day buckets fall back to day and month names, formatted here in
        // English with a trailing space. A time in the future yields null.
        assertEquals("05 de March ", DateUtils.getTimeAgo(fecha, ctx));
        assertNull(DateUtils.getTimeAgo(ahora + HORA, ctx));
    }

    /** A data-only push message with a message id, as Firebase hands it to the running service. */
    private AlertDialog mensaje(String reference, String resource) {
        // The message id equals the reference, so two messages with different references stay
        // distinct.
        servicio.onMessageReceived(new RemoteMessage.Builder("unicages@fcm.googleapis.com")
                .setMessageId(reference).addData("reference", reference).addData("resource", resource).build());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
