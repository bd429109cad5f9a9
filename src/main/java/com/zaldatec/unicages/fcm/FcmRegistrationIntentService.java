/*
 * Subscribes the device to the "global" Firebase topic whenever an instance of this service is
 * constructed, and logs each new registration token Firebase hands to onNewToken. subscribeToTopic
 * is started for each entry in TOPICS, and its result is not awaited, so a failed subscription is
 * not reported here.
 */
package com.zaldatec.unicages.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;

/**
 * Clase para el registro del Device ID para FCM
 */
public class FcmRegistrationIntentService extends FirebaseMessagingService {

    private static final String TAG = FcmRegistrationIntentService.class.getName();

    /**
     * Every name listed here is subscribed to, in order, by subscribeTopics.
     */
    private static final String[] TOPICS = {"global"};

    public final static String EXTRA_TOKEN_REFRESH = FcmRegistrationIntentService.class.getName().toUpperCase() + "_TOKEN_REFRESH";

    public static FcmRegistrationIntentService instance = null;

    public FcmRegistrationIntentService() {
        try {
            subscribeTopics();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Metodo para suscribirse al tema generico
     */
    private void subscribeTopics() throws IOException {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(TAG, "TOKEN1 FIREBASE: " + s);
    }
}
