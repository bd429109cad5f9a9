/*
 * Receives Firebase push messages and turns each one into a NotificacionFCM by copying the
 * notification title and body and the "reference", "resource" and "id_resource" data entries. Each
 * copy sits in its own try block, so one failing read leaves that field at its "" default without
 * stopping the rest. When AppDelegate reports the app as active, the message is shown as a dialog
 * on the current activity's UI thread. Accepting the dialog passes the three data values to
 * OpenNotificationManager.openNotification, while cancelling does nothing.
 */
package com.zaldatec.unicages.fcm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zaldatec.unicages.application.AppDelegate;
import com.zaldatec.unicages.commons.manager.OpenNotificationManager;
import com.zaldatec.unicages.commons.utils.CommonsUtils;
import com.zaldatec.unicages.fcm.domain.NotificacionFCM;

/**
 * Clase para el la recepcion de las notificaciones Push
 */
public class FcmRecievedListenerService extends FirebaseMessagingService {

    private static final String TAG = FcmRecievedListenerService.class.getName();

    /**
     * Datos con la informacion recibida
     */
    private NotificacionFCM notificacionfcm = new NotificacionFCM();

    /**
     * Runs once for each incoming message and builds a fresh NotificacionFCM before anything else
     * reads or writes the field.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Replacing the instance keeps a previous message's values from leaking into this one; for
        // example, a message without "reference" ends up with "" rather than the last message's
        // reference.
        notificacionfcm = new NotificacionFCM();

        // A data-only message has no notification part, so getBody() throws here; the catch keeps
        // that from ending the method before the fields are read.
        try{
            Log.e("notificacion", remoteMessage.getNotification() + "");
            Log.e("getBody", remoteMessage.getNotification().getBody());
            Log.e("getTitle", remoteMessage.getNotification().getTitle());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Only messages that carry an id have their fields copied; otherwise every field keeps its
        // "" default and any dialog shows the generic title and an empty body.
        if (remoteMessage.getMessageId() != null) {
            Log.e(TAG, "data: " + remoteMessage.getMessageId());
            if (remoteMessage.getNotification() != null) {

                try {
                    if (!CommonsUtils.isNullOrEmpty2(remoteMessage.getNotification().getTitle())) {
                        notificacionfcm.title = remoteMessage.getNotification().getTitle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (!CommonsUtils.isNullOrEmpty2(remoteMessage.getNotification().getBody())) {
                        notificacionfcm.body = remoteMessage.getNotification().getBody();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The data map supplies the three values that decide which screen Aceptar opens.
            if (remoteMessage.getData() != null) {
                try {
                    if (!CommonsUtils.isNullOrEmpty2(remoteMessage.getData().get("reference"))) {
                        notificacionfcm.reference = remoteMessage.getData().get("reference");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (!CommonsUtils.isNullOrEmpty2(remoteMessage.getData().get("resource"))) {
                        notificacionfcm.resource = remoteMessage.getData().get("resource");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (!CommonsUtils.isNullOrEmpty2(remoteMessage.getData().get("id_resource"))) {
                        notificacionfcm.idresource = remoteMessage.getData().get("id_resource");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Log.e is called with fields that may still hold "", so the try keeps a failed log
            // call from skipping the dialog step.
            try {
                Log.e("title", notificacionfcm.title);
                Log.e("body", notificacionfcm.body);
                Log.e("reference", notificacionfcm.reference);
                Log.e("resource", notificacionfcm.resource);
                Log.e("id_resource", notificacionfcm.idresource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the app is not active, nothing more is done with the message here.
        if (AppDelegate.isActiva()) {
            // Copied into finals for the anonymous Runnable; this message's reference, resource
            // and idresource are read from its own NotificacionFCM when Aceptar is pressed, as a
            // later message replaces the field.
            final String title = notificacionfcm.title;
            final String body = notificacionfcm.body;
            final NotificacionFCM notificacion = notificacionfcm;
            // The dialog has to be built on the activity's UI thread, because onMessageReceived
            // does not run there.
            AppDelegate.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Used when the title is blank, so the dialog never shows without a title.
                    String titletemp = "Tienes una nueva notificacion";
                    String bodytemp = "";

                    if (!CommonsUtils.isNullOrEmpty2(title)) {
                        titletemp = title;
                    }
                    if (!CommonsUtils.isNullOrEmpty2(body)) {
                        bodytemp = body;
                    }
                    try {
                        ventanaNotificacion(titletemp, bodytemp, notificacion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Metodo para mostrar la notificacion en una ventana emergente
     *
     * @param title   Titulo de la notificacion
     * @param message Mensaje de la notificacion
     * @param notificacion Datos de la notificacion que abre Aceptar
     */
    private void ventanaNotificacion(String title, String message, final NotificacionFCM notificacion) {
        // Builds the dialog on whichever activity AppDelegate currently holds.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppDelegate.getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        // Cancelar has an empty handler; the dialog simply closes.
        builder.setNegativeButton(
                Html.fromHtml("<font color='#000000'>" + "Cancelar" + "</font>"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );
        builder.setPositiveButton(
                Html.fromHtml("<font color='#000000'>" + "Aceptar" + "</font>"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // An exception thrown while opening the target screen is caught and
                            // printed, so tapping Aceptar does not crash the app.
                            OpenNotificationManager.openNotification(notificacion.reference, notificacion.resource, notificacion.idresource);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        // show() can fail if the activity can no longer host a window, and the catch swallows that
        // case.
        try {
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
