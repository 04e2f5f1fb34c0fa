/*
 * Builds the JSON request bodies this app sends to its server and decodes the JSON responses it
 * gets back, all through static methods. The request builders take their inputs from parameters
 * and from static settings in MSettings and MGlobalDriverData, and two of them drain shared upload
 * queues as they build, removing each item as it is converted. The decoders write their results
 * straight into static fields of MSettings and MGlobalDriverData, persist some values through
 * CIni, and report progress with Android broadcasts sent through MSettings.context, so that
 * context has to be set before those decoders run. The main Decoder fills a new MAETRstr event and
 * many global lists from one driving-time response, publishes clones of the event, and then
 * rebuilds the planner lists from the rest data it stored. Apart from its logging settings, the
 * class keeps only the isError flag and the text of the last decoded response.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Compensation_type;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.RestInfoClass;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeModification;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypePossibilities;
import eu.renvirel.stygy.commonlibrary.CGlobals.TypeRest;
import eu.renvirel.stygy.commonlibrary.CGlobals.Used_vehicleStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.YoutubeSwitcherStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.simulation_statement;
import eu.renvirel.stygy.commonlibrary.CIni;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.CInternet.SubscriptionsStr;
import eu.renvirel.stygy.commonlibrary.CInternet.TokenStr;
import eu.renvirel.stygy.commonlibrary.Ctools.Card_insertion_too_early_Str;
import eu.renvirel.stygy.commonlibrary.Ctools.SumWeeklyWorkingTimeReal_in_8_weeksStr;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_rest;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_used_law;
import eu.renvirel.stygy.commonlibrary.Ctools.weeklyrets_in_28_daysStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.GhostStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MBasicCardViewStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MCompensationViewStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MOperatoViewQueue;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MOperatorViewStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mbreak_record;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.PlanStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.type_of_stay_statement;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.type_of_week;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.weekly_restStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_Fine;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_break;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_break_limit;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Plannner_parts.Count_next_weekly_rest;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Plannner_parts.Plan_weekly_rests;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.type_of_overdriving_statement;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every builder returns JSONObject.toString() text. With Android's org.json, putting a null value
 * removes the key instead of writing a JSON null, so a null argument such as a missing Imei
 * produces a body that simply lacks that key.
 */
public class MToolJson {

    /**
     * Gates every myLog and myLoge call; while it is false those return without output, and only
     * the myLogAlways overloads and the direct MAccessories.myLogError calls still log anything.
     */
    static Boolean debug = false;
    /**
     * Log tag used by the logging helpers in this class and passed to MAccessories.myLogError on
     * failures.
     */
    static String group = "MToolJson";
    /**
     * Set to false at the start of each CommandUploadDDD builder and of
     * CommandUploadDriverEvent(String, MDriverEvent, String), and set to true when those fail.
     * Decoder, the two version decoders and DownloaderUploadEmailDDD only ever set it to true, so
     * a caller that checks it after them has to clear it first.
     */
    public static boolean isError;
    /**
     * Text last handed to the three-argument Decoder. It is cleared before parsing and set again
     * in the finally block, so it holds the latest string that reached the parsing stage, whether
     * or not that decode succeeded; a blank string returns before the try block and leaves it
     * null.
     */
    private static String Last_decoded_response;


    /**
     * Builds the DDD upload body: terminal_id, filename, driver_id unless the card number is
     * blank, driver_type bus when MSettings.ISBUS is set, the Base64 file bytes as filedata, and
     * requested_by. It returns an empty string and sets isError when filename, Cardnumber, ddd or
     * requested_by is null after defaulting. A literal null as the third argument does not
     * compile, because the overload taking a Calendar in that place is equally applicable.
     */
    public static String CommandUploadDDD(String filename, String Cardnumber, String Imei, byte[] ddd, String requested_by) {

        // Each non-overlapping ".." becomes a single ".", so a name such as a..ddd is sent as
        // a.ddd; this runs before the null check, so a null filename passes through untouched and
        // is rejected below.
        if (filename != null) {
            filename = filename.replace("..",".");
        }
        isError = false;
        // Only a blank requested_by, for example three spaces, falls back to the terminal id; a
        // null requested_by is kept as null and makes the check below fail.
        if (requested_by != null && requested_by.trim().equals("")) {
            requested_by = Imei;
        }
        myLog("CommandUploadDDD");
        // All four values are needed further on: ddd for encoding, Cardnumber for trim(), and
        // filename and requested_by as body fields. Each value is logged before returning so the
        // one that was null can be found in the log.
        if (filename == null || Cardnumber == null || ddd == null || requested_by == null) {
            myLog("filename = " + filename);
            myLog("cardnumber = " + Cardnumber);
            if (ddd != null) {
                myLog("ddd = " + ddd.length);
            } else {
                myLog("ddd = null");
            }
            myLog("requested_by = " + requested_by);
            myLog("null parameter");
            isError = true;
            return "";
        }
        String srting = "";
        try {
            // NO_WRAP keeps the Base64 text on a single line, so the filedata string value
            // contains no line breaks.
            srting = Base64.encodeToString(ddd, Base64.NO_WRAP);

        } catch (Exception ex) {

            MAccessories.myLogError(group, "1. CommandUploadDDD Exception = " + ex.getLocalizedMessage());
            isError = true;
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("terminal_id", Imei);
            json.put("filename", filename);
            // A card number made only of whitespace leaves driver_id out of the body entirely; a
            // non-blank number is sent untrimmed, exactly as passed.
            if (!Cardnumber.trim().equals("")) {
                json.put("driver_id", Cardnumber);
            }
            // MSettings.ISBUS is read at call time, so the bus type follows the current setting
            // rather than any parameter of this method.
            if (MSettings.ISBUS) {
                json.put("driver_type", "bus");
            }
            myLog("MSettings.DriverId = " + MSettings.DriverId + " cardnumber = " + Cardnumber);
            MAccessories.myLog("Json", "MSettings.DriverId = " + MSettings.DriverId + " cardnumber = " + Cardnumber);
            // The partial body is logged before filedata is added, so this line shows the metadata
            // without the large Base64 payload.
            myLog("json partly = " + json.toString());
            myLog("Json", "Json partly = " + json.toString());
            json.put("filedata", srting);
            json.put("requested_by", requested_by);
            myLog(" json=" + json.toString());
        } catch (JSONException e) {

            MAccessories.myLogError(group, "JSONException = " + e.getMessage());
            isError = true;
            return "";
        }
        // An empty string from this method always means failure; any other result is the complete
        // body.
        return json.toString();
    }

    /**
     * Builds a DDD upload that asks the server to email the file: terminal_id, the file name
     * joined with its extension, an emails array holding one object with emailaddress, and the
     * Base64 bytes as filedata. It does not reset isError; only a Base64 failure sets it, and a
     * JSONException is logged and the body built so far is returned.
     */
    public static String DownloaderUploadEmailDDD(DDDDatabaseFileStr file, String Imei, String Email) {
        String srting = "";
        try {
            srting = Base64.encodeToString(file.ddd, Base64.NO_WRAP);
        } catch (Exception ex) {

            MAccessories.myLogError(group, "1. CommandUploadDDD Exception = " + ex.getLocalizedMessage());
            isError = true;
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("terminal_id", Imei);
            // concat adds no separator, so any dot between name and extension has to come from one
            // of the two fields; a null FileName or Extension throws NullPointerException here,
            // which the JSONException handler does not catch.
            json.put("filename", file.FileName.concat(file.Extension));
            // The server field is an array even though this method always sends exactly one
            // address object in it.
            JSONArray jsonArray = new JSONArray();
            JSONObject emailadd = new JSONObject();
            emailadd.put("emailaddress", Email);
            jsonArray.put(emailadd);
            json.put("emails", jsonArray);
            json.put("filedata", srting);
        } catch (JSONException e) {
            myLog(" DownloaderUploadEmailDDD jSONException = " + e.getLocalizedMessage());
        }
        if (file == null) {
            return null;
        }
        return json.toString();
    }

    /**
     * Same body as the five-argument terminal overload with two additions: an optional lang field
     * and reduced_rest_strict set to 1. The filename clean-up, the fallback from a blank
     * requested_by to Imei and the null checks all work exactly as in that overload.
     */
    public static String CommandUploadDDD(String filename, String Cardnumber, String Imei, byte[] ddd, String requested_by, String language) {

        if (filename != null) {
            filename = filename.replace("..",".");
        }
        isError = false;
        if (requested_by != null && requested_by.trim().equals("")) {
            requested_by = Imei;
        }
        myLog("CommandUploadDDD");
        if (filename == null || Cardnumber == null || ddd == null || requested_by == null) {
            myLog("filename = " + filename);
            myLog("cardnumber = " + Cardnumber);
            if (ddd != null) {
                myLog("ddd = " + ddd.length);
            } else {
                myLog("ddd = null");
            }
            myLog("requested_by = " + requested_by);
            myLog("null parameter");
            isError = true;
            return "";
        }
        String string = "";
        try {
            string = Base64.encodeToString(ddd, Base64.NO_WRAP);

        } catch (Exception ex) {

            MAccessories.myLogError(group, "1. CommandUploadDDD Exception = " + ex.getLocalizedMessage());
            isError = true;
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("terminal_id", Imei);
            // lang is added only for a non-blank language. The code sr in any letter case is sent
            // as rs, while every other code goes out exactly as given, so DE stays DE and is not
            // lowered.
            if (language != null && !language.trim().equals("")) {
                if (language.toLowerCase().equals("sr")) {
                    language = "rs";
                }
                json.put("lang", language);
            }
            json.put("filename", filename);
            if (!Cardnumber.trim().equals("")) {
                json.put("driver_id", Cardnumber);
            }
            if (MSettings.ISBUS) {
                json.put("driver_type", "bus");
            }
            // reduced_rest_strict is always 1 in this builder; no setting or parameter can change
            // it.
            json.put("reduced_rest_strict", 1);
            myLog("MSettings.DriverId = " + MSettings.DriverId + " cardnumber = " + Cardnumber);
            MAccessories.myLog("Json", "MSettings.DriverId = " + MSettings.DriverId + " cardnumber = " + Cardnumber);
            myLog("json partly = " + json.toString());
            myLog("Json", "Json partly = " + json.toString());
            json.put("filedata", string);
            json.put("requested_by", requested_by);
            myLog(" json=" + json.toString());
        } catch (JSONException e) {

            MAccessories.myLogError(group, "JSONException = " + e.getMessage());
            isError = true;
            return "";
        }
        return json.toString();
    }

    /**
     * Upload variant keyed by a Calendar limit: it sends product from MSettings.FirmwareType and
     * no terminal_id, and it skips both the filename clean-up and the fallback for a blank
     * requested_by, so a blank requested_by is sent as it is. sim_limit, when given, goes out as
     * UTC text.
     */
    public static String CommandUploadDDD(String filename, String Cardnumber, Calendar sim_limit, byte[] ddd, String requested_by) {
        isError = false;
        myLog("CommandUploadDDD");
        if (filename == null || Cardnumber == null || ddd == null || requested_by == null) {
            myLog("filename = " + filename);
            myLog("cardnumber = " + Cardnumber);
            if (ddd != null) {
                myLog("ddd = " + ddd.length);
            } else {
                myLog("ddd = null");
            }
            myLog("requested_by = " + requested_by);
            myLog("null parameter");
            isError = true;
            return "";
        }
        String string = "";
        try {
            string = Base64.encodeToString(ddd, Base64.NO_WRAP);

        } catch (Exception ex) {

            MAccessories.myLogError(group, "1. CommandUploadDDD Exception = " + ex.getLocalizedMessage());
            isError = true;
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("reduced_rest_strict", 1);
            json.put("product", MSettings.FirmwareType);
            json.put("filename", filename);
            // TimeToJsonString switches the caller's Calendar to UTC as a side effect; the instant
            // it holds stays the same, but later field reads on that object see UTC values.
            if (sim_limit != null) {
                json.put("sim_limit", TimeToJsonString(sim_limit));
            }
            if (!Cardnumber.trim().equals("")) {
                json.put("driver_id", Cardnumber);
            }
            if (MSettings.ISBUS) {
                json.put("driver_type", "bus");
            }
            myLog("MSettings.DriverId = " + MSettings.DriverId + " cardnumber = " + Cardnumber);
            MAccessories.myLog("Json", "MSettings.DriverId = " + MSettings.DriverId + " cardnumber = " + Cardnumber);
            // simulation_request is set when no driver id is stored or the stored id, trimmed,
            // equals the card number as passed; for example a stored empty id gives true, a stored
            // " 123 " with Cardnumber 123 gives true, and with 124 the key is absent. A null
            // MSettings.DriverId throws NullPointerException, which is not caught here.
            if (MSettings.DriverId.trim().equals("") || MSettings.DriverId.trim().equals(Cardnumber)) {
                json.put("simulation_request", true);
            }
            myLog("json partly = " + json.toString());
            myLog("Json", "Json partly = " + json.toString());
            json.put("filedata", string);
            json.put("requested_by", requested_by);
            myLog(" json=" + json.toString());
        } catch (JSONException e) {

            MAccessories.myLogError(group, "JSONException = " + e.getMessage());
            isError = true;
            return "";
        }
        return json.toString();
    }

    /**
     * Like the Calendar overload, plus lang, is_bus as 1 or 0, and terminal_id taken from
     * MSettings.IMEI rather than from a parameter. The bus decision comes from isbus instead of
     * MSettings.ISBUS, and isbus is unboxed, so passing null throws NullPointerException.
     */
    public static String CommandUploadDDD(String filename, String Cardnumber, Calendar sim_limit, byte[] ddd, String requested_by, Boolean isbus, String language) {
        isError = false;
        myLog("CommandUploadDDD");
        if (filename == null || Cardnumber == null || ddd == null || requested_by == null) {
            myLog("filename = " + filename);
            myLog("cardnumber = " + Cardnumber);
            if (ddd != null) {
                myLog("ddd = " + ddd.length);
            } else {
                myLog("ddd = null");
            }
            myLog("requested_by = " + requested_by);
            myLog("null parameter");
            isError = true;
            return "";
        }
        String string = "";
        try {
            string = Base64.encodeToString(ddd, Base64.NO_WRAP);

        } catch (Exception ex) {

            MAccessories.myLogError(group, "1. CommandUploadDDD Exception = " + ex.getLocalizedMessage());
            isError = true;
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("reduced_rest_strict", 1);
            json.put("product", MSettings.FirmwareType);
            if (language != null && !language.trim().equals("")) {
                if (language.toLowerCase().equals("sr")) {
                    language = "rs";
                }
                json.put("lang", language);
            }
            json.put("filename", filename);
            // The same isbus flag also adds driver_type bus a few lines below, so a bus upload
            // carries both is_bus 1 and driver_type bus.
            json.put("is_bus", booleantoint(isbus));
            json.put("terminal_id", MSettings.IMEI);
            if (sim_limit != null) {
                json.put("sim_limit", TimeToJsonString(sim_limit));
            }
            if (!Cardnumber.trim().equals("")) {
                json.put("driver_id", Cardnumber);
            }
            if (isbus) {
                json.put("driver_type", "bus");
            }
            myLog("MSettings.DriverId = " + MSettings.DriverId + " cardnumber = " + Cardnumber);
            MAccessories.myLog("Json", "MSettings.DriverId = " + MSettings.DriverId + " cardnumber = " + Cardnumber);
            if (MSettings.DriverId.trim().equals("") || MSettings.DriverId.trim().equals(Cardnumber)) {
                json.put("simulation_request", true);
            }
            myLog("json partly = " + json.toString());
            myLog("Json", "Json partly = " + json.toString());
            json.put("filedata", string);
            json.put("requested_by", requested_by);
            myLog(" json=" + json.toString());
        } catch (JSONException e) {

            MAccessories.myLogError(group, "JSONException = " + e.getMessage());
            isError = true;
            return "";
        }
        return json.toString();
    }

    /**
     * Same body as the seven-argument overload plus a timezone field, with simulation_request
     * always true rather than depending on the stored driver id.
     */
    public static String CommandUploadDDD_with_simulation_request(String filename, String Cardnumber, Calendar sim_limit, byte[] ddd, String requested_by, Boolean isbus, String language, String timezone) {
        isError = false;
        // Only a null timezone is replaced by UTC; an empty or blank string is sent unchanged.
        if (timezone == null) {
            timezone = "UTC";
        }
        myLog("CommandUploadDDD");
        if (filename == null || Cardnumber == null || ddd == null || requested_by == null) {
            myLog("filename = " + filename);
            myLog("cardnumber = " + Cardnumber);
            if (ddd != null) {
                myLog("ddd = " + ddd.length);
            } else {
                myLog("ddd = null");
            }
            myLog("requested_by = " + requested_by);
            myLog("null parameter");
            isError = true;
            return "";
        }
        String string = "";
        try {
            string = Base64.encodeToString(ddd, Base64.NO_WRAP);

        } catch (Exception ex) {

            MAccessories.myLogError(group, "1. CommandUploadDDD Exception = " + ex.getLocalizedMessage());
            isError = true;
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("reduced_rest_strict", 1);
            json.put("product", MSettings.FirmwareType);
            if (language != null && !language.trim().equals("")) {
                if (language.toLowerCase().equals("sr")) {
                    language = "rs";
                }
                json.put("lang", language);
            }
            json.put("timezone", timezone);
            json.put("filename", filename);
            json.put("is_bus", booleantoint(isbus));
            myLog("ISBUS = " + isbus);
            json.put("terminal_id", MSettings.IMEI);
            if (sim_limit != null) {
                json.put("sim_limit", TimeToJsonString(sim_limit));
            }
            if (!Cardnumber.trim().equals("")) {
                json.put("driver_id", Cardnumber);
            }
            if (isbus) {
                json.put("driver_type", "bus");
            }
            myLog("MSettings.DriverId = " + MSettings.DriverId + " cardnumber = " + Cardnumber);
            MAccessories.myLog("Json", "MSettings.DriverId = " + MSettings.DriverId + " cardnumber = " + Cardnumber);
            // Set unconditionally here, unlike the overloads that compare MSettings.DriverId with
            // the card number first.
            json.put("simulation_request", true);
            myLog("json partly = " + json.toString());
            myLog("Json", "Json partly = " + json.toString());
            json.put("filedata", string);
            json.put("requested_by", requested_by);
            myLog(" json=" + json.toString());
        } catch (JSONException e) {

            MAccessories.myLogError(group, "JSONException = " + e.getMessage());
            isError = true;
            return "";
        }
        return json.toString();
    }

