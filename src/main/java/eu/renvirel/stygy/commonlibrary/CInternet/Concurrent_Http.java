/*
 * Uploads a JSON command string to a server by HTTP or HTTPS POST and passes the reply to a
 * CJsonInterpreter. Send is the entry point. It resolves the URL through CToolHttp.ServerUrl and
 * chooses the plain or TLS path from the scheme. It repeats the attempt after a random pause when
 * the response stream could not be opened. Each upload method runs the same fixed steps: parse the
 * URL, open, configure, connect, write the body, read the reply, interpret it. A failing step
 * records its number in caseofError, sets isError and returns early, closing through
 * CloseHttpURLConnection. The public fields carry the results: Send resets some per attempt, the
 * upload methods fill them, and callers read them afterwards.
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
import java.util.Random;
import java.util.concurrent.Semaphore;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Concurrent_Http {

    /**
     * Static, so one semaphore with 100 permits is shared by every instance of this class.
     */
    protected static Semaphore Waitfree = new Semaphore(100);

    /**
     * Outcome of the latest attempt; Send clears it before each attempt and its retry loop reads
     * it together with caseofError.
     */
    public boolean isError = false;
    /**
     * Set true once the arguments pass the null check in Send and cleared on every exit from Send,
     * so other code can poll whether an upload is in flight.
     */
    public boolean CardUploadingProcessIsWorking = false;
    /**
     * Running count of failed attempts of any kind; the code here only increments it, so it
     * accumulates across calls and retries on this instance.
     */
    public int error = 0;
    /**
     * Server error code from the last interpreted response, zero when the attempt produced none;
     * Send resets it before each attempt.
     */
    public int jsonInterpretererrorcode = 0;
    /**
     * Interpreter of the most recent JSON object reply; each upload method nulls it first, so it
     * stays null when an attempt fails before a reply is interpreted.
     */
    public CJsonInterpreter jsonInterpreter = null;
    /**
     * Classification of the last interpreted reply; reset to Json_RESULT_OK just before a reply is
     * parsed and left unchanged by failures earlier in an attempt.
     */
    public CJsonErrors jsonErrors = eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors.Json_RESULT_OK;
    public int noerror = 0;
    /**
     * Counts transport failures (bad URL, opening, configuring, connecting, writing, opening the
     * reply stream), not server-reported errors; cumulative like error.
     */
    public int IOExceptionError = 0;
    /**
     * Text of the last transport failure, prefixed with the exception kind, for example
     * "IOException=" followed by the exception's localized message.
     */
    public String errormsg = "";
    /**
     * Holds the interpreter's errormsg when the server reports an error code, or an exception's
     * message when reading or interpreting the reply fails.
     */
    public String EncodingError = "";
    /**
     * Step at which the latest attempt failed: 3 bad URL, 4 openConnection, 5 setRequestMethod, 6
     * connect, 7 getting or writing the output stream, 8 IOException from getInputStream, 9 other
     * exception there or a server error code, 10 reply not interpretable. Zero means no failure,
     * and only 8 lets Send retry.
     */
    public int caseofError = 0;
    /**
     * Read once from CGlobalDatas.Debug_version when the instance is created; every log helper
     * below is silent when it is false.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Log tag used by the logging helpers and most error logs; a few getInputStream errors log
     * under "UploadDdd" instead.
     */
    String group = "UploadDdd_concurrent";


    /**
     * Tries up to four times, and only after a case 8 failure that produced no body text. Null
     * Url, cmd or messagehandler is rejected with an IOException whose message is the numeric code
     * of Json_Undefinited_Fault. If an attempt throws, CardUploadingProcessIsWorking is reset to false.
     */
    public synchronized String Send(String Url, String cmd, Handler messagehandler, Boolean useMHD) throws IOException {
        try {
            myLog("url = " + Url);

            // Checked before the busy flag is set, so an argument error never marks an upload as
            // running.
            if ((Url == null) || (cmd == null) || (messagehandler == null)) {
                throw new IOException(String.valueOf(CJsonErrors.Json_Undefinited_Fault.getCode()));
            }
            // Url is replaced by whatever CToolHttp.ServerUrl returns for it; the scheme test
            // below sees that result, not the caller's string.
            Url = CToolHttp.ServerUrl(Url);
            // Logs at most the first 50 characters of cmd; a 30-character cmd is logged whole, a
            // 200-character one is cut to 50.
            myLog("Start Send url = " + Url + " cmd = " + cmd.substring(0, cmd.length() < 50 ? cmd.length() : 50));
            CardUploadingProcessIsWorking = true;

            String result = "";
            // Attempt budget, decremented once per attempt, so at most four requests are made per
            // Send call.
            int number_of_upload = 4;

            // repeat only while the response stream could not be opened (case 8) and nothing came back
            do {
                // Trimmed copy used for both the scheme test and the request, so leading spaces do
                // not send an https URL down the plain path.
                String http = Url.trim();
                // Per-attempt state is reset so the loop condition sees only what this attempt
                // set; error, IOExceptionError and the message fields are not reset and keep
                // earlier values.
                caseofError = 0;
                isError = false;
                jsonInterpretererrorcode = 0;
                // A trimmed Url that starts with "https:" selects the HTTPS path, whose
                // UploadCardhttps casts the connection to HttpsURLConnection.
                if (http.startsWith("https:")) {
                    result = UploadCardhttps(http, cmd, messagehandler, useMHD);
                } else {
                    result = UploadCardhttp(http, cmd, messagehandler, useMHD);
                }
                // Decremented before the retry decision, so after the fourth attempt the budget is
                // zero and the loop ends even for case 8.
                number_of_upload--;
                if (isError) {
                    if ((number_of_upload < 10) && (caseofError == 8)) {
                        // Random pause of 400 ms times a value from 0 to 19, so 0 to 7600 ms;
                        // randn 5 gives 2000 ms. The pause also happens after the last failing
                        // attempt, before the loop condition ends the loop.
                        int randn = new Random().nextInt(20);
                        int waittime = 400 * randn;
                        myLog("Repeat upload No repeat = " + number_of_upload + " sleep time = " + waittime + " cmd = " + cmd);
                        try {
                            Thread.sleep(waittime);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag that the sleep cleared and zeroes the
                            // budget, so the loop exits after this attempt instead of retrying.
                            Thread.currentThread().interrupt();
                            number_of_upload = 0;
                        }
                    }
                }
                // Guards the trim() in the loop condition and the returned value against a null
                // result.
                if (result == null) {
                    result = "";
                }
            } while (result.trim().equals("") && (isError) && (number_of_upload > 0) && (caseofError == 8));
            CardUploadingProcessIsWorking = false;
            myLog("Stop Uploading");
            // Callers must check isError and caseofError: most failures in the upload methods come
            // back as an empty string rather than as an exception.
            return result;
        } catch (IOException e) {
            // Rethrows keeping only the message, which for argument and server errors is the
            // numeric error code as text; the cause and stack trace are dropped.
            throw new IOException(e.getMessage());
        } finally {
            CardUploadingProcessIsWorking = false;
        }
    }

    /**
     * Makes one plain-HTTP POST of the compressed cmd and returns the reply body. Failures set
     * caseofError and return an empty string instead of throwing.
     */
    private String UploadCardhttp(String usedURL, String cmd, Handler handler, Boolean useMHD) throws IOException {
        HttpURLConnection httpURLConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            myLog("UploadCardhttp");
            // Cleared first so an interpreter left by an earlier attempt is not mistaken for this
            // attempt's reply.
            jsonInterpreter = null;
            myLog("json = " + cmd);
            URL url = null;
            try {
                url = new URL(usedURL);
                myLog("url=" + url.toString());
            } catch (MalformedURLException e) {
                CAccessories.myLogError(group, "MalformedURLException=" + e.getLocalizedMessage());
                errormsg = "MalformedURLException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                // The connection and streams are still null here, so this close only logs and
                // sleeps.
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                myLoge("abort 3");
                caseofError = 3;
                isError = true;
                return "";
            }

            // Compressed once per attempt; its byte length is the fixed streaming length set
            // below.
            byte[] jsonreq = CCompressData.gzip(cmd);
            myLog("jsonreq = " + cmd);

            try {
                // URL.openConnection picks the connection class from the scheme; Send sends only
                // non-https URLs here.
                httpURLConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                CAccessories.myLogError(group, "UploadCard IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                myLog("abort 4");
                caseofError = 4;
                isError = true;
                return "";
            }
            // Both timeouts are 20 * 60 * 1000 = 1,200,000 ms, twenty minutes, so a stalled server
            // can hold Send, and this instance's lock, that long per attempt.
            httpURLConnection.setReadTimeout(20 * 60 * 1000);
            httpURLConnection.setConnectTimeout(20 * 60 * 1000);
            // Tells the server the body is compressed, matching the CCompressData.gzip output
            // written below.
            httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
            myLog(" time out has been already set");
            // Output and input must be enabled before connect; without doOutput no request body
            // can be written.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            try {
                // setRequestMethod throws ProtocolException, an IOException, for an invalid method
                // or an already connected connection.
                httpURLConnection.setRequestMethod("POST");
                myLog("POST");
            } catch (IOException e) {
                CAccessories.myLogError(group,"UploadCard IOException e = "+e.getLocalizedMessage());
                errormsg = "IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                myLog("abort 5");
                caseofError = 5;
                isError = true;
                return "";
            }
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            // Fixed-length streaming sends a Content-Length equal to the compressed size and
            // streams without buffering the whole body; it must be set before connect, and writing
            // more or fewer than jsonreq.length bytes makes the request fail.
            httpURLConnection.setFixedLengthStreamingMode(jsonreq.length);
            try {
                // Any IOException from connect, such as an unreachable host or a connect timeout,
                // is recorded as case 6.
                httpURLConnection.connect();
                myLog(" httpURLConnection.connect();");
            } catch (IOException e) {
                CAccessories.myLogError(group,"httpURLConnection IOException e = "+e.getLocalizedMessage());
                errormsg = "IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                myLog("abort 6 errormsg="+errormsg);
                caseofError = 6;
                isError = true;
                return "";
            }
            try {
                // Buffered wrapper around the connection's stream; the flush below pushes the
                // whole body through it.
                outputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
            } catch (IOException e) {
                CAccessories.myLogError(group, "outputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                myLoge("abort 7");
                caseofError = 7;
                isError = true;
                return "";
            }
            try {
                outputStream.write(jsonreq);
                myLog("outputStream.write(urlmessage.getBytes());" + jsonreq.length);
                // The flush sends bytes still held in the buffer; this plain path does not close
                // the stream before asking for the reply.
                outputStream.flush();
            } catch (IOException e) {
                CAccessories.myLogError(group, "outputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                myLoge("abort 7");
                caseofError = 7;
                isError = true;
                return "";
            }
            try {
                myLog("httpURLConnection.getInputStream()");
                // getInputStream completes the request and throws an IOException for an HTTP error
                // status or a broken connection; that case 8 is the only one Send retries.
                inputStream = httpURLConnection.getInputStream();
            } catch (IOException e) {
                myLog("inputStream==null");
                CAccessories.myLogError(group, "8.b. IOException = " + e.getMessage() + " " + e.getLocalizedMessage() + " json = " + cmd);
                // The input stream is passed as null because it was never obtained.
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                CAccessories.myLogError("UploadDdd", "getInputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                myLog("abort 8");
                caseofError = 8;
                isError = true;
                return "";
            } catch (Exception e) {
                myLog("inputStream==null");
                CAccessories.myLogError(group, "9. IOException = " + e.getMessage() + " " + e.getLocalizedMessage());
                CloseHttpURLConnection(httpURLConnection, null, outputStream);
                CAccessories.myLogError("UploadDdd", "getInputStream exception e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                myLog("abort 9");
                caseofError = 9;
                isError = true;
                return "";
            }
            String Response = "";
            try {
                Response = getStringFromInputStream(inputStream);
                JSONObject JsonResponse = null;
                // Reset here so a reply that fails to parse does not keep the classification of an
                // earlier attempt.
                jsonErrors = eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors.Json_RESULT_OK;
                try {
                    // A JSON array body is returned as it is, uninterpreted, with isError still
                    // false from Send's reset. A body that is neither object nor array ends in the
                    // outer catch below as case 10.
                    JsonResponse = new JSONObject(Response);
                } catch (JSONException e) {

                    try {
                        new JSONArray(Response);
                        return Response;
                    } catch (JSONException e1) {
                        CAccessories.myLogError(group, "JSONException=" + e1.getLocalizedMessage());
                        JsonResponse = null;
                    }
                }
                // The interpreter's errorcode picks the branch: zero is success,
                // Json_Sent_File_has_been_sent is success with an empty result, anything else is
                // an error.
                jsonInterpreter = new CJsonInterpreter(JsonResponse, handler, useMHD);
                jsonErrors = jsonInterpreter.jsonErrors;
                myLog("jsonInterpreter.errorcode=" + jsonInterpreter.errorcode + " JsonResponse = " + JsonResponse.toString());
                if (jsonInterpreter.errorcode == 0) {
                    myLog("UploadDdd was successful jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);
                    isError = false;
                } else if (jsonInterpreter.errorcode == CJsonErrors.Json_Sent_File_has_been_sent.getCode()) {
                    myLog("Json_Sent_File_has_been_sent");
                    jsonInterpretererrorcode = jsonInterpreter.errorcode;
                    isError = false;
                    return "";
                } else {
                    jsonInterpretererrorcode = jsonInterpreter.errorcode;
                    myLog("UploadDdd wasn't successful error=" + jsonInterpreter.errorcode + " jsonInterpreter.errormsg=" + jsonInterpreter.errormsg + " json = " + cmd );
                    EncodingError = jsonInterpreter.errormsg;
                    error++;
                    CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                    myLog("abort 9");
                    caseofError = 9;
                    isError = true;
                    // This IOException is thrown inside the try whose catch follows, so it is
                    // caught there: the attempt ends as case 10 with an empty result, while
                    // jsonInterpretererrorcode and EncodingError keep the server's values.
                    throw new IOException(String.valueOf(jsonInterpretererrorcode));
                }

            } catch (Exception e) {
                CAccessories.myLogError(group, "JSONException=" + e.getLocalizedMessage());
                EncodingError = e.getLocalizedMessage();
                error++;
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                caseofError = 10;
                isError = true;
                return "";
            }
            // Reached only when the interpreter's errorcode was zero.
            isError = false;
            return Response;
        } catch (Exception e) {
            // Every handled step returns instead of throwing, so this rethrow is reached only by
            // other exceptions, for example from CCompressData.gzip or the unguarded connection
            // setup calls.
            throw new IOException(e.getMessage());
        } finally {
            // Runs after every return, so each early-failure path closes twice and, with the 2000
            // ms sleep in each close, takes at least 4 seconds; a successful attempt closes once.
            CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
        }
    }

    /**
     * Same steps as UploadCardhttp over TLS, with two differences: the body stream is closed and
     * the status read before getInputStream, and a failing status returns the server's error body
     * instead of an empty string.
     */
    private String UploadCardhttps(String usedURL, String cmd, Handler messageHandler, Boolean useMHD) throws IOException {
        HttpsURLConnection httpsURLConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            myLog("UploadCardhttps");
            jsonInterpreter = null;
            myLog("json = " + cmd);
            URL url = null;
            try {
                url = new URL(usedURL);
                myLog("url=" + url.toString());
            } catch (MalformedURLException e) {
                CAccessories.myLogError(group, "MalformedURLException=" + e.getLocalizedMessage());
                errormsg = "MalformedURLException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                myLoge("abort 3");
                caseofError = 3;
                isError = true;
                return "";
            }

            byte[] jsonreq = CCompressData.gzip(cmd);
            myLog("jsonreq = " + cmd);

            try {
                // A connection that is not an HttpsURLConnection throws ClassCastException, which
                // this IOException catch does not take; the outer catch rethrows it as an
                // IOException.
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
            } catch (IOException e) {
                CAccessories.myLogError(group, "UploadCard IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                myLog("abort 4");
                caseofError = 4;
                isError = true;
                return "";
            }
            httpsURLConnection.setReadTimeout(20 * 60 * 1000);
            httpsURLConnection.setConnectTimeout(20 * 60 * 1000);
            httpsURLConnection.setRequestProperty("Content-Encoding", "gzip");
            myLog(" time out has been already set");
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);
            // Disables caching and user interaction for this connection, two settings the plain
            // path leaves at their defaults.
            httpsURLConnection.setUseCaches (false);
            httpsURLConnection.setAllowUserInteraction (false);
            try {
                httpsURLConnection.setRequestMethod("POST");
                myLog(" POST");
            } catch (IOException e) {
                CAccessories.myLogError(group,"UploadCard IOException e = "+e.getLocalizedMessage());
                errormsg = "IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                myLog("abort 5");
                caseofError = 5;
                isError = true;
                return "";
            }
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setFixedLengthStreamingMode(jsonreq.length);
            try {
                httpsURLConnection.connect();
                myLog(" httpURLConnection.connect();");
            } catch (IOException e) {
                CAccessories.myLogError(group,"httpURLConnection IOException e = "+e.getLocalizedMessage());
                errormsg = "IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                myLog("abort 6 errormsg="+errormsg);
                caseofError = 6;
                isError = true;
                return "";
            }
            try {
                outputStream = new BufferedOutputStream(httpsURLConnection.getOutputStream());
            } catch (IOException e) {
                CAccessories.myLogError(group, "outputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                myLoge("abort 7");
                caseofError = 7;
                isError = true;
                return "";
            }
            try {
                outputStream.write(jsonreq);
                myLog("outputStream.write(urlmessage.getBytes());" + jsonreq.length);
                outputStream.flush();
                // Closing the body stream completes the request, and getResponseCode then waits
                // for the status line; an IOException from either is recorded as case 7.
                outputStream.close();
                myLog("getResponseCode = " + httpsURLConnection.getResponseCode());
            } catch (IOException e) {
                CAccessories.myLogError(group, "outputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                myLoge("abort 7");
                caseofError = 7;
                isError = true;
                return "";
            }
            try {
                myLog("httpURLConnection.getInputStream()");
                inputStream = httpsURLConnection.getInputStream();
            } catch (IOException e) {
                myLog("inputStream==null");
                // For an error status, getErrorStream may hold the server's reply; a null stream
                // yields an empty string from getStringFromInputStream.
                String testresponse = getStringFromInputStream(httpsURLConnection.getErrorStream());
                if ((testresponse != null) && (!testresponse.trim().equals(""))) {
                    JSONObject JsonResponse;
                    try {
                        // A parseable error body is still run through CJsonInterpreter so
                        // jsonErrors reflects the server's classification; a parse failure is only
                        // logged.
                        JsonResponse = new JSONObject(testresponse);
                        jsonInterpreter = new CJsonInterpreter(JsonResponse, messageHandler, useMHD);
                        jsonErrors = jsonInterpreter.jsonErrors;
                    } catch (Exception e1) {
                        CAccessories.myLogError(group, "8.c1,exception jsonErrors " + e1.getLocalizedMessage());
                    }
                    myLog("getErrorStream Response:" + testresponse);
                } else {
                    CAccessories.myLogError(group, "8.c. IOException = " + e.getMessage() + " getLocalizedMessage = " + e.getLocalizedMessage() + " json = " + cmd);
                }
                CloseHttpURLConnection(httpsURLConnection, null, outputStream);
                CAccessories.myLogError("UploadDdd", "getInputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                myLog("abort 8");
                caseofError = 8;
                isError = true;
                // Returns the error body: when it is non-empty Send's loop stops despite case 8,
                // and when it is empty Send may retry.
                return testresponse;
            } catch (Exception e) {
                myLog("inputStream==null");
                CAccessories.myLogError(group, "9. IOException = " + e.getMessage() + " " + e.getLocalizedMessage());
                CloseHttpURLConnection(httpsURLConnection, null, outputStream);
                CAccessories.myLogError("UploadDdd", "getInputStream exception e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                myLog("abort 9");
                caseofError = 9;
                isError = true;
                return "";
            }
            String Response = "";
            // This read does not throw: getStringFromInputStream logs read errors and returns what
            // it got.
            Response = getStringFromInputStream(inputStream);
            myLog("Url: " + usedURL + " Response = " + Response);
            try {
                JSONObject JsonResponse;
                jsonErrors = eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors.Json_RESULT_OK;
                try {
                    JsonResponse = new JSONObject(Response);
                } catch (JSONException e) {

                    // An array body is returned uninterpreted; any other unparseable body sets
                    // case 10 directly, without incrementing error or setting EncodingError,
                    // unlike the plain path.
                    try {
                        new JSONArray(Response);
                        return Response;
                    } catch (JSONException e1) {
                        isError = true;
                        caseofError = 10;
                        return "";
                    }
                }
                jsonInterpreter = new CJsonInterpreter(JsonResponse, messageHandler, useMHD);
                jsonErrors = jsonInterpreter.jsonErrors;
                myLog("jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);
                if (jsonInterpreter==null) {
                    isError = false;
                    return "";
                } else if (jsonInterpreter.errorcode == 0) {
                    isError = false;
                } else if (jsonInterpreter.errorcode == CJsonErrors.Json_Sent_File_has_been_sent.getCode()) {
                    myLog("Json_Sent_File_has_been_sent");
                    jsonInterpretererrorcode = jsonInterpreter.errorcode;
                    // Sets jsonErrors explicitly to the already-sent value, replacing whatever the
                    // interpreter reported.
                    jsonErrors = eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors.Json_Sent_File_has_been_sent;
                    isError = false;
                    return "";
                } else {
                    jsonInterpretererrorcode = jsonInterpreter.errorcode;
                    myLog("UploadDdd wasn't successful error=" + jsonInterpreter.errorcode + " jsonInterpreter.errormsg=" + jsonInterpreter.errormsg + " json = " + cmd + " Response = " +Response);
                    EncodingError = jsonInterpreter.errormsg;
                    error++;
                    CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                    myLog("abort 9");
                    caseofError = 9;
                    isError = true;
                    // As in the plain path, this exception is caught by the catch just below and
                    // becomes case 10 with an empty result.
                    throw new IOException(String.valueOf(jsonInterpretererrorcode));
                }

            } catch (Exception e) {
                CAccessories.myLogError(group, "JSONException=" + e.getLocalizedMessage());
                EncodingError = e.getLocalizedMessage();
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                caseofError = 10;
                isError = true;
                return "";
            }
            return Response;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
                myLog("finally close CloseHttpURLConnection" );
                // Runs on every exit, so early failures close twice here too, each close costing a
                // 2000 ms pause.
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
        }
    }

    /**
     * HTTPS upload that sends cmd uncompressed: no Content-Encoding header, no response-code probe
     * before reading, no error-body handling.
     */
    private String UploadCardhttpsNoGZip(String usedURL, String cmd, Handler messageHandler, Boolean useMHD) throws IOException {
        HttpsURLConnection httpsURLConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            myLog("UploadCardhttps");
            jsonInterpreter = null;
            myLog("json = " + cmd);
            URL url = null;
            try {
                url = new URL(usedURL);
                myLog("url=" + url.toString());
            } catch (MalformedURLException e) {
                CAccessories.myLogError(group, "MalformedURLException=" + e.getLocalizedMessage());
                errormsg = "MalformedURLException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                myLoge("abort 3");
                caseofError = 3;
                isError = true;
                return "";
            }

            // Encodes with the platform default charset; the fixed streaming length below is this
            // byte count, not the character count of cmd.
            byte[] jsonreq = cmd.getBytes();
            myLog("jsonreq = " + cmd);

            try {
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
            } catch (IOException e) {
                CAccessories.myLogError(group, "UploadCard IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                myLog("abort 4");
                caseofError = 4;
                isError = true;
                return "";
            }
            httpsURLConnection.setReadTimeout(20 * 60 * 1000);
            httpsURLConnection.setConnectTimeout(20 * 60 * 1000);
            myLog(" time out has been already set");
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);
            try {
                httpsURLConnection.setRequestMethod("POST");
                myLog(" POST");
            } catch (IOException e) {
                CAccessories.myLogError(group,"UploadCard IOException e = "+e.getLocalizedMessage());
                errormsg = "IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                myLog("abort 5");
                caseofError = 5;
                isError = true;
                return "";
            }
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setFixedLengthStreamingMode(jsonreq.length);
            try {
                httpsURLConnection.connect();
                myLog(" httpURLConnection.connect();");
            } catch (IOException e) {
                CAccessories.myLogError(group,"httpURLConnection IOException e = "+e.getLocalizedMessage());
                errormsg = "IOException="+e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                myLog("abort 6 errormsg="+errormsg);
                caseofError = 6;
                isError = true;
                return "";
            }
            try {
                outputStream = new BufferedOutputStream(httpsURLConnection.getOutputStream());
            } catch (IOException e) {
                CAccessories.myLogError(group, "outputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                myLoge("abort 7");
                caseofError = 7;
                isError = true;
                return "";
            }
            try {
                outputStream.write(jsonreq);
                myLog("outputStream.write(urlmessage.getBytes());" + jsonreq.length);
                outputStream.flush();
            } catch (IOException e) {
                CAccessories.myLogError(group, "outputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                myLoge("abort 7");
                caseofError = 7;
                isError = true;
                return "";
            }
            try {
                myLog("httpURLConnection.getInputStream()");
                inputStream = httpsURLConnection.getInputStream();
            } catch (IOException e) {
                myLog("inputStream==null");
                CAccessories.myLogError(group, "8.a. IOException = " + e.getMessage() + " " + e.getLocalizedMessage() + " json = " + cmd);
                CloseHttpURLConnection(httpsURLConnection, null, outputStream);
                CAccessories.myLogError("UploadDdd", "getInputStream IOException e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                myLog("abort 8");
                caseofError = 8;
                isError = true;
                return "";
            } catch (Exception e) {
                myLog("inputStream==null");
                CAccessories.myLogError(group, "9. IOException = " + e.getMessage() + " " + e.getLocalizedMessage());
                CloseHttpURLConnection(httpsURLConnection, null, outputStream);
                CAccessories.myLogError("UploadDdd", "getInputStream exception e = " + e.getLocalizedMessage());
                errormsg = "IOException=" + e.getLocalizedMessage();
                IOExceptionError++;
                error++;
                myLog("abort 9");
                caseofError = 9;
                isError = true;
                return "";
            }
            String Response = "";
            Response = getStringFromInputStream(inputStream);
            try {
                JSONObject JsonResponse = null;
                jsonErrors = eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors.Json_RESULT_OK;
                // No JSONArray fallback here: a reply that is not a JSON object throws
                // JSONException and ends as case 10.
                JsonResponse = new JSONObject(Response);
                jsonInterpreter = new CJsonInterpreter(JsonResponse, messageHandler, useMHD);
                jsonErrors = jsonInterpreter.jsonErrors;
                myLog("jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);
                if (jsonInterpreter.errorcode == 0) {
                    myLog("UploadDdd was successful jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);
                    isError = false;
                } else if (jsonInterpreter.errorcode == CJsonErrors.Json_Sent_File_has_been_sent.getCode()) {
                    myLog("Json_Sent_File_has_been_sent");
                    jsonInterpretererrorcode = jsonInterpreter.errorcode;
                    jsonErrors = eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors.Json_Sent_File_has_been_sent;
                    isError = false;
                    return "";
                } else {
                    jsonInterpretererrorcode = jsonInterpreter.errorcode;
                    myLog("UploadDdd wasn't successful error=" + jsonInterpreter.errorcode + " jsonInterpreter.errormsg=" + jsonInterpreter.errormsg);
                    EncodingError = jsonInterpreter.errormsg;
                    error++;
                    CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                    myLog("abort 9");
                    caseofError = 9;
                    isError = true;
                    // Unlike the other two paths, this IOException is not caught by the
                    // JSONException handler below; it reaches the outer catch and leaves the
                    // method with the server error code as its message, after caseofError 9 is
                    // set.
                    throw new IOException(String.valueOf(jsonInterpretererrorcode));
                }

            } catch (JSONException e) {
                CAccessories.myLogError(group, "JSONException=" + e.getLocalizedMessage());
                EncodingError = e.getLocalizedMessage();
                error++;
                CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
                caseofError = 10;
                isError = true;
                return "";
            }
            return Response;
        } catch (IOException e) {
            throw new IOException(e.getMessage());
        } finally {
            CloseHttpURLConnection(httpsURLConnection, inputStream, outputStream);
        }
    }

    /**
     * Reads the whole stream as text; a null stream gives an empty string. Lines are joined
     * without separators, so a body "a\nb" becomes "ab". On a read error it returns what was read
     * so far.
     */
    private String getStringFromInputStream(InputStream is) {
        if (is == null) return "";
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            // Uses the platform default charset; closing the reader in the finally also closes the
            // stream passed in.
            br = new BufferedReader(new InputStreamReader(is));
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
     * Closes the output stream, then the input stream, then disconnects, logging close failures
     * instead of throwing, and pauses 2000 ms on every call, whatever was passed.
     */
    private void CloseHttpURLConnection(HttpURLConnection httpURLConnection, InputStream inputStream, OutputStream outputStream) {
        myLog("CloseHttpURLConnection");
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                CAccessories.myLogError(group, "CloseHttpURLConnection outputStream Exception = "+e.getLocalizedMessage());
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                CAccessories.myLogError(group, "CloseHttpURLConnection inputStream Exception = "+e.getLocalizedMessage());
            }
        }
        if (httpURLConnection!=null) {
            httpURLConnection.disconnect();
        }

        try {
            // Fixed two-second pause after every close; an interrupt ends it early and is
            // swallowed, so the thread's interrupt flag stays cleared.
            Thread.sleep(2000);
        } catch (Exception e) {
        }
    }

    /**
     * Overload chosen at compile time for variables typed HttpsURLConnection; it does the same
     * steps as the one above.
     */
    private void CloseHttpURLConnection(HttpsURLConnection httpURLConnection, InputStream inputStream, OutputStream outputStream) {
        myLog("CloseHttpURLConnection");
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                CAccessories.myLogError(group, "CloseHttpURLConnection outputStream Exception = "+e.getLocalizedMessage());
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                CAccessories.myLogError(group, "CloseHttpURLConnection inputStream Exception = "+e.getLocalizedMessage());
            }
        }
        if (httpURLConnection!=null) {
            httpURLConnection.disconnect();
        }

        try {
            Thread.sleep(2000);
        } catch (Exception e) {
        }
    }

    /**
     * Logs at error level through android.util.Log under the given tag, only when debug is on.
     */
    private void myLoge(String group, String s) {
        if (debug) {
            Log.e(group,s);
        }

    }

    private void myLoge(String s) {
        if (debug) {
            myLoge(group,s);
        }

    }

    /**
     * Writes each message twice when debug is on: once through CAccessories.myLog and once at
     * error level through myLoge.
     */
    private void myLog(String group, String s) {
        if (debug) {
            CAccessories.myLog(group, s);
            myLoge(group, s);
        }
    }

    /**
     * Uses the class log tag held in group.
     */
    private void myLog(String s) {
        if (debug) {
            myLog(group, s);
        }
    }
}
