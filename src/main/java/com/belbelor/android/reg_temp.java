/*
 * Issues and checks temporary license codes. A code is "G", six hex digits of a day number d and
 * eight of a value v (least significant digit first), and a checksum letter, shown as four
 * dash-separated groups of four. SetTmpLicense asks a server for d and v per device id (AskTmpN,
 * AskTmpLicense) and stores them under the "/licensing" key through UpdFu. ChkTmpLicenseStatus
 * then turns d into days left and swaps in an expired code after 30 days. GetTmpLicense works the
 * other way, parsing the current code back into d and v without contacting the server; shared
 * state lives in static fields of uiapp and setup.
 */
package com.belbelor.android;

import com.belbelor.KeyH;
import com.belbelor.SDK_util;
import com.belbelor.VAR_short;
import com.belbelor.custom;
import com.belbelor.enabled;
import com.belbelor.setup;
import com.belbelor.syerror;
import com.belbelor.uiapp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class reg_temp implements syerror {


  public final static String TAG = "com.belbelor.android.reg_temp";
  private final static String URL_AskTemp     = "https://www.vendor.example/fu.php";
  private final static String URL_AskTemp_Alt = "https://www.vendor.example:10443/fu.php";

  public final static String TmpLic = "temporary license";

  /**
   * Dash-free length: 1 + 6 + 8 + 1 = 16.
   */
  private final static int CodeLength = 16;

    /**
     * Strips dashes so formatted and unformatted codes compare alike.
     */
    private static String CodeCmp (final String a) { return SDK_util.ReplaceAll (a, "-", ""); }
    /**
     * Needs at least 16 characters; "ABCDEFGHIJKLMNOP" becomes "ABCD-EFGH-IJKL-MNOP", with no dash
     * after the last group.
     */
    private static String CodeExp (final String a) {
        String s = "";
        for (int j=0; j<CodeLength; j++) {
                    s += a.charAt (j);
        if (j%4 == 3) {
        if (j<CodeLength-1)
                    s += "-";
        }
        }
    return s;
    }

    // least significant digit first
    private static String toFixedHex (int h, final int digits) {
        // Example: toFixedHex(26, 2) takes 26%16=10 as 'A', then 1 as '1', giving "A1".
        int i;
        String e = "";
        char c;
        for (i=0; i<digits; i++) {
            final int digit = h%16;
            c = (char) (digit < 10 ? '0'+digit : 'A'+digit-10);
            e += c;
            h /= 16;
        }
    return e;
    }
    /**
     * Only uppercase hex digits are recognised; any other character counts as 0.
     */
    private static int Hex (final char c) { return (c >= '0' && c <= '9' ? c-'0' : c >= 'A' && c <= 'F' ? c+10-'A' : 0); }
    /**
     * Reads the digits back to front, so "A1" gives 1*16 + 10 = 26, undoing toFixedHex.
     */
    private static int parseFixedHex (final String h, final int atC, final int digits) {
        int i, h_r = 0;
        for (i=0; i<digits; i++) {
          h_r *= 16;
          h_r += Hex (h.charAt (atC + digits-i-1));
        }
    return h_r;
    }

    // checksum over all characters but the last one
    private static char checksumChar (final String a) {
        int i, k = 0;
        char c;
        for (i=0; i<CodeLength-1; i++) {
        c = a.charAt (i);
        k += c;
        }
    // The sum mod 13, doubled, picks one of 13 letters from 'A' to 'Y' in steps of two; for
    // example, a sum of 100 gives 9, then 18, then 'S'.
    return (char) ((k) % 13 *2 + 'A');
    }

    /**
     * The checksum covers the 15 characters built here and is appended before dashes are inserted.
     */
    public static String TmpCode (final fuInfo aFu) {
    final String s = "G" + toFixedHex (aFu.d, 6) +
                            toFixedHex (aFu.v, 8);
    return CodeExp (s + checksumChar (s));
    }


    private static String urlEscape (final String in) {
    return SDK_util.ReplaceAll (SDK_util.ReplaceAll (in, " ", "%20"), "/", "%2f");
    }


    /**
     * Returns 0 on success. A parse failure gives 20018, and a non-200 reply or a caught exception
     * gives 20050 unless an error is already set. aFu_ORIG supplies the version and date only when
     * wFu is set.
     */
    private static short AskTmpLicense (final boolean wFu,
                                               final fuInfo aFu_ORIG,
                                               final fuInfo aFu, String devID) {
    short err = 0;
    boolean rOK = false;

      // For an "unavailable" device id, the firmware string is appended so requests from such
      // devices still differ.
      if (devID.equals ("unavailable")) {
       String vFu = SDK_util.ReplaceAll (custom.vFirmware, "Android/", "");
         devID += "_" + urlEscape (vFu);
      }

      try {



    URL u;

      String servicePoint = (enabled.useAltBelbelor_ssl ? URL_AskTemp_Alt : URL_AskTemp);
      uiapp.fUseSSL = true;
      String uq = servicePoint + "?device=" + devID;
      uq += "&hw="      + urlEscape  (custom.vHardware);
      uq += "&sw="      + urlEscape  (custom.vFirmware);
if (wFu) {
      uq += "&version=" + aFu_ORIG.v;
      uq += "&date="    + aFu_ORIG.d;
}

      u = new URL (uq);

      uiapp.fsConn = (HttpsURLConnection) u.openConnection ();

        uiapp.fsConn.setRequestProperty ("content-type", "application/x-synthesis-license");
        uiapp.fsConn.setDoOutput (true);
        uiapp.fsConn.setRequestMethod ("POST");

        uiapp.fsConn.connect ();


      // d is cleared before the exchange, so callers that test d>0 see no license when anything
      // below fails.
      aFu.d = 0;

        {

        final DataOutputStream wr = new DataOutputStream (uiapp.fsConn.getOutputStream ());
        // The body is always custom.deviceID, whatever devID went into the query string.
        final String aText = custom.deviceID;
        final byte d[] = aText.getBytes ("UTF-8");
        wr.write (d, 0, d.length);

        wr.flush ();
        wr.close ();

        DataInputStream rslt;
        final byte b[] = new byte[200];
        int nBytes;

        uiapp.fCritical = true;
        final int r = uiapp.fsConn.getResponseCode ();
        uiapp.fCritical = false;
        util.Log_i (TAG, "responseCode r=" + r);

           rOK = (r == 200);
       if (rOK) {
        rslt = new DataInputStream (uiapp.fsConn.getInputStream ());

        for (;;) {
        nBytes = rslt.read (b, 0, b.length);
    if (nBytes == -1) break;

         final String s = new String (b, 0, nBytes);
         // Each chunk of up to 200 bytes is parsed on its own and must contain a whole <result>
         // element; its space-separated fields give v at index 1 and d at index 2, so "x 7 12"
         // yields v=7, d=12.
         final int a1 = s.indexOf ("<result>") +    "<result>".length ();
         final int a2 = s.indexOf ("</result>");
         final String v = s.substring (a1, a2);

         final String res[] = v.split (" ");
          aFu.d = 0;
         // An unparsable field records 20018 but leaves the other field to be parsed.
         try { aFu.d = Integer.parseInt (res[2]); } catch (NumberFormatException e1) { err = 20018; }
          aFu.v = 0;
         try { aFu.v = Integer.parseInt (res[1]); } catch (NumberFormatException e1) { err = 20018; }



        }
      rslt.close ();
    }
   }

    uiapp.fsConn.disconnect ();




    // a failed request leaves rOK unset and is reported below
    } catch (MalformedURLException | SSLException | UnknownHostException e1) {
    } catch (IOException | NullPointerException e) { }
      if (err == 0 && !rOK)
          err = 20050;

    return err;
    }


    /**
     * Makes up to three rounds of queries: a "_PRO" id when isPRO, the device id, and the IMEI
     * when it differs, then merges the replies into aFu.
     */
    private static short AskTmpN (final boolean wFu, final boolean isPRO,
                                         final fuInfo aFu, final fuInfo aFu_P) {
    final boolean with_imei = !custom.imei.equals ("");
    final boolean chkBoth =  with_imei && !custom.imei.equals (custom.deviceID);
    final String dID = (with_imei ? custom.imei : custom.deviceID);
    short err_D, err_I, err_P, err;
    err_I = 0;
    err_P = 0;
    err     = 0;
    fuInfo fu_ORIG, fu_D, fu_I;
        // fu_ORIG keeps the caller's values, so every query sends them even after aFu has been
        // overwritten by earlier replies.
        fu_ORIG = new fuInfo ();
        fu_ORIG.d = aFu.d;
        fu_ORIG.v = aFu.v;
        fu_D = new fuInfo ();
        fu_I = new fuInfo ();

    for (int i=0; i<3; i++) {

if (isPRO && !dID.equals ("")) {
        // atDB means the server returned a positive day; eq is true because only one id was asked.
        err_P     = AskTmpLicense (wFu, aFu_P, aFu_P, dID + "_PRO"); aFu_P.atDB = (aFu_P.d>0); aFu_P.eq = true;
 }

        err_D     = AskTmpLicense (wFu, fu_ORIG, aFu, custom.deviceID);
                    fu_D.d   = aFu.d;
                    fu_D.v = aFu.v;  aFu.atDB = (aFu.d>0); aFu.eq = true;
      if (chkBoth) {
        err_I     = AskTmpLicense (wFu, fu_ORIG,        aFu, custom.imei);
                    fu_I.d   = aFu.d;
                    fu_I.v = aFu.v;
                    // With two ids, atDB needs both to be known, and eq means both replies gave
                    // the same day.
                    aFu.atDB = aFu.atDB && (fu_I.d>0); aFu.eq = (fu_D.d == fu_I.d);

      // aFu holds the IMEI reply here, so the earlier positive day wins: device 100 and IMEI 120
      // give 100, while device 0 and IMEI 120 keep 120. v keeps the larger of the two.
      if (fu_D.d>0 && (fu_I.d==0 || fu_I.d>fu_D.d))
          aFu.d   = fu_D.d;
      if (fu_I.v < fu_D.v)
          aFu.v = fu_D.v;

      }

    // Days elapsed since each d, or "---" when none, for the debug output only.
    int     jd = SDK_util.JulianDayNumber ();
    String  jd_D = (fu_D.d==0 ? "---" : jd-fu_D.d + "");
    String  jd_I = (fu_I.d==0 ? "---" : jd-fu_I.d + "");
    String  jd_ =  (aFu.d==0 ?  "---" : jd-aFu.d + "");
    String  s    = (aFu_P.d==0 ? "---" : jd-aFu_P.d + "");

    if (enabled.aDBG) {
         System.out.println ("err_D=" + err_D + " / err_I=" + err_I + " / err_P=" + err_P +
                                   " / aFu.atDB=" + aFu.atDB       + " / aFu.eq=" + aFu.eq);
         System.out.println ("julian/wFu/both : " + jd + " " + wFu + " " + chkBoth);
         System.out.println ("deviceID fud/fuv: " + fu_D.d + " " + jd_D + " " + Integer.toHexString (fu_D.v));
         System.out.println ("imei     fud/fuv: " + fu_I.d + " " + jd_I + " " + Integer.toHexString (fu_I.v));
         System.out.println ("         fud/fuv: " + aFu.d + " " + jd_ +  " " + Integer.toHexString (aFu.v));
    if (isPRO) {
         System.out.println ("pro      fud/fuv: " + aFu_P.d + " " + s +  " " + Integer.toHexString (aFu_P.v));
    }
    }

        // Keeps the first nonzero error in device, IMEI, PRO order; success or 20018 ends the
        // rounds, and any other error tries again.
        err = err_D;
    if (err==0) err = err_I;
    if (err==0) err = err_P;
    if (err==0 || err==20018) break;




        }
    return err;
    }

    /**
     * With aInit both values are zeroed before writing; otherwise a zero value is refused with
     * 20018. The values are written, then read back, with the first error kept, and same reports
     * whether the readback equals the values on entry.
     */
    private static short UpdFu (final KeyH k, final boolean aInit, final fuInfo aFu) {
    final int fud_ORIG = aFu.d;
    final int fuv_ORIG = aFu.v;
    short err = 0;
    if (aInit) {

          aFu.d = 0;
          aFu.v = 0;
	    } else if (aFu.d  == 0 ||
                   aFu.v == 0)
            return 20018;

        short e = uiapp.SetInt32 (k, "fud", aFu.d);                if (err==0) err = e;
              e = uiapp.SetInt32 (k, "fuv", aFu.v);              if (err==0) err = e;
              e = uiapp.SetInt32 (k, "fuv", 0x53595359);        if (err==0) err = e;
if (err==0) {
    final VAR_short ee = new VAR_short();
    aFu.d   = uiapp.GetInt32_E (k, "fud", ee);
    aFu.v = uiapp.GetInt32_E (k, "fuv", ee); if (err==0) err = ee.value;
}
      aFu.same = (fud_ORIG == aFu.d &&
                  fuv_ORIG == aFu.v);

    return err;
    }


    /**
     * Days left = d + 30 − today, clamped at 0; for example, d=1000 and today 1025 leave 5. Once
     * none are left, d becomes 1 and a new code is generated from it, so parsing that code later
     * always gives an expired day.
     */
    private static void ChkTmpLicenseStatus (final fuInfo aFu) {

              uiapp.GetTmpLicenseStatus ();
           final int d = SDK_util.JulianDayNumber ();
           final int r = ((aFu.d + 30) - d);
               uiapp.fLicenseDaysLeft = (r<0 ? 0 : r);
        if  ( uiapp.fLicenseDaysLeft <= 0) {
                 aFu.d = 1;
          final String tmp = TmpCode (aFu);
                      if (enabled.aDBG) System.out.println ("blocked code: " + setup.licenseCode + " => " + tmp);
                        setup.licenseCode = tmp;
                 uiapp.UpdateLicense ();
        }
    }

/**
 * When askFor is set, a first query without values (wFu false) finds what the server holds, the
 * reply is stored, and a second query with wFu set runs only when upd stays true. Without askFor,
 * the given values are just stored.
 */
private static short SetTmpLicense (final boolean askFor, final boolean chkLeft, final fuInfo aFu) {
    final KeyH k = new KeyH ();
    short err = uiapp.OpenKeyByPath (k, "/licensing");
if (err != 0) {
  uiapp.fLicenseStatus = err;

} else {
    boolean brk = true;

          if (enabled.aDBG) System.out.println ("SetTmpLicense: askFor=" + askFor + " / chkLeft=" + chkLeft);

      if  (askFor)  {
          final fuInfo fuP = new fuInfo ();
               fuP.d   = aFu.d;
               fuP.v = aFu.v;
          // PRO handling needs IsPRO and an IMEI other than "unavailable".
          final boolean isPRO =  enabled.IsPRO  () && !custom.imei.equals ("unavailable");

          err = AskTmpN (false, isPRO, aFu, fuP);
      if  (err == 0) {
          // cleared when the stored values are already up to date
          boolean upd = true;
          if (isPRO) {
           // ask records whether the device query found anything.
           final boolean ask  = aFu.d >0 ||
                                aFu.v>0;
               if        (fuP.d>0) {
                          err = UpdFu  (k, false,  fuP);
                  if      (err != 0 ||
                          (ask && fuP.atDB && aFu.eq && fuP.same)) upd = false;
               }
          if (upd) {
                  if          (fuP.d == 0) err = UpdFu (k, true,  fuP);
              // When the device itself had nothing, it takes the PRO values.
              if  (!ask) {
                   aFu.d   = fuP.d;
                   aFu.v = fuP.v;
              }
          }
          } else {
               if       (aFu.d >0) {
                         err = UpdFu (k, false,  aFu);
                  if     (err != 0 ||
                         (aFu.atDB  && aFu.eq && aFu.same)) upd = false;
               }
               if  (upd && aFu.d == 0 )
                         err = UpdFu (k, true, aFu);
          }

      if  (upd) {
          if  (err == 0) err = AskTmpN (true, isPRO, aFu, fuP);

      // On failure the stored day is reset to 0.
      if  (err != 0) { uiapp.SetInt32 (k, "fud",        0 ); }
       else       brk = false;
      }
      }
      // On success PRO results replace the device results.
      if  (err == 0 && isPRO) {
            aFu.d   = fuP.d;
            aFu.v = fuP.v;
          }

    } else {
          err = UpdFu (k, false, aFu);
      // Without askFor, brk has no effect, because the check below always runs in that case.
      if  (err == 0 && !aFu.same) brk = false; else brk = true;
    }


                              uiapp.CloseKey (k);
          if (enabled.aDBG) System.out.println ("ChkTmpLicenseStatus=" + aFu.d + " / brk=" + brk + " askFor=" + askFor);

      // After asking, the days-left check runs only if the second query was made and succeeded.
      if  (brk && askFor) {} else  {
                     if (chkLeft) { ChkTmpLicenseStatus (aFu); }

                  if (err == 0) err = uiapp.fLicenseStatus;
      if  (uiapp.fLicenseDaysLeft <= 0) {
                                 setup.licenseCode = "";
      // An expired temporary code that failed with 20018 is reported as 20014.
      if (err == 20018 && IsTmp ())
                   err = 20014;

            }
      }
}
    if  (err != 0) uiapp.fLicenseStatus = err;

    return err;
    }

    /**
     * Always asks the server and checks days left.
     */
    public static short SetTmpLicense (final fuInfo aFu) {
            return SetTmpLicense (true, true, aFu);
    }


    /**
     * When the current code is not a valid temporary code, the stored day is reset to 0. Either
     * way, an empty code falls back to the resource code and the status is refreshed.
     */
    public static void ChkTmpLicense () {
    boolean tmp = IsTmp ();
              if (!tmp) {
           final KeyH k = new KeyH ();
                     if (uiapp.OpenKeyByPath (k, "/licensing") == 0) {
                                           uiapp.SetInt32 (k, "fud", 0);
                                   uiapp.CloseKey (k);
                     }
                     tmp = true;
    }
    if (tmp) {
    if (setup.licenseCode.equals ("")) setup.licenseCode = uiapp.fLicenseCode_Rsc;
                             uiapp.GetTmpLicenseStatus ();
    }
    }




    /**
     * Returns the dash-free code when it has 16 characters, starts with 'G' and ends with the
     * right checksum letter; otherwise returns "".
     */
    public static String IsTmpCodeOK () {
    String s = CodeCmp (setup.licenseCode);
    if (s.length () != CodeLength)               { s = ""; 
    } else if (s.charAt (0) != 'G')              { s = "";
    } else { final char cL = s.charAt (CodeLength-1);
    if        (cL != checksumChar (s))           { s = "";
    }
    }
    return s;
    }

    private static boolean IsTmp () {
    final String s = IsTmpCodeOK ();
    return (s.length ()>0);
    }

    /**
     * d comes from characters 1–6 and v from 7–14 of the dash-free code, and they are stored
     * without asking the server; chkLeft decides whether expiry is checked.
     */
    public static void GetTmpLicense (final boolean chkLeft) {
    final fuInfo fu = new fuInfo ();
    final String s = IsTmpCodeOK ();
    if (!s.equals ("")) {
                  fu.d   = parseFixedHex (s, 1, 6);
                  fu.v = parseFixedHex (s, 7, 8);
              SetTmpLicense (false, chkLeft, fu);
    }
    }


}