    /**
     * Unboxes its argument, so null throws NullPointerException; true gives 1 and false gives 0
     * for the is_bus field.
     */
    private static int booleantoint(Boolean b) {

        if (b) {
            return 1;
        }
        return 0;
    }

    /**
     * Builds one driver event body from an MDriverEvent: the first 14 characters of DriverId,
     * staff, the activity and card state turned into server words, and the tachograph time as UTC
     * text. A DriverId shorter than 14 characters throws StringIndexOutOfBoundsException, which is
     * not caught here because only JSONException is handled.
     */
    public static String CommandUploadDriverEvent(String DriverId, MDriverEvent e, String requested_by) {
        isError = false;
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Only the first 14 characters are sent; a 16-character id loses its last two
            // characters.
            json.put("driver_id", DriverId.substring(0, 14));
            // staff is true only for the Crew staff type; every other type is sent as false.
            json.put("staff", e.staff == MDriverEvent.StaffType.Crew);
            json.put("driver_type", "normal");
            json.put("slot_number", e.slot_number);
            json.put("driver_activity", DriverActivityToJsonString(e.type));
            json.put("card_statement", CardStatementToJsonString(e.card_statement));
            json.put("tachograph_time", TimeToJsonString(e.time));
            json.put("requested_by", requested_by); // user or terminal id
        } catch (JSONException ex) {
            Log.e("MToolJson", ex.getMessage());
            isError = true;
            return "";
        }

