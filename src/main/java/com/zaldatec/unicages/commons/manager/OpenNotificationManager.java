/*
 * Routes a tapped notification to its screen and remembers that the app was entered this way, so a
 * later back press goes to the menu or login screen instead of just closing. openNotification sets
 * the shared static flag and picks a navigation from the reference string; atrasdesdeNotification
 * reads and clears that flag. The redirect on back only happens if openNotification ran first.
 */
package com.zaldatec.unicages.commons.manager;

import com.zaldatec.unicages.application.AppDelegate;
import com.zaldatec.unicages.application.NavigatorController;
import com.zaldatec.unicages.domain.Sesion;

public class OpenNotificationManager {

    //Variable para saber si accedemos desde fuera (notificacion)
    public static boolean bnotificacion = false;


    public static void openNotification(String reference,String resource,String id_resource){

                    // The flag is set before the switch, so an unmatched reference still marks the
                    // entry as coming from a notification, even though no navigation happens.
                    bnotificacion=true;
                    switch (reference){
                        case "ComunicadosSheduler":
                            NavigatorController.instance.navigateComunicados(AppDelegate.getContext());
                            break;
                        case "CAUSheduler":
                            // This is the only branch that forwards resource to the target screen.
                            NavigatorController.instance.navigateCAU(AppDelegate.getContext(),resource);
                            break;
                        case "PedidosScheduler":
                            NavigatorController.instance.navigatePedidos(AppDelegate.getContext());
                            break;
                        // This reference opens the same orders screen as PedidosScheduler.
                        case "PruebaScheduler":
                            NavigatorController.instance.navigatePedidos(AppDelegate.getContext());
                            break;
                        default:
                            break;
                    }

    }

    //Metodo para comprobar si la actividad viene desde una notificacion
    public static void atrasdesdeNotification(){
        try {
            if (OpenNotificationManager.bnotificacion) {
                // The flag is cleared before navigating, so the next back press takes the else
                // branch and finishes the activity.
                OpenNotificationManager.bnotificacion = false;

                iniciarActividad();
            } else
                AppDelegate.getActivity().finish();
    }catch (Exception ex){ex.printStackTrace();
        // Any exception, including one from finishing the activity, falls back to the same
        // navigation as the notification case.
        iniciarActividad();}
    }

    private static void iniciarActividad(){
        // A non-null, non-empty session token means a logged-in user, who goes to the menu;
        // otherwise the user goes to the main screen.
        if(Sesion.token!=null&&
                !Sesion.token.isEmpty()){
            NavigatorController.instance.navigateMenu(AppDelegate.getContext());
        }else{
            NavigatorController.instance.navigateMain(AppDelegate.getContext());
        }
    }
}
