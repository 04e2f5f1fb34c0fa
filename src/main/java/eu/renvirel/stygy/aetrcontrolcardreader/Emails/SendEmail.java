/*
 * Composes outgoing emails and hands them to the system chooser. Both SendingEmail overloads build
 * an ACTION_SEND intent with semicolon-split recipients, an optional CC, a subject and text, and
 * start the chooser from the static MainActivity.MAINACTIVITY. Any exception is logged and
 * swallowed, so callers get no failure signal. The Email* methods build a localized body from
 * string resources of LGlobalData.context and address it to emailaddress. All of them except
 * EmailFaults embed the identifier from GetRequested_by, and only EmailFaults attaches the archive
 * CompressLogFiles builds.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Emails;

import CalleTec.LGlobalData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.FileProvider;

import eu.renvirel.stygy.aetrcontrolcardreader.MainActivity;
import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;

import java.io.File;

public class SendEmail {
    /**
     * Line breaks between body sections; doublecrlf is crlf followed by one more newline, giving
     * \r\n\n.
     */
    final static String crlf = "\r\n";
    final static String doublecrlf = crlf + "\n";
    /**
     * The single recipient used by every template method below.
     */
    final static String emailaddress = "customer@mail.example";
    /**
     * Gates the myLog and myLoge helpers; myLogAlways and LAccessories.myLogError ignore it.
     */
    static Boolean debug = false;
    static String group = "SendEmail";

