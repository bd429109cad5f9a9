package com.zaldatec.unicages;

import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric (the app's host here) leaves out, for the tests and the start
 * command: the stand-in API server (stubs/api-server) started once when it isn't answering, the
 * manifest's Firebase init provider created as Android does at process start, and the main looper
 * run until the server's answers (Volley delivers them there) have arrived.
 */
public final class Host {

    private Host() {}

    public static void arrancar() {
        // The test JVM trusts the certificate in this checkout's target/ (its trustStore), which the
        // server makes when it starts; a server that another checkout started is stopped and replaced.
        if (!new File(System.getProperty("javax.net.ssl.trustStore")).exists() || !servidorResponde()) {
            try {
                if (new ProcessBuilder("bash", "stubs/api-server/start.sh", "restart")
                        .inheritIO().start().waitFor() != 0) {
                    throw new IllegalStateException("stubs/api-server/start.sh failed");
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, BuildConfig.APPLICATION_ID + ".firebaseinitprovider");
    }

    private static boolean servidorResponde() {
        try {
            HttpURLConnection health = (HttpURLConnection) new URL("https://api.backend.example/health").openConnection();
            health.setConnectTimeout(2000);
            return health.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("The condition did not hold within 20 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