        return json.toString();
    }

    /**
     * Drains MGlobalDriverData.UploaddynamiceventQueue into one body: driver_id and requested_by
     * once, then a data array with one CreateJson object per event in queue order. Each event is
     * moved into WaitForUploadeddynamiceventIdQueue as it is taken, so the drained events remain
     * available there after this call. A null source queue, or one that is empty at the start,
     * gives an empty string.
     */
    public static String CommandUploadDriverEvent(String requested_by) {
        myLoge("CommandUploadDriverEvent");
        JSONObject json = null;
        // Without a source queue there is nothing to send, and the waiting queue is not created.
        if (MGlobalDriverData.UploaddynamiceventQueue == null) {
            return "";
        }
        // Created lazily because every drained event is added to it below.
        if (MGlobalDriverData.WaitForUploadeddynamiceventIdQueue == null) {
            MGlobalDriverData.WaitForUploadeddynamiceventIdQueue = new ConcurrentLinkedQueue<MDynamicEventStr>();
        }
        JSONArray jsonArray = null;
        // Runs while events remain or a body has been started; once the queue is empty and a body
        // exists, the array is attached and the text returned. For example three queued events
        // give one body whose data array has three entries, and all three end up in the waiting
        // queue.
        while (MGlobalDriverData.UploaddynamiceventQueue.peek() != null || json != null) {
            if (MGlobalDriverData.UploaddynamiceventQueue.peek() == null) {
                try {
                    json.put("data", jsonArray);
                    myLoge("json = " + json.toString());
                } catch (JSONException ej) {
                    MAccessories.myLogError(group, "ej = " + ej.getMessage());
                }
                return json.toString();
            }
            // peek followed by remove keeps the event at the head until it has been converted and
            // recorded in the waiting queue; the cast means any other type in this queue throws
            // ClassCastException.
            MDynamicEventStr e = (MDynamicEventStr) MGlobalDriverData.UploaddynamiceventQueue.peek();
            myLoge("peek id=" + e.Id);
            // The body header comes from the first event alone: its driver_id, cut to 14
            // characters, stands for every event in the batch.
            if (json == null) {
                try {
                    json = new JSONObject();
                    json.put("driver_id", e.driver_id.substring(0, 14));
                    json.put("requested_by", requested_by);
                } catch (JSONException ex) {
                    MAccessories.myLogError(group, "CommandUploadDriverEvent e=" + ex.getMessage());
                }

            }
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            // CreateJson returns null when a put fails, and that null is appended to the array as
            // it is.
            jsonArray.put(CreateJson(e));
            MGlobalDriverData.WaitForUploadeddynamiceventIdQueue.add(e);
            MGlobalDriverData.UploaddynamiceventQueue.remove();
        }
        // Reached only when the loop never ran, that is when the queue was empty at the start.
        return "";

    }

    /**
     * Body asking whether a voice exists for a language and gender. The gender is sent by its enum
     * name, so a null gender throws NullPointerException, which is not caught; JSON errors are
     * only logged.
     */
    public static String Is_voice_exist(String IMEI, String language, Gender gender) {
        JSONObject json = new JSONObject();
        try {
            json.put("terminal_id", IMEI);
            json.put("language", language);
            json.put("gender", gender.name());
        } catch (JSONException e) {

            MAccessories.myLogError(group, "Is_voice_exist JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Body holding only terminal_id; a JSON error is logged and the object built so far is
     * returned.
     */
    public static String IMEI_preregister(String IMEI) {
        JSONObject json = new JSONObject();
        try {
            json.put("terminal_id", IMEI);
        } catch (JSONException e) {

            MAccessories.myLogError(group, "IMEI_preregister JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Body requesting speech audio for voice.text in the given language and gender, with the
     * speaking rate divided by 100.0 before sending, so a stored 120 goes out as 1.2 and 75 as
     * 0.75.
     */
    public static String Command_Get_voice(String IMEI, VoiceStr voice) {
        JSONObject json = new JSONObject();
        try {
            // skip_alltranslate_check appears only when the flag is set, always with the value 1;
            // otherwise the key is absent.
            if (voice.skip_alltranslate_check){
                json.put("skip_alltranslate_check", 1);
            }
            json.put("terminal_id", IMEI);
            json.put("language", voice.language);
            json.put("gender", voice.gender.name());
            double rate = voice.speaking_rate / 100.0;
            json.put("speaking_rate", rate);
            json.put("text", voice.text);
        } catch (JSONException e) {

            MAccessories.myLogError(group, "Command_Get_voice JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Body holding only driver_id; no terminal or requester field is added.
     */
    public static String Commonand_waberers_check(String DriverId) {

        myLog("Commonand_waberers_check");
        JSONObject json = new JSONObject();
        try {
            json.put("driver_id", DriverId);
        } catch (JSONException e) {

            MAccessories.myLogError(group, "Commonand_waberers_check JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Version check keyed by card: type fills both product and device_type, version becomes
     * current_version, and the device_type parameter is sent under stability. JSON errors are
     * logged and the partial body is returned.
     */
    public static String CommandVersionNumberRequest(String Cardnumber, String type, String version, String device_type) {

        myLog("CommandVersionNumberRequest");
        JSONObject json = new JSONObject();
        try {
            json.put("card_id", Cardnumber);
            json.put("product", type);
            json.put("current_version", version);
            json.put("device_type", type);
            json.put("stability", device_type);

        } catch (JSONException e) {

            MAccessories.myLogError(group, "CommandVersionNumberRequest JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Same fields as CommandVersionNumberRequest, keyed by terminal_id instead of card_id.
     */
    public static String CommandNewFirmwareVersion(String type, String version, String device_type, String terminalId) {

        myLog("CommandVersionNumberRequest");
        JSONObject json = new JSONObject();
        try {
            json.put("terminal_id", terminalId);
            json.put("product", type);
            json.put("current_version", version);
            json.put("device_type", type);
            json.put("stability", device_type);

        } catch (JSONException e) {

            MAccessories.myLogError(group, "CommandVersionNumberRequest JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Requests an HTML page by a fixed filename, format and site in the given language.
     * no_fallback is unboxed, so null throws, and the key is written only when the flag is true.
     */
    public static String CommandGetGDPRHtml(String lang, Boolean no_fallback) {
        myLog("CommandGetGDPRHtml");
        JSONObject json = new JSONObject();
        try {
            json.put("filename", "gdpr");
            json.put("format", "html");
            json.put("site", "renvirel.eu");
            if (no_fallback) {
                json.put("no_fallback", no_fallback);
            }
            json.put("lang", lang);

        } catch (JSONException e) {

            MAccessories.myLogError(group, "CommandGetGDPRHtml JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Same request as CommandGetGDPRHtml for a different fixed filename; only that value differs.
     */
    public static String CommandGetAFSZHtml(String lang, Boolean no_fallback) {
        myLog("CommandGetGDPRHtml");
        JSONObject json = new JSONObject();
        try {
            json.put("filename", "afsz");
            json.put("format", "html");
            json.put("site", "renvirel.eu");
            if (no_fallback) {
                json.put("no_fallback", no_fallback);
            }
            json.put("lang", lang);

        } catch (JSONException e) {

            MAccessories.myLogError(group, "CommandGetAFSZHtml JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Body carrying the email address and the device imei for a device change.
     */
    public static String CommandDeviceChange(String IMEI, String EMAIL) {

        myLog("CommandDeviceChange");
        JSONObject json = new JSONObject();
        try {
            json.put("email", EMAIL);
            json.put("imei", IMEI);

        } catch (JSONException e) {

            MAccessories.myLogError(group, "CommandDeviceChange JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Subscription request for one card: product, driver_id and the Bluetooth MAC address from
     * MSettings as requested_by.
     */
    public static String CommandSubscriptionRequest(String Cardnumber, String type) {

        myLog("CommandSubscriptionRequest");
        JSONObject json = new JSONObject();
        try {

            json.put("product", type);
            json.put("driver_id", Cardnumber);
            json.put("requested_by", MSettings.BluetoothMacAddress);

        } catch (JSONException e) {

            MAccessories.myLogError(group, "CommandSubscriptionRequest JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * The single argument is sent as terminal_id; no card field is written.
     */
    public static String CommandCheckCompanyWorkingtermt(String Cardnumber) {

        myLog("CommandSubscriptionRequest");
        JSONObject json = new JSONObject();
        try {
            json.put("terminal_id", Cardnumber);
        } catch (JSONException e) {

            MAccessories.myLogError(group, "CommandCheckCompanyWorkingtermt JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Firmware download request: card_id is filled with the Bluetooth MAC address from MSettings,
     * and type fills both product and device_type.
     */
    public static String CommandDownloadVersionRequest(String version, String type) {

        myLog("CommandVersionNumberRequest");
        JSONObject json = new JSONObject();
        try {
            json.put("card_id", MSettings.BluetoothMacAddress);
            json.put("product", type);
            json.put("version", version);
            json.put("device_type", type);
        } catch (JSONException e) {

            MAccessories.myLogError(group, "CommandVersionNumberRequest JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Same as the two-argument overload with product and device_type fixed to one literal name.
     */
    public static String CommandDownloadVersionRequest(String version) {

        myLog("CommandVersionNumberRequest");
        JSONObject json = new JSONObject();
        try {
            json.put("card_id", MSettings.BluetoothMacAddress);
            json.put("product", "front005");
            json.put("version", version);
            json.put("device_type", "front005");
        } catch (JSONException e) {

            MAccessories.myLogError(group, "CommandVersionNumberRequest JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Body pairing terminal_id with driver_id for a card lookup.
     */
    public static String CommandGet_Card_Info(String Imei, String cardId) {

        myLog("CommandVersionNumberRequest");
        JSONObject json = new JSONObject();
        try {
            json.put("terminal_id", Imei);
            json.put("driver_id", cardId);
        } catch (JSONException e) {

            MAccessories.myLogError(group, "CommandVersionNumberRequest JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Downloader version check; device_type comes from CGlobalDatas.DownloadFrimwareType rather
     * than from a parameter.
     */
    public static String CommandDownloaderVersionRequest(String Imei, String Version) {
        myLog("CommandVersionNumberRequest");
        JSONObject json = new JSONObject();
        try {
            json.put("terminal_id", Imei);
            json.put("version", Version);
            json.put("device_type", CGlobalDatas.DownloadFrimwareType);
        } catch (JSONException e) {

            MAccessories.myLogError(group, "CommandVersionNumberRequest JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Body holding only vehicle_id, filled from the registration number given.
     */
    public static String CommandGetVehicleUnitData(String VehicleRegistrationNumber) {

        myLog("CommandGetVehicleUnitData");
        JSONObject json = new JSONObject();
        try {
            json.put("vehicle_id", VehicleRegistrationNumber);
        } catch (JSONException e) {

            MAccessories.myLogError(group, "CommandGetVehicleUnitData JSONException = " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Drains MOperatoViewQueue.UploadmyQueue into one body: product, driver id, staff flag and
     * requested_by under short keys, plus an OV array with one compact object per queued view, in
     * queue order. Every view is polled off the queue as it is converted, so the queue is empty
     * after any call that builds a body. A missing or empty queue gives an empty string.
     */
    public static String CommandUploadOperatorView(String requested_by) {

        myLog("CommandUploadOperatorView");
        // Any of these guards means nothing to upload, and no body is built at all, not even one
        // with an empty OV array.
        if (MOperatoViewQueue.UploadmyQueue == null) {
            return "";
        }
        if (MOperatoViewQueue.UploadmyQueue.peek() == null) {
            return "";
        }
        if (MOperatoViewQueue.UploadmyQueue.size() == 0) {
            return "";
        }
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        while (MOperatoViewQueue.UploadmyQueue != null) {
            if (MOperatoViewQueue.UploadmyQueue.peek() == null) {
                break;
            }
            myLoge("(UploadmyQueue) MOperatoViewQueue.myQueue.peek() No=" + MOperatoViewQueue.UploadmyQueue.size());
            // Queued objects are cast to MOperatorViewStr, so anything else placed in this queue
            // throws ClassCastException here.
            jsonArray.put(CommandUploadOperatorView((MOperatorViewStr) MOperatoViewQueue.UploadmyQueue.peek()));
            MOperatoViewQueue.UploadmyQueue.poll();
        }
        // s is 1 or 0 from MGlobalDriverData.staff, which BooleanToInt unboxes, so a null staff
        // flag throws NullPointerException outside the JSONException handler.
        try {
            //"product" (string) product name
            json.put("product", MSettings.FirmwareType);
            //"id" (string) driver id
            json.put("id", MSettings.DriverId);
            //"s" staff mode
            json.put("s", BooleanToInt(MGlobalDriverData.staff));
            //"r" (string) user or terminal id
            json.put("r", requested_by);
            // Even a single view is sent inside this array.
            json.put("OV", jsonArray);

        } catch (JSONException ex) {
            MAccessories.myLogError(group, "CommandUploadOperatorView JSONException = " + ex.getMessage());
        }
        myLoge("End operatorView Json=" + json.toString());
        MAccessories.myLog("MToolJson", "End operatorView Json=" + json.toString());

        return json.toString();
    }

    /**
     * Same mapping as booleantoint: true to 1, false to 0, and null throws on unboxing.
     */
    private static int BooleanToInt(Boolean b) {
        if (b) {
            return 1;
        }
        return 0;
    }

    /**
     * Converts one operator view into a compact object. Bt and Te are always present; every other
     * key is written only when its source is non-null or non-zero, so a missing key stands for
     * zero or none. Nested lists are turned into arrays through the overloads for basic cards and
     * compensation views, which Java selects by each element's static type.
     */
    private static JSONObject CommandUploadOperatorView(MOperatorViewStr myOperatorViewStr) {
        JSONObject ov = new JSONObject();
        try {
            // base time
            ov.put("Bt", myOperatorViewStr.BaseTime);
        } catch (JSONException ex) {
            MAccessories.myLogError(group, "CommandUploadOperatorView e1=" + ex.getMessage());
        }
        // Te carries event_code.ordinal(), the constant's position in its enum, so adding or
        // reordering constants there changes the number sent for existing codes.
        try {
            // event code
            ov.put("Te", myOperatorViewStr.event_code.ordinal());
        } catch (JSONException ex) {
            MAccessories.myLogError(group, "CommandUploadOperatorView e1=" + ex.getMessage());
        }

        // Bc is left out completely when the card list is null or empty; it is never sent as an
        // empty array.
        JSONArray jsonArray = null;//OPTIONAL*
        if (myOperatorViewStr.BasicCards != null && myOperatorViewStr.BasicCards.size() != 0) {
            jsonArray = new JSONArray();
            for (int i = 0; i < myOperatorViewStr.BasicCards.size(); i++) {
                jsonArray.put(CommandUploadOperatorView(myOperatorViewStr.BasicCards.get(i)));
            }
        }
        if (jsonArray != null) {
            try {
                ov.put("Bc", jsonArray);
            } catch (JSONException ex) {
                MAccessories.myLogError(group, "Put BasicCardsjsonArray JSONException = " + ex.getMessage());
            }
        }

        // The fix time is divided by 1000 with integer division, so 1500 goes out as 1; latitude
        // and longitude go out as decimal text under X and Y.
        if (myOperatorViewStr.LocationFromGps != null) {
            try {
                ov.put("T", Long.toString(myOperatorViewStr.LocationFromGps.getTime() / 1000).replace(",", "."));
                ov.put("X", Double.toString(myOperatorViewStr.LocationFromGps.getLatitude()).replace(",", "."));
                ov.put("Y", Double.toString(myOperatorViewStr.LocationFromGps.getLongitude()).replace(",", "."));
            } catch (JSONException ex) {
                MAccessories.myLogError(group, "Put GPS JSONException = " + ex.getMessage());
            }
        }

        // PT is the stored change time divided by 1000 with integer division, so 2999 becomes 2,
        // and PS is the text 1 or 0; a stored time of 0 skips both keys.
        if (myOperatorViewStr.ProviderEnabledWasChanged != 0) {
            try {
                ov.put("PT", Long.toString(myOperatorViewStr.ProviderEnabledWasChanged / 1000).replace(",", "."));
                if (myOperatorViewStr.ProviderEnabled) {
                    ov.put("PS", "1");
                } else {
                    ov.put("PS", "0");
                }
            } catch (JSONException ex) {
                MAccessories.myLogError(group, "Put GPS JSONException = " + ex.getMessage());
            }
        }

        // Nedt and Nrdr are written only when non-zero, and each sits in its own try so a failure
        // on one does not drop the other.
        if (myOperatorViewStr.NoExtendedDrivingTime_NoReducedDailyRest != null) {
            if (myOperatorViewStr.NoExtendedDrivingTime_NoReducedDailyRest.NoExtendedDrivingTime != 0) {
                try {
                    ov.put("Nedt", myOperatorViewStr.NoExtendedDrivingTime_NoReducedDailyRest.NoExtendedDrivingTime);
                } catch (JSONException ex) {
                    MAccessories.myLogError(group, "CommandUploadOperatorView e2=" + ex.getMessage());
                }
            }

            if (myOperatorViewStr.NoExtendedDrivingTime_NoReducedDailyRest.NoReducedDailyRest != 0) {
                try {
                    ov.put("Nrdr", myOperatorViewStr.NoExtendedDrivingTime_NoReducedDailyRest.NoReducedDailyRest);
                } catch (JSONException ex) {
                    MAccessories.myLogError(group, "CommandUploadOperatorView e3=" + ex.getMessage());
                }
            }
        }

        // Each rest button is skipped at zero and otherwise sent under its own key: button_15,
        // button_30 and button_45 as B15, B30 and B45, and button_9, button_9_3, button_11,
        // button_24 and button_45h as R9, R93, R11, R24 and R45.
        if (myOperatorViewStr.RestButtons != null) {
            if (myOperatorViewStr.RestButtons.button_15 != 0) {
                try {
                    ov.put("B15", myOperatorViewStr.RestButtons.button_15);
                } catch (JSONException ex) {
                    MAccessories.myLogError(group, "CommandUploadOperatorView e4=" + ex.getMessage());
                }
            }

            if (myOperatorViewStr.RestButtons.button_30 != 0) {
                try {
                    ov.put("B30", myOperatorViewStr.RestButtons.button_30);
                } catch (JSONException ex) {
                    MAccessories.myLogError(group, "CommandUploadOperatorView e5=" + ex.getMessage());
                }
            }
            if (myOperatorViewStr.RestButtons.button_45 != 0) {
                try {
                    ov.put("B45", myOperatorViewStr.RestButtons.button_45);
                } catch (JSONException ex) {
                    MAccessories.myLogError(group, "CommandUploadOperatorView e6=" + ex.getMessage());
                }
            }
            if (myOperatorViewStr.RestButtons.button_9 != 0) {
                try {
                    myLog("button_9 = " + String.valueOf(myOperatorViewStr.RestButtons.button_9));
                    ov.put("R9", myOperatorViewStr.RestButtons.button_9);
                } catch (JSONException ex) {
                    MAccessories.myLogError(group, "CommandUploadOperatorView e7=" + ex.getMessage());
                }
            }
            if (myOperatorViewStr.RestButtons.button_9_3 != 0) {
                try {
                    ov.put("R93", myOperatorViewStr.RestButtons.button_9_3);
                } catch (JSONException ex) {
                    MAccessories.myLogError(group, "CommandUploadOperatorView e8=" + ex.getMessage());
                }
            }
            if (myOperatorViewStr.RestButtons.button_11 != 0) {
                try {
                    ov.put("R11", myOperatorViewStr.RestButtons.button_11);
                } catch (JSONException ex) {
                    MAccessories.myLogError(group, "CommandUploadOperatorView e9=" + ex.getMessage());
                }
            }
            if (myOperatorViewStr.RestButtons.button_24 != 0) {
                try {
                    ov.put("R24", myOperatorViewStr.RestButtons.button_24);
                } catch (JSONException ex) {
                    MAccessories.myLogError(group, "CommandUploadOperatorView e10=" + ex.getMessage());
                }
            }
            if (myOperatorViewStr.RestButtons.button_45h != 0) {
                try {
                    ov.put("R45", myOperatorViewStr.RestButtons.button_45h);
                } catch (JSONException ex) {
                    MAccessories.myLogError(group, "CommandUploadOperatorView e11=" + ex.getMessage());
                }
            }
            // button_45hvalue is a byte array; it is turned into an int by
            // MAccessories.byteArrayToInt and sent as R45V only when that int is non-zero.
            if (MAccessories.byteArrayToInt(myOperatorViewStr.RestButtons.button_45hvalue) != 0) {
                try {
                    ov.put("R45V", MAccessories.byteArrayToInt(myOperatorViewStr.RestButtons.button_45hvalue));
                } catch (JSONException ex) {
                    MAccessories.myLogError(group, "CommandUploadOperatorView e12=" + ex.getMessage());
                }
            }
        }

        // C holds one object per compensation view, built by the MCompensationViewStr overload,
        // and is left out when the list is null or empty.
        if (myOperatorViewStr.CompensationView != null && myOperatorViewStr.CompensationView.size()>0) {
            JSONArray jarray = new JSONArray();
            int i;
            for (i=0;i<myOperatorViewStr.CompensationView.size();i++){
                jarray.put(CommandUploadOperatorView(myOperatorViewStr.CompensationView.get(i)));
            }
            try {
                ov.put("C", jarray);
            } catch (JSONException ex) {
                MAccessories.myLogError(group, "CommandUploadOperatorView e13=" + ex.getMessage());
            }
        }

        return ov;
    }

    /**
     * Converts one basic card view. Ct is always present; the other fields are written only when
     * non-zero, and the byte-array values Time, PerTime and SuggestionTime are turned into ints by
     * MAccessories.byteArrayToInt before being tested and sent as T, Pt and St.
     */
    private static JSONObject CommandUploadOperatorView(MBasicCardViewStr myBasicCardViewStr) {

        JSONObject Bc = new JSONObject();
        try {
            // card type
            Bc.put("Ct", myBasicCardViewStr.CardType);
            // header text id
            if (myBasicCardViewStr.HeaderTextId != 0) {
                Bc.put("Hti", myBasicCardViewStr.HeaderTextId);
            }
            // header added text id
            if (myBasicCardViewStr.HeaderAddedTextId != 0) {
                Bc.put("Hati", myBasicCardViewStr.HeaderAddedTextId);
            }
            // month
            if (myBasicCardViewStr.month != 0) {
                Bc.put("M", myBasicCardViewStr.month);
            }
            // day
            if (myBasicCardViewStr.month != 0) {
                // The day is written under the month test, so a view with month 0 sends neither M
                // nor D even when its day is set.
                Bc.put("D", myBasicCardViewStr.day);
            }
            // time
            if (MAccessories.byteArrayToInt(myBasicCardViewStr.Time) != 0) {
                Bc.put("T", MAccessories.byteArrayToInt(myBasicCardViewStr.Time));
            }
            if (MAccessories.byteArrayToInt(myBasicCardViewStr.PerTime) != 0) {
                Bc.put("Pt", MAccessories.byteArrayToInt(myBasicCardViewStr.PerTime));
            }
            if (MAccessories.byteArrayToInt(myBasicCardViewStr.SuggestionTime) != 0) {
                Bc.put("St", MAccessories.byteArrayToInt(myBasicCardViewStr.SuggestionTime));
            }
            // footer text id
            if (myBasicCardViewStr.FooterTextId != 0) {
                Bc.put("Fi", myBasicCardViewStr.FooterTextId);
            }

            if (myBasicCardViewStr.fine != 0) {
                Bc.put("F", myBasicCardViewStr.fine);
            }

        } catch (JSONException ex) {
            MAccessories.myLogError(group, "CommandUploadOperatorView JSONException = " + ex.getMessage());
        }
        return Bc;
    }

    /**
     * Converts one compensation view. Unlike the other converters it writes D and T only for
     * values above zero, so negative deadlines or times are dropped along with zero ones.
     */
    private static JSONObject CommandUploadOperatorView(MCompensationViewStr MCompensationView) {
        JSONObject Bc = new JSONObject();
        try {
            if (MCompensationView.DeadlineInDays>0){
                Bc.put("D", MCompensationView.DeadlineInDays);
            }
            if (MAccessories.byteArrayToInt(MCompensationView.Compensationtime)>0){
                Bc.put("T", MAccessories.byteArrayToInt(MCompensationView.Compensationtime));
            }
        } catch (JSONException ex) {
            MAccessories.myLogError(group, "CommandUploadOperatorView JSONException = " + ex.getMessage());
        }
        return Bc;
    }

    /**
     * Converts one queued dynamic event for the upload array and returns null if a put fails. The
     * switch needs a non-null card_statement, because switching on a null enum throws
     * NullPointerException, which the JSONException handler does not catch.
     */
    private static JSONObject CreateJson(MDynamicEventStr e) {

        try {
            JSONObject json = new JSONObject();
            // staff is put as the event's own value, not derived from a staff type as in the
            // single-event builder.
            json.put("staff", e.staff);
            json.put("driver_type", "normal");
            json.put("slot_number", e.slot_number);

            //driver_activity
            json.put("driver_activity", DriverActivityToJsonString(e.driver_activity));
            //card_statement
            switch (e.card_statement) {
                // Only Inserted and NotInserted are mapped; any other card state leaves
                // card_statement out of the object.
                case Inserted:
                    json.put("card_statement", "cardinsertion");
                    break;
                case NotInserted:
                    json.put("card_statement", "cardwithdrawal");
                    break;

            }

            // The time is formatted by MAccessories.DatetoyyyyMMddHHmmsstoDatabase, not by
            // TimeToJsonString, so its text format follows that helper.
            json.put("tachograph_time", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(e.tachograph_time));
            return json;

        } catch (JSONException ex) {

            MAccessories.myLogError(group, "CreateJson e=" + ex.getMessage());
        }
        return null;
    }

    /**
     * Formats a Calendar as yyyy-MM-dd HH:mm:ss in UTC. Setting the Calendar's zone changes the
     * caller's object but not its instant, while the formatter's own UTC zone fixes the output, so
     * 14:05:09 at +02:00 is written as 12:05:09. A null Calendar throws NullPointerException.
     */
    private static String TimeToJsonString(Calendar cc) {

        cc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(cc.getTime());
    }

    /**
     * Maps card states to server words. Anything else, null included, gives an empty string,
     * because the checks compare with == rather than calling a method on the argument.
     */
    private static String CardStatementToJsonString(MDriverEvent.CardStatementType t) {
        //"card_statement" (string) cardinsertion / cardwithdrawal
        if (t == MDriverEvent.CardStatementType.Inserted) {
            return "cardinsertion";
        }
        if (t == MDriverEvent.CardStatementType.NotInserted) {
            return "cardwithdrawal";
        }
        return "";
    }

    /**
     * Maps activities to server words by name. CardRemoving is sent as Rest, the same word as Rest
     * itself. An unmatched type gives an empty string, and a null type throws NullPointerException
     * because equals is called on it.
     */
    private static String DriverActivityToJsonString(MDriverEvent.DriverEventType t) {
        if (t.equals(MDriverEvent.DriverEventType.Driving)) {
            return "Driving";
        }
        if (t.equals(MDriverEvent.DriverEventType.Working)) {
            return "Working";
        }
        if (t.equals(MDriverEvent.DriverEventType.Availability)) {
            return "Availability";
        }
        if (t.equals(MDriverEvent.DriverEventType.Rest)) {
            return "Rest";
        }
        if (t.equals(MDriverEvent.DriverEventType.CardRemoving)) {
            return "Rest";
        }
        if (t.equals(MDriverEvent.DriverEventType.OutOfScopeBegin)) {
            return "OutOfScopeBegin";
        }
        if (t.equals(MDriverEvent.DriverEventType.OutOfScopeEnd)) {
            return "OutOfScopeEnd";
        }
        if (t.equals(MDriverEvent.DriverEventType.Ferry)) {
            return "Ferry";
        }
        if (t.equals(MDriverEvent.DriverEventType.FerryEnd)) {
            return "FerryEnd";
        }
        return "";
    }

    /**
     * Accepts true or yes in any letter case; every other text, including 1, is false. A null
     * argument throws, so callers pass an optString fallback such as false.
     */
    private static boolean JsonBooleanToBoolean(String s) {

        if (s.toUpperCase().equals("TRUE")) {
            return true;
        }
        if (s.toUpperCase().equals("YES")) {
            return true;
        }
        return false;
    }

    /**
     * Null in, null out; any other text, the empty string included, goes to
     * MAccessories.StringToUTCCalendar, whose result decides what a missing or malformed date
     * becomes.
     */
    private static Calendar JsonStringTodate(String s) {
        if (s == null) {
            return null;
        }
        return MAccessories.StringToUTCCalendar(s);
    }

    /**
     * Decodes a firmware download. The firmware field is Base64 text whose MD5 hex digest, taken
     * over the text as received rather than over the decoded bytes, has to equal the hash field
     * exactly, letter case included, or null is returned. A null response throws, a blank one
     * gives null, and malformed JSON gives null with isError set.
     */
    public static FirmwareStr JsonNewProgramVersionDecode(String response) {

        if (response.trim().equals("")) {
            return null;
        }

        JSONObject json;
        try {
            json = new JSONObject(response);
            FirmwareStr f = new FirmwareStr();
            f.version = json.optString("version", "");
            f.device_type = json.optString("device_type", "");
            String datas = json.optString("firmware", "");
            String hash = json.optString("hash", "");
            // MD5 returns lowercase hex, or null when the digest is unavailable; with null the
            // comparison below fails and the method returns null.
            String hash2 = MD5(datas);

            if (!hash.equals(hash2)) {
                return null;
            }
            // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
            // which leaves this method because only JSONException is caught.
            f.data = Base64.decode(datas, Base64.DEFAULT);
            myLog("data size = " + f.data.length);
            return f;

        } catch (JSONException e) {

            MAccessories.myLogError(group, "JsonNewProgramVersionDecode exception = " + e.getMessage());
            isError = true;
            return null;
        }

    }

    /**
     * Returns only the version field: a blank response gives null, malformed JSON gives null with
     * isError set, and a response without version gives an empty string. A null response throws on
     * trim.
     */
    public static String JsonNewVersionDecode(String response) {

        if (response.trim().equals("")) {
            return null;
        }

        JSONObject json;
        try {
            json = new JSONObject(response);

            return json.optString("version", "");
        } catch (JSONException e) {

            MAccessories.myLogError(group, "JsonNewVersionDecode exception = " + e.getMessage());
            isError = true;
            return null;
        }

    }

    /**
     * Reads the subscription expiry into MSettings.expires_at, writes it through CIni, and
     * broadcasts Save_Subscription with the date as text. It returns false on every path, success
     * included. On malformed JSON the expiry is cleared and neither the ini write nor the
     * broadcast happens.
     */
    public static Boolean DecoderSubscription_check(String response) {

        JSONObject json;
        try {
            json = new JSONObject(response);
            MSettings.expires_at = JsonStringTodate(json.optString("expires_at"));

            // The ini write comes before the error-code test, so it stores the parsed date even
            // when the test below clears the value in memory.
            CIni.writeSubScritionExpiry(MSettings.expires_at);

            int i = 0;
            // Error codes from -10503 to -10500 inclusive clear the expiry; -10501 clears it,
            // while -10499 and -10504 leave it as parsed. A missing code reads as 0 and leaves it
            // too.
            i = json.optInt("error-code", 0);
            if (i >= -10503 && i <= -10500) {
                MSettings.expires_at = null;
            }

            // The Date extra is built from the expiry after the error test, so a cleared expiry
            // reaches DatetoyyyyMMddHHmmsstoDatabase as null, and that helper decides the text
            // sent.
            Intent intent = new Intent("Save_Subscription");
            intent.putExtra("Date", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(MSettings.expires_at));
            // MSettings.context has to be set here, or this call throws.
            MSettings.context.sendBroadcast(intent);
            return false;
        } catch (JSONException e) {

            MAccessories.myLogError(group, "DecoderSubscription_check  MSettings.expires_at = null; exception = " + e.getMessage());
            MSettings.expires_at = null;
            return false;

        }
    }

    /**
     * Stores last_read_time as MSettings.VehicleUnitLastReadData and asks for it to be saved, but
     * only when vehicle_id, trimmed, equals the trimmed MSettings.VehicleId. It returns false on
     * every path; failures other than malformed JSON, such as a null stored vehicle id, are logged
     * and swallowed.
     */
    public static Boolean DecoderVehicleData(String response) {

        JSONObject json;
        try {
            json = new JSONObject(response);
            String vehicleId = json.optString("vehicle_id");
            if (vehicleId.trim().equals(MSettings.VehicleId.trim())) {
                MSettings.VehicleUnitLastReadData = JsonStringTodate(json.optString("last_read_time"));
                SaveVehicleUnitLastReadData();
            }
            myLog(" MSettings.VehicleUnitLastReadData = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.VehicleUnitLastReadData));
            json.optInt("error-code", 0);
            return false;
        } catch (JSONException e) {

            MAccessories.myLogError(group, "1.DecoderVehicleData  MSettings.expires_at = null; exception = " + e.getMessage());
            MSettings.expires_at = null;
            return false;
        } catch (Exception e) {

            MAccessories.myLogError(group, "2.DecoderVehicleData exception = " + e.getMessage());
        }

        return false;
    }

    /**
     * Decodes one subscription and makes it the global one. The new SubscriptionsStr is stored in
     * MSettings.subscriptions before its fields are filled, so each chained assignment below
     * writes the same object twice, and a failure midway leaves that global partly filled. Returns
     * the object, or null when the text is not valid JSON.
     */
    public static SubscriptionsStr DecodeSubscriptionsInfo(String response) {
        JSONObject json;
        SubscriptionsStr s = null;
        try {
            json = new JSONObject(response);
            /*
            {
    "card_id" : "...",
    "starts_at" : "2017-01-01 01:01:01",
    "ends_at" : "2018-01-01 01:01:01",
    "type" : "full",
    "comment": "..."
}
            */
            s = new SubscriptionsStr();
            MSettings.subscriptions = s;
            // A non-blank card_id also becomes MSettings.DriverId; a blank or missing one leaves
            // the stored driver id as it was.
            MSettings.subscriptions.card_id = s.card_id = json.optString("card_id", "");
            if (s.card_id != null && !s.card_id.trim().equals("")) {
                MSettings.DriverId = s.card_id;
            }
            MSettings.subscriptions.starts_at = s.starts_at = MAccessories.StringToUTCCalendar(json.optString("starts_at", ""));
            // ends_at is also stored as MSettings.expires_at and then written through CIni, so
            // this decoder replaces any expiry that DecoderSubscription_check stored.
            MSettings.subscriptions.ends_at = s.ends_at = MSettings.expires_at = MAccessories.StringToUTCCalendar(json.optString("ends_at", ""));
            String type = json.optString("type", "");
            MSettings.subscriptions.comment = s.comment = json.optString("comment", "");
            MSettings.subscriptions.minimanager_token_id = s.minimanager_token_id = json.optInt("minimanager_token_id", 0);
            // Only the number 1 means free; 0, 2 or a missing key give false.
            MSettings.subscriptions.is_free = s.is_free = (json.optInt("is_free", 0)==1?true:false);
            myLog("MSettings.expires_at = " + CAccessories.DatetoyyyyMMdd(MSettings.expires_at));
            CIni.writeSubScritionExpiry(MSettings.expires_at);
            // Only simple and full are known; any other type leaves s.type unset and
            // MSettings.subscriptionLevel at its previous value.
            switch (type) {
                case "simple":
                    MSettings.subscriptions.type = s.type = MSettings.subscriptionLevel = SubscriptionLevels.simple;
                    myLog("subscriptionLevel", "01. subscriptionLevel = " + MSettings.subscriptionLevel);
                    break;
                case "full":
                    MSettings.subscriptions.type = s.type = MSettings.subscriptionLevel = SubscriptionLevels.full;
                    myLog("subscriptionLevel", "02. subscriptionLevel = " + MSettings.subscriptionLevel);
                    break;
            }

            return s;
        } catch (JSONException e) {

            MAccessories.myLogError(group, "1.DecoderVehicleData exception = " + e.getMessage());
            return s;

        } catch (Exception e) {

            MAccessories.myLogError(group, "2.DecoderVehicleData exception = " + e.getMessage());
            return s;
        }
    }

    /**
     * Turns the results array into a list of name, link and language entries, each trimmed. A
     * missing results key throws inside the try and, like an empty array, gives null. Because the
     * list is assigned before the loop, a failure on a later entry returns the entries read so far
     * rather than null.
     */
    public static ArrayList<YoutubeSwitcherStr> DecodeYoutubeSwitcher(String response) {
        ArrayList<YoutubeSwitcherStr> switcherStrArrayList = null;
        JSONObject json;
        try {
            json = new JSONObject(response);
            JSONArray temp = json.getJSONArray("results");

            if (temp == null || temp.length() == 0) {
                return switcherStrArrayList;
            }
            switcherStrArrayList = new ArrayList<>();
            for (int i = 0; i < temp.length(); i++) {
                YoutubeSwitcherStr switcher = new YoutubeSwitcherStr();

                JSONObject jcompensationsHashMap = temp.getJSONObject(i);
                // optString gives an empty string for a missing key, so trim is never called on
                // null here.
                switcher.name = jcompensationsHashMap.optString("name").trim();
                switcher.link = jcompensationsHashMap.optString("link").trim();
                switcher.language = jcompensationsHashMap.optString("language").trim();
                switcherStrArrayList.add(switcher);
            }

        } catch (Exception e) {

            return switcherStrArrayList;
        }
        return switcherStrArrayList;
    }

    /**
     * Reads the server time from an object with a date field and returns it as a UTC Calendar, or
     * null when the text is missing or too short.
     */
    public static Calendar DecodeServertime(String response) {
        /*
        {"date": "2018-08-19 09:11:44"}
         */
        if (response == null) {
            return null;
        }
        Calendar c = null;
        JSONObject json;
        try {
            // Shorter text cannot hold a date field with a value; {"date":""} is 11 characters and
            // gives null.
            if (response.length() < 15) {
                return null;
            }
            json = new JSONObject(response);
            c = MAccessories.StringToUTCCalendar(json.optString("date", ""));
            myLog("DecodeServertime = " + MAccessories.DatetoyyyyMMddHHmmss(c));
            return c;

        } catch (JSONException e) {

            MAccessories.myLogError(group, "1.DecodeServertime   exception = " + e.getMessage());
            // A body that is not a JSON object, such as a bare quoted timestamp, lands here: all
            // double quotes are removed and the remaining text is parsed as the date.
            myLog("DecodeServertime = " + MAccessories.DatetoyyyyMMddHHmmss(MAccessories.StringToUTCCalendar(response.replace("\"",""))));
            return MAccessories.StringToUTCCalendar(response.replace("\"",""));

        } catch (Exception e) {

            MAccessories.myLogError(group, "2.DecodeServertime exception = " + e.getMessage());

            // c holds a value only if the failure came after it was parsed, for instance in the
            // logging line.
            return c;
        }
    }

    /**
     * Decodes the tokens array into TokenStr objects, each with its own list of subscriptions,
     * following the sample below. A missing tokens key clears MSettings.expires_at and returns
     * null, while an empty array returns null without touching it.
     */
    public static ArrayList<TokenStr> DecodeTokenInfo(String response) {
        //SUBSCRIPTION
        /*{"tokens": [
{
"starts_at" : "2017-01-01 01:01:01",
"ends_at" : "2018-01-01 01:01:01",
"type" : "full",
"comment": "...",
         "subscriptions": [
{"card_id" : "1",
"starts_at" : "2017-01-01 01:01:01",
"ends_at" : "2018-01-01 01:01:01",
"type" : "full",
"comment": "..."}
           ]
},
{"starts_at" : "2017-01-01 01:01:01",
"ends_at" : "2018-01-01 01:01:01",
"type" : "simple",
"comment": "...",
 "subscriptions": [
{"card_id" : "1",
"starts_at" : "2017-01-01 01:01:01",
"ends_at" : "2018-01-01 01:01:01",
"type" : "full",
"comment": "..."},
{"card_id" : "2",
"starts_at" : "2017-01-01 01:01:01",
"ends_at" : "2018-01-01 01:01:01",
"type" : "full",
"comment": "..."}
           ]
}
]
}*/
        ArrayList<TokenStr> tsl = null;
        JSONObject json;
        try {
            json = new JSONObject(response);
            JSONArray temp = json.getJSONArray("tokens");
            // getJSONArray throws for a missing key rather than returning null, so that case takes
            // the catch below that clears MSettings.expires_at.
            if (temp == null || temp.length() == 0) {
                return tsl;
            }
            tsl = new ArrayList<>();
            for (int i = 0; i < temp.length(); i++) {
                TokenStr ts = new TokenStr();
                JSONObject jcompensationsHashMap = temp.getJSONObject(i);
                // Every token takes the device IMEI from MSettings.IMEI.
                ts.IMEI = MSettings.IMEI;
                ts.starts_at = MAccessories.StringToUTCCalendar(jcompensationsHashMap.optString("starts_at", ""));
                ts.ends_at = MAccessories.StringToUTCCalendar(jcompensationsHashMap.optString("ends_at", ""));
                ts.comment = jcompensationsHashMap.optString("comment", "");
                myLog("token.starts_at = " + CAccessories.DatetoyyyyMMdd(ts.starts_at));
                myLog("token.ends_at = " + CAccessories.DatetoyyyyMMdd(ts.ends_at));
                String type = jcompensationsHashMap.optString("type", "");
                // Only simple and full are mapped; any other type leaves ts.type unset.
                switch (type) {
                    case "simple":
                        ts.type = SubscriptionLevels.simple;
                        myLog("subscriptionLevel", "03. subscriptionLevel = " + MSettings.subscriptionLevel);
                        break;
                    case "full":
                        ts.type = SubscriptionLevels.full;
                        myLog("subscriptionLevel", "04. subscriptionLevel = " + MSettings.subscriptionLevel);
                        break;
                }
                // The subscriptions part has its own handler: a token without that array, or with
                // a malformed entry, keeps the entries read so far and is still added to the
                // result.
                try {
                    ts.subscriptions = new ArrayList<>();
                    JSONArray temp2 = jcompensationsHashMap.getJSONArray("subscriptions");
                    for (int j = 0; j < temp2.length(); j++) {
                        SubscriptionsStr sss = new SubscriptionsStr();
                        JSONObject jcompensationsHashMap2 = temp2.getJSONObject(j);
                        sss.card_id = jcompensationsHashMap2.optString("card_id", "");
                        sss.starts_at = MAccessories.StringToUTCCalendar(jcompensationsHashMap2.optString("starts_at", ""));
                        sss.ends_at = MAccessories.StringToUTCCalendar(jcompensationsHashMap2.optString("ends_at", ""));
                        sss.comment = jcompensationsHashMap2.optString("comment", "");

                        myLog("MSettings.expires_at = " + CAccessories.DatetoyyyyMMdd(MSettings.expires_at));
                        type = jcompensationsHashMap2.optString("type", "");
                        switch (type) {
                            case "simple":
                                sss.type = SubscriptionLevels.simple;
                                myLog("subscriptionLevel", "05. subscriptionLevel = " + MSettings.subscriptionLevel);
                                break;
                            case "full":
                                sss.type = SubscriptionLevels.full;
                                myLog("subscriptionLevel", "06. subscriptionLevel = " + MSettings.subscriptionLevel);
                                break;
                        }

                        ts.subscriptions.add(sss);
                    }
                } catch (JSONException e) {

                }
                tsl.add(ts);
            }

        } catch (JSONException e) {

            // A malformed token also ends up here, returning the tokens already collected and
            // clearing the stored expiry.
            MAccessories.myLogError(group, "1.DecodeTokenInfo  MSettings.expires_at = null; exception = " + e.getMessage());
            MSettings.expires_at = null;
            return tsl;

        } catch (Exception e) {

            MAccessories.myLogError(group, "2.DecodeTokenInfo exception = " + e.getMessage());
            return tsl;
        }
        return tsl;
    }

    /**
     * Convenience entry that decodes without storing or broadcasting the raw response, since it
     * passes false for addpressureweeklyrest. A null response gives false without touching any
     * state.
     */
    public static boolean Decoder(String response, Boolean unique_fines) {
        if (response == null) {
            return false;
        }
        Boolean addpressureweeklyrest = false;
        return Decoder(response, addpressureweeklyrest, unique_fines);

    }

    /**
     * Returns the MD5 digest of the string's bytes, taken in the platform default charset, as
     * lowercase hex with two digits per byte, 32 characters in all; null when the algorithm is
     * unavailable.
     */
    private static String MD5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // & binds before |, so (0xFF & b) | 0x100 keeps the byte unsigned and forces a third
            // hex digit, which substring(1, 3) drops: byte 0x0A gives 10a and then 0a, so
            // single-digit bytes keep their leading zero.
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1, 3));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            MAccessories.myLogError(group, "MD5 Exception = " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Decodes one driving-time response into a new MAETRstr and many MGlobalDriverData fields and
     * lists, then rebuilds the planner lists through Plan_weekly_rests. Returns true when the body
     * was processed, false for null, blank, error-coded or malformed input. Each list section has
     * its own handler, so a broken section affects only its own list. With addpressureweeklyrest
     * true the raw text is also queued, compressed, and announced by broadcast.
     * Json_Event_Decoder_Is_Ready is broadcast on every path except the null check.
     */
    public static boolean Decoder(String s, Boolean addpressureweeklyrest, Boolean unique_fines) {
        if (s == null) {
            return false;
        }
        // For the same text as last time, parsing is skipped: the event is restored from
        // eventclone, the copy saved by the last full decode, and true is returned. No other
        // global is touched, so each keeps whatever it holds now. This path needs both event and
        // eventclone to exist.
        if (Last_decoded_response != null) {
            if (s != "") {
                if (Last_decoded_response.equals(s)) {
                    if (MGlobalDriverData.event != null && MGlobalDriverData.eventclone != null) {
                        myLog("Decoder works with same response");
                        if (MGlobalDriverData.event == null) {
                            MGlobalDriverData.event = (MAETRstr) MGlobalDriverData.eventclone.clone();
                        } else {
                            synchronized (MGlobalDriverData.event) {
                                MGlobalDriverData.event = (MAETRstr) MGlobalDriverData.eventclone.clone();
                            }
                        }
                        DecoderIsReady();
                        return true;
                    }
                }
            }
        }
        // Cleared here so a blank string, which returns before the try block, leaves no cached
        // text; the finally block stores the new text for every string that gets past the blank
        // check.
        Last_decoded_response = null;
        myLog("ShowDrivingtimes response.length() = " + s.length() + " response = " + s);
        if (s.trim().equals("")) {
            DecoderIsReady();
            return false;
        }

        JSONObject json;

        try {
            json = new JSONObject(s);

            myLog("response:" + s);
            // A missing errorcode reads as Integer.MAX_VALUE and decoding goes on. Any other
            // non-zero value, such as 5, logs errormsg, sets isError and returns false, and an
            // explicit 0 also returns false, without setting isError. So only a response without
            // errorcode is decoded.
            if (json.optInt("errorcode", Integer.MAX_VALUE) != 0) {
                if (json.optInt("errorcode", Integer.MAX_VALUE) != Integer.MAX_VALUE) {

                    myLog("errormsg = " + json.optString("errormsg"));
                    isError = true;
                    DecoderIsReady();
                    return false;
                }
            } else if (json.optInt("errorcode", Integer.MAX_VALUE) != Integer.MAX_VALUE) {
                return false;
            }

            // These scalar results are written under the MGlobalDriverData class lock, so a reader
            // holding that lock sees them as one consistent set. Missing dates fall back to a
            // fixed placeholder text passed through JsonStringTodate.
            synchronized (MGlobalDriverData.class) {
                MGlobalDriverData.LeaveResidenceOrOperationsCentre = JsonStringTodate(json.optString("LeaveResidenceOrOperationsCentre", "0001-01-01 00:00:00"));
                MGlobalDriverData.EndofWatching4WeeksBlock = JsonStringTodate(json.optString("EndofWatching4WeeksBlock", "0001-01-01 00:00:00"));
                myLog("  MGlobalDriverData.EndofWatching4WeeksBlock =" + CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.EndofWatching4WeeksBlock));
                MGlobalDriverData.driverhostcountry = json.optInt("driverhostcountry", 24);
                MGlobalDriverData.sum28DaysFine = json.optInt("sum28DaysFine", 0);
                MGlobalDriverData.staff = JsonBooleanToBoolean(json.optString("staff", "false"));
                MGlobalDriverData.statement = json.optString("statement", "");
                MGlobalDriverData.start_date = JsonStringTodate(json.optString("start_date", "0001-01-01 00:00:00"));
                // date has no fallback text, so a missing key sends an empty string to
                // StringToUTCCalendar. The same Calendar object is shared by date and
                // JsonResponseDate, and e.date below points to it too, so changing one changes all
                // three.
                MGlobalDriverData.date = MGlobalDriverData.JsonResponseDate = JsonStringTodate(json.optString("date"));
                myLog("Decoder MGlobalDriverData.JsonResponseDate = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.LastJsontachographTime));
                MGlobalDriverData.remaining_continuous_driving_time = json.optInt("remaining_continuous_driving_time", 0);
                MGlobalDriverData.remaining_continuous_driving_time_night = json.optInt("remaining_continuous_driving_time_night", 0);

                MGlobalDriverData.next_min_break_rest = json.optInt("next_min_break_rest", 0);
                myLog("  MGlobalDriverData.next_min_break_rest = " + MAccessories.SecToMin(MGlobalDriverData.next_min_break_rest));
                MGlobalDriverData.continuous_driving_time_fine = json.optInt("continuous_driving_time_fine", 0);
                MGlobalDriverData.remaining_daily_driving_time = json.optInt("remaining_daily_driving_time", 0);
                MGlobalDriverData.real_remaining_daily_driving_time = json.optInt("real_remaining_daily_driving_time", 0);
                MGlobalDriverData.daily_driving_time_fine = json.optInt("daily_driving_time_fine", 0);
                MGlobalDriverData.daily_rest_start = JsonStringTodate(json.optString("daily_rest_start", "0001-01-01 00:00:00"));
                MGlobalDriverData.next_mini_daily_rest = json.optInt("next_mini_daily_rest", 0);
                MGlobalDriverData.daily_rest_fine = json.optInt("daily_rest_fine", 0);
                MGlobalDriverData.suspected_break_rest_type = json.optString("suspected_break_rest_type", "");
                MGlobalDriverData.suspected_break_rest_time = json.optInt("suspected_break_rest_time", 0);
                MGlobalDriverData.start_actual_break_rest_time = JsonStringTodate(json.optString("start_actual_break_rest_time", "0001-01-01 00:00:00"));
                MGlobalDriverData.suspected_break_rest_stop_time = JsonStringTodate(json.optString("suspected_break_rest_stop_time"));
                MGlobalDriverData.start_weekly_rest = JsonStringTodate(json.optString("start_weekly_rest", "0001-01-01 00:00:00"));
                // The key read here is weekly_restStr, not weekly_rest.
                MGlobalDriverData.weekly_rest = json.optInt("weekly_restStr", 0);
                MGlobalDriverData.remaind_driving_time_to_weekly_rest = json.optInt("remaind_driving_time_to_weekly_rest", 0);
                MGlobalDriverData.remaind_fortnight_driving_time = json.optInt("remaind_fortnight_driving_time", 0);
                MGlobalDriverData.remaind_one_week_driving_time = json.optInt("remaind_one_week_driving_time", 0);
                MGlobalDriverData.no_reduced_weekly_rests_in_four_week = json.optInt("no_reduced_weekly_rests_in_four_week", 0);
                MGlobalDriverData.no_regular_weekly_rests_in_four_week = json.optInt("no_regular_weekly_rests_in_four_week", 0);
            }

            // The event is filled locally and published only as a clone after the pressed weekly
            // rest section, so MGlobalDriverData.event never holds a half-filled object from this
            // decode.
            MAETRstr e = new MAETRstr();
            e.ferry_satement = json.optBoolean("ferry_statement", false);
            e.remained_no_ferry_interrupt = json.optInt("remained_no_ferry_interrupt", 2);
            e.remained_ferry_interrupt_time = json.optInt("remained_ferry_interrupt_time", 3600);
            // valueOf throws IllegalArgumentException for an unknown name; that is not a
            // JSONException, so it leaves Decoder after the finally block runs. The same holds for
            // break_history_next_minbreak and last_statement_autoscope below.
            e.event_code = Mtype_of_event_code.valueOf(json.optString("event_code", "non"));
            e.date = MGlobalDriverData.date;
            myLog("event.date = " + MAccessories.DatetoyyyyMMddHHmmss(e.date));
            e.dt = json.optInt("dt", 0);
            e.divided_daily_rest_b = json.optBoolean("divided_daily_rest_b", false);
            e.availability_time = json.optInt("availability_time", 0);
            e.break_history = new Mbreak_record();
            e.break_history.next_break_time = json.optInt("break_history_next_break_time", 0);
            e.break_history.next_minbreak = Mtype_of_break.valueOf(json.optString("break_history_next_minbreak", "non"));
            myLog("  event.break_history.next_minbreak = " + e.break_history.next_minbreak.name());
            e.continuously_driving = json.optInt("continuously_driving", 0);
            e.continuously_driving_night = json.optInt("continuously_driving_night", 0);
            e.napivezeteseiido = json.optInt("napivezeteseiido", 0);
            e.meghosszabbitott_napivezetesiido = json.optInt("meghosszabbitott_napivezetesiido", 0);
            e.heti_vezetesiido = json.optInt("heti_vezetesiido", 0);
            e.ketheti_vezetesiido_paros = json.optInt("ketheti_vezetesiido_paros", 0);
            e.ketheti_vezetesiido_paratlan = json.optInt("ketheti_vezetesiido_paratlan", 0);
            e.d_napi_pihenoido = json.optInt("d_napi_pihenoido", 0);
            // oneday_rest fills both actual_dt and oneday_rest with the same value.
            e.actual_dt = e.oneday_rest = json.optInt("oneday_rest", 0);
            e.staff = MGlobalDriverData.staff;
            e.staff_d_napi_pihenoido = json.optInt("staff_d_napi_pihenoido", 0);
            // staff_oneday_rest likewise fills both staff fields with one value.
            e.staff_oneday_rest = e.staff_actual_dt = json.optInt("staff_oneday_rest", 0);
            e.d_heti_pihenoido = json.optInt("d_heti_pihenoido", 0);
            myLog("d_heti_pihenoido = " + MAccessories.SecToTime(e.d_heti_pihenoido));
            e.d_heti_pihenoido_busz = json.optInt("d_heti_pihenoido_busz", 0);
            myLog("d_heti_pihenoido_busz = " + MAccessories.SecToTime(e.d_heti_pihenoido_busz));
            e.lehetseges_meghosszabbitott_napivezetesiido_szama = json.optInt("lehetseges_meghosszabbitott_napivezetesiido_szama", 0);
            myLog("lehetseges_meghosszabbitott_napivezetesiido_szama = " + e.lehetseges_meghosszabbitott_napivezetesiido_szama);
            e.no_reduced_daily_rest = json.optInt("no_reduced_daily_rest", 0);
            e.no_reduced_weekly_rest_fortnight_odd = json.optInt("no_reduced_weekly_rest_fortnight_odd", 0);
            e.no_weekly_rest_fortnight_odd = json.optInt("no_weekly_rest_fortnight_odd", 0);
            e.no_reduced_weekly_rest_fortnight_even = json.optInt("no_reduced_weekly_rest_fortnight_even", 0);
            e.no_weekly_rest_fortnight_even = json.optInt("no_weekly_rest_fortnight_even", 0);
            e.ContinuouslyWorkingTime = json.optInt("ContinuouslyWorkingTime", 0);
            e.BreakOfWork_Time = json.optInt("BreakOfWork_Time", 0);
            e.WasNightWork = json.optBoolean("WasNightWork", false);
            e.Country_code = json.optInt("Country_code", 0);
            myLog("event.Country_code = " + e.Country_code);
            e.SumCycleworkingTime = json.optInt("SumCycleworkingTime", 0);
            e.AverageWeeklyWorkingTime = json.optInt("AverageWeeklyWorkingTime", 0);
            e.BusPostponeenabled = json.optBoolean("BusPostponeenabled", false);
            // HostCountry keeps the text, 24 when missing; the parsed number goes to
            // MSettings.VehicleHostCountryCode, and a non-numeric text leaves that setting
            // unchanged.
            e.HostCountry = json.optString("HostCountry_code", "24");
            try {
                MSettings.VehicleHostCountryCode = Integer.valueOf(e.HostCountry);
            } catch (Exception xe) {

            }
            // The local week number is derived here from the response date rather than read from
            // the response.
            e.No_week_local = MAccessories.NoWeekByUTCFromLocal(e.date);
            e.DtOfStrangeCountry = json.optInt("DtOfStrangeCountry", 0);
            e.was_night_driving = json.optBoolean("was_night_driving", false);
            e.SumDailyWorkingTime = json.optInt("SumDailyWorkingTime", 0);
            e.SumWeeklyWorkingTime = json.optInt("SumWeeklyWorkingTime", 0);
            e.SumWeeklyWorkingTimeReal = json.optInt("SumWeeklyWorkingTimeReal", 0);
            // Three compensation slots follow; their per-rest deadlines and rest times default to
            // Integer.MAX_VALUE when absent. Each slot sits in its own try, so a failure stops
            // only that slot.
            e.CompensationTime1 = 0;
            try {
                e.CompensationTime1 = json.optInt("CompensationTime1", 0);
                // Slot 1 keeps its deadline even when it is already past; only slots 2 and 3 are
                // emptied by the date test below.
                e.CompensationDeadline1 = JsonStringTodate(json.optString("CompensationDeadline1", "2000.01.01 00:00:00"));
                e.CompensationDeadline1_9 = json.optInt("CompensationDeadline1_9", Integer.MAX_VALUE);
                e.CompensationRestTime1_9 = json.optInt("CompensationRestTime1_9", Integer.MAX_VALUE);
                e.CompensationDeadline1_11 = json.optInt("CompensationDeadline1_11", Integer.MAX_VALUE);
                e.CompensationRestTime1_11 = json.optInt("CompensationRestTime1_11", Integer.MAX_VALUE);
                e.CompensationDeadline1_24 = json.optInt("CompensationDeadline1_24", Integer.MAX_VALUE);
                e.CompensationRestTime1_24 = json.optInt("CompensationRestTime1_24", Integer.MAX_VALUE);
                e.CompensationDeadline1_45 = json.optInt("CompensationDeadline1_45", Integer.MAX_VALUE);
                e.CompensationRestTime1_45 = json.optInt("CompensationRestTime1_45", Integer.MAX_VALUE);

            } catch (Exception ex) {


            }
            try {
                e.CompensationTime2 = 0;
                e.CompensationTime2 = json.optInt("CompensationTime2", 0);
                e.CompensationDeadline2 = JsonStringTodate(json.optString("CompensationDeadline2", "2000.01.01 00:00:00"));
                e.CompensationDeadline2_9 = json.optInt("CompensationDeadline2_9", Integer.MAX_VALUE);
                e.CompensationRestTime2_9 = json.optInt("CompensationRestTime2_9", Integer.MAX_VALUE);
                e.CompensationDeadline2_11 = json.optInt("CompensationDeadline2_11", Integer.MAX_VALUE);
                e.CompensationRestTime2_11 = json.optInt("CompensationRestTime2_11", Integer.MAX_VALUE);
                e.CompensationDeadline2_24 = json.optInt("CompensationDeadline2_24", Integer.MAX_VALUE);
                e.CompensationRestTime2_24 = json.optInt("CompensationRestTime2_24", Integer.MAX_VALUE);
                e.CompensationDeadline2_45 = json.optInt("CompensationDeadline2_45", Integer.MAX_VALUE);
                e.CompensationRestTime2_45 = json.optInt("CompensationRestTime2_45", Integer.MAX_VALUE);
                // A deadline before the current UTC time empties the slot, setting the deadline to
                // null and the time to 0. A null deadline makes before throw, which the catch
                // absorbs, leaving the slot as read so far.
                if (e.CompensationDeadline2.before(CAccessories.CalendarNowUTC())) {
                    e.CompensationDeadline2 = null;
                    e.CompensationTime2 = 0;
                }

            } catch (Exception ex) {

            }
            try {
                e.CompensationTime3 = 0;
                e.CompensationTime3 = json.optInt("CompensationTime3", 0);
                e.CompensationDeadline3 = JsonStringTodate(json.optString("CompensationDeadline3", "2000.01.01 00:00:00"));
                e.CompensationDeadline3_9 = json.optInt("CompensationDeadline3_9", Integer.MAX_VALUE);
                e.CompensationRestTime3_9 = json.optInt("CompensationRestTime3_9", Integer.MAX_VALUE);
                e.CompensationDeadline3_11 = json.optInt("CompensationDeadline3_11", Integer.MAX_VALUE);
                e.CompensationRestTime3_11 = json.optInt("CompensationRestTime3_11", Integer.MAX_VALUE);
                e.CompensationDeadline3_24 = json.optInt("CompensationDeadline3_24", Integer.MAX_VALUE);
                e.CompensationRestTime3_24 = json.optInt("CompensationRestTime3_24", Integer.MAX_VALUE);
                e.CompensationDeadline3_45 = json.optInt("CompensationDeadline3_45", Integer.MAX_VALUE);
                e.CompensationRestTime3_45 = json.optInt("CompensationRestTime3_45", Integer.MAX_VALUE);
                if (e.CompensationDeadline3.before(CAccessories.CalendarNowUTC())) {
                    e.CompensationDeadline3 = null;
                    e.CompensationTime3 = 0;
                }
            } catch (Exception ex) {
                myLog("CompensationTime3 exception:" + ex.getLocalizedMessage());
            }
            // start_main is also stored in the static MAETRstr.start_event, which every MAETRstr
            // shares.
            MAETRstr.start_event = e.start_main = JsonStringTodate(json.optString("start_main", "0001-01-01 00:00:00"));
            myLog("1 start_main = " + CAccessories.DatetoyyyyMMddHHmmss(e.start_main));
            // During a d_break event, availability_time grows by DatesSubtructInSec(e.date,
            // e.start_main); 300 from the server plus a result of 1200 gives 1500.
            if (e.event_code.equals(Mtype_of_event_code.d_break)) {
                e.availability_time = e.availability_time + MAccessories.DatesSubtructInSec(e.date, e.start_main);
            }
            e.set_staff_off = json.optBoolean("set_staff_off", false);
            e.staff_off_time = JsonStringTodate(json.optString("staff_off_time", "0001-01-01 00:00:00"));
            // staff_off_deadline is 300 minus DatesSubtructInSec(date, staff_off_time), so a
            // result of 120 gives 180 and results above 300 make it negative. It is set only when
            // set_staff_off is true.
            if (e.set_staff_off) {
                e.staff_off_deadline = 300 - MAccessories.DatesSubtructInSec(MGlobalDriverData.date, e.staff_off_time);
            }

            e.autoscope = json.optBoolean("autoscope", false);
            e.start_autoscope = JsonStringTodate(json.optString("start_autoscope", "0001-01-01 00:00:00"));
            e.last_statement_autoscope = Mtype_of_event_code.valueOf(json.optString("last_statement_autoscope", "non"));
            myLog(e);
            // Fines28List is replaced by a new list on every decode. A missing fines28 array
            // throws JSONException, which the catch below turns into a null list.
            try {
                if (MGlobalDriverData.Fines28List == null) {
                    MGlobalDriverData.Fines28List = new ArrayList<>();
                }
                synchronized (MGlobalDriverData.Fines28List) {
                    MGlobalDriverData.Fines28List = new ArrayList<>();
                    JSONArray temp = json.getJSONArray("fines28");
                    ArrayList<Mtype_of_Fine> mtype_of_fines = new ArrayList<>();
                    if (temp != null) {
                        for (int i = 0; i < temp.length(); i++) {
                            JSONObject jfinesHashMap = temp.getJSONObject(i);
                            MFineStr fine = new MFineStr();

                            fine.date = JsonStringTodate(jfinesHashMap.optString("date", "0001-01-01 00:00:00"));
                            fine.StartMainEvent = JsonStringTodate(jfinesHashMap.optString("StartMainEvent", "0001-01-01 00:00:00"));
                            fine.From = JsonStringTodate(jfinesHashMap.optString("From", "0001-01-01 00:00:00"));
                            fine.EndOfRightTime = JsonStringTodate(jfinesHashMap.optString("EndOfRightTime", "0001-01-01 00:00:00"));
                            fine.To = JsonStringTodate(jfinesHashMap.optString("To", "0001-01-01 00:00:00"));
                            fine.FaultTime = jfinesHashMap.optInt("FaultTime", 0);
                            fine.rest_last = jfinesHashMap.optInt("rest_last", 0);
                            fine.compensated_time = jfinesHashMap.optInt("compensated_time", 0);
                            fine.international_transport_driver = jfinesHashMap.optBoolean("international_transport_driver", false);
                            fine.fault_of_compensation_of_international_transport_driver = jfinesHashMap.optBoolean("fault_of_compensation_of_international_transport_driver", false);
                            fine.fault_of_noweeklyrests_of_international_transport_driver = jfinesHashMap.optBoolean("fault_of_noweeklyrests_of_international_transport_driver", false);
                            fine.WarningSecond = jfinesHashMap.optString("WarningSecond", null);
                            myLog("date = " + MAccessories.DatetoyyyyMMddHHmmss(fine.date) + " StartMainEvent = " + MAccessories.DatetoyyyyMMddHHmmss(fine.StartMainEvent) + " From = " + MAccessories.DatetoyyyyMMddHHmmss(fine.From) + " EndOfRightTime = " + MAccessories.DatetoyyyyMMddHHmmss(fine.EndOfRightTime) + " To = " + MAccessories.DatetoyyyyMMddHHmmss(fine.To));

                            try {
                                // An unknown Fine_type name is logged and the fine keeps the
                                // default from MFineStr.
                                fine.Fine_type = Mtype_of_Fine.valueOf(jfinesHashMap.optString("Fine_type", "Non"));
                                if (fine.Fine_type.equals(Mtype_of_Fine.Fine)) {
                                    // In debug builds every plain Fine is reported as
                                    // FINE_SPENT_IN_ABROAD_OVER_THAN_4_WEEKS instead.
                                    if (CGlobalDatas.Debug_version) {
                                        fine.Fine_type = Mtype_of_Fine.FINE_SPENT_IN_ABROAD_OVER_THAN_4_WEEKS;
                                    }
                                }
                            } catch (Exception ex) {
                                myLog("exception Fine_type incorrect Fine_type = " + jfinesHashMap.optString("Fine_type", "Non"));
                            }

                            try {

                                // An unknown overdrivingstatement name is likewise logged and
                                // leaves the MFineStr default.
                                fine.overdrivingstatement = type_of_overdriving_statement.valueOf(jfinesHashMap.optString("overdrivingstatement", "Null"));
                            } catch (Exception ex) {
                                myLog("exception type_of_overdriving_statement incorrect overdrivingstatement = " + jfinesHashMap.optString("overdrivingstatement", "Null"));
                            }
                            fine.startevent = JsonStringTodate(jfinesHashMap.optString("startevent", "0001-01-01 00:00:00"));
                            fine.stopevent = JsonStringTodate(jfinesHashMap.optString("stopevent", "0001-01-01 00:00:00"));
                            fine.fine = jfinesHashMap.optInt("fine", 0);
                            // Negative amounts become 1, so -5 gives 1, while zero stays zero.
                            if (fine.fine < 0) {
                                fine.fine = 1;
                            }
                            fine.fine_level = jfinesHashMap.optInt("finelevel", 0);
                            fine.dt = jfinesHashMap.optInt("dt", 0);
                            if (MGlobalDriverData.Fines28List == null) {
                                MGlobalDriverData.Fines28List = new ArrayList<>();
                            }
                            myLog("Fine_type = " + fine.Fine_type.name() + "; startevent = " + MAccessories.DatetoyyyyMMddHHmmss(fine.startevent) + "; stopevent = " + MAccessories.DatetoyyyyMMddHHmmss(fine.stopevent) + "; fine = " + fine.fine + "; dt = " + MAccessories.SecToTime(true, fine.dt));
                            // With unique_fines only the first fine of each Fine_type is kept, in
                            // response order; types A, B, A keep the first A and the B.
                            if (unique_fines) {

                                if (!mtype_of_fines.contains(fine.Fine_type)) {
                                    mtype_of_fines.add(fine.Fine_type);
                                    MGlobalDriverData.Fines28List.add(fine);
                                }
                            } else {
                                if (MGlobalDriverData.Fines28List != null) {
                                    try {
                                        MGlobalDriverData.Fines28List.add(fine);
                                    } catch (Exception exx) {
                                        myLogAlways("fine != null && MGlobalDriverData.Fines28List != null exception = " + exx.getMessage());
                                    }
                                }
                            }
                        }

                    }

                }

                // An empty result is stored as null, so readers test the list for null rather than
                // for size 0.
                if (MGlobalDriverData.Fines28List.size() == 0) {
                    MGlobalDriverData.Fines28List = null;
                }
            } catch (JSONException ex) {
                MAccessories.myLogError(group, "Decoder JSONException Exception = " + ex.getLocalizedMessage());
                MGlobalDriverData.Fines28List = null;
            }


            //Pressed decisions
            e.pressureweeklyrest = Integer.MAX_VALUE;

            // pressureweeklyrest starts at Integer.MAX_VALUE, meaning no pressed rest. It is set
            // only when the two fortnight weekly rest counts add up to zero or less and the end of
            // the local week, in UTC, comes before date plus d_heti_pihenoido. The value is then
            // the seconds from date to week end minus 60, and lastpressureweeklyrest becomes
            // 162000, 45 h.
            if (e.no_weekly_rest_fortnight_odd + e.no_weekly_rest_fortnight_even <= 0) {

                myLog(
                        "EndOfWeekDate = " + MAccessories.DatetoyyyyMMddHHmmss(MAccessories.EndOfLocalWeekDateInUTC(e.date))
                                + " d_heti_pihenoido = " + MAccessories.DatetoyyyyMMddHHmmss(MAccessories.DatesAddSec(e.date, e.d_heti_pihenoido))
                );

                if (MAccessories.EndOfLocalWeekDateInUTC(e.date).before(MAccessories.DatesAddSec(e.date, e.d_heti_pihenoido))) {

                    Calendar EndOfWeek = MAccessories.EndOfLocalWeekDateInUTC(e.date);

                    // A DatesSubtructInSec result of 7200 gives a pressureweeklyrest of 7140.
                    e.pressureweeklyrest = new Integer(MAccessories.DatesSubtructInSec(EndOfWeek, e.date) - 60);
                    e.caseofpressureweeklyrest = Mtype_of_break_limit.pressureweeklyrest;
                    e.lastpressureweeklyrest = 162000;
                    myLog(
                            "EndOfWeek = " + MAccessories.DatetoyyyyMMddHHmmss(MAccessories.EndOfLocalWeekDateInUTC(e.date))
                                    + " date = " + MAccessories.DatetoyyyyMMddHHmmss(e.date)
                    );
                    myLog("pressureweeklyrest = " + MAccessories.SecToTime(true, e.pressureweeklyrest));
                    // a compensation due at the end of the week shifts the pressed weekly rest (11 h and 9 h variants)
                    if (e.CompensationTime1 > 0) {

                        // A slot counts only when its deadline equals the week end by
                        // Calendar.equals, which also compares time zone and other settings, not
                        // only the instant. Then the 11 h value loses the compensation plus 39600
                        // seconds and the 9 h value the compensation plus 32400; pressure 100000
                        // with 7200 gives 53200 and 60400, and the last values grow from 162000 to
                        // 208800 and 201600.
                        if (EndOfWeek.equals(e.CompensationDeadline1)) {
                            e.pressureweeklyrest_9 = new Integer(e.pressureweeklyrest);
                            e.lastpressureweeklyrest_9 = new Integer(e.lastpressureweeklyrest);

                            e.pressureweeklyrest = e.pressureweeklyrest - (e.CompensationTime1 + 3600 * 11);
                            e.pressureweeklyrest_9 = e.pressureweeklyrest_9 - (e.CompensationTime1 + 3600 * 9);

                            e.caseofpressureweeklyrest = Mtype_of_break_limit.compensationandpressureweeklyrest1;

                            e.lastpressureweeklyrest = e.lastpressureweeklyrest + e.CompensationTime1 + 3600 * 11;
                            e.lastpressureweeklyrest_9 = e.lastpressureweeklyrest_9 + e.CompensationTime1 + 3600 * 9;


                        }
                    }
                    // The 9 h value is recomputed from the current 11 h value, so when two slots
                    // match it carries the first slot's 11 h deduction plus the second slot's 9 h
                    // one, and caseofpressureweeklyrest names the last matching slot.
                    if (e.CompensationTime2 > 0) {
                        if (EndOfWeek.equals(e.CompensationDeadline2)) {
                            e.pressureweeklyrest_9 = new Integer(e.pressureweeklyrest);
                            e.lastpressureweeklyrest_9 = new Integer(e.lastpressureweeklyrest);

                            e.pressureweeklyrest = e.pressureweeklyrest - (e.CompensationTime2 + 3600 * 11);
                            e.pressureweeklyrest_9 = e.pressureweeklyrest_9 - (e.CompensationTime2 + 3600 * 9);

                            e.caseofpressureweeklyrest = Mtype_of_break_limit.compensationandpressureweeklyrest2;

                            e.lastpressureweeklyrest = e.lastpressureweeklyrest + e.CompensationTime2 + 3600 * 11;
                            e.lastpressureweeklyrest_9 = e.lastpressureweeklyrest_9 + e.CompensationTime2 + 3600 * 9;
                        }
                    }
                    if (e.CompensationTime3 > 0) {
                        if (EndOfWeek.equals(e.CompensationDeadline3)) {
                            e.pressureweeklyrest_9 = new Integer(e.pressureweeklyrest);
                            e.lastpressureweeklyrest_9 = new Integer(e.lastpressureweeklyrest);

                            e.pressureweeklyrest = e.pressureweeklyrest - (e.CompensationTime3 + 3600 * 11);
                            e.pressureweeklyrest_9 = e.pressureweeklyrest_9 - (e.CompensationTime3 + 3600 * 9);

                            e.caseofpressureweeklyrest = Mtype_of_break_limit.compensationandpressureweeklyrest3;

                            e.lastpressureweeklyrest = e.lastpressureweeklyrest + e.CompensationTime3 + 3600 * 11;
                            e.lastpressureweeklyrest_9 = e.lastpressureweeklyrest_9 + e.CompensationTime3 + 3600 * 9;

                        }
                    }

                }
            }

            myLog(e);
            // Pressed weekly rests
            try {
                // pressedweeklyrest is cleared only after the array is found, so a response
                // without possible_weeklyrets throws before that point and keeps both the previous
                // pressed rest and the previous weekly_rest_planning.
                if (MGlobalDriverData.pressedweeklyrest == null) {
                    MGlobalDriverData.pressedweeklyrest = new weekly_restStr();
                }

                synchronized (MGlobalDriverData.pressedweeklyrest) {
                    myLog("weekly_rest_planning");
                    JSONArray temp = json.getJSONArray("possible_weeklyrets");
                    ArrayList<weekly_restStr> weeks = null;
                    if (temp != null) {
                        weeks = new ArrayList<>();
                        MGlobalDriverData.pressedweeklyrest = null;
                        myLog("possible_weeklyrets length = " + temp.length());
                        for (int i = 0; i < temp.length(); i++) {

                            JSONObject jcompensationsHashMap = temp.getJSONObject(i);
                            weekly_restStr weeklyrest = new weekly_restStr();

                            try {
                                weeklyrest.no_reduced_weekly_rest_fortnight_even = jcompensationsHashMap.optInt("possible_no_reduced_weekly_rest_fortnight_even", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.no_reduced_weekly_rest_fortnight_odd = jcompensationsHashMap.optInt("possible_no_reduced_weekly_rest_fortnight_odd", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.no_week_start = jcompensationsHashMap.optInt("possible_no_week_start", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.no_week_start2 = jcompensationsHashMap.optInt("possible_no_week_start2", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.no_week_stop = jcompensationsHashMap.optInt("possible_no_week_stop", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.no_weekly_rest_fortnight_even = jcompensationsHashMap.optInt("possible_no_weekly_rest_fortnight_even", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.no_weekly_rest_fortnight_odd = jcompensationsHashMap.optInt("possible_no_weekly_rest_fortnight_odd", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.start_weekly_rest = JsonStringTodate(jcompensationsHashMap.optString("possible_start_weekly_rest", "0001-01-01 00:00:00"));
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.stop_weekly_rest = JsonStringTodate(jcompensationsHashMap.optString("possible_stop_weekly_rest", "0001-01-01 00:00:00"));
                                // The first planned rest can move the current rest start: when its
                                // stop equals MGlobalDriverData.start_date and the driver is in a
                                // rest event, start_date and e.start_main move to that rest's
                                // start, and stop_weeklyrest gets a copy of it.
                                if (i == 0) {
                                    if (weeklyrest.stop_weekly_rest != null && MGlobalDriverData.start_date != null) {
                                        if (MGlobalDriverData.start_date.equals(weeklyrest.stop_weekly_rest)
                                                ) {
                                            if (e.event_code.equals(Mtype_of_event_code.rest)) {
                                                MGlobalDriverData.start_date = e.start_main = (Calendar) weeklyrest.start_weekly_rest.clone();
                                                MGlobalDriverData.stop_weeklyrest = (Calendar) MGlobalDriverData.start_date.clone();
                                                myLog("he is in the rest event.dt = " + MAccessories.SecTomin(e.dt));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.week_type = type_of_week.valueOf(jcompensationsHashMap.optString("possible_week_type", "Null"));
                            } catch (Exception ex) {

                            }

                            try {

                                weeklyrest.weekly_rest_type = type_of_rest.valueOf(jcompensationsHashMap.optString("possible_weekly_rest_type", "Null"));
                                // A pressured rest spanning the current UTC time becomes the
                                // pressed rest and overrides the suspected break and next break:
                                // 162000 seconds for the normal kind, 86400 for the reduced one,
                                // with d_heti_pihenoido set to -1. If several entries qualify, the
                                // last one wins.
                                if (weeklyrest.weekly_rest_type.equals(type_of_rest.pressured_normal_weekly_rest) || weeklyrest.weekly_rest_type.equals(type_of_rest.pressured_reduced_weekly_rest)) {
                                    Calendar now = CAccessories.CalendarNowUTC();
                                    myLog("now = " + CAccessories.DatetoyyyyMMddHHmmss(now) + " weekly_rest.start_weekly_rest = " + CAccessories.DatetoyyyyMMddHHmmss(weeklyrest.start_weekly_rest) + " weekly_rest.stop_weekly_rest =" + CAccessories.DatetoyyyyMMddHHmmss(weeklyrest.stop_weekly_rest));
                                    if (weeklyrest.start_weekly_rest.before(now) && weeklyrest.stop_weekly_rest.after(now)) {
                                        MGlobalDriverData.pressedweeklyrest = weeklyrest;
                                        MGlobalDriverData.suspected_break_rest_type = weeklyrest.weekly_rest_type.name();

                                        switch (weeklyrest.weekly_rest_type) {
                                            case pressured_normal_weekly_rest:
                                                MGlobalDriverData.suspected_break_rest_time = 162000;// 45 h
                                                e.break_history.next_break_time = 162000;// 45 h
                                                e.break_history.next_minbreak = Mtype_of_break.weeklyrest45;
                                                e.d_heti_pihenoido = -1;
                                                myLog(" event.d_heti_pihenoido pressured_normal_weekly_rest= -1;");
                                                break;
                                            case pressured_reduced_weekly_rest:
                                                MGlobalDriverData.suspected_break_rest_time = 86400;// 24 h
                                                e.break_history.next_break_time = 86400;// 24 h
                                                e.break_history.next_minbreak = Mtype_of_break.weeklyrest24;
                                                e.d_heti_pihenoido = -1;
                                                myLog(" event.d_heti_pihenoido pressured_reduced_weekly_rest = -1;");
                                                break;

                                        }
                                        MGlobalDriverData.suspected_break_rest_stop_time = weeklyrest.stop_weekly_rest;
                                        MGlobalDriverData.start_weekly_rest = weeklyrest.start_weekly_rest;
                                        myLog("pressedweeklyrest saved");
                                    }
                                }
                                myLog(" weekly_rest.possible_weekly_rest_type  = " + weeklyrest.weekly_rest_type.name());
                            } catch (Exception ex) {

                            }

                            // Every entry is added, even one whose type or dates failed to parse,
                            // since each field sits in its own try.
                            weeks.add(weeklyrest);
                            myLog("possible_weeklyrets", weeks.size(), weeklyrest);

                        }

                    }

                    // weekly_rest_planning gets a copy of the collected list under the class lock,
                    // or null when no entry was collected.
                    if (weeks == null || weeks.size() == 0) {
                        synchronized (MGlobalDriverData.class) {
                            MGlobalDriverData.weekly_rest_planning = null;
                        }
                    } else {
                        synchronized (MGlobalDriverData.class) {
                            MGlobalDriverData.weekly_rest_planning = new ArrayList<>(weeks);
                        }
                    }
                }
            } catch (Exception ex) {

            }
            // The event is published here, after the pressed weekly rest changes and before the
            // planner changes further down.
            if (MGlobalDriverData.event == null) {
                MGlobalDriverData.event = (MAETRstr) e.clone();
            } else {
                synchronized (MGlobalDriverData.event) {
                    MGlobalDriverData.event = (MAETRstr) e.clone();
                }
            }


            //possible_weeklyrets_internation
            try {
                // Unlike the pressed weekly rest section, this list is reset to null before the
                // array is read, so a response without it leaves the list null.
                if (MGlobalDriverData.possible_weeklyrets_internation == null) {
                    MGlobalDriverData.possible_weeklyrets_internation = new ArrayList<>();
                }
                synchronized (MGlobalDriverData.possible_weeklyrets_internation) {
                    MGlobalDriverData.possible_weeklyrets_internation = null;
                    JSONArray temp = json.getJSONArray("possible_weeklyrets_internation");
                    if (temp != null) {
                        MGlobalDriverData.possible_weeklyrets_internation = new ArrayList<>();
                        int lastWeek = 0;
                        for (int i = 0; i < temp.length(); i++) {
                            JSONObject jcompensationsHashMap = temp.getJSONObject(i);
                            PlanStr weeklyrest = new PlanStr();
                            // Marks each entry as international so it can be told apart from the
                            // non-international list built next.
                            weeklyrest.international_noninternational = true;
                            try {
                                weeklyrest.weekly_rest_type = type_of_rest.valueOf(jcompensationsHashMap.optString("weekly_rest_type", "Null"));
                                myLog("index = " + i);
                                myLog("weekly_rest_type = " + weeklyrest.weekly_rest_type.name());
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.possible_stay_statement = type_of_stay_statement.valueOf(jcompensationsHashMap.optString("possible_stay_statement", "Null"));
                                myLog("possible_stay_statement = " + weeklyrest.possible_stay_statement.name());
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.last = jcompensationsHashMap.optInt("last", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.part__last = jcompensationsHashMap.optInt("part__last", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.no_week_start2 = jcompensationsHashMap.optInt("no_week_start2", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.deadline = JsonStringTodate(jcompensationsHashMap.optString("deadline", "0001-01-01 00:00:00"));
                                myLog("deadline = " + CAccessories.DatetoyyyyMMddHHmmss(weeklyrest.deadline));
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.join_compensation1 = JsonStringTodate(jcompensationsHashMap.optString("join_compensation1"));
                                myLog("join_compensation1 = " + CAccessories.DatetoyyyyMMddHHmmss(weeklyrest.join_compensation1));
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.join_compensation2 = JsonStringTodate(jcompensationsHashMap.optString("join_compensation2"));
                                myLog("join_compensation2 = " + CAccessories.DatetoyyyyMMddHHmmss(weeklyrest.join_compensation2));
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.fact_plan = JsonBooleanToBoolean(jcompensationsHashMap.optString("fact_plan", "false"));
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.compensation_type = Compensation_type.valueOf(jcompensationsHashMap.optString("compensation_type"));
                                myLog("compensation_type = " + weeklyrest.compensation_type.name());
                            } catch (Exception ex) {

                            }

                            if (i > 0) {
                                // Calendar field 3 is WEEK_OF_YEAR. When an entry's deadline falls
                                // in a different week from the previous entry's, the previous
                                // entry gets Change_week, marking it as the last of its week;
                                // weeks 10, 10, 11 flag the second entry. A null deadline throws
                                // and ends the section, keeping the entries added so far.
                                if (lastWeek != weeklyrest.deadline.get(3)) {
                                    PlanStr pre_weeklyrest = (PlanStr) MGlobalDriverData.possible_weeklyrets_internation.get(i - 1);
                                    myLog("Change_week");
                                    pre_weeklyrest.Change_week = true;
                                }
                            }
                            lastWeek = weeklyrest.deadline.get(3);
                            myLog("weeklyrest.deadline = " + CAccessories.DatetoyyyyMMdd(weeklyrest.deadline) + " lastWeek = " + lastWeek);
                            MGlobalDriverData.possible_weeklyrets_internation.add(weeklyrest);

                        }
                    }
                }
            } catch (Exception ex) {
                myLogAlways("possible_weeklyrets_internatio exception = " + ex.getMessage());
            }

            //possible_weeklyrets_non_internation
            try {
                // Same decoding as the international list, with international_noninternational
                // false and the same week-change marking.
                if (MGlobalDriverData.possible_weeklyrets_non_internation == null) {
                    MGlobalDriverData.possible_weeklyrets_non_internation = new ArrayList<>();
                }
                synchronized (MGlobalDriverData.possible_weeklyrets_non_internation) {
                    MGlobalDriverData.possible_weeklyrets_non_internation = null;
                    JSONArray temp = json.getJSONArray("possible_weeklyrets_non_internation");
                    if (temp != null) {
                        MGlobalDriverData.possible_weeklyrets_non_internation = new ArrayList<>();
                        int lastWeek = 0;

                        for (int i = 0; i < temp.length(); i++) {
                            JSONObject jcompensationsHashMap = temp.getJSONObject(i);
                            PlanStr weeklyrest = new PlanStr();
                            weeklyrest.international_noninternational = false;
                            try {
                                weeklyrest.weekly_rest_type = type_of_rest.valueOf(jcompensationsHashMap.optString("weekly_rest_type", "Null"));
                                myLog("index = " + i);
                                myLog("weekly_rest_type = " + weeklyrest.weekly_rest_type.name());
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.possible_stay_statement = type_of_stay_statement.valueOf(jcompensationsHashMap.optString("possible_stay_statement", "Null"));
                                myLog("possible_stay_statement = " + weeklyrest.possible_stay_statement.name());
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.last = jcompensationsHashMap.optInt("last", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.part__last = jcompensationsHashMap.optInt("part__last", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.no_week_start2 = jcompensationsHashMap.optInt("no_week_start2", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.deadline = JsonStringTodate(jcompensationsHashMap.optString("deadline", "0001-01-01 00:00:00"));
                                myLog("deadline = " + CAccessories.DatetoyyyyMMddHHmmss(weeklyrest.deadline));
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.join_compensation1 = JsonStringTodate(jcompensationsHashMap.optString("join_compensation1"));
                                myLog("join_compensation1 = " + CAccessories.DatetoyyyyMMddHHmmss(weeklyrest.join_compensation1));
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.join_compensation2 = JsonStringTodate(jcompensationsHashMap.optString("join_compensation2"));
                                myLog("join_compensation2 = " + CAccessories.DatetoyyyyMMddHHmmss(weeklyrest.join_compensation2));
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.fact_plan = JsonBooleanToBoolean(jcompensationsHashMap.optString("fact_plan", "false"));
                            } catch (Exception ex) {

                            }

                            try {
                                weeklyrest.compensation_type = Compensation_type.valueOf(jcompensationsHashMap.optString("compensation_type"));
                                myLog("compensation_type = " + weeklyrest.compensation_type.name());
                            } catch (Exception ex) {

                            }

                            if (i != 0) {
                                if (lastWeek != weeklyrest.deadline.get(3)) {
                                    PlanStr pre_weeklyrest = (PlanStr) MGlobalDriverData.possible_weeklyrets_non_internation.get(i - 1);
                                    myLog("Change_week");
                                    pre_weeklyrest.Change_week = true;
                                }
                            }
                            lastWeek = weeklyrest.deadline.get(3);
                            myLog("weeklyrest.deadline = " + CAccessories.DatetoyyyyMMdd(weeklyrest.deadline) + " lastWeek = " + lastWeek);
                            MGlobalDriverData.possible_weeklyrets_non_internation.add(weeklyrest);
                        }
                    }
                }
            } catch (Exception ex) {
                myLogAlways("possible_weeklyrets_internatio exception = " + ex.getMessage());
            }


            // used_vehicle_list
            try {
                if (MGlobalDriverData.vehicles_base_on_events == null) {
                    MGlobalDriverData.vehicles_base_on_events = new ArrayList<>();
                }
                synchronized (MGlobalDriverData.vehicles_base_on_events) {
                    // The list is reset and created only when the first entry is added, so an
                    // empty array leaves it null as well as a missing one.
                    MGlobalDriverData.vehicles_base_on_events = null;
                    JSONArray temp = json.getJSONArray("vehicles_base_on_events");
                    if (temp != null) {
                        for (int i = 0; i < temp.length(); i++) {


                            JSONObject jcompensationsHashMap = temp.getJSONObject(i);
                            Used_vehicleStr vehicle = new Used_vehicleStr();
                            try {
                                vehicle.VehicleRegistrationNumber_trimmed = jcompensationsHashMap.optString("VehicleRegistrationNumber_trimmed", "");
                            } catch (Exception ex) {

                            }

                            try {
                                vehicle.start_work = JsonStringTodate(jcompensationsHashMap.optString("start_work", "0001-01-01 00:00:00"));
                            } catch (Exception ex) {

                            }

                            try {
                                vehicle.end_of_workday = JsonStringTodate(jcompensationsHashMap.optString("end_of_workday", "0001-01-01 00:00:00"));
                            } catch (Exception ex) {

                            }

                            try {
                                // Odometer readings and daily km default to -1 when absent, which
                                // the normalisation below treats as ordinary values.
                                vehicle.startodometer = jcompensationsHashMap.optInt("startodometer", -1);
                            } catch (Exception ex) {

                            }

                            try {
                                vehicle.stopodomeret = jcompensationsHashMap.optInt("stopodomeret", -1);
                            } catch (Exception ex) {

                            }

                            try {
                                vehicle.daily_km = jcompensationsHashMap.optInt("daily_km", -1);
                            } catch (Exception ex) {

                            }

                            try {
                                vehicle.DailyDrivingTime = jcompensationsHashMap.optInt("DailyDrivingTime", 0);
                            } catch (Exception ex) {

                            }

                            try {
                                vehicle.daily_kmfault = jcompensationsHashMap.optString("daily_kmfault", "");
                            } catch (Exception ex) {

                            }


                            if (MGlobalDriverData.vehicles_base_on_events == null) {
                                MGlobalDriverData.vehicles_base_on_events = new ArrayList<>();
                            }
                            myLog(String.valueOf(i), vehicle);
                            MGlobalDriverData.vehicles_base_on_events.add(vehicle);

                        }

                    }
                }
            } catch (Exception ex) {
                myLogAlways("vehicles_base_on_events exception = " + ex.getMessage());
            }

            // a failed normalisation leaves the ghost, weekly rest and card insertion lists below untouched
            normalisation:
            {
                //normalise vehicles_base_on_events
                try {
                    // Walks the vehicles from the end, so removing the later element of a merged
                    // pair does not shift any index still to be visited.
                    if (MGlobalDriverData.vehicles_base_on_events != null) {
                        Used_vehicleStr pre_vehicle = null;
                        for (int i = MGlobalDriverData.vehicles_base_on_events.size() - 1; i >= 0; i--) {
                            Used_vehicleStr vehicle = (Used_vehicleStr) MGlobalDriverData.vehicles_base_on_events.get(i);
                            // An entry with equal start and stop readings gets its stop from start
                            // plus daily_km when that is positive; 1000, 1000 and 250 km give a
                            // stop of 1250.
                            if (vehicle.startodometer == vehicle.stopodomeret) {
                                if (vehicle.daily_km > 0) {
                                    vehicle.stopodomeret = vehicle.startodometer + vehicle.daily_km;
                                }
                            }
                            // Merges consecutive entries for the same vehicle and workday when
                            // this entry's stop reading equals the next entry's start: the stop
                            // and the km sum pass to this entry and the next entry is removed.
                            // 1000 to 1250 with 250 km followed by 1250 to 1400 with 150 km become
                            // 1000 to 1400 with 400 km.
                            if (pre_vehicle != null) {
                                if (pre_vehicle.VehicleRegistrationNumber_trimmed.equals(vehicle.VehicleRegistrationNumber_trimmed)
                                        && vehicle.start_work.equals(pre_vehicle.start_work)
                                        && vehicle.end_of_workday.equals(pre_vehicle.end_of_workday)
                                        && vehicle.stopodomeret == pre_vehicle.startodometer
                                        ) {
                                    vehicle.stopodomeret = pre_vehicle.stopodomeret;
                                    vehicle.daily_km = vehicle.daily_km + pre_vehicle.daily_km;
                                    MGlobalDriverData.vehicles_base_on_events.remove(i + 1);
                                    myLog(" MGlobalDriverData.vehicles_base_on_events.remove index = " + i);
                                }
                            }
                            // The merged entry is cloned as the comparison base, so a chain of
                            // three matching entries collapses into one.
                            pre_vehicle = (Used_vehicleStr) vehicle.clone();
                        }
                    }
                } catch (Exception ex) {
                    myLogAlways("vehicles_base_on_events normalisation exception = " + ex.getMessage());
                    // A null start_work in a compared entry is one way to get here, since equals
                    // is called on it.
                    break normalisation;
                }

                //ghosts
                try {


                    // Ghosts are reset and rebuilt from the array; a missing array leaves the list
                    // null, and any failure is swallowed without logging.
                    if (MGlobalDriverData.ghosts == null) {
                        MGlobalDriverData.ghosts = new ArrayList<>();
                    }
                    synchronized (MGlobalDriverData.ghosts) {
                        MGlobalDriverData.ghosts = null;
                        JSONArray temp = json.getJSONArray("ghosts");
                        if (temp != null) {
                            MGlobalDriverData.ghosts = new ArrayList<>();
                            for (int i = 0; i < temp.length(); i++) {


                                JSONObject jcompensationsHashMap = temp.getJSONObject(i);
                                GhostStr ghost = new GhostStr();
                                try {
                                    ghost.end_of_workday = JsonStringTodate(jcompensationsHashMap.optString("end_of_workday", "0001-01-01 00:00:00"));
                                } catch (Exception ex) {

                                }

                                try {
                                    ghost.end_rest = JsonStringTodate(jcompensationsHashMap.optString("end_rest", "0001-01-01 00:00:00"));
                                } catch (Exception ex) {

                                }
                                try {
                                    ghost.no_week_start2 = jcompensationsHashMap.optInt("no_week_start2", 0);

                                } catch (Exception ex) {

                                }
                                try {
                                    // Used_law falls back to Eu561 when absent, and an unknown
                                    // name keeps the GhostStr default.
                                    ghost.Used_law = type_of_used_law.valueOf(jcompensationsHashMap.optString("Used_law", "Eu561"));

                                } catch (Exception ex) {
                                }

                                try {
                                    ghost.driverhostcountry = jcompensationsHashMap.optInt("driverhostcountry", 24);
                                } catch (Exception ex) {

                                }

                                try {
                                    ghost.vehicleHostCountry = jcompensationsHashMap.optInt("vehicleHostCountry", 24);
                                } catch (Exception ex) {

                                }
                                try {
                                    ghost.startrestcountry = jcompensationsHashMap.optInt("startrestcountry", 24);
                                } catch (Exception ex) {
                                }
                                try {
                                    ghost.rest_last = jcompensationsHashMap.optInt("rest_last", 0);
                                } catch (Exception ex) {

                                }

                                MGlobalDriverData.ghosts.add(ghost);
                            }
                        }
                    }
                } catch (Exception ex) {

                }

                //ghosts_Alternately
                try {


                    // Same decoding as ghosts, into the separate ghosts_Alternately list.
                    if (MGlobalDriverData.ghosts_Alternately == null) {
                        MGlobalDriverData.ghosts_Alternately = new ArrayList<>();
                    }
                    synchronized (MGlobalDriverData.ghosts_Alternately) {
                        MGlobalDriverData.ghosts_Alternately = null;
                        JSONArray temp = json.getJSONArray("ghosts_Alternately");
                        if (temp != null) {
                            MGlobalDriverData.ghosts_Alternately = new ArrayList<>();
                            for (int i = 0; i < temp.length(); i++) {


                                JSONObject jcompensationsHashMap = temp.getJSONObject(i);
                                GhostStr ghost = new GhostStr();
                                try {
                                    ghost.end_of_workday = JsonStringTodate(jcompensationsHashMap.optString("end_of_workday", "0001-01-01 00:00:00"));
                                } catch (Exception ex) {

                                }

                                try {
                                    ghost.end_rest = JsonStringTodate(jcompensationsHashMap.optString("end_rest", "0001-01-01 00:00:00"));
                                } catch (Exception ex) {

                                }

                                try {
                                    ghost.no_week_start2 = jcompensationsHashMap.optInt("no_week_start2", 0);

                                } catch (Exception ex) {

                                }
                                try {
                                    ghost.Used_law = type_of_used_law.valueOf(jcompensationsHashMap.optString("Used_law", "Eu561"));

                                } catch (Exception ex) {
                                }

                                try {
                                    ghost.driverhostcountry = jcompensationsHashMap.optInt("driverhostcountry", 24);
                                } catch (Exception ex) {

                                }
                                try {
                                    ghost.vehicleHostCountry = jcompensationsHashMap.optInt("vehicleHostCountry", 24);
                                } catch (Exception ex) {

                                }
                                try {
                                    ghost.startrestcountry = jcompensationsHashMap.optInt("startrestcountry", 24);
                                } catch (Exception ex) {

                                }

                                try {
                                    ghost.rest_last = jcompensationsHashMap.optInt("rest_last", 0);
                                } catch (Exception ex) {

                                }

                                MGlobalDriverData.ghosts_Alternately.add(ghost);
                            }
                        }
                    }
                } catch (Exception ex) {

                }
                //last_weeklyrets_in_28_days
                try {


                    // Same pattern for the weekly rests of the last 28 days: reset to null, then
                    // rebuilt with one object per array entry.
                    if (MGlobalDriverData.last_weeklyrets_in_28_days == null) {
                        MGlobalDriverData.last_weeklyrets_in_28_days = new ArrayList<>();
                    }
                    synchronized (MGlobalDriverData.last_weeklyrets_in_28_days) {
                        MGlobalDriverData.last_weeklyrets_in_28_days = null;
                        JSONArray temp = json.getJSONArray("last_weeklyrets_in_28_days");
                        if (temp != null) {
                            MGlobalDriverData.last_weeklyrets_in_28_days = new ArrayList<>();
                            for (int i = 0; i < temp.length(); i++) {


                                JSONObject jcompensationsHashMap = temp.getJSONObject(i);
                                weeklyrets_in_28_daysStr stru = new weeklyrets_in_28_daysStr();
                                try {
                                    stru.start = JsonStringTodate(jcompensationsHashMap.optString("start", "0001-01-01 00:00:00"));
                                } catch (Exception ex) {

                                }
                                try {
                                    stru.type_of_res_of_day = type_of_rest.valueOf(jcompensationsHashMap.optString("type_of_res_of_day", "Null"));
                                } catch (Exception ex) {
                                }
                                try {
                                    stru.noweek = jcompensationsHashMap.optInt("noweek", 0);
                                } catch (Exception ex) {
                                }
                                try {
                                    stru.Used_law = type_of_used_law.valueOf(jcompensationsHashMap.optString("Used_law", "Eu561"));

                                } catch (Exception ex) {
                                }
                                try {
                                    stru.driverhostcountry = jcompensationsHashMap.optInt("driverhostcountry", 24);
                                } catch (Exception ex) {

                                }

                                try {
                                    stru.vehicleHostCountry = jcompensationsHashMap.optInt("vehicleHostCountry", 24);
                                } catch (Exception ex) {
                                }

                                try {
                                    stru.startrestcountry = jcompensationsHashMap.optInt("startrestcountry", 24);
                                } catch (Exception ex) {
                                }

                                try {
                                    stru.stop = JsonStringTodate(jcompensationsHashMap.optString("stop", "0001-01-01 00:00:00"));
                                } catch (Exception ex) {
                                }
                                try {
                                    stru.EndofWatching4WeeksBlock = JsonStringTodate(jcompensationsHashMap.optString("EndofWatching4WeeksBlock", "0001-01-01 00:00:00"));
                                } catch (Exception ex) {
                                }
                                MGlobalDriverData.last_weeklyrets_in_28_days.add(stru);
                            }
                        }
                    }
                } catch (Exception ex) {
                }


                //Card_insertions_too_early
                try {


                    // Same pattern again for card insertions flagged as too early.
                    if (MGlobalDriverData.Card_insertions_too_early == null) {
                        MGlobalDriverData.Card_insertions_too_early = new ArrayList<>();
                    }
                    synchronized (MGlobalDriverData.Card_insertions_too_early) {
                        MGlobalDriverData.Card_insertions_too_early = null;
                        JSONArray temp = json.getJSONArray("Card_insertions_too_early");
                        if (temp != null) {
                            MGlobalDriverData.Card_insertions_too_early = new ArrayList<>();
                            for (int i = 0; i < temp.length(); i++) {


                                JSONObject jcompensationsHashMap = temp.getJSONObject(i);
                                Card_insertion_too_early_Str stru = new Card_insertion_too_early_Str();
                                try {
                                    stru.date = JsonStringTodate(jcompensationsHashMap.optString("date", "0001-01-01 00:00:00"));
                                } catch (Exception ex) {
                                }
                                try {
                                    stru.was_fine = jcompensationsHashMap.optBoolean("was_fine", false);
                                } catch (Exception ex) {
                                }
                                try {
                                    stru.dt_inactive_time = jcompensationsHashMap.optInt("dt_inactive_time", 0);
                                } catch (Exception ex) {
                                }
                                try {
                                    stru.dt = jcompensationsHashMap.optInt("dt", 0);
                                } catch (Exception ex) {
                                }
                                MGlobalDriverData.Card_insertions_too_early.add(stru);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }

            // Json_dynamicevent is built from e once the list sections are done; its contents
            // follow the MDynamicEventStr constructor.
            MGlobalDriverData.Json_dynamicevent = new MDynamicEventStr(e);

            // Only a call with addpressureweeklyrest true stores the raw text in JsonResponse and
            // JsonResponseSaved, queues a compressed copy in JsonRequestQueue, and broadcasts
            // SAVE_Json_response with the event date and the text length.
            if (addpressureweeklyrest) {
                if (MGlobalDriverData.JsonRequestQueue == null) {
                    MGlobalDriverData.JsonRequestQueue = new ConcurrentLinkedQueue<>();
                }
                MGlobalDriverData.JsonResponse = s;
                MGlobalDriverData.JsonResponseSaved = s;
                MGlobalDriverData.JsonRequestQueue.add(CCompressData.CompressStringTobyteArray(s));
                Intent intent = new Intent("SAVE_Json_response");
                intent.putExtra("Date", MAccessories.DatetoyyyyMMddHHmmsstoDatabase(e.date));
                intent.putExtra("length", s.length());
                myLog("Json = " + s);
                myLog("MGlobalDriverData.JsonRequestQueue.add date = " + MAccessories.DatetoyyyyMMddHHmmsstoDatabase(e.date) + " length = " + s.length());
                MSettings.context.sendBroadcast(intent);
            }
            myLog("3 start_main = " + CAccessories.DatetoyyyyMMddHHmmss(e.start_main));
            // eventclone is the copy that the same-response shortcut at the top of this method
            // restores from.
            MGlobalDriverData.eventclone = (MAETRstr) e.clone();
            try {
                synchronized (MGlobalDriverData.class) {
                    // optString with a null fallback makes JsonStringTodate return null when the
                    // key is missing.
                    MGlobalDriverData.LastSimulation = JsonStringTodate(json.optString("LastSimulation", null));
                    MGlobalDriverData.Last_C_M = JsonStringTodate(json.optString("Last_C_M", null));
                    // Simulation_statement no and last_TypeOfEventCode Null are both stored as
                    // null. An unknown name throws IllegalArgumentException, which the catch below
                    // absorbs, leaving the fields set before it.
                    MGlobalDriverData.Simulation_statement = simulation_statement.valueOf(json.optString("Simulation_statement", "no"));
                    MGlobalDriverData.last_TypeOfEventCode = Mtype_of_event_code.valueOf(json.optString("last_TypeOfEventCode", "Null"));
                    if (MGlobalDriverData.last_TypeOfEventCode.equals(Mtype_of_event_code.Null)) {
                        MGlobalDriverData.last_TypeOfEventCode = null;
                    }
                    if (MGlobalDriverData.Simulation_statement.equals(simulation_statement.no)) {
                        MGlobalDriverData.Simulation_statement = null;
                    }
                    if (MGlobalDriverData.Simulation_statement != null) {
                        myLog("LastSimulation:" + CAccessories.DatetoyyyyMMddHHmm(MGlobalDriverData.LastSimulation) + " Last_C_M:" + CAccessories.DatetoyyyyMMddHHmm(MGlobalDriverData.Last_C_M) + " Simulation_statement:" + MGlobalDriverData.Simulation_statement.name());
                    }
                }
            } catch (Exception ex) {
                myLog("LastSimulation exception:" + ex.getLocalizedMessage());
            }

            // Created lazily so it can serve as the lock object for the planner section.
            if (MGlobalDriverData.RESTINFOS == null) {
                MGlobalDriverData.RESTINFOS = new ArrayList<>();
            }
            synchronized (MGlobalDriverData.RESTINFOS) {
                // Plan_weekly_rests is built from the decoded country code and exposes RESTINFOS;
                // when that is null, RESTINFOS and Next_weekly_rests_based_on_Planner keep their
                // previous values.
                Plan_weekly_rests plan = new Plan_weekly_rests(e.Country_code);

                if (plan.RESTINFOS != null) {
                    MGlobalDriverData.RESTINFOS = plan.RESTINFOS;
                    myLog("plan_weekly_rests RESTINFOS.size = " + plan.RESTINFOS.size());
                    plan.myLog(group, plan.RESTINFOS);
                    myLog("MGlobalDriverData.LeaveResidenceOrOperationsCentre = " + CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.LeaveResidenceOrOperationsCentre));
                    if (MGlobalDriverData.RESTINFOS != null) {
                        MGlobalDriverData.Next_weekly_rests_based_on_Planner = new ArrayList<>();
                        RestInfoClass.RestInfo compensation = null;
                        RestInfoClass.RestInfo plan_rest = null;
                        ArrayList<RestInfoClass.RestInfo> preplanned = null;
                        // Next_weekly_rests_based_on_Planner receives, in RESTINFOS order, every
                        // Plan entry and every Fact entry that has a compensation_type; other Fact
                        // entries and null entries are skipped. The branches differ only in which
                        // entries they also copy into local variables.
                        if (MGlobalDriverData.RESTINFOS.size() != 0) {
                            for (int i = 0; i < MGlobalDriverData.RESTINFOS.size(); i++) {
                                RestInfoClass.RestInfo restinfo = MGlobalDriverData.RESTINFOS.get(i);
                                if (restinfo != null) {

                                    if (restinfo.typePossibilitie.equals(TypePossibilities.Fact) && restinfo.compensation_type != null) {
                                        if (preplanned == null) {
                                            preplanned = new ArrayList<>();
                                        }
                                        myLog(restinfo);
                                        MGlobalDriverData.Next_weekly_rests_based_on_Planner.add(new weekly_restStr(restinfo));
                                        preplanned.add(restinfo);
                                    } else if (restinfo.typePossibilitie.equals(TypePossibilities.Plan) && !restinfo.typeRest.equals(TypeRest.Compensation) && plan_rest == null) {
                                        // The first non-compensation Plan entry always takes this
                                        // branch but is copied into plan_rest only when Regular or
                                        // Reduced; otherwise plan_rest stays null and the next
                                        // such entry takes this branch too.
                                        if (restinfo.typeRest.equals(TypeRest.Regular) || restinfo.typeRest.equals(TypeRest.Reduced)) {
                                            plan_rest = (RestInfoClass.RestInfo) restinfo.clone();
                                        }
                                        MGlobalDriverData.Next_weekly_rests_based_on_Planner.add(new weekly_restStr(restinfo));
                                    } else if (restinfo.typePossibilitie.equals(TypePossibilities.Plan) && restinfo.typeRest.equals(TypeRest.Compensation) && compensation == null) {
                                        // Likewise only an international compensation is copied,
                                        // so later compensation entries keep taking this branch
                                        // until one is.
                                        if (restinfo.typeRest.equals(TypeRest.Compensation) && restinfo.compensation_type != null && restinfo.compensation_type.equals(Compensation_type.international)) {
                                            compensation = (RestInfoClass.RestInfo) restinfo.clone();
                                        }
                                        MGlobalDriverData.Next_weekly_rests_based_on_Planner.add(new weekly_restStr(restinfo));
                                    } else if (restinfo.typePossibilitie.equals(TypePossibilities.Plan)) {
                                        MGlobalDriverData.Next_weekly_rests_based_on_Planner.add(new weekly_restStr(restinfo));
                                    }

                                }
                            }

                        }
                    }
                }
            }
            // An empty planner list is stored as null. The list is read directly here, so it has
            // to have been created by this decode or an earlier one.
            if (MGlobalDriverData.Next_weekly_rests_based_on_Planner.size() == 0) {
                synchronized (MGlobalDriverData.Next_weekly_rests_based_on_Planner) {
                    MGlobalDriverData.Next_weekly_rests_based_on_Planner = null;
                }
            } else {
                synchronized (MGlobalDriverData.class) {
                    // When the first planned rest is an international compensation it drives the
                    // weekly rest globals: start from entry 0, stop and span from entry 1 when
                    // there is one, and d_heti_pihenoido as the real seconds between date and
                    // entry 0's start.
                    if (MGlobalDriverData.Next_weekly_rests_based_on_Planner.get(0).weekly_rest_type.equals(type_of_rest.international_compensation)) {
                        myLog("start_weekly_rest = " + CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.Next_weekly_rests_based_on_Planner.get(0).start_weekly_rest) + " date = " + CAccessories.DatetoyyyyMMddHHmmss(e.date));
                        if (MGlobalDriverData.Next_weekly_rests_based_on_Planner.size() > 1) {
                            // Entries 0 and 1 are treated as one rest running from entry 0's start
                            // to entry 1's stop, and both weekly_rest and weekly_rest_clone
                            // receive that span.
                            MGlobalDriverData.weekly_rest_clone = MGlobalDriverData.weekly_rest = CAccessories.DatesSubtructInRealSec(MGlobalDriverData.Next_weekly_rests_based_on_Planner.get(1).stop_weekly_rest, MGlobalDriverData.Next_weekly_rests_based_on_Planner.get(0).start_weekly_rest);
                        }

                        MGlobalDriverData.typeOfRest = type_of_rest.international_compensation;
                        MGlobalDriverData.start_weekly_rest = (Calendar) MGlobalDriverData.Next_weekly_rests_based_on_Planner.get(0).start_weekly_rest.clone();
                        // With a single entry, stop_weekly_rest keeps its earlier value, and the
                        // clone below copies that earlier value.
                        if (MGlobalDriverData.Next_weekly_rests_based_on_Planner.size() > 1) {
                            MGlobalDriverData.stop_weekly_rest = (Calendar) MGlobalDriverData.Next_weekly_rests_based_on_Planner.get(1).stop_weekly_rest.clone();
                        }

                        e.d_heti_pihenoido = CAccessories.DatesSubtructInRealSec(MGlobalDriverData.Next_weekly_rests_based_on_Planner.get(0).start_weekly_rest, e.date);
                        MGlobalDriverData.typeOfRest_clone = MGlobalDriverData.typeOfRest;
                        // eventclone was cloned before this change, so the new value is copied
                        // into it explicitly.
                        MGlobalDriverData.eventclone.d_heti_pihenoido = e.d_heti_pihenoido;
                        MGlobalDriverData.start_weekly_rest_clone = (Calendar) MGlobalDriverData.start_weekly_rest.clone();
                        MGlobalDriverData.stop_weekly_rest_clone = (Calendar) MGlobalDriverData.stop_weekly_rest.clone();
                    }
                }
            }
            myLog_weekly_restStr(MGlobalDriverData.Next_weekly_rests_based_on_Planner);

            myLog("Plan_weekly_rests ready");
            // Constructed only for what its constructor does; the instance is not kept.
            new Count_next_weekly_rest();
            //SumWeeklyWorkingTimeReal_in_8_weeks
            try {
                // Unlike the other lists, this one is not cleared first: a missing array keeps the
                // previous weeks, and only a present array replaces them.
                if (MGlobalDriverData.SumWeeklyWorkingTimeReal_in_8_weeks == null) {
                    MGlobalDriverData.SumWeeklyWorkingTimeReal_in_8_weeks = new ArrayList<>();
                }
                synchronized (MGlobalDriverData.SumWeeklyWorkingTimeReal_in_8_weeks) {

                    JSONArray temp = json.getJSONArray("SumWeeklyWorkingTimeReal_in_8_weeks");
                    if (temp != null) {
                        MGlobalDriverData.SumWeeklyWorkingTimeReal_in_8_weeks = new ArrayList<>();
                        for (int i = 0; i < temp.length(); i++) {


                            JSONObject jcompensationsHashMap = temp.getJSONObject(i);
                            SumWeeklyWorkingTimeReal_in_8_weeksStr stru = new SumWeeklyWorkingTimeReal_in_8_weeksStr();
                            try {
                                stru.No_week = jcompensationsHashMap.optInt("No_week", 0);
                                myLog("No_week:" + CAccessories.DatetoyyyyMMddHHmmss(MAccessories.StarOfWeekDate(CAccessories.DatesAddSec(MAccessories.EndOfLocalWeekDateInUTC(stru.No_week), -3600))) + "-" + CAccessories.DatetoyyyyMMddHHmmss(MAccessories.EndOfLocalWeekDateInUTC(stru.No_week)));
                            } catch (Exception ex) {
                            }
                            try {
                                stru.SumWeeklyWorkingTimeReal = jcompensationsHashMap.optInt("SumWeeklyWorkingTimeReal", 0);
                                myLog("SumWeeklyWorkingTimeReal:" + CAccessories.SecToTime(stru.SumWeeklyWorkingTimeReal));
                            } catch (Exception ex) {
                            }
                            MGlobalDriverData.SumWeeklyWorkingTimeReal_in_8_weeks.add(stru);
                        }
                    }
                }
            } catch (Exception ex) {
            }

            // Reached once every section has run; sections that failed inside their own handlers
            // still count as success.
            return true;
        } catch (JSONException e) {
            // Text that is not a JSON object ends here with isError set.
            MAccessories.myLogError(group, "2.Decoder JSONException Exception = " + e.getLocalizedMessage());
            isError = true;
            return false;
        } finally {
            // Runs on every exit from the try, including early returns and exceptions that escape,
            // so the ready broadcast always goes out and the text is cached even when decoding
            // failed.
            DecoderIsReady();
            Last_decoded_response = s;
        }
    }

    /**
     * Asks the app to persist MSettings.VehicleUnitLastReadData by broadcast; this class does not
     * write the value itself.
     */
    private static void SaveVehicleUnitLastReadData() {
        myLog("VehicleUnitLastReadData");
        Intent intent = new Intent();
        intent.setAction("SaveVehicleUnitLastReadData");
        MSettings.context.sendBroadcast(intent);

    }

    /**
     * Tells listeners that a Decoder call has finished, whether or not it succeeded;
     * MSettings.context has to be set.
     */
    private static void DecoderIsReady() {
        myLog("DecoderIsReady");
        Intent intent = new Intent();
        intent.setAction("Json_Event_Decoder_Is_Ready");
        MSettings.context.sendBroadcast(intent);
    }

    /**
     * Logs only when debug is set, and then only outside end versions, through the two-argument
     * myLoge.
     */
    private static void myLoge(String s) {
        if (debug) {
            myLoge(group, s);
        }
    }

    /**
     * CGlobalDatas.Endversion suppresses the Log.e output whatever debug holds.
     */
    private static void myLoge(String group, String s) {
        if (CGlobalDatas.Endversion) {
            return;
        }

        if (debug) {
            Log.e(group, s);
        }
    }

    /**
     * With debug set, writes to Log.e unless Endversion is set, and always to CAccessories.myLog.
     */
    private static void myLog(String s) {
        if (debug) {
            myLoge(group, s);
            CAccessories.myLog(group, s);
        }
    }

    /**
     * Writes to CAccessories.myLog even with debug off; its Log.e line still needs debug set and
     * Endversion clear.
     */
    private static void myLogAlways(String s) {
        myLoge(group, s);
        CAccessories.myLog(group, s);
    }

    /**
     * Logs under a caller-given tag, CAccessories.myLog first and then Log.e unless Endversion is
     * set; nothing is written while debug is off.
     */
    private static void myLog(String group, String s) {
        if (debug) {
            CAccessories.myLog(group, s);

            if (CGlobalDatas.Endversion) {
                return;
            }
            Log.e(group, s);
        }
    }

    /**
     * Logs each planned weekly rest with its index; a null list logs a single line instead.
     */
    private static void myLog_weekly_restStr(ArrayList<weekly_restStr> weeks) {
        if (weeks == null) {
            myLog("Weeks==null");
            return;
        }
        for (int i = 0; i < weeks.size(); i++) {
            myLog("week", i, weeks.get(i));
        }
    }

    /**
     * The text is built before the inner myLog checks debug, so weekly_rest_type and week_type
     * have to be non-null even with logging off, or this throws. Fields are quoted and separated
     * by semicolons.
     */
    private static void myLog(String group, int i, weekly_restStr weekly_rest) {
        if (weekly_rest == null) {
            myLog("Empty weekly_restStr index = " + i);
            return;
        }
        myLog(
                group.concat("\";\"")
                        .concat(String.valueOf(i)).concat("\";\"")
                        .concat(weekly_rest.weekly_rest_type.name()).concat("\";\"")
                        .concat("start_weekly_rest = ").concat(CAccessories.DatetoyyyyMMddHHmm(weekly_rest.start_weekly_rest)).concat("\";\"")
                        .concat("stop_weekly_rest = ").concat(CAccessories.DatetoyyyyMMddHHmm(weekly_rest.stop_weekly_rest)).concat("\";\"")
                        .concat("dt_start_weekly_rest = ").concat(CAccessories.SecToTime(weekly_rest.dt_start_weekly_rest)).concat("\";\"")
                        .concat("dt_stop_weekly_rest = ").concat(CAccessories.SecToTime(weekly_rest.dt_stop_weekly_rest)).concat("\";\"")
                        .concat("week_type = ").concat(weekly_rest.week_type.name())
        );
    }

    /**
     * Builds one quoted, semicolon-separated line describing a RestInfo, writing null for missing
     * parts and appending modifications only by name. As in the weekly rest logger, the text is
     * built before debug is checked.
     */
    private static void myLog(RestInfoClass.RestInfo r) {

        if (r == null) {
            myLog("is empty");
            return;
        }

        String s = "\"restinfo id:\";\"".concat(String.valueOf(r.id)).concat("\"").concat(";\"").concat("country:\";\"").concat(String.valueOf(r.country)).concat("\"");
        if (r.typePossibilitie != null) {
            s = s.concat(";\"").concat("typePossibilitie:\";\"").concat(r.typePossibilitie.name()).concat("\"");
        } else {
            s = s.concat(";\"").concat("typePossibilitie:\";\"").concat("null").concat("\"");
        }
        if (r.typeRest != null) {
            s = s.concat(";\"").concat("typeRest:\";\"").concat(r.typeRest.name()).concat("\"");
        } else {
            s = s.concat(";\"").concat("typeRest:\";\"").concat("null").concat("\"");
        }

        if (r.compensation_type != null) {
            s = s.concat(";\"").concat("compensation_type:\";\"").concat(r.compensation_type.name()).concat("\"");
        } else {
            s = s.concat(";\"").concat("compensation_type:\";\"").concat("null").concat("\"");
        }

        if (r.timeBegin != null) {
            s = s.concat(";\"").concat("timeBegin:\";\"").concat(CAccessories.DatetoyyyyMMddHHmmss(r.timeBegin)).concat("\"");
        } else {
            s = s.concat(";\"").concat("timeBegin:\";\"").concat("null").concat("\"");
        }

        if (r.timeEnd != null) {
            s = s.concat(";\"").concat("timeEnd:\";\"").concat(CAccessories.DatetoyyyyMMddHHmmss(r.timeEnd)).concat("\";");
        } else {
            s = s.concat(";\"").concat("timeEnd:\";\"").concat("null").concat("\";");
        }
        s = s.concat("\"Ghost:\";\"").concat(String.valueOf(r.Ghost)).concat("\";").concat("\"Home:\";\"").concat(String.valueOf(r.Home)).concat("\";")
                .concat("\"noweek:\";\"").concat(String.valueOf(r.noweek)).concat("\"");

        if (r.timeLimitBegin != null) {
            s = s.concat(";\"").concat("timeLimitBegin:\";\"").concat(CAccessories.DatetoyyyyMMddHHmmss(r.timeLimitBegin)).concat("\";");
        } else {
            s = s.concat(";\"").concat("timeLimitBegin:\";\"").concat("null").concat("\";");
        }

        s = s.concat("\"lengthLimit:\";\"").concat(String.valueOf(r.lengthLimit)).concat("\";").concat("\"compensation:\";\"").concat(CAccessories.SecToTime(r.compensation)).concat("\";").concat("\"modified:\";\"").concat(String.valueOf(r.modified)).concat("\";");

        if (r.modifications != null) {
            if (!r.modifications.isEmpty()) {
                s = s.concat(";\"modifications:\";\"");
                if (r.modifications.contains(TypeModification.begin)) {
                    s = s.concat(";\"begin:\";\"");
                }
                if (r.modifications.contains(TypeModification.end)) {
                    s = s.concat(";\"end:\";\"");
                }
                if (r.modifications.contains(TypeModification.country)) {
                    s = s.concat(";\"country:\";\"");
                }
                if (r.modifications.contains(TypeModification.ghost)) {
                    s = s.concat(";\"ghost:\";\"");
                }

            }
        }
        myLog(
                s.concat("\n")
        );
    }

    /**
     * Hands the event to MAccessories.myLog with this class's tag and the given group, only when
     * debug is set.
     */
    private static void myLog(MAETRstr e) {
        if (!debug) {
            return;
        }
        myLog(group, e);
    }

    private static void myLog(String group, MAETRstr e) {
        if (!debug) {
            return;
        }
        MAccessories.myLog(MToolJson.group, group, e);
    }


    /**
     * Logs the work start and registration of one vehicle after the given prefix, leaving null
     * fields out of the line.
     */
    private static void myLog(String group, Used_vehicleStr vehicle) {
        if (vehicle == null) {
            myLog(group.concat(":").concat("Is empty"));
            return;
        }
        String s = group.concat(":");
        if (vehicle.start_work != null) {
            s = s.concat("start_work:").concat(CAccessories.DatetoyyyyMMddHHmmss(vehicle.start_work));
        }
        if (vehicle.VehicleRegistrationNumber_trimmed != null) {
            s = s.concat("VehicleRegistrationNumber_trimmed:").concat(vehicle.VehicleRegistrationNumber_trimmed);
        }

        myLog("ShowDrivingtimes decoder:" + s);
    }

    /**
     * Logs to Log.e and MAccessories.myLog every time, ignoring both debug and Endversion.
     */
    private static void myLogAlways(String group, String s) {
        Log.e(group, s);
        MAccessories.myLog(group, s);
    }

    /**
     * Result of JsonNewProgramVersionDecode: version and device type text plus the decoded
     * firmware bytes, which are filled only after the hash check has passed.
     */
    public static class FirmwareStr {
        public String version = "";
        public String device_type = "";
        public byte[] data = null;
    }


}