// it doesn't attach a file.
    public static void SendingEmail(String to, String cc, String subject, String message) {
        try {
            // Splitting "a;b" gives [a, b], and spaces are kept, so "a; b" yields " b". An empty
            // string splits to one empty element, which the trim checks below keep out of the
            // intent. A null argument throws here, and the catch ends the call with nothing sent.
            String emailto[] = to.split(";");
            String emailcc[] = cc.split(";");
            myLogAlways("sendemail");
            Intent email = new Intent(Intent.ACTION_SEND);
            // The MIME type steers which apps the chooser offers.
            email.setType("text/html");

            if (!to.trim().equals("")) {
                email.putExtra(Intent.EXTRA_EMAIL, emailto);
            }
            if (!cc.trim().equals("")) {
                email.putExtra(Intent.EXTRA_CC, emailcc);
            }
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, message);

            // The chooser starts from the static activity reference rather than a passed context;
            // if that reference is null, the exception is caught and logged and nothing appears.
            MainActivity.MAINACTIVITY.startActivity(Intent.createChooser(email, "Send Email"));

        } catch (Exception e) {
            LAccessories.myLogError(group, "SendEmail exception = " + e.getLocalizedMessage());
        }
    }

    public static void SendingEmail(Context context, String to, String cc, String subject, File attatchedfile, String message) {
        try {
            String emailto[] = to.split(";");
            String emailcc[] = cc.split(";");
            myLog("sendemail");
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/html");
            if (!to.trim().equals("")) {
                email.putExtra(Intent.EXTRA_EMAIL, emailto);
            }
            if (attatchedfile != null) {
                // The read-grant flag lets the chosen mail app open the content URI.
                email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                myLog("AttachedFile = " + attatchedfile);
                // getUriForFile succeeds only when a provider with authority <package>.provider is
                // declared and its paths cover the file. Otherwise it throws, and the catch drops
                // the whole email, not just the attachment.
                email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", attatchedfile));
            }
            if (!cc.trim().equals("")) {
                email.putExtra(Intent.EXTRA_CC, emailcc);
            }
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, message);

            MainActivity.MAINACTIVITY.startActivity(Intent.createChooser(email, "Send Email"));
            myLog(" MAINACTIVITY.startActivity");
        } catch (Exception e) {
            LAccessories.myLogError(group, "SendEmail exception = " + e.getLocalizedMessage());
        }
    }

    public static void EmailFaults(Context context, File zipfile) {
        myLog("EmailFaults = " + zipfile);
        // The subject is fixed text, while the body comes from resources: greeting, blank line,
        // error notice with the current UTC time, a prompt to describe the error, then the
        // sign-off. The passed context serves only the FileProvider lookup.
        SendingEmail(context, emailaddress, "", "Report an error", zipfile,
                LGlobalData.context.getString(R.string.Dear_AERControl).concat(doublecrlf)
                        .concat(LGlobalData.context.getString(R.string.I_found_an_error_at)).concat(" ")
                        .concat(LAccessories.DatetoyyyyMMddHHmmss(LAccessories.CalendarNowUTC())).concat(crlf)//yyyyMMddHHmmss
                        .concat(LGlobalData.context.getString(R.string.I_found_this_error)).concat(": ")
                        .concat(LGlobalData.context.getString(R.string.Please_writing_about_the_error_a_few_words)).concat(doublecrlf)
                        .concat(LGlobalData.context.getString(R.string.Best_regards)).concat(" ")
                        .concat(LGlobalData.context.getString(R.string.My_name_please_replace_it_for_real_name))
        );
    }

    public static void EmailServiceStoreEvaluation(){
        // Uses the overload without an attachment, so no FileProvider setup is involved. It
        // differs from EmailServiceStore only in the service-description string.
        SendingEmail(emailaddress, "",  LGlobalData.context.getString(R.string.Service_order),
                LGlobalData.context.getString(R.string.Dear_AERControl).concat(doublecrlf)
                        .concat(LGlobalData.context.getString(R.string.Please_send_me_an_offer_for_RenviRel_service)).concat(": ")
                        .concat(LGlobalData.context.getString(R.string.store_and_evaluate_my__ddd_files)).concat(crlf)
                        .concat(LGlobalData.context.getString(R.string.My_identifier_is)).concat(": ")
                        .concat(GetRequested_by()).concat(doublecrlf)
                        .concat(LGlobalData.context.getString(R.string.Best_regards)).concat(" ")
                        .concat(LGlobalData.context.getString(R.string.My_name_please_replace_it_for_real_name))
        );
    }

    public static void EmailServiceStore(){
        SendingEmail(emailaddress, "",  LGlobalData.context.getString(R.string.Service_order),
                LGlobalData.context.getString(R.string.Dear_AERControl).concat(doublecrlf)
                        .concat(LGlobalData.context.getString(R.string.Please_send_me_an_offer_for_RenviRel_service)).concat(": ")
                        .concat(LGlobalData.context.getString(R.string.store__ddd_files)).concat(crlf)
                        .concat(LGlobalData.context.getString(R.string.My_identifier_is)).concat(": ")
                        .concat(GetRequested_by()).concat(doublecrlf)
                        .concat(LGlobalData.context.getString(R.string.Best_regards)).concat(" ")
                        .concat(LGlobalData.context.getString(R.string.My_name_please_replace_it_for_real_name))
        );
    }
    /**
     * The three order methods share one layout and differ only in the product string. The product
     * line ends with crlf and has no colon before it.
     */
    public static void EmailUSB(){
        SendingEmail(emailaddress, "",  LGlobalData.context.getString(R.string.order),
                LGlobalData.context.getString(R.string.Dear_AERControl).concat(doublecrlf)
                        .concat(LGlobalData.context.getString(R.string.Please_send_me_an_offer_for_micro_USB_card_reader)).concat(crlf)
                        .concat(LGlobalData.context.getString(R.string.My_identifier_is)).concat(": ")
                        .concat(GetRequested_by()).concat(doublecrlf)
                        .concat(LGlobalData.context.getString(R.string.Best_regards)).concat(" ")
                        .concat(LGlobalData.context.getString(R.string.My_name_please_replace_it_for_real_name))
        );
    }
    public static void EmailBluetooth(){
        SendingEmail(emailaddress, "",  LGlobalData.context.getString(R.string.order),
                LGlobalData.context.getString(R.string.Dear_AERControl).concat(doublecrlf)
                        .concat(LGlobalData.context.getString(R.string.Please_send_me_an_offer_for_bluetooth_reader)).concat(crlf)
                        .concat(LGlobalData.context.getString(R.string.My_identifier_is)).concat(": ")
                        .concat(GetRequested_by()).concat(doublecrlf)
                        .concat(LGlobalData.context.getString(R.string.Best_regards)).concat(" ")
                        .concat(LGlobalData.context.getString(R.string.My_name_please_replace_it_for_real_name))
        );
    }

    public static void EmailFront(){
        SendingEmail(emailaddress, "",  LGlobalData.context.getString(R.string.order),
                LGlobalData.context.getString(R.string.Dear_AERControl).concat(doublecrlf)
                        .concat(LGlobalData.context.getString(R.string.Please_send_me_an_offer_for_RenviRel_tachograph_front_device)).concat(crlf)
                        .concat(LGlobalData.context.getString(R.string.My_identifier_is)).concat(": ")
                        .concat(GetRequested_by()).concat(doublecrlf)
                        .concat(LGlobalData.context.getString(R.string.Best_regards)).concat(" ")
                        .concat(LGlobalData.context.getString(R.string.My_name_please_replace_it_for_real_name))
        );
    }

    /**
     * The same value prefixes the archive name in CompressLogFiles, so the order emails and the
     * fault archive carry one identifier.
     */
    public static String GetRequested_by() {
        return LGlobalData.IMEI;
    }

    /**
     * Error log
     */
    private static void myLoge(String me) {
        if (!debug){return;}
        myLoge(group, me);
    }
    /**
     * Error log
     */
    @SuppressLint("LongLogTag")
    private static void myLoge(String text, String me) {

        if (!debug){return;}
        Log.e(text, me);
    }
    /**
     * Log
     */
    private static void myLog(String me) {
        // Writes through myLoge and also to LAccessories under a fixed tag instead of group.
        if (!debug){return;}
        myLoge(me);
        LAccessories.myLog("GetFrontVehicleUnit",me);
    }

    /**
     * Log
     */
    @SuppressLint("LongLogTag")
    private static void myLog(String text, String me) {
        if (!debug){return;}
        myLoge(text, me);
        LAccessories.myLog(text, me);

    }
    /**
     * Logs whatever debug is set to, both to the Android error log and to LAccessories.
     */
    private static void myLogAlways(String me) {
        Log.e(group,me);
        LAccessories.myLog(group,me);
    }


}
