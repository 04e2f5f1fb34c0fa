/*
 * Assembles e-mail requests as ACTION_SEND intents with semicolon-separated recipient and copy
 * lists, a subject and a body; one overload also takes a file path as an attachment. EmailFaults
 * fills these with a fixed recipient, a template body stamped with the current UTC time and the
 * archive path. GetRequested_by supplies the device id used to name archives. Exceptions while
 * building are logged, not thrown.
 */
package MEmails;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

@SuppressWarnings("unused")
public class MSendEmail {
    /**
     * Line breaks for the body: doublecrlf ends a line and leaves one blank line.
     */
    final static String crlf = "\r\n";
    final static String doublecrlf = "\r\n\n";
    final static String emailaddress = "customer@vendor.example";
    /**
     * When false, myLog and myLoge do nothing; myLogAlways and MAccessories.myLogError still log.
     */
    static Boolean debug = false;
    static String group = "SendEmail";

    public static void SendingEmail(String Sendtemail, String Copytoemail, String Subject, String Body)
    {
        try {
            // A null argument throws here and is caught and logged below. A list like a;b gives
            // two addresses, while a blank string skips that extra entirely.
            String[] sendemail = Sendtemail.split(";");
            String[] copyemail = Copytoemail.split(";");
            myLogAlways("sendemail");
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/html");
            if (!Sendtemail.trim().equals("")) {
                i.putExtra(android.content.Intent.EXTRA_EMAIL, sendemail);
            }
            if (!Copytoemail.trim().equals(""))
                i.putExtra(Intent.EXTRA_CC, copyemail);
            i.putExtra(android.content.Intent.EXTRA_SUBJECT,Subject);
            i.putExtra(android.content.Intent.EXTRA_TEXT,Body);
        } catch (Exception e) {
            MAccessories.myLogError(group, "SendEmail exception = "+e.getLocalizedMessage());
        }
    }


    public static void SendingEmail(String Sendtemail, String Copytoemail, String Subject, String filname, String Body) {
        try {
            String[] sendemail = Sendtemail.split(";");
            String[] copyemail = Copytoemail.split(";");

            myLogAlways("sendemail");
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/html");
            if (!Sendtemail.trim().equals("")) {
                i.putExtra(android.content.Intent.EXTRA_EMAIL, sendemail);
            }
            if (!filname.trim().equals(""))
                i.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://".concat(filname)));
            if (!Copytoemail.trim().equals(""))
                i.putExtra(Intent.EXTRA_CC, copyemail);
            i.putExtra(android.content.Intent.EXTRA_SUBJECT,Subject);
            i.putExtra(android.content.Intent.EXTRA_TEXT,Body);
        } catch (Exception e) {
            MAccessories.myLogError(group, "SendEmail exception = "+e.getLocalizedMessage());
        }
    }

    public static void EmailFaults(String Filename) {
        // The copy list is empty, so no CC extra is added. An empty Filename, as passed when no
        // archive exists, leaves out the attachment.
        SendingEmail(emailaddress,"","Report an error",Filename,
                "Dear Vendor".concat(doublecrlf)
                .concat("I found an error").concat(" ")
                .concat((MAccessories.DatetoyyyyMMddHHmmss(MAccessories.CalendarNowUTC())).concat(crlf))
                .concat("I found this error").concat(": ").concat("Please writing about the error a few words").concat(doublecrlf)
                .concat("Best regards").concat(" ").concat("My name please replace it for real name"));
    }

    /**
     * The telephony device id, or MSettings.android_id when that is null or blank. Needs
     * MSettings.context set. getDeviceId throws SecurityException without the phone-state
     * permission or on Android 10 and newer; the Android id is taken then.
     */
    public static String GetRequested_by() {
        TelephonyManager telephonyManager = (TelephonyManager) MSettings.context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
        }
        if (imei == null )
            imei = MSettings.android_id;
        else if (imei.trim().equals(""))
            imei = MSettings.android_id;
        myLog("UploadDdd", "IMEI="+imei);
        return imei;
    }

    private static void myLoge(String msg) {
        if (!debug)
            return;
        myLoge(group, msg);
    }

    private static void myLoge(String tag, String msg) {
        if (!debug)
            return;
        Log.e(tag, msg);
    }

    private static void myLog(String msg) {
        if (!debug)
            return;
        myLoge(msg);
        // Writes to the MAccessories log under a fixed tag that differs from group.
        MAccessories.myLog("GetFrontVehicleUnit", msg);
    }
    private static void myLog(String tag, String msg) {
        if (!debug)
            return;
        myLoge(tag, msg);
        MAccessories.myLog(tag, msg);
    }

    /**
     * Ignores the debug flag, so every SendingEmail call leaves a trace in both logs.
     */
    private static void myLogAlways(String msg) {
        Log.e(group, msg);
        MAccessories.myLog(group, msg);

    }

}
