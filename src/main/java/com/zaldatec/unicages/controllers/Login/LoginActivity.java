/*
 * Runs the app's login screen, choosing at start between biometric re-entry, a direct jump to the
 * menu and a username/password form. onCreate sets up preferences, the biometric prompt and its
 * options, then hands off to iniciar. iniciar reads the stored credentials to decide which path to
 * take. A form submission goes through entrar and logearse, which fetch a Firebase token and run
 * LoginOperation with this activity as the OperationProtocol receiver. The result arrives in
 * operationResponseSuccess or operationResponseError, which close the progress dialog and either
 * navigate to the menu or report the problem.
 */
package com.zaldatec.unicages.controllers.Login;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zaldatec.unicages.Manager.ResponseManager;
import com.zaldatec.unicages.R;
import com.zaldatec.unicages.application.NavigatorController;
import com.zaldatec.unicages.commons.utils.CommonsUtils;
import com.zaldatec.unicages.commons.utils.ServiceUtils;
import com.zaldatec.unicages.domain.Fuentes;
import com.zaldatec.unicages.domain.Sesion;
import com.zaldatec.unicages.fcm.FcmRegistrationIntentService;
import com.zaldatec.unicages.librerias.operations.OperationProtocol;
import com.zaldatec.unicages.librerias.operations.QueryOperation;
import com.zaldatec.unicages.operations.LoginOperation;
import com.zaldatec.unicages.session.SessionManager;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;


/**
 * Implements OperationProtocol so that LoginOperation can report back through
 * operationResponseSuccess and operationResponseError.
 */
public class LoginActivity extends AppCompatActivity implements OperationProtocol {

    private  static final String TAG = "LoginActivity";

    /**
     * Backed by the private "MisPreferencias" file. iniciar reads the stored session from it, and
     * the biometric error path clears it.
     */
    SharedPreferences prefs;
    private TextView intro;
    private EditText et_usuario;
    private EditText et_contra;
    private Button entrar;

    private TextView tvmensajever;
    private TextView tvmensajeayuda;

