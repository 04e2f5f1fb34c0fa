/*
 * Posts a gzip-compressed JSON command to a URL and returns the server's reply text, reporting the
 * outcome through public static fields rather than the return value. Send wraps UploadCard in a
 * retry loop and resets the per-attempt status fields before each try. UploadCard runs the
 * connection steps in order, stamps caseofError with the stage that failed, and interprets a
 * readable reply through LJsonInterpreter. Every failure returns an empty string, so callers
 * inspect isError, caseofError, jsonErrors and the message fields after the call. Because all
 * status is static, each call overwrites the previous call's results.
 */
package GarraVik;

import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LSendHttp {
    /**
     * Set from the server errorcode via LJsonErrors.GetValue. It stays Json_RESULT_OK after a
     * transport failure, because Send resets it on each attempt.
     */
    public static LJsonErrors jsonErrors = LJsonErrors.Json_RESULT_OK;
    public static int error=0;
    public static boolean isError;
    /**
     * Stage that failed in the last attempt: 3 bad URL, 4 opening the connection, 5 setting POST,
     * 6 connecting, 7 opening or writing the body, 8 getting the response stream, 9 nonzero server
     * errorcode, 10 reply not valid JSON. A value of 0 means no failure.
     */
    public static int caseofError =0;
    public static int noerror=0;
    public static String errormsg = "";
    /**
     * Counts transport failures across calls, and nothing in this class resets it, unlike error.
     */
    public static int IOExceptionError=0;
    public static LJsonInterpreter jsonInterpreter;
    /**
     * Holds the server errormsg or the JSON parse message from the last failed reply. Like
     * errormsg, it isn't cleared between calls.
     */
    public static String EncodingError="";
    public static int jsonInterpretererrorcode=0;
    /**
     * Read once when the class initializes, so later changes to CGlobalDatas.Debug_version don't
     * switch logging on or off.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    static String group ="UploadDdd";
    /**
     * True while Send is running, including its retry pauses. It is cleared when Send returns
     * normally or is interrupted.
     */
    public static boolean CardUploadingProcessIsWorking;

    /**
     * Retries only after a stage 8 failure, up to 10 attempts; success, server rejections and
     * other failures return after one try. Waits grow linearly: 10 s after attempt 1, 20 s after
     * attempt 2, up to 90 s after attempt 9, so a call can sleep about 450 s in total.
     */
    public static String Send(String url, String cmd) {
        String ret ="";
        myLog("Start Send url = " + url + " cmd = " + cmd.substring(1, (cmd.length()<50)?cmd.length():50));

        CardUploadingProcessIsWorking = true;
        int No =0;
        do {
            // Resets the per-attempt status so a stale failure can't trigger a retry or reach the
            // caller. errormsg, EncodingError and IOExceptionError are left as they are.
            error = 0;
            caseofError =0;
            isError = false;
            jsonErrors = LJsonErrors.Json_RESULT_OK;
            ret = UploadCard(url,cmd);
            No++;
            // Tested before sleeping, so the last attempt or any non-retryable outcome exits
            // without a wait.
            if ((!isError) ||(No >= 10) || (caseofError !=8))
                break;
            try {
                myLog("Repeat upload No repeat = " + No);
                Thread.sleep(10 * 1000 * No);
            } catch (InterruptedException e) {
                CardUploadingProcessIsWorking = false;
                return ret;
            }
        }
        while ((isError) && (No < 10) && (caseofError ==8));

        CardUploadingProcessIsWorking = false;
        myLog("Stop Uploading");
        return ret;
    }

    /**
     * Each stage's catch logs the error, records the message, bumps error, sets isError and
     * caseofError, and returns an empty string. The finally block closes again on every exit, so
     * most error paths pay the 2 s close pause twice.
     */
    private static String UploadCard (String url, String cmd)
    {
        // Cleared first so a caller never sees the interpreter of an earlier reply when this
        // attempt fails before reading one.
        jsonInterpreter = null;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream =null;
        OutputStream outputStream = null;
        try {
            myLog("Url = " + url);
            myLog(" json = " + cmd);
            URL u = null;

            try
            {
                u = new URL(url);
                myLog("url="+u.toString());
            }
            catch (MalformedURLException e)
            {
                LAccessories.toast("System can't connect via the Internet");
                LAccessories.myLogError(group,"MalformedURLException="+e.getLocalizedMessage());
                errormsg ="MalformedURLException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection,inputStream,outputStream);
                myLoge("abort 3");
                caseofError = 3;
                isError = true;
                return "";
            }

            // Compressed before connecting because the fixed body length set below must be known
            // up front.
            byte[] mdata = CCompressData.gzip(cmd);
            myLog("jsonreq = " +cmd);

            httpURLConnection =null;
            try
            {
                httpURLConnection =(HttpURLConnection) u.openConnection();
            }
            catch (IOException e)
            {
                LAccessories.myLogError(group,"UploadCard IOException e = "+e.getLocalizedMessage());
                errormsg ="IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, inputStream,outputStream);
                myLog("abort 4");
                caseofError = 4;
                isError = true;
                return "";
            }

            // Both timeouts are 1,200,000 ms, so a stalled connect or read can block the thread
            // that long on each attempt.
            httpURLConnection.setReadTimeout(1200000); // milliseconds //20 minuts
            httpURLConnection.setConnectTimeout(1200000); // milliseconds
            // Declares the body as gzip to match mdata.
            httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
            myLog(" time out has been already set");
            // 2. set parameters
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            try {
                httpURLConnection.setRequestMethod("POST");
                myLog(" time out has been already set");
            } catch (IOException e) {
                LAccessories.myLogError(group,"UploadCard IOException e = "+e.getLocalizedMessage());
                errormsg ="IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection,inputStream,outputStream);
                myLog("abort 5");
                caseofError = 5;
                isError = true;
                return "";
            }
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            // Sends a Content-Length equal to the compressed size. It must be set before connect,
            // and the bytes written must total exactly mdata.length.
            httpURLConnection.setFixedLengthStreamingMode(mdata.length);
            try {
                httpURLConnection.connect();
                myLog(" httpURLConnection.connect();");
            }
            catch (IOException e) {
                LAccessories.myLogError(group,"httpURLConnection IOException e = "+e.getLocalizedMessage());
                errormsg ="IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection,inputStream,outputStream);
                myLog("abort 6 errormsg="+errormsg);
                caseofError = 6;
                isError = true;
                return "";
            }
            try {
                outputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
            } catch (IOException e) {
                LAccessories.myLogError(group,"outputStream IOException e = "+e.getLocalizedMessage());
                errormsg ="IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection,inputStream,outputStream);
                myLoge("abort 7");
                caseofError = 7;
                isError = true;
                return "";
            }
            try {
                outputStream.write(mdata);

                myLog("outputStream.write(urlmessage.getBytes());");
                outputStream.flush();
            }
            catch (IOException e) {
                LAccessories.myLogError(group,"outputStream IOException e = "+e.getLocalizedMessage());
                errormsg ="IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection,inputStream,outputStream);
                myLoge("abort 7");
                caseofError = 7;
                isError = true;
                return "";
            }
            try {
                myLog("httpURLConnection.getInputStream()");
                // HttpURLConnection throws here for HTTP error statuses as well as network
                // failures, so stage 8 covers both, and it is the only stage that Send retries.
                inputStream = httpURLConnection.getInputStream();
            } catch (IOException e) {
                myLog("inputStream==null");
                LAccessories.myLogError(group, "8X. IOException = " +e.getMessage()+" "+e.getLocalizedMessage());
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                LAccessories.myLogError("UploadDdd","getInputStream IOException e = "+e.getLocalizedMessage());
                errormsg ="IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                myLog("abort 8");
                caseofError = 8;
                isError = true;
                return "";
            }
            catch (Exception e) {
                myLog("inputStream==null");
                LAccessories.myLogError(group, "8. IOException = " +e.getMessage()+" "+e.getLocalizedMessage());
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                LAccessories.myLogError("UploadDdd","getInputStream exception e = "+e.getLocalizedMessage());
                errormsg ="IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                myLog("abort 8");
                caseofError = 8;
                isError = true;
                return "";
            }

            // The whole reply is read before parsing. A null stream or a read error yields an
            // empty or partial string, which then fails parsing as stage 10.
            String s = getStringFromInputStream(inputStream);
            JSONObject jsonObject = null;
            try {
                jsonObject =  new JSONObject(s);
                jsonInterpreter = new LJsonInterpreter(jsonObject);
                myLog("jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);
                // A reply with no errorcode key counts as success, because LJsonInterpreter
                // defaults the code to 0.
                if (jsonInterpreter.errorcode == 0)
                {
                    myLog("UploadDdd was successful jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);
                }
                else
                {
                    ///processed as send
                    if ((jsonInterpreter.errorcode>=LJsonErrors.Json_Company_Doesnothave_subscription.getCode()) && (jsonInterpreter.errorcode<=LJsonErrors.Json_CardId_WasRemoved_From_Company_In_Fortnigth.getCode()))
                    {
                        isError = false;
                        error = LJsonErrors.Json_Sent_File_has_been_sent.getCode();
                        jsonErrors = LJsonErrors.GetValue(jsonInterpreter.errorcode);
                        return "";
                    }

                    // A nonzero code is kept in jsonInterpretererrorcode and EncodingError and
                    // mapped through GetValue, which turns unknown codes into
                    // Json_Undefinited_Fault. It is reported as stage 9, which Send doesn't retry.
                    jsonInterpretererrorcode = jsonInterpreter.errorcode;
                    myLog("UploadDdd wasn't successful error=" + jsonInterpreter.errorcode + " jsonInterpreter.errormsg=" + jsonInterpreter.errormsg);
                    EncodingError = jsonInterpreter.errormsg;
                    jsonErrors = LJsonErrors.GetValue(jsonInterpretererrorcode);
                    error++;
                    CloseHttpURLConnection(httpURLConnection,inputStream,outputStream);
                    myLog("abort 9");
                    caseofError = 9;
                    isError = true;
                    return "";
                }
            } catch (JSONException j) {
                caseofError = 10;
                LAccessories.myLogError(group,"JSONException=" + j.getLocalizedMessage());
                isError = true;
                EncodingError = j.getLocalizedMessage();
                error++;
                CloseHttpURLConnection(httpURLConnection,inputStream,outputStream);
                return "";
            }
            // Success returns the raw reply text; processed and errormsg are read through
            // jsonInterpreter.
            isError = false;
            return s;
        }
        finally {
            CloseHttpURLConnection(httpURLConnection,inputStream,outputStream);
        }
    }

    /**
     * readLine drops line terminators and the lines are joined with nothing between them, using
     * the platform default charset. An IOException mid-read is printed, and the text read so far
     * is returned.
     */
    private static String getStringFromInputStream(InputStream is) {

        if (is==null)
            return "";
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader bfr = null;
        try {
            bfr = new BufferedReader(new InputStreamReader(is));
            while ((line = bfr.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the stream that was passed in.
            if (bfr != null) {
                try {
                    bfr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Tolerates null arguments, so it can run from any stage, even before the connection exists.
     * It closes output, then input, then disconnects. Each call ends with a fixed 2000 ms sleep,
     * and an interruption of that sleep is caught and ignored.
     */
    private static void CloseHttpURLConnection (HttpURLConnection httpURLConnection, InputStream inputStream, OutputStream outputStream)
    {
        myLog("CloseHttpURLConnection");
        if (outputStream!=null)
        {
            try {
                outputStream.close();
            } catch (IOException e) {
                LAccessories.myLogError(group, "CloseHttpURLConnection outputStream Exception = " +e.getLocalizedMessage());
            }
        }
        if (inputStream!=null)
        {
            try {
                inputStream.close();
            } catch (IOException e) {
                LAccessories.myLogError(group, "CloseHttpURLConnection inputStream Exception = " +e.getLocalizedMessage());
            }
        }

        if (httpURLConnection!=null)
            httpURLConnection.disconnect();

        try {
            Thread.sleep(2000);
        } catch (Exception e) { }
    }

    private static void myLoge(String TAG, String str)
    {
        if (debug)
        {
            Log.e(TAG, str);
        }
    }

    private static void myLoge(String str)
    {
        if (debug)
        {
            myLoge(group,str);
        }
    }

    /**
     * Sends each message to LAccessories and to the Android error log, only when debug is true.
     */
    private static void myLog(String TAG, String str)
    {
        if (debug)
        {
            LAccessories.myLog(TAG, str);
            myLoge(TAG,str);
        }
    }

    private static void myLog(String str)
    {
        if (debug)
        {
            myLog(group,str);
        }
    }
}
