/*
 * Posts a JSON body to a server with HttpURLConnection, gzip-compressed or plain, and passes the
 * parsed JSON reply to CJsonInterpreter. Send and SendNoGZip rewrite the URL with ServerUrl, mark
 * an upload as running and call one of three upload methods, which share one sequence: open,
 * configure, connect, write, read, parse. A failing step stores its number in caseofError, sets
 * isError and returns an empty string, while a nonzero server code other than the already-sent
 * code is thrown as an IOException. All status lives in static fields, so callers read them right
 * after a call, before the next send overwrites them.
 */
package eu.renvirel.stygy.commonlibrary.CInternet;

import android.os.Handler;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No per-call object is created: every send reads and writes the same static fields, so the
 * results of one call stay visible until the next call overwrites them.
 */
public class CToolHttp {

    /**
     * Outcome flag of the last upload: set true on every failure path and on a nonzero server
     * code, false on success and on the already-sent code.
     */
    public static boolean isError;
    /**
     * Busy indicator that other code can poll while an upload runs.
     */
    public static boolean CardUploadingProcessIsWorking;
    /**
     * Interpreter built from the last parsed reply; each upload method sets it to null first, so
     * an attempt that fails before parsing leaves null here rather than an earlier reply.
     */
    public static CJsonInterpreter jsonInterpreter;
    public int noerror = 0;
    /**
     * Running count of failures of any kind across all calls; nothing in this class resets it.
     */
    public static int error;
    /**
     * Error enum of the last reply: set to Json_RESULT_OK before parsing, then taken from the
     * interpreter.
     */
    public static CJsonErrors jsonErrors = CJsonErrors.Json_RESULT_OK;
    /**
     * Server error code of the last reply when that code was nonzero; Send and SendNoGZip clear it
     * to 0 before each attempt.
     */
    public static int jsonInterpretererrorcode;
    /**
     * Counts transport failures, kinds 3 to 9 from the steps before the reply is read, across
     * calls; JSON parse failures and server error codes do not add to it.
     */
    public static int IOExceptionError = 0;
    /**
     * Text of the last transport failure, prefixed with the exception kind.
     */
    public static String errormsg = "";
    /**
     * Message of the last reply-level failure: the interpreter's errormsg or the JSONException
     * text.
     */
    public static String EncodingError = "";
    /**
     * Step at which the last upload stopped: 3 bad URL, 4 openConnection, 5 setting POST, 6
     * connect, 7 opening or writing the body, 8 IOException while getting the reply stream, 9 any
     * other exception there or a server error code, 10 unparseable reply; 0 means no failure was
     * recorded.
     */
    public static int caseofError=0;
    /**
     * Copied once at class initialization, so changing CGlobalDatas.Debug_version later does not
     * switch logging on or off.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Log tag used by every logging helper below.
     */
    static String group = "UploadDdd_normal";