    /**
     * Set to the main-thread executor, so the biometric callbacks below run on the UI thread and
     * can show toasts and navigate.
     */
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    /**
     * Only created in init, so showDialog and hideDialog rely on the login form having been built.
     */
    ProgressDialog progressDialog;
    Fuentes fuentes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts on the loading layout. init replaces it with the login form only when no complete
        // stored session exists.
        setContentView(R.layout.activity_cargando);
        getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N ){
            // Reconfigures the process-wide HttpsURLConnection defaults on API 24 and below before
            // any network work starts.
            trustSystemDefaults();
        }


        pedirPermisos();
        // Must be assigned before iniciar and before any biometric callback fires, because both
        // read or clear these preferences.
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        fuentes = new Fuentes(getApplicationContext());

        executor = ContextCompat.getMainExecutor(this);
        // Built ahead of iniciar, because iniciar may call authenticate on it right away.
        biometricPrompt = new BiometricPrompt(LoginActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // The error counter lives on the shared session user, so it is kept across prompts
                // while that session object lives. Once it passes 2, any further error of any kind
                // wipes the saved preferences.
                SessionManager.instance.session.user.huellaE++;
                if(SessionManager.instance.session.user.huellaE > 2){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear();
                    editor.apply();
                    NavigatorController.instance.navigateAccess(LoginActivity.this);
                }
                else{
                    // Errors from the user backing out, a system cancel or the Cancel button keep
                    // the saved credentials and only go to the access screen.
                    if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON){
                        NavigatorController.instance.navigateAccess(LoginActivity.this);
                    }
                    else {
                        // Any other error shows the platform message, drops the saved credentials
                        // and goes to the access screen. Unlike the success path, this activity is
                        // not finished here.
                        Toast.makeText(getApplicationContext(), errString, Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.apply();
                        NavigatorController.instance.navigateAccess(LoginActivity.this);
                    }
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                NavigatorController.instance.navigateMenu(LoginActivity.this);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A rejected biometric does not end the prompt. It only shows a toast, and the
                // user can try again.
                Toast.makeText(getApplicationContext(), "La autentificación ha fallado", Toast.LENGTH_SHORT).show();
            }
        });



        // Below API 30 the prompt accepts weak biometrics or the device PIN, pattern or password.
        // No negative button is set, because BiometricPrompt does not allow one when device
        // credentials are allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Verifica tu identidad")
                    .setDeviceCredentialAllowed(true)
                    .setAllowedAuthenticators(BIOMETRIC_WEAK | DEVICE_CREDENTIAL)
                    .build();
        }
        else {
            // From API 30 on, only strong biometrics are accepted. The Cancel button reaches
            // onAuthenticationError as ERROR_NEGATIVE_BUTTON.
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Verifica tu identidad")
                    .setNegativeButtonText("Cancel")
                    .setConfirmationRequired(false)
                    .setAllowedAuthenticators(BIOMETRIC_STRONG)
                    .build();

        }



        iniciar();
    }

    // On older Android versions the HTTPS defaults keep the platform's certificate and hostname checks
    private void trustSystemDefaults() {
        try {
            // Keeps the current default verifier so the replacement can delegate every hostname
            // check to it.
            final HostnameVerifier verificador = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return verificador.verify(hostname, session);
                }
            });
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore initialises the factory with the platform's installed CA
            // certificates.
            tmf.init((KeyStore) null);
            // Takes the first trust manager and assumes it is an X509TrustManager. If the cast
            // fails, the catch below absorbs it.
            final X509TrustManager sistema = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext context = SSLContext.getInstance("TLS");
            // The wrapper forwards all three trust decisions to the system manager unchanged, so a
            // failing chain still throws CertificateException.
            context.init(null, new X509TrustManager[] { new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    sistema.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    sistema.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return sistema.getAcceptedIssuers();
                }
            } }, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    context.getSocketFactory());


        } catch (Exception e) {
            // A failure is only printed. If it happens after the hostname verifier is swapped,
            // that swap stays in place while the socket factory is left unchanged.
            e.printStackTrace();
        }

    }

    private void pedirPermisos() {
        // Only the camera and phone permissions are checked, but all four are requested whenever
        // either is missing. Request code 0 is fixed.
        if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    LoginActivity.this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CALL_PHONE},
                    0
            );
        }
    }

    private void iniciar(){
        // Missing keys default to "", so an absent entry counts the same as an empty one.
        String userGuardado = prefs.getString("usuario", "");
        String passGuardado = prefs.getString("pass", "");
        String tokenGuardado = prefs.getString("token", "");
        boolean huella = prefs.getBoolean("touchID",  false);

        // All three of user, password and token must be non-empty to skip the form. For example, a
        // stored user and password with no token still shows the login form.
        if (userGuardado.isEmpty() || passGuardado.isEmpty() || tokenGuardado.isEmpty()) {
            init();
        }
        else {
            if (huella) {
                // Success goes to the menu and finishes this activity. Errors are handled by the
                // callback set up in onCreate.
                biometricPrompt.authenticate(promptInfo);
            } else {
                NavigatorController.instance.navigateMenu(this);
                finish();
            }
        }
    }

    void init(){
        // Views exist only after this layout is set, so every field lookup and listener below must
        // come after it.
        setContentView(R.layout.activity_login);
        et_usuario = findViewById(R.id.edt_user);
        et_contra = findViewById(R.id.edt_pass);
        intro = findViewById(R.id.intro);
        tvmensajeayuda = findViewById(R.id.tvmensajeayuda);
        tvmensajever = findViewById(R.id.tvmensajever);


        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        entrar = findViewById(R.id.btn_entrar);

        entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is attempted only if the connectivity check passes. Otherwise a toast asks
                // the user to check the connection.
                if (CommonsUtils.compruebaInternet(getApplicationContext(), findViewById(android.R.id.content))) {
                    entrar();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.revisar), Toast.LENGTH_SHORT).show();
                }
            }

        });

        tvmensajeayuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog();
            }
        });



        intro.setTypeface(Fuentes.NeueL);
        et_usuario.setTypeface(Fuentes.NeueL);
        et_contra.setTypeface(Fuentes.NeueL);
        tvmensajeayuda.setTypeface(Fuentes.NeueL);
        tvmensajever.setTypeface(Fuentes.NeueL);
        // The version shown comes from the R.string.version format with the literal "1.37".
        tvmensajever.setText(getString(R.string.version, "1.37"));
        entrar.setTypeface(Fuentes.NeueM);




    }

    public void entrar(){


        // The emptiness check runs on the untrimmed text, while the stored values are trimmed.
        if(et_usuario.getText().toString().isEmpty() || et_contra.getText().toString().isEmpty()){
            Snackbar.make(findViewById(android.R.id.content), "Introduce usuario y contraseña", Snackbar.LENGTH_SHORT).show();
        } else {
            // The credentials go into static Sesion fields rather than being passed along. They
            // are set before logearse starts the operation.
            Sesion.user = et_usuario.getText().toString().trim();
            Sesion.password = et_contra.getText().toString().trim();
            showDialog("Iniciando session...");
            logearse();
        }

    }

    private  void logearse(){
        try {
            // The FCM token arrives asynchronously, so Sesion.bearer may still be null or an old
            // value when the log line below runs and when the login operation starts.
            iniciarFCM();
            Log.i("TOKEN FIREBASE:", (Sesion.bearer != null ? "set" : "null") + "<-------");
        }
        catch (Exception ex){
            // A failure while setting up FCM is logged and does not stop the login request.
            ex.printStackTrace();
        }
        LoginOperation operation = new LoginOperation();
        // Runs LoginOperation with this activity as the receiver, so the outcome returns through
        // operationResponseSuccess or operationResponseError.
        operation.execute(new QueryOperation(), this, ResponseManager.instance);
    }

    public void iniciarFCM(){

        // Replaces the static service instance on every call, even when the service is already
        // running and no new start is issued.
        FcmRegistrationIntentService.instance = new FcmRegistrationIntentService();
        if (!ServiceUtils.isServiceRunning(FcmRegistrationIntentService.class, this)) {
            Intent fcmService = new Intent(this, FcmRegistrationIntentService.class);
            startService(fcmService);
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure, Sesion.bearer is left unchanged.
                        if (!task.isSuccessful()) {
                            Log.w("LoginActivity", "Fetching FCM registration token failed", task.getException());

                            return;
                        }
                        String token = task.getResult();
                        Log.d("LoginActivity", "TOKEN FIREBASE received");
                        Sesion.bearer = token;
                    }
                });
    }

    @Override
    public void operationResponseSuccess(QueryOperation query, Object response, int op) {
        Log.i("RESPUESTA:", response.toString());

        try {
            // Only LoginOperation responses are handled. Responses for any other operation are
            // ignored, and the progress dialog stays open.
            if (query.operation(LoginOperation.class)) {
                hideDialog();
                if (response instanceof Boolean){

                    // A Boolean true opens the menu and closes this screen. A Boolean false only
                    // closes the dialog and leaves the form unchanged.
                    if ((Boolean) response) {
                        NavigatorController.instance.navigateMenu(this);
                        finish();
                    }
                }else {
                    // Any non-Boolean response is treated as bad credentials. The soft keyboard is
                    // hidden first so the snackbar can be seen.
                    View view = LoginActivity.this.getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(INPUT_METHOD_SERVICE);
                    if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    Snackbar.make(findViewById(android.R.id.content), "Usuario o contraseña incorrecta", Snackbar.LENGTH_SHORT).show();
                }

            }


        } catch (Exception ex) {
            // Exceptions while handling the response are logged, and the screen stays as it is.
            Log.e(TAG, "El error es " + ex.getMessage());
            ex.printStackTrace();


        }
    }

    @Override
    public void operationResponseError(QueryOperation query, Exception exception) {
        // Any exception from closing the dialog is ignored so that the connection toast below is
        // still shown.
        try {
            hideDialog();
        } catch (Exception ignored) {

        }
        Toast.makeText(getApplicationContext(), "Compruebe la Conexión", Toast.LENGTH_LONG).show();
    }

    private void showDialog(String mensaje) {
        // The message is updated only when the dialog is hidden. For example, if it is already
        // showing "A", a call with "B" keeps "A" and just calls show again.
        if (!progressDialog.isShowing())
            progressDialog.setMessage(mensaje);
        progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void showCustomDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Button cancelBTN = dialog.findViewById(R.id.btnCancelar);
        final Button acceptBTN = dialog.findViewById(R.id.btnLlamar);
        // Removing the transformation method stops the buttons from showing their text in all
        // caps.
        cancelBTN.setTransformationMethod(null);
        acceptBTN.setTransformationMethod(null);

        final TextView txTitle = dialog.findViewById(R.id.txtTitle);

        cancelBTN.setTypeface(Fuentes.NeueL);
        acceptBTN.setTypeface(Fuentes.NeueL);
        txTitle.setTypeface(Fuentes.NeueM);


        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        acceptBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent callIntent = new Intent(Intent.ACTION_CALL);

                // The number comes from the R.string.telf_soporte resource and is parsed as a Uri
                // for ACTION_CALL.
                callIntent.setData(Uri.parse(getString(R.string.telf_soporte)));
                // ACTION_CALL needs CALL_PHONE. Without it, the tap does nothing and the dialog
                // stays open.
                if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                startActivity(callIntent);
                // The dialog is dismissed only after the call activity has been started.
                dialog.dismiss();
            }
        });

        dialog.show();


    }

}
