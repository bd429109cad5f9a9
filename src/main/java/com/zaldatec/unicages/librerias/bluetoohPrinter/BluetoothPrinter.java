/*
 * Opens an RFCOMM socket to a paired printer in the constructor and connects it on a background
 * thread, reporting the result on the main thread. connectPrinter must report success before any
 * print method runs, because the output stream is set only there. The print methods then emit
 * text, line feeds, style commands and raster images as raw bytes, and finish closes the socket.
 */
package com.zaldatec.unicages.librerias.bluetoohPrinter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * ESC/POS ticket printer (58 mm, 384 dots, 32 characters a line) reached over a Bluetooth RFCOMM
 * serial-port socket. Every method writes its bytes straight to the socket.
 */
public class BluetoothPrinter {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * 384 dots is 48 bytes per raster row; 32 is the number of dashes printLine writes.
     */
    private static final int ANCHO_PUNTOS = 384;
    private static final int ANCHO_CARACTERES = 32;

    private final BluetoothSocket socket;
    private OutputStream out;

    public interface PrinterConnectListener {
        void onConnected();
        void onFailed();
    }

    /**
     * Only creates the socket; no connection is made until connectPrinter.
     */
    public BluetoothPrinter(BluetoothDevice device) throws IOException {
        socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
    }

    // connect() blocks, so it runs on its own thread; the listener is called on the main thread
    public void connectPrinter(final PrinterConnectListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean conectado;
                try {
                    socket.connect();
                    out = socket.getOutputStream();
                    // code page WPC1252, to match the ISO-8859-1 text bytes (á, ñ...)
                    out.write(new byte[]{0x1B, 0x74, 16});
                    conectado = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    conectado = false;
                }
                // Copied to a final local so the main-thread Runnable can read it.
                final boolean ok = conectado;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) listener.onConnected();
                        else listener.onFailed();
                    }
                });
            }
        }).start();
    }

    public void finish() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void printText(String text) {
        write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    public void addNewLine() {
        addNewLines(1);
    }

    public void addNewLines(int n) {
        // n line feeds in one write; 0 writes an empty array, and a negative n throws
        // NegativeArraySizeException.
        byte[] lf = new byte[n];
        Arrays.fill(lf, (byte) 0x0A);
        write(lf);
    }

    // ESC E n
    public void setBold(boolean bold) {
        write(new byte[]{0x1B, 0x45, (byte) (bold ? 1 : 0)});
    }

    // 100 centre, 101 right, 102 left -> ESC a 1/2/0
    public void setAlign(int align) {
        // Any value other than 100 or 101 gives left alignment.
        write(new byte[]{0x1B, 0x61, (byte) (align == 100 ? 1 : align == 101 ? 2 : 0)});
    }

    public void printLine() {
        char[] linea = new char[ANCHO_CARACTERES];
        Arrays.fill(linea, '-');
        printText(new String(linea));
        addNewLine();
    }

    // GS v 0: raster image, 1 bit per dot, dark pixels printed
    public void printImage(Bitmap bitmap) {
        // Wider images are scaled to 384 dots, keeping the aspect ratio: 640×480 becomes
        // 384×(480·384/640) = 384×288. Narrower images keep their width.
        if (bitmap.getWidth() > ANCHO_PUNTOS)
            bitmap = Bitmap.createScaledBitmap(bitmap, ANCHO_PUNTOS, bitmap.getHeight() * ANCHO_PUNTOS / bitmap.getWidth(), false);
        // Bytes per row, rounded up: a 100-dot row needs (100+7)/8 = 13 bytes, with the last 4
        // bits left blank.
        int ancho = (bitmap.getWidth() + 7) / 8, alto = bitmap.getHeight();
        byte[] datos = new byte[8 + ancho * alto];
        // Width in bytes and height in dots, each as a low byte then a high byte; a height of 300
        // gives 0x2C, 0x01.
        byte[] cabecera = {0x1D, 0x76, 0x30, 0x00, (byte) ancho, (byte) (ancho >> 8), (byte) alto, (byte) (alto >> 8)};
        System.arraycopy(cabecera, 0, datos, 0, 8);
        for (int y = 0; y < alto; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // transparent pixels count as paper
                if (Color.alpha(p) > 127 && Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114 < 128000)
                    datos[8 + y * ancho + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        write(datos);
    }

    /**
     * out is null until connectPrinter succeeds, and the NullPointerException that follows is not
     * caught here; IOExceptions are only printed, so failed writes are silent.
     */
    private void write(byte[] bytes) {
        try {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
