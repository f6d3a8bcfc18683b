/*
 * Reuses the barcode library's scanning activity under its own class name, adding no behavior of
 * its own.
 */
package net.cysadex.android;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
