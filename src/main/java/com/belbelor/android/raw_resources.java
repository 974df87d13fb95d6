/*
 * Loads text from the raw resources named by setup.raw_config and setup.raw_license. Read failures
 * are swallowed: the config reader then returns an empty string, and the license reader leaves the
 * license fields as they were.
 */
package com.belbelor.android;

import android.content.Context;

import com.belbelor.setup;
import com.belbelor.uiapp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;


public class raw_resources {


    public static String GetConfigRsc (Context a) {

    InputStream in;
    int read;
    String config_raw = "";
  
    try {
        in = a.getResources ().openRawResource (setup.raw_config);

    final ByteArrayOutputStream out = new ByteArrayOutputStream ();
    // Copies one byte at a time; toString then decodes the bytes with the platform default
    // charset.
    while ((read = in.read ()) != -1)
           out.write (read);
           config_raw = out.toString ();

    in.close ();
    out.close ();


        } catch (IOException e1) {
        }
    return config_raw;
  }

    public static void GetLicenseRsc (Context a) {

    InputStream in;
    String[] s;
    byte[] rsc = new byte[512];

    try {
        in = a.getResources ().openRawResource (setup.raw_license);
    // A single read of at most 512 bytes, so anything past that is not seen.
    int nBytes = in.read (rsc, 0, rsc.length); in.close ();
        if (nBytes > 0) {
         // The first line becomes the license text and the second, if present, the license code;
         // each is copied to both uiapp and setup.
         s = (new String (rsc, 0, nBytes)).split ("\n");
         {
           uiapp.fLicenseText_Rsc = s[0]; setup.licenseText = uiapp.fLicenseText_Rsc;
           if (s.length > 1) {
           uiapp.fLicenseCode_Rsc = s[1]; setup.licenseCode = uiapp.fLicenseCode_Rsc;
           }
         }
        }
        } catch (IOException e1) {
        }
  }


}
