package com.zaldatec.unicages.controllers.WebView;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zaldatec.unicages.R;
import com.zaldatec.unicages.commons.manager.OpenNotificationManager;
import com.zaldatec.unicages.domain.Fuentes;

/**
 * Shows the page of the "URL" extra, with the "Titulo" extra as the toolbar title. Opened from
 * the menu and from notifications.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        TextView mTitle = myToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(myToolbar);
        this.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Dibujar flecha de atras en toolbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);//Mostrar flecha

        Fuentes fuentes = new Fuentes(getApplicationContext());
        mTitle.setText(getIntent().getStringExtra("Titulo"));
        mTitle.setTypeface(Fuentes.getNeueM());

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, the links of the page open inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Runs before the default back handling finishes the activity.
        OpenNotificationManager.atrasdesdeNotification();
        super.onBackPressed();
    }
}
