package me.dm7.barcodescanner.zbar;

/**
 * Stand-in for the barcode-scanner library's Result (see ZBarScannerView): the scanned text.
 */
public class Result {

    private String contents;

    public String getContents() { return contents; }
    public void setContents(String contents) { this.contents = contents; }
}
