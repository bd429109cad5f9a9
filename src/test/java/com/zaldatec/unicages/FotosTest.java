/*
 * Exercises the photo screens (CMR, pedidos, partidas, and one shared screen for socios,
 * presencia, máquinas, preventivos and averías) under Robolectric. Each test types or scans a
 * code, sends the editor's Done action, and waits for the screen's message, hint or toolbar title.
 * A photo reaches a screen as a camera or gallery answer: pedirFoto presses the capture button,
 * picks a dialog item and finds the started request, then receiveResult delivers the answer, and
 * cargar presses send and waits for "Foto enviada". A @Before method registers a capture activity
 * and clears FileProvider's static cache before every test, because later steps depend on both.
 */
package com.zaldatec.unicages;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zaldatec.unicages.controllers.Errors.ErrorActivity;
import com.zaldatec.unicages.controllers.Fotos.FotosCMRActivity;
import com.zaldatec.unicages.controllers.Fotos.FotosCentros;
import com.zaldatec.unicages.controllers.Fotos.FotosPartidasActivity;
import com.zaldatec.unicages.controllers.Fotos.FotosPedidosActivity;
import com.zaldatec.unicages.controllers.Fotos.FotosPresenciaSociosMaquinasActivity;
import com.zaldatec.unicages.controllers.WebView.ScanCodeViewer;
import com.zaldatec.unicages.librerias.Manager.ManagerFotos;
import com.zaldatec.unicages.librerias.operations.OperationController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Stream;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FotosTest extends AppTest {

    /**
     * The Robolectric application, used for explicit intents, the package manager, and the cache
     * and external Pictures folders where the helpers write JPEGs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so the ACTION_IMAGE_CAPTURE intent that the capture dialog's camera
     * item starts has an activity to resolve to.
     */
    @Before
    public void camara() throws Exception {
        // Any component name will do; it only has to exist in the shadow package manager.
        ComponentName camara = new ComponentName("camara", "camara.Camara");
        IntentFilter captura = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Android adds CATEGORY_DEFAULT to implicit intents when resolving them for startActivity,
        // so a filter without it would match nothing.
        captura.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is registered first so the filter added on the next line has a component to
        // attach to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camara);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camara, captura);
        // FileProvider keeps the folders of its first test, and each test has folders of its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Covers a CMR number that does not exist, a scan that opens a filled-in screen, a camera
     * photo, and sending it.
     */
    @Test
    public void fotosCMR() throws Exception {
        iniciarSesion("demo", "demo123");
        FotosCMRActivity cmr = abrir(FotosCMRActivity.class, new Intent(app, FotosCMRActivity.class));
        ((EditText) cmr.findViewById(R.id.edt_codigo)).setText("9999");
        enter(cmr);
        esperar(() -> texto(cmr, R.id.tvmensajelote).equals("Este número de cmr no existe"));
        cmr.scanCode();
        // The scanned content makes the screen start a new FotosCMRActivity, which the test opens
        // and waits on until its code and series fields hold 1501 and CMR24.
        cmr.handleResult(escaneo("8412310023457"));
        FotosCMRActivity escaneado = abrir(FotosCMRActivity.class, esperarPantalla(FotosCMRActivity.class));
        esperar(() -> texto(escaneado, R.id.edt_codigo).equals("1501"));
        assertEquals("CMR24", texto(escaneado, R.id.tv_serie));
        enter(escaneado);
        esperar(() -> texto(escaneado, R.id.tvmensajelote).equals("ok"));
        // A null galeria takes the camera path, and exactly one photo gives one slider dot.
        foto(escaneado, null);
        assertEquals(1, ((LinearLayout) escaneado.findViewById(R.id.llSliderDots)).getChildCount());
        cargar(escaneado);
    }

    /**
     * With the limitado user, the search for 1501 ends on ErrorActivity, and the progress dialog
     * must not be left showing over it.
     */
    @Test
    public void fotosCMRErrorDelServidor() {
        iniciarSesion("limitado", "limitado123");
        FotosCMRActivity cmr = abrir(FotosCMRActivity.class, new Intent(app, FotosCMRActivity.class));
        ((EditText) cmr.findViewById(R.id.edt_codigo)).setText("1501");
        enter(cmr);
        esperarPantalla(ErrorActivity.class);
        // ManagerFotos.dialog is a static field, so it is read directly rather than through the
        // screen.
        assertFalse(ManagerFotos.dialog.isShowing());
    }

    /**
     * Sending is refused while the last searched pedido does not exist, even with a photo picked
     * from the gallery. A valid search shows the order's lots.
     */
    @Test
    public void fotosPedidos() throws Exception {
        iniciarSesion("demo", "demo123");
        FotosPedidosActivity pedidos = abrir(FotosPedidosActivity.class, new Intent(app, FotosPedidosActivity.class));
        ((EditText) pedidos.findViewById(R.id.edt_codigo)).setText("9999");
        enter(pedidos);
        esperar(() -> texto(pedidos, R.id.tvmensajelote).equals("Este número de pedido no existe"));
        assertEquals("", texto(pedidos, R.id.scanCode)); // an icon, so the title keeps one line
        foto(pedidos, galeria("pedido.jpg"));
        pulsar(pedidos, R.id.btn_cargarFoto);
        assertEquals("Foto no enviada. Este número de pedido no existe", ShadowToast.getTextOfLatestToast());
        ((EditText) pedidos.findViewById(R.id.edt_codigo)).setText("2301");
        enter(pedidos);
        esperar(() -> texto(pedidos, R.id.tvmensajelote).equals("LOTE: L2301A , L2301B"));
        cargar(pedidos);
        ((EditText) pedidos.findViewById(R.id.edt_codigo)).setText("2302");
        pulsar(pedidos, R.id.btn_cargarFoto);
        assertEquals("Foto no enviada. Este número de pedido no existe", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fotosPartidas() throws Exception {
        // The scan 012324000123 leads to a screen with code 123 and series P24, and the stored
        // record must carry those two values.
        iniciarSesion("demo", "demo123");
        FotosPartidasActivity partidas = abrir(FotosPartidasActivity.class, new Intent(app, FotosPartidasActivity.class));
        partidas.scanCode();
        partidas.handleResult(escaneo("012324000123"));
        FotosPartidasActivity escaneada = abrir(FotosPartidasActivity.class, esperarPantalla(FotosPartidasActivity.class));
        esperar(() -> texto(escaneada, R.id.edt_codigo).equals("123"));
        assertEquals("P24", texto(escaneada, R.id.edt_serie));
        assertEquals("", texto(escaneada, R.id.scanCode)); // an icon, so the title keeps one line
        // System.nanoTime makes the observations unique, so fotoGuardada finds this run's record
        // among files stored by earlier runs.
        String observaciones = "Golpe en la caja " + System.nanoTime();
        ((EditText) escaneada.findViewById(R.id.et_Observaciones)).setText(observaciones);
        foto(escaneada, new Intent().setData(jpeg("partida.jpg")));
        cargar(escaneada);
        JSONObject guardada = fotoGuardada(observaciones);
        assertEquals("P24", guardada.getString("serie"));
        assertEquals("123", guardada.getString("codigo"));
    }

    @Test
    public void fotosSociosPresencia() throws Exception {
        // Covers the centros menu item of the socios mode, then cropping a presencia photo to a
        // square.
        iniciarSesion("demo", "demo123");
        // as on a phone, the server answers after the screen's first frame (which makes its menu)
        RequestQueue cola = ReflectionHelpers.getStaticField(OperationController.class, "queue");
        // Stopping the queue holds the server's answer until after the screen and its menu exist.
        // The centros item must still turn visible when the answer arrives after start().
        cola.stop();
        FotosPresenciaSociosMaquinasActivity socios = fotos("socios");
        cola.start();
        Menu menu = ((Toolbar) socios.findViewById(R.id.my_toolbar)).getMenu();
        esperar(() -> menu.findItem(R.id.centros).isVisible());
        menu.performIdentifierAction(R.id.centros, 0);
        // Robolectric does not deliver results between activities by itself: the test opens
        // FotosCentros from the recorded intent, then feeds its result code and intent back
        // through receiveResult.
        ShadowActivity.IntentForResult pedida = pedida(socios, 11);
        FotosCentros centros = abrir(FotosCentros.class, pedida.intent);
        ListView lista = centros.findViewById(R.id.lista_centros);
        assertEquals(3, lista.getAdapter().getCount());
        // Position 1 of the three centros is ALMACEN NORTE, which the title then shows after
        // "Socios - ".
        lista.performItemClick(null, 1, 1);
        shadowOf(socios).receiveResult(pedida.intent, shadowOf(centros).getResultCode(), shadowOf(centros).getResultIntent());
        assertEquals("Socios - ALMACEN NORTE", texto(socios, R.id.toolbar_title));

        FotosPresenciaSociosMaquinasActivity presencia = fotos("presencia");
        ((EditText) presencia.findViewById(R.id.edt_codigo)).setText("1007");
        pulsar(presencia, R.id.btn_captura);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Starts the cropper for presencia with guidelines and a 1:1 aspect ratio. Its request is
        // found under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1).start(presencia);
        ShadowActivity.IntentForResult recorte = pedida(presencia, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        CropImageActivity cropper = abrir(CropImageActivity.class, recorte.intent);
        ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        Bitmap miniatura = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // A 40×20 bitmap comes back as the "data" extra. With a 1:1 ratio the cropper cuts it to
        // the shorter side, 20×20, which is what the slider must show.
        shadowOf(cropper).receiveResult(pedida(cropper, 1).intent, Activity.RESULT_OK, new Intent().putExtra("data", miniatura));
        shadowOf(presencia).receiveResult(recorte.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap recortada = mostrada(presencia.findViewById(R.id.viewPager));
        assertEquals(20, recortada.getWidth());
        assertEquals(20, recortada.getHeight());
        cargar(presencia);
    }

    /**
     * Covers a machine code that is not found, a preventive and a breakdown lookup, and a
     * cancelled camera after a gallery photo.
     */
    @Test
    public void fotosMaquinasPreventivosAverias() throws Exception {
        iniciarSesion("demo", "demo123");
        FotosPresenciaSociosMaquinasActivity maquinas = fotos("maquinas");
        buscar(maquinas, "X99", "No encontrado.");
        foto(maquinas, new Intent().setData(jpeg("maquina.jpg")));
        // The latest dialog is remembered before sending. Sending after the failed search X99 must
        // open no new dialog, so the same one stays latest.
        Dialog ultimo = ShadowDialog.getLatestDialog();
        pulsar(maquinas, R.id.btn_cargarFoto);
        assertSame(ultimo, ShadowDialog.getLatestDialog());
        buscar(maquinas, "M001", "CALIBRADORA LINEA 1");
        // A cancelled camera with null data arrives after the gallery photo, and cargar still
        // succeeds, so the cancel leaves the earlier photo in place.
        shadowOf(maquinas).receiveResult(pedirFoto(maquinas, new Intent()), Activity.RESULT_CANCELED, null);
        cargar(maquinas);
        buscar(fotos("preventivos"), "501", "REVISION MENSUAL CALIBRADORA");
        buscar(fotos("averias"), "801", "MOTOR CINTA 2 PARADO");
    }

    /**
     * Three gallery photos give three dots. Deleting the photo on show (index 1) leaves two dots,
     * with the old third photo at its place and the first still at 0.
     */
    @Test
    public void sliderDeFotos() throws Exception {
        iniciarSesion("demo", "demo123");
        FotosPartidasActivity partidas = abrir(FotosPartidasActivity.class, new Intent(app, FotosPartidasActivity.class));
        ((EditText) partidas.findViewById(R.id.edt_codigo)).setText("123");
        foto(partidas, galeria("a.jpg", "b.jpg", "c.jpg"));
        LinearLayout puntos = partidas.findViewById(R.id.llSliderDots);
        ViewPager slider = partidas.findViewById(R.id.viewPager);
        assertEquals(3, puntos.getChildCount());
        Bitmap primera = mostrada(slider);
        // smoothScroll false jumps straight to the page, and mostrada idles the looper before
        // reading it.
        slider.setCurrentItem(2, false);
        Bitmap tercera = mostrada(slider);
        slider.setCurrentItem(1, false);
        Bitmap segunda = mostrada(slider);
        ((Toolbar) partidas.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.deleteItem, 0);
        assertEquals(2, puntos.getChildCount());
        assertSame(tercera, mostrada(slider));
        slider.setCurrentItem(0, false);
        assertSame(primera, mostrada(slider));
        // The three bitmaps come from separate files, so they are distinct objects and the
        // assertSame checks above cannot pass by chance.
        assertNotSame(segunda, tercera);
    }

    /**
     * Covers the flash toggle, the camera restarting on resume, a rejected scan, and a scan that
     * finishes with a result.
     */
    @Test
    public void escanear() {
        ActivityController<ScanCodeViewer> control = Robolectric.buildActivity(ScanCodeViewer.class, new Intent(app, ScanCodeViewer.class)).setup();
        ScanCodeViewer escaner = control.get();
        ZBarScannerView sinFlash = vista(escaner);
        Menu menu = ((Toolbar) escaner.findViewById(R.id.action_bar)).getMenu();
        // Turning on the flash puts a new scanner view on screen, and the old view's camera has to
        // be off.
        menu.performIdentifierAction(R.id.item_activarflash, 0);
        assertFalse(sinFlash.cameraOn);
        ZBarScannerView conFlash = vista(escaner);
        assertFalse(menu.findItem(R.id.item_activarflash).isVisible());
        assertTrue(menu.findItem(R.id.item_desactivar_flash).isVisible());
        menu.performIdentifierAction(R.id.item_desactivar_flash, 0);
        assertFalse(conFlash.cameraOn);
        assertTrue(menu.findItem(R.id.item_activarflash).isVisible());
        assertFalse(menu.findItem(R.id.item_desactivar_flash).isVisible());
        // After pause and resume, the view now on screen has its camera on again.
        control.pause().resume();
        assertTrue(vista(escaner).cameraOn);
        vista(escaner).scan(escaneo("1234567"));
        // A seven-digit scan only shows a retry toast and leaves the screen open.
        assertEquals("Intenta de nuevo el codigo ", ShadowToast.getTextOfLatestToast());
        assertFalse(escaner.isFinishing());
        vista(escaner).scan(escaneo("012324000123"));
        assertEquals(Activity.RESULT_OK, shadowOf(escaner).getResultCode());
        // The twelve-digit scan returns its last eight characters, 24000123, as SCAN_RESULT with
        // RESULT_OK.
        assertEquals("24000123", shadowOf(escaner).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertTrue(escaner.isFinishing());
    }

    /**
     * For each photo screen, the camera answer arrives with null data after recreate(), so the new
     * instance has to know the picture file chosen before the recreate to show one dot.
     */
    @Test
    public void fotoDeCamaraTrasRecrear() throws Exception {
        iniciarSesion("demo", "demo123");
        fotoTrasRecrear(FotosCMRActivity.class, new Intent(app, FotosCMRActivity.class));
        fotoTrasRecrear(FotosPedidosActivity.class, new Intent(app, FotosPedidosActivity.class));
        fotoTrasRecrear(FotosPartidasActivity.class, new Intent(app, FotosPartidasActivity.class));
        fotoTrasRecrear(FotosPresenciaSociosMaquinasActivity.class, new Intent(app, FotosPresenciaSociosMaquinasActivity.class).putExtra("tipo", "presencia"));
    }

    /**
     * The scanner's camera must end off on every exit shown: back, a scan result, and the destroy
     * that follows.
     */
    @Test
    public void camaraDelEscaner() {
        iniciarSesion("demo", "demo123");
        ActivityController<FotosCMRActivity> cmr = Robolectric.buildActivity(FotosCMRActivity.class, new Intent(app, FotosCMRActivity.class)).setup();
        Menu menu = ((Toolbar) cmr.get().findViewById(R.id.my_toolbar)).getMenu();
        cmr.get().scanCode();
        ZBarScannerView sinFlash = vista(cmr.get());
        // The flash replaces the view, so the camera is checked on both the old view and the view
        // that has the flash.
        menu.performIdentifierAction(R.id.activar_flash, 0);
        assertFalse(sinFlash.cameraOn);
        ZBarScannerView conFlash = vista(cmr.get());
        cmr.get().onBackPressed();
        cmr.pause().stop().destroy();
        assertFalse(conFlash.cameraOn);

        ActivityController<FotosPedidosActivity> pedidos = Robolectric.buildActivity(FotosPedidosActivity.class, new Intent(app, FotosPedidosActivity.class)).setup();
        pedidos.get().scanCode();
        ZBarScannerView qr = vista(pedidos.get());
        pedidos.get().handleResult(escaneo("PED24"));
        pedidos.pause().stop().destroy();
        assertFalse(qr.cameraOn);

        // Runs partidas once leaving by back and once through a scan of 1234567, so both exits are
        // covered.
        for (boolean atras : new boolean[]{true, false}) {
            ActivityController<FotosPartidasActivity> partidas = Robolectric.buildActivity(FotosPartidasActivity.class, new Intent(app, FotosPartidasActivity.class)).setup();
            partidas.get().scanCode();
            ZBarScannerView barras = vista(partidas.get());
            if (atras) partidas.get().onBackPressed();
            else partidas.get().handleResult(escaneo("1234567"));
            partidas.pause().stop().destroy();
            assertFalse(barras.cameraOn);
        }
    }

    @Test
    public void codigoSoloDigitosHastaOcho() {
        iniciarSesion("demo", "demo123");
        FotosCMRActivity cmr = abrir(FotosCMRActivity.class, new Intent(app, FotosCMRActivity.class));
        EditText codigo = cmr.findViewById(R.id.edt_codigo);
        codigo.setText("12A4");
        pulsar(cmr, R.id.btn_captura);
        // Idling the main looper lets the snackbar be shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("El código debe contener solo números", texto(cmr, com.google.android.material.R.id.snackbar_text));
        codigo.setText("123456789");
        assertEquals("12345678", codigo.getText().toString());
        FotosPedidosActivity pedidos = abrir(FotosPedidosActivity.class, new Intent(app, FotosPedidosActivity.class));
        ((EditText) pedidos.findViewById(R.id.edt_codigo)).setText("12A4");
        pulsar(pedidos, R.id.btn_captura);
        assertEquals("El código debe contener solo números", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two identical 40×20 JPEGs, one tagged ROTATE_90 in EXIF. The tagged one reads as 90 degrees
     * and is turned to 20×40; the untagged one stays 40×20.
     */
    @Test
    public void rotacionExif() throws Exception {
        ManagerFotos manager = new ManagerFotos(new View(app));
        File normal = new File(app.getCacheDir(), "normal.jpg");
        File girada = new File(app.getCacheDir(), "girada.jpg");
        jpeg(normal);
        jpeg(girada);
        ExifInterface exif = new ExifInterface(girada.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(0, manager.getExifAngle(app, Uri.fromFile(normal)), 0);
        assertEquals(90, manager.getExifAngle(app, Uri.fromFile(girada)), 0);
        Bitmap derecha = manager.rotateBitmapOrientation(normal.getPath());
        Bitmap enderezada = manager.rotateBitmapOrientation(girada.getPath());
        assertEquals(40, derecha.getWidth());
        assertEquals(20, derecha.getHeight());
        assertEquals(20, enderezada.getWidth());
        assertEquals(40, enderezada.getHeight());
    }

    /**
     * Opens the shared screen in the mode named by the "tipo" extra.
     */
    private FotosPresenciaSociosMaquinasActivity fotos(String tipo) {
        return abrir(FotosPresenciaSociosMaquinasActivity.class, new Intent(app, FotosPresenciaSociosMaquinasActivity.class).putExtra("tipo", tipo));
    }

    /**
     * The lookup's answer appears as the observations field's hint, so the method waits until the
     * hint equals the expected name or "No encontrado.".
     */
    private static void buscar(FotosPresenciaSociosMaquinasActivity pantalla, String codigo, String nombre) {
        ((EditText) pantalla.findViewById(R.id.edt_codigo)).setText(codigo);
        enter(pantalla);
        esperar(() -> nombre.equals(((EditText) pantalla.findViewById(R.id.et_Observaciones)).getHint().toString()));
    }

    /**
     * Sends the code field the keyboard's Done action, which starts the search.
     */
    private static void enter(Activity pantalla) {
        ((EditText) pantalla.findViewById(R.id.edt_codigo)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The scanner view a screen shows in place of its form. */
    private static ZBarScannerView vista(Activity pantalla) {
        return (ZBarScannerView) ((ViewGroup) pantalla.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * A zbar Result with only its contents set.
     */
    private static Result escaneo(String contenido) {
        Result escaneo = new Result();
        escaneo.setContents(contenido);
        return escaneo;
    }

    /** The gallery's answer when several photos may be picked. */
    private Intent galeria(String... nombres) throws IOException {
        // The first photo creates the ClipData with an empty label and the rest are added as
        // items, so a multi-select answer has at least one name.
        ClipData fotos = ClipData.newRawUri("", jpeg(nombres[0]));
        for (int i = 1; i < nombres.length; i++) fotos.addItem(new ClipData.Item(jpeg(nombres[i])));
        Intent galeria = new Intent();
        galeria.setClipData(fotos);
        return galeria;
    }

    /** A 40×20 JPEG file, as a camera or a gallery leaves it. */
    private Uri jpeg(String nombre) throws IOException {
        // Writes the file in the cache folder, replacing any file of that name.
        return jpeg(new File(app.getCacheDir(), nombre));
    }

    private static Uri jpeg(File archivo) throws IOException {
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            // Quality 90. The 40×20 size is what rotacionExif and the cropper checks count on.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
        }
        return Uri.fromFile(archivo);
    }

    /** The capture button's dialog: the camera (galeria null) or the gallery, and its answer. */
    private void foto(Activity pantalla, Intent galeria) throws IOException {
        // galeria is both the dialog choice and the result data, so the camera path delivers
        // RESULT_OK with null data.
        shadowOf(pantalla).receiveResult(pedirFoto(pantalla, galeria), Activity.RESULT_OK, galeria);
    }

    /** The capture button's dialog up to the camera's picture or the gallery's start; the intent started. */
    private Intent pedirFoto(Activity pantalla, Intent galeria) throws IOException {
        // Dialog item 0 is the camera and item 1 the gallery, started with request codes 1888 and
        // 1.
        pulsar(pantalla, R.id.btn_captura);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(galeria == null ? 0 : 1);
        ShadowActivity.IntentForResult pedida = pedida(pantalla, galeria == null ? 1888 : 1);
        if (galeria == null) {
            // Like a camera app, the test writes the picture before answering: a JPEG in the
            // external Pictures folder under the last path segment of EXTRA_OUTPUT.
            Uri salida = pedida.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            jpeg(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), salida.getLastPathSegment()));
        }
        return pedida.intent;
    }

    /** A camera picture taken while Android recreates the screen (a turn, or memory wanted). */
    private <T extends Activity> void fotoTrasRecrear(Class<T> pantalla, Intent intent) throws IOException {
        // setup() runs the screen through resume, so its views exist before the code is typed.
        ActivityController<T> control = Robolectric.buildActivity(pantalla, intent).setup();
        ((EditText) control.get().findViewById(R.id.edt_codigo)).setText("123");
        Intent camara = pedirFoto(control.get(), null);
        // The result goes to the recreated instance, as it would after a rotation.
        control.recreate();
        shadowOf(control.get()).receiveResult(camara, Activity.RESULT_OK, null);
        assertEquals(1, ((LinearLayout) control.get().findViewById(R.id.llSliderDots)).getChildCount());
    }

    /**
     * Skips requests started earlier, such as other dialogs' or the cropper's, until one with the
     * wanted code is found. If none was started, the next call returns null and the loop throws a
     * NullPointerException.
     */
    private static ShadowActivity.IntentForResult pedida(Activity pantalla, int codigo) {
        ShadowActivity.IntentForResult pedida;
        do {
            pedida = shadowOf(pantalla).getNextStartedActivityForResult();
        } while (pedida.requestCode != codigo);
        return pedida;
    }

    /**
     * Presses send and waits for the success toast, so a refused or failed send does not pass.
     */
    private static void cargar(Activity pantalla) {
        pulsar(pantalla, R.id.btn_cargarFoto);
        esperar(() -> "Foto enviada".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The photo the slider shows. */
    private static Bitmap mostrada(ViewPager slider) {
        // One second of looper time lets the ViewPager finish layout and scrolling. The page on
        // show is the child whose left edge equals scrollX, and null comes back if no child
        // matches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (slider.getChildAt(i).getLeft() == slider.getScrollX()) {
                return ((BitmapDrawable) ((ImageView) slider.getChildAt(i)).getDrawable()).getBitmap();
            }
        }
        return null;
    }

    /** The fields the stand-in server stored with a photo (in its store, target/stub-api-store). */
    private static JSONObject fotoGuardada(String texto) throws Exception {
        // Returns the first stored .json file whose text contains the given string, or null. The
        // directory stream is closed by try-with-resources.
        try (Stream<Path> guardadas = Files.list(Paths.get("target/stub-api-store/fotos"))) {
            for (Path guardada : (Iterable<Path>) guardadas::iterator) {
                if (guardada.toString().endsWith(".json") && Files.readString(guardada).contains(texto)) {
                    return new JSONObject(Files.readString(guardada));
                }
            }
        }
        return null;
    }
}
