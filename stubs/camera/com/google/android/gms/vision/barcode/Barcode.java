/*
 * Stand-in for the camera library's Barcode (play-services-vision, not served here): the one
 * field that the app reads from a scanned code.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    /** The code as read, e.g. "2980000012345". */
    public String displayValue;
}