    /**
     * Makes one upload and returns the reply text, or an empty string on a failure or on the
     * already-sent code; the details are left in the static fields. On a kind 8 failure it only
     * waits 20 seconds before returning, with No_repeat going to 2 and no second attempt, so a
     * repeat must come from the caller. A server error code arrives as an IOException whose
     * message is that code.
     */
    public static String Send(String url, String json, Handler handler,Boolean onlysenddata) throws IOException {
        int No_repeat = 0;
        // Rewritten before the scheme is checked, so an override origin decides between HTTP and
        // HTTPS: with renvirel.server set to an http origin, an https url is sent by
        // UploadCardhttp.
        url = ServerUrl(url);
        try {
            // json must be non-null, since substring is called on it here; only its first 50
            // characters are logged.
            myLog("Start Send url = "+url+" cmd = "+json.substring(0,json.length()<50 ?json.length():50));
            // Set back to false on a normal return and when an IOException escapes.
            CardUploadingProcessIsWorking = true;
            // Clearing the status before the call means any values left afterward come from this
            // attempt.
            caseofError=0;

            isError = false;
            jsonInterpretererrorcode = 0;
            String answer = "";
            // Any URL that starts with "https:" after trim takes the HTTPS path. The check is
            // case-sensitive.
            if(url.trim().startsWith("https:"))
                answer = UploadCardhttps(url.trim(), json, handler,onlysenddata);
            else
                answer = UploadCardhttp(url.trim(), json, handler,onlysenddata);

            // Kind 8 is an IOException while obtaining the reply stream, which HttpURLConnection
            // also raises for HTTP error statuses; here it only adds a fixed pause.
            if ((isError==true) && (caseofError == 8)) {
                No_repeat += 2;
                myLog("Repeat upload No repeat = " + No_repeat);
                // 20000 ms is 20 seconds, independent of No_repeat.
                long millis = 20000;

                try {
                    // An interrupt during this pause is swallowed and the thread's interrupt flag
                    // is not set again, unlike in SendNoGZip.
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                }
            }

            isError = isError;

            CardUploadingProcessIsWorking = false;
            myLog("Stop Uploading");
            return answer;
        } catch (IOException e) {
            CardUploadingProcessIsWorking = false;
            // Rewrapping keeps only the message, so a server error code still arrives as its
            // number in text form, while the original exception type and stack trace are dropped.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Same contract as Send, but the body goes uncompressed and kind 8 failures are retried by the
     * loop below.
     */
    public static String SendNoGZip(String url, String json, Handler handler,Boolean onlysenddata) throws IOException {
        int No_repeat = 0;
        url = ServerUrl(url);
        try {
            myLog("Start Send url = "+url+" cmd = "+json.substring(0,json.length()<50 ?json.length():50));

            CardUploadingProcessIsWorking = true;

            String answer = "";
            // No_repeat grows by 2 per pass and the pause is 10000 * No_repeat ms. Trace with a
            // steady kind 8: pass 1 waits 20 s, pass 2 40 s, pass 3 60 s, pass 4 80 s, and pass 5
            // sets No_repeat to 10 and ends without a pause, giving at most five attempts and 200
            // s of waiting.
            do {
                // Status is reset on each pass so the loop condition judges only the latest
                // attempt.
                caseofError=0;
                isError = false;
                jsonInterpretererrorcode = 0;
                // Both branches call the same method, which casts to HttpURLConnection and so
                // accepts either scheme.
                if(url.trim().startsWith("https:"))
                answer = UploadCardhttpsNoGZip(url.trim(), json, handler,onlysenddata);
                else
                answer = UploadCardhttpsNoGZip(url.trim(), json, handler,onlysenddata);

                No_repeat += 2;
                // Same test as the loop condition, so a pause happens only when another pass will
                // follow.
                if ((isError==true) && (No_repeat<10) && (caseofError == 8))
                {
                    myLog("Repeat upload No repeat = " + No_repeat);
                    long millis = 10000 * No_repeat;

                    try {
                        Thread.sleep(millis);
                    } catch (InterruptedException e) {
                        // Sets the interrupt flag again and leaves the loop; answer keeps the last
                        // attempt's empty string.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

            }while((isError==true) && (No_repeat<10) && (caseofError == 8));

            // Reached after the last pass or after an interrupt; answer is the result of the last
            // attempt.
            CardUploadingProcessIsWorking = false;
            myLog("Stop Uploading");
            return answer;
        } catch (IOException e) {
            CardUploadingProcessIsWorking = false;
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The server origin comes from one setting, the system property renvirel.server (for example
     * http://127.0.0.1:8080): when it is set, it replaces the scheme, host and port of url and the
     * path stays; unset, url is returned as the code wrote it.
     */
    public static String ServerUrl(String url) {
        // A property that is unset or blank leaves the url as it is.
        String origin = System.getProperty("renvirel.server");
        // A null url, or a url with no "://" in it, is returned unchanged.
        if (url == null || origin == null || origin.trim().equals("") || url.indexOf("://") < 0) return url;
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return origin.trim().replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Uploads gzip-compressed JSON over a plain HttpURLConnection and returns the reply on
     * success. Each step has its own catch that logs, counts, closes, sets caseofError and returns
     * an empty string, so only a server error code leaves as an exception. The finally block
     * closes again on every exit, so an early abort passes through CloseHttpURLConnection twice
     * and waits four seconds in all.
     */
    private static String UploadCardhttp(String url, String jsonreq, Handler handler,Boolean onlysenddata) throws IOException {
        myLog("UploadCardhttp");
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Cleared first so that on an early return the field does not describe an earlier
            // reply.
            jsonInterpreter = null;
            myLog("json = " + jsonreq);
            URL serverAddress = null;
            try {
                // new URL only checks syntax and a known protocol; no network access happens yet.
                serverAddress = new URL(url);
                myLog("url=" + serverAddress.toString());
            } catch (MalformedURLException e) {
                CAccessories.myLogError(group, "MalformedURLException=" + e.getLocalizedMessage());
                errormsg = "MalformedURLException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                // Nothing is open yet, so this call only adds its fixed pause.
                CloseHttpURLConnection((HttpURLConnection) null, (InputStream) null, (OutputStream) null);
                myLoge("abort 3");
                caseofError = 3;

                isError = true;
                return "";
            }
            byte[] urlmessage = null;
            // Compressed once up front; the byte length of this array is the content length
            // declared below.
            urlmessage = CCompressData.gzip(jsonreq);
            myLog("jsonreq = " + jsonreq);
            try
            {
                // openConnection yields an HttpURLConnection for both http and https URLs, so this
                // cast holds for either scheme.
                httpURLConnection = (HttpURLConnection) serverAddress.openConnection();
            }
            catch( IOException e)
            {
                CAccessories.myLogError(group,"UploadCard IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, null, null);
                myLog("abort 4");
                caseofError = 4;

                isError = true;
                return "";
            }
            // Set connection parameters.
            httpURLConnection.setReadTimeout(1200000);
            // Both timeouts are 1200000 ms, that is 20 minutes, so a stalled server can hold the
            // calling thread that long on each attempt.
            httpURLConnection.setConnectTimeout(1200000);
            // Tells the server the body is gzip data; it must match the compression applied above.
            httpURLConnection.setRequestProperty("Content-Encoding", "gzip");

            myLog(" time out has been already set");
            // Output has to be enabled before connect, or the body write below is refused.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);

            try {
                httpURLConnection.setRequestMethod("POST");
                myLog("POST");
            } catch (IOException e) {
                CAccessories.myLogError(group,"UploadCard IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection,null, null);
                myLog("abort 5");
                caseofError = 5;

                isError = true;
                return "";
            }

            // Names the content as JSON; the gzip wrapping is signalled by the Content-Encoding
            // header set earlier.
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            // Fixed-length mode streams the body without buffering it whole and requires exactly
            // urlmessage.length bytes to be written; it must be set before connect.
            httpURLConnection.setFixedLengthStreamingMode(urlmessage.length);

            try {
                // After connect the request headers and streaming mode can no longer be changed;
                // setting them throws IllegalStateException.
                httpURLConnection.connect();
                myLog(" httpURLConnection.connect();");
            } catch (IOException e) {
                CAccessories.myLogError(group,"httpURLConnection IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection,null, null);
                myLog("abort 6 errormsg="+ errormsg);
                caseofError = 6;

                isError = true;
                return "";
            }
            try {
                // Buffered so the body goes out in blocks; the fixed length still applies to the
                // total written.
                outputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
            } catch (IOException e) {
                CAccessories.myLogError(group,"outputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                // outputStream is still null here, so only the connection is closed.
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                myLoge("abort 7");
                caseofError = 7;

                isError = true;
                return "";
            }
            try {
                outputStream.write(urlmessage);
                myLog("outputStream.write(urlmessage.getBytes());"+urlmessage.length);
                // flush pushes the buffered bytes out; with fixed-length mode the request body is
                // complete once all bytes are written.
                outputStream.flush();
            } catch (IOException e) {
                CAccessories.myLogError(group,"outputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                myLoge("abort 7");
                caseofError = 7;

                isError = true;
                return "";
            }
            try {
                myLog("httpURLConnection.getInputStream()");
                // Sends the request and waits for the status; HttpURLConnection throws an
                // IOException here for HTTP statuses of 400 and above and for read timeouts, and
                // these become kind 8, which drives the waits in Send and SendNoGZip.
                inputStream = httpURLConnection.getInputStream();
            } catch (IOException e1) {
                myLog("inputStream==null");
                CAccessories.myLogError(group,"8. IOException = " + e1.getMessage()+" "+e1.getLocalizedMessage());
                // Only the output stream and the connection are closed, since no input stream was
                // obtained.
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                CAccessories.myLogError("UploadDdd", "getInputStream IOException e = " + e1.getLocalizedMessage());
                errormsg = "IOException=" + e1.getLocalizedMessage();
                IOExceptionError++;

                error++;
                myLog("abort 8");
                caseofError = 8;

                isError = true;
                return "";
            } catch (Exception e3) {
                myLog("inputStream==null");
                CAccessories.myLogError(group,"9. IOException = " + e3.getMessage()+" "+e3.getLocalizedMessage());
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                CAccessories.myLogError("UploadDdd", "getInputStream exception e = " + e3.getLocalizedMessage());
                errormsg = "IOException=" + e3.getLocalizedMessage();
                IOExceptionError++;
                error++;
                myLog("abort 9");
                caseofError = 9;

                isError = true;
                return "";
            }

            // Lines are joined without their line breaks, which JSON parsing does not need.
            String response = getStringFromInputStream(inputStream);
            myLog("2. Response=" + response);
            JSONObject jsonReader = null;
            try {
                // Reset before parsing, so a JSONException leaves OK here rather than the previous
                // reply's error.
                jsonErrors = CJsonErrors.Json_RESULT_OK;
                // An empty or non-JSON response throws JSONException here and ends as kind 10.
                jsonReader = new JSONObject(response);

                // The interpreter receives the handler and onlysenddata and supplies errorcode,
                // errormsg and jsonErrors, which decide the outcome below.
                jsonInterpreter = new CJsonInterpreter(jsonReader, handler,onlysenddata);
                jsonErrors = jsonInterpreter.jsonErrors;

                myLog("jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);
                if (jsonInterpreter.errorcode == 0) {
                    myLog("UploadDdd was successful jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);
                    isError = false;
                    // Only this path returns the response; every other path returns an empty
                    // string or throws.
                    return response;
                } else {
                    isError = true;
                    // The already-sent code counts as success: isError goes back to false and the
                    // code is kept in jsonInterpretererrorcode.
                    if ((jsonInterpreter.errorcode == CJsonErrors.Json_Sent_File_has_been_sent.getCode())) {
                        myLog("Json_Sent_File_has_been_sent");

                        jsonInterpretererrorcode = jsonInterpreter.errorcode;
                        isError = false;
                    }else {
                        error++;
                        jsonInterpretererrorcode = jsonInterpreter.errorcode;
                        myLog("UploadDdd wasn't successful error=" + jsonInterpreter.errorcode + " jsonInterpreter.errormsg=" + jsonInterpreter.errormsg + " json = " + jsonreq);
                        EncodingError = jsonInterpreter.errormsg;

                        CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                        myLog("abort 9");
                        caseofError = 9;

                        isError = true;
                        // The code becomes the exception message; for example, a code of 12
                        // reaches the caller as an IOException with message "12", with caseofError
                        // set to 9.
                        throw new IOException(String.valueOf(jsonInterpretererrorcode));
                    }
                }
            } catch (JSONException e) {
                CAccessories.myLogError(group,"JSONException=" + e.getLocalizedMessage());
                EncodingError = e.getLocalizedMessage();
                error++;
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);

                caseofError = 10;
                isError = true;
                return "";
            }

            // Reached only after the already-sent code, since every other branch returns or
            // throws, so that case yields an empty string instead of the response.
            return "";
        } catch (IOException ex)
        {
            // Rethrown with only the message, which is how the server-code path carries its number
            // outward.
            throw new IOException(ex.getMessage());
        }
        finally
        {
            CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
        }
    }

    /**
     * Same steps as UploadCardhttp over an HttpsURLConnection, with two differences: a request
     * that is blank after trimming returns the raw reply without parsing, and the already-sent
     * code also sets jsonErrors explicitly.
     */
    private static String UploadCardhttps(String url, String jsonreq, Handler handler,Boolean onlysenddata) throws IOException {
        myLog("UploadCardhttps");
        HttpsURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
           jsonInterpreter = null;
            myLog("json = " + jsonreq);
            URL serverAddress = null;
            try {
                serverAddress = new URL(url);
                myLog("url=" + serverAddress.toString());
            } catch (MalformedURLException e) {
                CAccessories.myLogError(group, "MalformedURLException=" + e.getLocalizedMessage());
                errormsg = "MalformedURLException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection((HttpsURLConnection) null, (InputStream) null, (OutputStream) null);
                myLoge("abort 3");
                caseofError = 3;

                isError = true;
                return "";
            }
            byte[] urlmessage = null;
            urlmessage = CCompressData.gzip(jsonreq);
            myLog("jsonreq = " + jsonreq);
            try
            {
                // This cast needs an https URL; Send routes here only URLs that start with https:
                // after ServerUrl has rewritten them.
                httpURLConnection = (HttpsURLConnection) serverAddress.openConnection();
            }
            catch( IOException e)
            {
                CAccessories.myLogError(group,"UploadCard IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, null, null);
                myLog("abort 4");
                caseofError = 4;

                isError = true;
                return "";
            }
            // Set connection parameters.
            httpURLConnection.setReadTimeout(1200000);
            httpURLConnection.setConnectTimeout(1200000);

            httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
            myLog(" time out has been already set");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);

            try {
                httpURLConnection.setRequestMethod("POST");
                myLog(" POST");
            } catch (IOException e) {
                CAccessories.myLogError(group,"UploadCard IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection,null, null);
                myLog("abort 5");
                caseofError = 5;

                isError = true;
                return "";
            }

            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            // Same fixed-length rule as the HTTP variant: set before connect, and exactly this
            // many bytes must follow.
            httpURLConnection.setFixedLengthStreamingMode(urlmessage.length);

            try {
                httpURLConnection.connect();
                myLog(" httpURLConnection.connect();");
            } catch (IOException e) {
                CAccessories.myLogError(group,"httpURLConnection IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, null, null);
                myLog("abort 6 errormsg="+ errormsg);
                caseofError = 6;
                isError = true;
                return "";
            }
            try {
                outputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
            } catch (IOException e) {
                CAccessories.myLogError(group,"outputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                myLoge("abort 7");
                caseofError = 7;
                isError = true;
                return "";
            }
            try {
                outputStream.write(urlmessage);
                myLog("outputStream.write(urlmessage.getBytes());"+urlmessage.length);
                outputStream.flush();
            } catch (IOException e) {
                CAccessories.myLogError(group,"outputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                myLoge("abort 7");
                caseofError = 7;

                isError = true;
                return "";
            }
            try {
                myLog("httpURLConnection.getInputStream()");
                // Kind 8 here has the same meaning and the same waiting effect in Send as in
                // UploadCardhttp.
                inputStream = httpURLConnection.getInputStream();
            } catch (IOException e1) {
                myLog("inputStream==null");
                CAccessories.myLogError(group,"8. IOException = " + e1.getMessage()+" "+e1.getLocalizedMessage());
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                CAccessories.myLogError("UploadDdd", "getInputStream IOException e = " + e1.getLocalizedMessage());
                errormsg = "IOException=" + e1.getLocalizedMessage();
                IOExceptionError++;

                error++;
                myLog("abort 8");
                caseofError = 8;

                isError = true;
                return "";
            } catch (Exception e3) {
                myLog("inputStream==null");
                CAccessories.myLogError(group,"9. IOException = " + e3.getMessage()+" "+e3.getLocalizedMessage());
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                CAccessories.myLogError("UploadDdd", "getInputStream exception e = " + e3.getLocalizedMessage());
                errormsg = "IOException=" + e3.getLocalizedMessage();
                IOExceptionError++;

                error++;
                myLog("abort 9");
                caseofError = 9;

                isError = true;
                return "";
            }

            String response = getStringFromInputStream(inputStream);
            myLog("2. Response=" + response);
            JSONObject jsonReader = null;
            try {
                jsonErrors = CJsonErrors.Json_RESULT_OK;

                // A request that is empty after trimming skips JSON handling, so any reply, even a
                // non-JSON one, is returned as is with isError false; a null request goes on to
                // parsing.
                if((jsonreq != null) && (jsonreq.trim().equals(""))) {
                    isError = false;
                    return response;
                }
                jsonReader = new JSONObject(response);

                jsonInterpreter = new CJsonInterpreter(jsonReader, handler,onlysenddata);
                jsonErrors = jsonInterpreter.jsonErrors;

                myLog("jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);
                if(jsonInterpreter == null)
                {
                    isError = false;
                    return "";
                }
                if (jsonInterpreter.errorcode == 0) {
                    isError = false;
                    return response;
                } else {
                    isError = true;
                    if ((jsonInterpreter.errorcode == CJsonErrors.Json_Sent_File_has_been_sent.getCode())) {
                        myLog("Json_Sent_File_has_been_sent");

                        jsonInterpretererrorcode = jsonInterpreter.errorcode;
                        // Unlike UploadCardhttp, jsonErrors is set to the already-sent value here
                        // instead of being left as the interpreter set it.
                        jsonErrors = CJsonErrors.Json_Sent_File_has_been_sent;
                        isError = false;
                    }else {
                        error++;
                        jsonInterpretererrorcode = jsonInterpreter.errorcode;
                        myLog("UploadDdd wasn't successful error=" + jsonInterpreter.errorcode + " jsonInterpreter.errormsg=" + jsonInterpreter.errormsg + " json = " + jsonreq);
                        EncodingError = jsonInterpreter.errormsg;

                        CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                        myLog("abort 9");
                        caseofError = 9;

                        isError = true;
                        throw new IOException(String.valueOf(jsonInterpretererrorcode));
                    }
                }
            } catch (JSONException e) {
                CAccessories.myLogError(group,"JSONException=" + e.getLocalizedMessage());
                EncodingError = e.getLocalizedMessage();
                error++;
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);

                caseofError = 10;
                isError = true;
                return "";
            }

            return "";
        } catch (IOException ex)
        {
            throw new IOException(ex.getMessage());
        }
        finally
        {
            // Runs on every exit, so the paths that already closed go through a second close and a
            // second pause.
            CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
        }
    }

    /**
     * Same steps as UploadCardhttps, but the JSON is sent uncompressed and without a
     * Content-Encoding header. It serves http addresses too.
     */
    private static String UploadCardhttpsNoGZip(String url, String jsonreq, Handler handler, Boolean onlysenddata) throws IOException {
        myLog("UploadCardhttps");
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            jsonInterpreter = null;
            myLog("json = " + jsonreq);
            URL serverAddress = null;
            try {
                serverAddress = new URL(url);
                myLog("url=" + serverAddress.toString());
            } catch (MalformedURLException e) {
                CAccessories.myLogError(group, "MalformedURLException=" + e.getLocalizedMessage());
                errormsg = "MalformedURLException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                // The null is cast to HttpsURLConnection, which picks the https overload of
                // CloseHttpURLConnection; both overloads do the same work.
                CloseHttpURLConnection((HttpsURLConnection) null, (InputStream) null, (OutputStream) null);
                myLoge("abort 3");
                caseofError = 3;

                isError = true;
                return "";
            }
            byte[] urlmessage = null;
            // Raw bytes of the JSON in the platform default charset, which is UTF-8 on Android; no
            // Content-Encoding header is set in this method.
            urlmessage = jsonreq.getBytes();
            myLog("jsonreq = " + jsonreq);
            try
            {
                // Casting to HttpURLConnection lets this method serve both http and https URLs.
                httpURLConnection = (HttpURLConnection) serverAddress.openConnection();
            }
            catch( IOException e)
            {
                CAccessories.myLogError(group,"UploadCard IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, null, null);
                myLog("abort 4");
                caseofError = 4;

                isError = true;
                return "";
            }
            // Set connection parameters.
            httpURLConnection.setReadTimeout(1200000);
            httpURLConnection.setConnectTimeout(1200000);

            myLog(" time out has been already set");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);

            try {

                httpURLConnection.setRequestMethod("POST");
                myLog(" POST");
            } catch (IOException e) {
                CAccessories.myLogError(group,"UploadCard IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection,null, null);
                myLog("abort 5");
                caseofError = 5;

                isError = true;
                return "";
            }

            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            // The length counts bytes, not characters, so JSON with non-ASCII text still matches
            // what is written.
            httpURLConnection.setFixedLengthStreamingMode(urlmessage.length);

            try {
                httpURLConnection.connect();
                myLog(" httpURLConnection.connect();");
            } catch (IOException e) {
                CAccessories.myLogError(group,"httpURLConnection IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, null, null);
                myLog("abort 6 errormsg="+ errormsg);
                caseofError = 6;

                isError = true;
                return "";
            }
            try {
                outputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
            } catch (IOException e) {
                CAccessories.myLogError(group,"outputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;

                error++;
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                myLoge("abort 7");
                caseofError = 7;

                isError = true;
                return "";
            }
            try {
                outputStream.write(urlmessage);
                myLog("outputStream.write(urlmessage.getBytes());"+urlmessage.length);
                outputStream.flush();

            } catch (IOException e) {
                CAccessories.myLogError(group,"outputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;

                error++;
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                myLoge("abort 7");
                caseofError = 7;

                isError = true;
                return "";
            }
            try {
                myLog("httpURLConnection.getInputStream()");
                inputStream = httpURLConnection.getInputStream();

            } catch (IOException e1) {
                myLog("inputStream==null");
                CAccessories.myLogError(group,"8. IOException = " + e1.getMessage()+" "+e1.getLocalizedMessage());
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                CAccessories.myLogError("UploadDdd", "getInputStream IOException e = " + e1.getLocalizedMessage());
                errormsg = "IOException=" + e1.getLocalizedMessage();
                IOExceptionError++;

                error++;
                myLog("abort 8");
                // Kind 8 is the only failure that SendNoGZip retries.
                caseofError = 8;

                isError = true;
                return "";
            } catch (Exception e3) {
                myLog("inputStream==null");
                CAccessories.myLogError(group,"9. IOException = " + e3.getMessage()+" "+e3.getLocalizedMessage());
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                CAccessories.myLogError("UploadDdd", "getInputStream exception e = " + e3.getLocalizedMessage());
                errormsg = "IOException=" + e3.getLocalizedMessage();
                IOExceptionError++;

                error++;
                myLog("abort 9");
                caseofError = 9;

                isError = true;
                return "";
            }

            String response = getStringFromInputStream(inputStream);
            myLog("2. Response=" + response);
            JSONObject jsonReader = null;
            try {
                jsonErrors = CJsonErrors.Json_RESULT_OK; //reset
                // Unlike the HTTPS variant, a blank request is parsed too, so an empty reply here
                // ends as kind 10.
                jsonReader = new JSONObject(response);

                jsonInterpreter = new CJsonInterpreter(jsonReader, handler,onlysenddata);
                jsonErrors = jsonInterpreter.jsonErrors;

                myLog("jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);
                if (jsonInterpreter.errorcode == 0) {
                    myLog("UploadDdd was successful jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);
                    isError = false;
                    return response;
                } else {
                    isError = true;
                    if ((jsonInterpreter.errorcode == CJsonErrors.Json_Sent_File_has_been_sent.getCode())) {
                        myLog("Json_Sent_File_has_been_sent");

                        jsonInterpretererrorcode = jsonInterpreter.errorcode;
                        jsonErrors = CJsonErrors.Json_Sent_File_has_been_sent;
                        isError = false;
                    }else {
                        error++;
                        jsonInterpretererrorcode = jsonInterpreter.errorcode;
                        myLog("UploadDdd wasn't successful error=" + jsonInterpreter.errorcode + " jsonInterpreter.errormsg=" + jsonInterpreter.errormsg);
                        EncodingError = jsonInterpreter.errormsg;

                        CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                        myLog("abort 9");
                        caseofError = 9;

                        isError = true;
                        // caseofError is 9 here, so SendNoGZip does not retry and passes the
                        // IOException with the code as its message on to the caller.
                        throw new IOException(String.valueOf(jsonInterpretererrorcode));
                    }
                }
            } catch (JSONException e) {
                CAccessories.myLogError(group,"JSONException=" + e.getLocalizedMessage());
                EncodingError = e.getLocalizedMessage();
                error++;
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);

                caseofError = 10;
                isError = true;
                return "";
            }

            return "";
        } catch (IOException ex)
        {
            throw new IOException(ex.getMessage());
        }
        finally
        {
            CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
        }
    }

    /**
     * Reads the whole stream line by line into one string without line separators, using the
     * platform default charset; a null stream gives an empty string. A read error is printed and
     * whatever was read so far is returned. Closing the reader also closes the stream passed in.
     */
    private static String getStringFromInputStream(InputStream stream) {
        if (stream == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(stream));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Closes output, then input, then disconnects, logging close failures instead of throwing
     * them; any argument may be null. Every call ends with a two-second pause that only an
     * interrupt cuts short, and that interrupt is ignored without setting the thread's flag again.
     */
    private static void CloseHttpURLConnection(HttpURLConnection httpURLConnection, InputStream inputStream, OutputStream outputStream)
    {
        myLog("CloseHttpURLConnection");
        if (outputStream != null)
            try {
                outputStream.close();
            } catch (IOException e) {
                CAccessories.myLogError(group,"CloseHttpURLConnection outputStream Exception = " + e.getLocalizedMessage());
            }
        if (inputStream != null)
            try {
                inputStream.close();
            } catch (IOException e) {
                CAccessories.myLogError(group,"CloseHttpURLConnection inputStream Exception = " + e.getLocalizedMessage());
            }

        if (httpURLConnection != null)
        {
            httpURLConnection.disconnect();
        }
        try {
            Thread.sleep(2000);
        } catch (Exception e1) {

        }
    }

    /**
     * Overload chosen when the argument's static type is HttpsURLConnection; its body matches the
     * HttpURLConnection overload.
     */
    private static void CloseHttpURLConnection(HttpsURLConnection httpURLConnection, InputStream inputStream, OutputStream outputStream)
    {
        myLog("CloseHttpURLConnection");
        if (outputStream != null)
            try {
                outputStream.close();
            } catch (IOException e) {
                CAccessories.myLogError(group,"CloseHttpURLConnection outputStream Exception = " + e.getLocalizedMessage());
            }
        if (inputStream != null)
            try {
                inputStream.close();
            } catch (IOException e) {
                CAccessories.myLogError(group,"CloseHttpURLConnection inputStream Exception = " + e.getLocalizedMessage());
            }

        if (httpURLConnection != null)
        {
            httpURLConnection.disconnect();
        }
        try {
            Thread.sleep(2000);
        } catch (Exception e1) {

        }
    }

    /**
     * Error-level logging, emitted only when debug was true at class initialization.
     */
    private static void myLoge(String group, String msg) {

        if (debug) {
            Log.e(group, msg);
        }
    }

    private static void myLoge(String msg) {

        if (debug) {
            myLoge(group, msg);
        }
    }

    /**
     * Sends each message both to CAccessories.myLog and to the error log under the same tag.
     */
    private static void myLog(String group, String msg) {

        if (debug) {
            CAccessories.myLog(group, msg);
            myLoge(group,msg);
        }
    }

    /**
     * Default-tag form used throughout the class.
     */
    private static void myLog(String msg) {

        if (debug) {
            myLog(group, msg);
        }
    }
}
