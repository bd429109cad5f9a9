/*
 * Singleton whose methods each build an explicit Intent for one screen and start it from the given
 * Context. FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context such as
 * AppDelegate.getContext(). The two web-page methods build a URL that carries the token, company
 * and user id from Sesion as query parameters, and open it in WebViewActivity.
 */
package com.zaldatec.unicages.application;

import android.content.Context;
import android.content.Intent;

import com.zaldatec.unicages.MainActivity;
import com.zaldatec.unicages.controllers.Login.LoginActivity;
import com.zaldatec.unicages.controllers.Menu.MenuActivity;
import com.zaldatec.unicages.controllers.Notificaciones.NotificacionesActivity;
import com.zaldatec.unicages.controllers.WebView.WebViewActivity;
import com.zaldatec.unicages.domain.Sesion;

/*
 *
 * Clase singleton que se encarga de navegar entre las diferentes activitys de la app.
 *
 */
public class NavigatorController {

    public static final NavigatorController instance = new NavigatorController();

    //Navega a la ventana de login
    public void navigateAccess(Context c) {
        // CLEAR_TOP removes any activities above an existing LoginActivity instead of stacking a
        // new copy on them.
        Intent intent = new Intent(c, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    //Navega a la ventana de menu
    public void navigateMenu(Context c) {
        Intent intent = new Intent(c, MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    //Navega a la ventana principal
    public void navigateMain(Context c) {
        // CLEAR_TASK empties the task, so MainActivity starts alone and then forwards to login.
        Intent intent = new Intent(c, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(intent);
    }

    //Navega a la ventana de comunicados
    public void navigateComunicados(Context c) {
        // Same flags as navigateMain, so the notifications screen replaces the whole task.
        Intent intent = new Intent(c, NotificacionesActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(intent);
    }

    //Navega a la ventana del CAU
    public void navigateCAU(Context c, String url) {
        String query = url;
        // Sesion.empresa must parse as an int, or Integer.parseInt throws NumberFormatException.
        // It is zero-padded to three digits, so "7" becomes "007" while "1234" stays "1234". The
        // parameters start with "?", so the given url is expected to have no query string yet.
        query += "?token=" + Sesion.token + "&empresa=" + String.format("%03d",Integer.parseInt(Sesion.empresa)) + "&idusuario=" + Sesion.usuarioID;
        Intent intent = new Intent(c, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("URL", query);
        c.startActivity(intent);
    }

    //Navega a la ventana de pedidos
    public void navigatePedidos(Context c) {
        // Unlike navigateCAU, the address is fixed here, and the same session parameters are
        // appended to it.
        String query = "https://orders.example/app/Pedidos/SetEstado.php";
        query += "?token=" + Sesion.token + "&empresa=" + String.format("%03d",Integer.parseInt(Sesion.empresa)) + "&idusuario=" + Sesion.usuarioID;
        Intent intent = new Intent(c, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This is the only navigation shown that sets the "reference" extra; its value is read by
        // WebViewActivity.
        intent.putExtra("reference", "PedidosScheduler");
        intent.putExtra("URL", query);
        c.startActivity(intent);
    }

}
