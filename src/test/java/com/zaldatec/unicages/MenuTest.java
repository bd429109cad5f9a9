/*
 * Robolectric tests of the main menu after logging in as the demo user. They cover the grid of ten
 * entries and its colours, the menu reused on a later start, the notification bell, and the
 * toolbar overflow that leads to Ajustes. They also cover the entries that open report and photo
 * screens, the Ajustes screen with its fingerprint switch, help call and logout, a profile request
 * with no answer, and how the bell formats its count. Most tests drive real activities through
 * AppTest helpers and read back each started screen as an Intent. Static Sesion fields carry the
 * login between screens, so tests reset them where a case needs it.
 */
package com.zaldatec.unicages;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;

import com.zaldatec.unicages.controllers.Ajustes.AjustesActivity;
import com.zaldatec.unicages.controllers.Fotos.FotosPresenciaSociosMaquinasActivity;
import com.zaldatec.unicages.controllers.Login.LoginActivity;
import com.zaldatec.unicages.controllers.Menu.MenuActivity;
import com.zaldatec.unicages.controllers.WebView.WebViewActivity;
import com.zaldatec.unicages.domain.Menu;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.operations.LoginOperation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

    @Test
    public void menu() {
        MenuActivity menu = iniciarSesion("demo", "demo123");
        GridView grid = menu.findViewById(R.id.gv_menu);
        // The adapter is filled once the menu answer arrives, so the test waits for all ten
        // entries before reading any cell.
        esperar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
        assertEquals(2, grid.getNumColumns());
        StringBuilder celdas = new StringBuilder();
        // Each cell's background colour becomes one letter: V for verdeUnica, G for menuGris, and
        // ? for any other colour.
        for (int i = 0; i < 10; i++) {
            View celda = grid.getAdapter().getView(i, null, grid);
            int color = ((ColorDrawable) celda.getBackground()).getColor();
            celdas.append(color == menu.getColor(R.color.verdeUnica) ? "V" : color == menu.getColor(R.color.menuGris) ? "G" : "?");
        }
        // With two columns the ten cells form five rows: V G, G V, V G, G V, V G. The colours
        // therefore alternate like a checkerboard rather than by position parity alone.
        assertEquals("VGGVVGGVVG", celdas.toString());
        assertEquals("Envases", ((Menu) grid.getAdapter().getItem(0)).getTitulo());
        assertEquals("Informes", ((Menu) grid.getAdapter().getItem(9)).getTitulo());

        // next start: the cached menu is on the grid right after onCreate, before any answer
        Sesion.arraymenu = new ArrayList<>();
        Sesion.nuevoArraymenu.clear();
        // Only create() runs, so no lifecycle step after onCreate can have filled the grid; the
        // ten items must come from the cached menu.
        ActivityController<MenuActivity> siguiente = Robolectric.buildActivity(MenuActivity.class).create();
        GridView cacheado = siguiente.get().findViewById(R.id.gv_menu);
        assertEquals(10, cacheado.getAdapter().getCount());
        assertEquals("Informes", ((Menu) cacheado.getAdapter().getItem(9)).getTitulo());

        // the bell: the count asked again when the user comes back to the menu
        siguiente.start().postCreate(null).resume().visible().pause().stop().restart().resume();
        // The bell lives in the action bar, outside the content view, so it is looked up from the
        // window's decor view.
        TextView campana = siguiente.get().getWindow().getDecorView().findViewById(R.id.numeroNotificaciones);
        esperar(() -> campana.getVisibility() == View.VISIBLE);
        assertEquals("6", campana.getText().toString());

        // with the count on, the bar holds the title, the bell and the overflow that leads to Ajustes
        Toolbar barra = siguiente.get().findViewById(androidx.appcompat.R.id.action_bar);
        // The title and the overflow button have no ids here, so they are found by their text and
        // by the appcompat overflow content description.
        ArrayList<View> titulo = new ArrayList<>();
        ArrayList<View> mas = new ArrayList<>();
        barra.findViewsWithText(titulo, "Menu", View.FIND_VIEWS_WITH_TEXT);
        barra.findViewsWithText(mas, siguiente.get().getString(androidx.appcompat.R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : new View[]{titulo.get(0), barra.findViewById(R.id.botonNotificaciones), campana, mas.get(0)}) {
            assertTrue(enPantalla(v));
        }
        mas.get(0).performClick();
        esperar(barra::isOverflowMenuShowing);
        // The opened overflow popup is its own window, taken to be the last root registered with
        // WindowManagerGlobal.
        WindowManagerGlobal ventanas = WindowManagerGlobal.getInstance();
        String[] raices = ventanas.getViewRootNames();
        ArrayList<View> opcion = new ArrayList<>();
        ventanas.getRootView(raices[raices.length - 1]).findViewsWithText(opcion, "Ajustes", View.FIND_VIEWS_WITH_TEXT);
        View fila = opcion.get(0);
        // The matched view is the text inside a popup row, so the loop climbs parents until it
        // reaches the row whose parent is the ListView, which performItemClick needs.
        while (!(fila.getParent() instanceof ListView)) {
            fila = (View) fila.getParent();
        }
        ListView lista = (ListView) fila.getParent();
        lista.performItemClick(fila, lista.getPositionForView(fila), 0);
        esperarPantalla(AjustesActivity.class);
    }

    @Test
    public void entradaDeMenu() {
        MenuActivity menu = iniciarSesion("demo", "demo123");
        GridView grid = menu.findViewById(R.id.gv_menu);
        esperar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);

        // The view is null and the id equals the position; the listener evidently works from the
        // position, since entry 9 is Informes.
        grid.performItemClick(null, 9, 9);
        Intent informe = esperarPantalla(WebViewActivity.class);
        String url = informe.getStringExtra("URL");
        // Only the URL prefix is checked; anything after the last & is left free.
        assertTrue(url, url.startsWith("https://api.backend.example/informes/entradas.php?token=" + Sesion.token + "&codusuario=demo&empresa=1&"));
        WebViewActivity web = abrir(WebViewActivity.class, informe);
        assertEquals("Informes", texto(web, R.id.toolbar_title));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // Entry 2 opens the photo screen with the extra tipo set to socios.
        grid.performItemClick(null, 2, 2);
        assertEquals("socios", esperarPantalla(FotosPresenciaSociosMaquinasActivity.class).getStringExtra("tipo"));
    }

    @Test
    public void ajustes() {
        MenuActivity menu = iniciarSesion("demo", "demo123");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        shadowOf(menu).clickMenuItem(R.id.nav_ajustes);
        ShadowActivity.IntentForResult pedido = shadowOf(menu).getNextStartedActivityForResult();
        AjustesActivity ajustes = abrir(AjustesActivity.class, pedido.intent);
        assertEquals("demo", texto(ajustes, R.id.txUser));
        assertEquals("COOPERATIVA DEMO ( 1 )", texto(ajustes, R.id.txCentro));
        assertEquals("Versión 1.37", texto(ajustes, R.id.txtVersion));

        // Robolectric's biometric manager answers BIOMETRIC_SUCCESS: the switch stays on
        Switch huella = ajustes.findViewById(R.id.swTouchID);
        // setChecked fires the switch listener, which stores touchID in MisPreferencias.
        huella.setChecked(true);
        assertTrue(huella.isChecked());
        assertTrue(prefs.getBoolean("touchID", false));

        // The help text opens a dialog whose call button needs CALL_PHONE, so the permission is
        // granted before the click.
        pulsar(ajustes, R.id.txtAyuda);
        Dialog llamar = ShadowDialog.getLatestDialog();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        llamar.findViewById(R.id.btnLlamar).performClick();
        Intent llamada = shadowOf(ajustes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:900000000", llamada.getDataString());

        // with no biometric enrolled the switch opens enrollment once; backing out leaves it off
        huella.setChecked(false);
        // Switching off first makes the next setChecked(true) a real change that fires the
        // listener again. Clearing the started activities makes the next check see only the
        // enrollment request.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowBiometricManager biometria = Shadow.extract(ajustes.getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometria.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        huella.setChecked(true);
        ShadowActivity.IntentForResult alta = shadowOf(ajustes).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, alta.intent.getAction());
        // Cancelling enrollment turns the switch back off, and the null check below shows that
        // enrollment is not requested a second time.
        shadowOf(ajustes).receiveResult(alta.intent, Activity.RESULT_CANCELED, null);
        assertFalse(huella.isChecked());
        assertNull(shadowOf(ajustes).getNextStartedActivityForResult());

        pulsar(ajustes, R.id.txtCerrarSesion);
        // Closing the session ends Ajustes with RESULT_FIRST_USER. Feeding that to the menu sends
        // the app to login, removes the stored token and finishes the menu.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(ajustes).getResultCode());
        shadowOf(menu).receiveResult(pedido.intent, shadowOf(ajustes).getResultCode(), shadowOf(ajustes).getResultIntent());
        esperarPantalla(LoginActivity.class);
        assertFalse(prefs.contains("token"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void perfilSinRespuesta() {
        // The sinred user logs in successfully, but the menu's later requests get no answer.
        Sesion.user = "sinred";
        Sesion.password = "sinred123";
        assertEquals(Boolean.TRUE, respuesta(new LoginOperation()));
        abrir(MenuActivity.class, new Intent());
        Dialog cargando = ShadowDialog.getLatestDialog();
        // Without an answer the loading dialog still has to close.
        esperar(() -> !cargando.isShowing());
    }

    @Test
    public void numeroNotificaciones() {
        // setup() opens the menu without any login, so only the bell's display logic is exercised.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TextView campana = menu.getWindow().getDecorView().findViewById(R.id.numeroNotificaciones);
        menu.setNumeroNotifiaciones(1);
        assertEquals(View.VISIBLE, campana.getVisibility());
        assertEquals("1", campana.getText().toString());
        menu.setNumeroNotifiaciones(9);
        assertEquals("9", campana.getText().toString());
        // Counts above nine are capped as +9, and zero hides the bell entirely.
        menu.setNumeroNotifiaciones(10);
        assertEquals("+9", campana.getText().toString());
        menu.setNumeroNotifiaciones(0);
        assertEquals(View.GONE, campana.getVisibility());
    }
}
