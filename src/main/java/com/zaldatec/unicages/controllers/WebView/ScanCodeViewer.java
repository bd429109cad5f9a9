package com.zaldatec.unicages.controllers.WebView;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldatec.unicages.R;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Scans a barcode and returns part of it to the caller under "SCAN_RESULT".
 */
public class ScanCodeViewer extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView mScannerView;
    private boolean pausado = false;

    //menu
    private MenuItem item_activarflash = null;
    private MenuItem item_desactivar_flash = null;
    private MenuItem item_limpiarlista = null;
    private MenuItem item_codigoNumero = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires a theme that supplies an action bar, or getSupportActionBar returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Dibujar flecha de atras en toolbar
        getSupportActionBar().setTitle("Scan Code");
        scanCode();
    }

    @Override
    public void handleResult(Result rawResult) {
        try {
            // Keeps characters 4 to 11, eight in all. Contents shorter than 12 characters throw
            // here, which shows the retry message, leaves the activity open and resumes the
            // preview for the next scan.
            String codigo = rawResult.getContents().substring(4, 12);

            Log.i("CODIGOOO", codigo);
            Log.i("RESULTADOOO", rawResult.toString());

            // The camera is stopped before the result is returned and the activity finishes.
            mScannerView.stopCamera();

            Intent data = new Intent();

            data.putExtra("SCAN_RESULT", codigo);
            setResult(RESULT_OK, data);
            finish();

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), "Intenta de nuevo el codigo ", Toast.LENGTH_LONG).show();
            mScannerView.resumeCameraPreview(this);
        }

    }

    public void scanCode() {
        mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
        mScannerView.setFormats(BarcodeFormat.ALL_FORMATS);
        setContentView(mScannerView);                // Set the scanner view as the content view
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        Toast.makeText(getApplicationContext(), "Coloque el código de barras en el interior del rectángulo", Toast.LENGTH_LONG).show();
    }

    public void scanCodeFlash() {
        // Builds a new scanner view with flash on and makes it the content view, replacing the one
        // made by scanCode.
        mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
        mScannerView.setFormats(BarcodeFormat.ALL_FORMATS);
        mScannerView.setFlash(true);
        setContentView(mScannerView);                // Set the scanner view as the content view
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        Toast.makeText(getApplicationContext(), "Coloque el código de barras en el interior del rectángulo", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Menu flotante
        getMenuInflater().inflate(R.menu.menu_trazabilidad, menu);

        item_activarflash = menu.findItem(R.id.item_activarflash);
        item_desactivar_flash = menu.findItem(R.id.item_desactivar_flash);
        item_limpiarlista = menu.findItem(R.id.item_limpiarlista);
        item_codigoNumero = menu.findItem(R.id.item_codigoNumero);

        // Only the flash-on action is shown at first. The two flash actions swap visibility when
        // either is chosen.
        item_activarflash.setVisible(true);
        item_desactivar_flash.setVisible(false);
        item_limpiarlista.setVisible(false);
        item_codigoNumero.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_activarflash: {
                // Each flash item builds a new scanner view, so the shown one's camera stops first.
                mScannerView.stopCamera();
                scanCodeFlash();
                item_activarflash.setVisible(false);
                item_desactivar_flash.setVisible(true);
                item_limpiarlista.setVisible(false);
                item_codigoNumero.setVisible(false);
                return true;
            }
            case R.id.item_desactivar_flash: {
                mScannerView.stopCamera();
                scanCode();
                item_activarflash.setVisible(true);
                item_desactivar_flash.setVisible(false);
                item_limpiarlista.setVisible(false);
                item_codigoNumero.setVisible(false);
                return true;
            }
            case R.id.item_limpiarlista: {
                // Restarts this activity with the same intent, with no transition animation on
                // either side.
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                return true;
            }
            case R.id.item_codigoNumero: {

                return true;
            }
            case android.R.id.home: {
                // Going up returns RESULT_CANCELED with no scan result.
                mScannerView.stopCamera();

                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The camera is released whenever the activity leaves the foreground, started again in
        // onResume, and released again in onDestroy.
        mScannerView.stopCamera();           // Stop camera on pause
        pausado = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first time scanCode has started the camera already.
        if (pausado) mScannerView.startCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScannerView.stopCamera();
    }
}
