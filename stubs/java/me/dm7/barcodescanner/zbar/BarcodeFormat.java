package me.dm7.barcodescanner.zbar;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the barcode-scanner library's BarcodeFormat (see ZBarScannerView): the formats the
 * app asks for.
 */
public enum BarcodeFormat {
    EAN13, QRCODE;

    public static final List<BarcodeFormat> ALL_FORMATS = Arrays.asList(values());
}
