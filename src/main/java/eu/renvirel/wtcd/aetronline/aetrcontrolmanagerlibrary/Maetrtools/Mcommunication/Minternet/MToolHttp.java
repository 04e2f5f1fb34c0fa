/*
 * Sends a text request to a URL as a gzip-compressed JSON POST and returns the server's reply,
 * retrying on one kind of failure. Send wraps a retry loop around UploadCard, which makes one
 * attempt step by step. On each failure, UploadCard closes the connection, records a numbered
 * caseofError, sets isError and returns an empty string. Outcome details are kept in public static
 * fields shared by every caller: error counters, errormsg, EncodingError, and the last
 * MJsonInterpreter and its code. MSettings.context must be set, because it is used for a toast and
 * a string resource.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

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

public class MToolHttp {

    //region Global variables
    public static int caseofError = 0;
    public static String EncodingError = "";
    public static boolean isError = false;
    public int noerror = 0;
    /**
     * IOExceptionError counts transport failures only, while error also counts rejected replies
     * and JSON errors; neither counter is reset in this class, so both grow across calls.
     */
    public static int IOExceptionError = 0;
    public static int error = 0;
    public static MJsonInterpreter jsonInterpreter = null;
    public static int jsonInterpretererrorcode = 0;
    public static String errormsg = "";
    /**
     * True from the start of Send until it returns or throws, so other code can see that an upload
     * is in progress.
     */
    public static boolean CardUploadingProcessIsWorking = false;

    //region Debug
    static Boolean debug = true;
    static String group = "UploadDdd";
    //endregion
    //endregion

    //region Upload binar data with http
    public static String Send(String url, String urlmessage) throws IOException {

        String jsonresponse = "";

        try {

            // The preview covers characters 1 to 49; for example, a 200-character message logs 49
            // characters. The substring is built even when debug is off, because arguments are
            // evaluated before the call.
            myLog("Start Send url = "+url+" cmd = "+urlmessage.substring(1,urlmessage.length()<50? urlmessage.length() : 50));

            CardUploadingProcessIsWorking = true;

            // repeatNo grows by 1 per attempt, and only case 8 is retried. That allows at most 10
            // attempts, with sleeps of 10, 20, ... 90 seconds between them. Each close adds its
            // own 2-second pause.
            int repeatNo = 0;
            do{
                // Both flags are reset before each attempt so that a value left from an earlier
                // call cannot trigger a retry.
                caseofError = 0;
                isError = false;
                jsonresponse = UploadCard( url,  urlmessage);
                repeatNo++;

                if(isError == true && repeatNo < 10 && caseofError == 8){

                    myLog("Repeat upload No repeat = "+repeatNo);
                    long delay  = repeatNo* 10000;
                    try {
                        // An interruption is ignored, so the loop simply moves on to the next
                        // attempt early.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                    }
                }
            }
            while (isError == true && repeatNo < 10 && caseofError == 8);

            CardUploadingProcessIsWorking = false;
            myLog("Stop Uploading");
            return jsonresponse;
        }
        catch(java.io.IOException ex){

            // An IOException from UploadCard, such as a rejected server code, ends the loop at
            // once without a retry. The flag is cleared and the message, for example "-10200", is
            // passed on in a new IOException.
            CardUploadingProcessIsWorking = false;
            throw  new java.io.IOException(ex.getMessage());
        }
    }
    /**
     * Performs one POST attempt. Each step that can fail has its own catch that closes whatever is
     * open, logs, counts the error, sets caseofError and isError, and returns an empty string;
     * only a rejected server code leaves by exception. jsonInterpreter is cleared first, so it
     * never describes an earlier attempt.
     */
    private static String UploadCard(String url, String urlmessage) throws java.io.IOException {

            jsonInterpreter = null;
            URL httpURL = null;
            HttpURLConnection httpURLConnection = null;

            BufferedOutputStream outputStream = null;
            InputStream inputStream = null;

            try{
                    myLog("json = " + urlmessage.toString());
                    try {

                        httpURL = new URL(url);
                        myLog("url=" + httpURL.toString());
                    } catch (MalformedURLException e) {
                        MAccessories.toast(MSettings.context.getString(R.string.MSystem_cant_connect_via_the_Internet));
                        MAccessories.myLogError(group, "MalformedURLException=" + e.getLocalizedMessage());
                        errormsg = "MalformedURLException=" + e.getLocalizedMessage();
                        IOExceptionError++;
                        error++;
                        CloseHttpURLConnection(null, null, null);
                        myLoge("abort 3");
                        caseofError = 3;
                        isError = true;
                        return "";
                    }

                    // The request is compressed before the connection is opened, because its byte
                    // length is needed later for setFixedLengthStreamingMode.
                    byte[] jsonreq = CCompressData.gzip(new String(urlmessage));

                    myLog("jsonreq = " + urlmessage);
                try{
                    httpURLConnection = (HttpURLConnection) httpURL.openConnection();
                }
                catch (java.io.IOException e){

                    MAccessories.myLogError(group, "UploadCard IOException e = "+e.getLocalizedMessage());
                    errormsg = "IOException="+e.getLocalizedMessage();
                    IOExceptionError++;
                    error++;
                    CloseHttpURLConnection(httpURLConnection, null, null);
                    myLog("abort 4");
                    caseofError = 4;
                    isError = true;
                    return "";
                }
                        // Both timeouts are 1,200,000 ms, which is 20 minutes, so a stalled
                        // attempt can hold the calling thread that long.
                        httpURLConnection.setReadTimeout(1200000 /* milliseconds */);
                        httpURLConnection.setConnectTimeout(1200000 /* milliseconds */);
                        // Tells the server that the body is gzip data, matching the compression
                        // above; Content-Type still names the uncompressed content as JSON.
                        httpURLConnection.setRequestProperty("Content-Encoding","gzip");
                        myLog(" time out has been already set");
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setDoInput(true);

                    try {
                        httpURLConnection.setRequestMethod("POST");
                        myLog(" time out has been already set");
                    } catch (IOException e) {
                        MAccessories.myLogError(group, "UploadCard IOException e = "+e.getLocalizedMessage());
                        errormsg = "IOException="+e.getLocalizedMessage();
                        IOExceptionError++;
                        error++;
                        CloseHttpURLConnection(httpURLConnection, null, null);
                        myLog("abort 5");
                        caseofError = 5;
                        isError = true;
                        return "";
                    }
                        String contentType = "application/json";
                        httpURLConnection.setRequestProperty("Content-Type", contentType);

                        // This must be set before connect(). The body is then sent without
                        // chunking, and the bytes written below must match jsonreq.length exactly.
                        httpURLConnection.setFixedLengthStreamingMode(jsonreq.length);
                try{
                    httpURLConnection.connect();
                    myLog(" httpURLConnection.connect();");
                }catch (IOException e){

                    MAccessories.myLogError(group, "httpURLConnection IOException e = "+e.getLocalizedMessage());
                    errormsg = "IOException="+e.getLocalizedMessage();
                    IOExceptionError++;
                    error++;
                    CloseHttpURLConnection(httpURLConnection, null, null);
                    myLog("abort 6 errormsg="+errormsg);
                    caseofError = 6;
                    isError = true;
                    return "";
                }

                    try {

                        outputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
                    }
                    catch(IOException e) {

                            MAccessories.myLogError(group, "outputStream IOException e = "+e.getLocalizedMessage());
                            errormsg = "IOException="+e.getLocalizedMessage();
                            IOExceptionError++;
                            error++;
                            // outputStream is still null at this point, so only the connection is
                            // closed.
                            CloseHttpURLConnection(httpURLConnection, null, outputStream);
                            myLoge("abort 7");
                            caseofError = 7;
                            isError = true;
                            return "";
                    }

                try {

                    outputStream.write(jsonreq);

                    myLog("outputStream.write(urlmessage.getBytes());");

                    // flush pushes the buffered bytes to the connection before the reply is
                    // requested.
                    outputStream.flush();
                } catch (IOException e) {

                    MAccessories.myLogError(group, "outputStream IOException e = "+e.getLocalizedMessage());
                    errormsg = "IOException="+e.getLocalizedMessage();
                    IOExceptionError++;
                    error++;
                    CloseHttpURLConnection(httpURLConnection, null, outputStream);
                    myLoge("abort 7");
                    caseofError = 7;
                    isError = true;
                    return "";
                }

                    myLog("httpURLConnection.getInputStream()");

                    inputStream = null;
                    try {
                        // The reply is awaited here. HttpURLConnection also throws an IOException
                        // at this point when the server answers with an error status, and case 8
                        // is the only failure that Send retries.
                        inputStream = httpURLConnection.getInputStream();
                    } catch (IOException e) {

                        myLog("inputStream==null");
                            MAccessories.myLogError(group, "8. IOException = "+e.getMessage()+" "+e.getLocalizedMessage());
                        CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                        MAccessories.myLogError("UploadDdd", "getInputStream IOException e = "+e.getLocalizedMessage());
                        errormsg = "IOException="+e.getLocalizedMessage();
                        IOExceptionError++;
                        error++;
                        myLog("abort 8");
                        caseofError = 8;
                        isError = true;
                        return "";
                    }
                    catch (Exception e) {

                        // Any non-I/O failure while reading the reply lands here as case 9, which
                        // Send does not retry.
                        myLog("inputStream==null");
                        MAccessories.myLogError(group, "9. IOException = "+e.getMessage()+" "+e.getLocalizedMessage());
                        CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                        MAccessories.myLogError("UploadDdd", "getInputStream exception e = "+e.getLocalizedMessage());
                        errormsg = "IOException="+e.getLocalizedMessage();
                        IOExceptionError++;
                        error++;
                        myLog("abort 9");
                        caseofError = 9;
                        isError = true;
                        return "";
                    }

                    // The whole reply is read into one string before it is parsed.
                    String jsonresponse = getStringFromInputStream(inputStream);
                    try {
                        JSONObject jObjResponse = new JSONObject(jsonresponse);
                        jsonInterpreter = new MJsonInterpreter(jObjResponse);
                        myLog("jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);

                        // Code 0 returns the raw reply text to Send; the finally block closes the
                        // connection again after this close.
                        if (jsonInterpreter.errorcode == 0) {

                            myLog("UploadDdd was successful jsonInterpreter.errorcode=" + jsonInterpreter.errorcode);


                            CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                            isError = false;
                            return jsonresponse;
                        } else if (jsonInterpreter.errorcode == MJsonErrors.Json_Sent_File_has_been_sent.getCode()) {

                            // Code -10201 counts as success but falls through to the final return,
                            // so Send gets an empty string while jsonInterpreter holds the parsed
                            // reply.
                            myLog("Json_Sent_File_has_been_sent");
                            jsonInterpretererrorcode = jsonInterpreter.errorcode;
                            isError = false;
                        } else {

                            // Any other code is recorded and thrown as an IOException whose
                            // message is the code, so -10300 becomes "-10300". caseofError is set
                            // to 9, but the exception leaves Send's loop before that value is
                            // checked.
                            jsonInterpretererrorcode = jsonInterpreter.errorcode;
                            myLog("UploadDdd wasn't successful error=" + jsonInterpreter.errorcode + " jsonInterpreter.errormsg=" + jsonInterpreter.errormsg);
                            EncodingError = jsonInterpreter.errormsg;
                            error++;
                            CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                            myLog("abort 9");
                            caseofError = 9;
                            isError = true;
                            throw new java.io.IOException(String.valueOf(jsonInterpretererrorcode));
                        }

                    } catch (JSONException ee) {

                        // Reply text that is not a JSON object, including an empty reply, ends as
                        // case 10 with an empty result and no retry.
                        MAccessories.myLogError(group, "JSONException=" + ee.getLocalizedMessage());
                        EncodingError = ee.getLocalizedMessage();
                        error++;
                        CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                        caseofError = 10;
                        isError = true;
                        return "";
                    }

                    CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
                    return "";
            }
            catch (java.io.IOException e) {

                // Rethrown as a new IOException that carries only the message, so the code from
                // the rejected-reply branch reaches Send unchanged.
                throw  new java.io.IOException(e.getMessage());
            }
            finally {
                // Runs after every path. Each return above has already closed once, so those paths
                // close twice and pause about 4 seconds in total.
                CloseHttpURLConnection(httpURLConnection, inputStream, outputStream);
            }
   }

    /**
     * Closes the output stream, then the input stream, each in its own try so a failure on one
     * still lets the other close, and then disconnects. Null arguments are skipped, so callers
     * pass null for anything not yet opened.
     */
    private static void CloseHttpURLConnection(HttpURLConnection httpURLConnection, InputStream inputStream, OutputStream outputStream) {

        myLog("CloseHttpURLConnection");

        try {

            if(outputStream != null){

                outputStream.close();
            }
        }
        catch(java.io.IOException e){

            MAccessories.myLogError(group, "CloseHttpURLConnection outputStream Exception = "+e.getLocalizedMessage());
        }

        try {

            if(inputStream != null) {

                inputStream.close();
            }
        }
        catch(java.io.IOException e){

            MAccessories.myLogError(group, "CloseHttpURLConnection inputStream Exception = "+e.getLocalizedMessage());
        }

        if(httpURLConnection != null)  httpURLConnection.disconnect();

        // Every call ends with a 2-second pause, even when nothing was open.
        try{Thread.sleep(2*1000); } catch(Exception ee) {}
    }

    /**
     * Returns "" for a null stream. Lines are joined without separators, so a reply of
     * "{\n\"a\":1\n}" becomes "{\"a\":1}", which is still valid JSON. Bytes are decoded with the
     * platform default charset, and a read error keeps whatever was read before it.
     */
    private static String getStringFromInputStream(InputStream is) {

        if(is == null) return "";

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        }
        catch (IOException e) {e.printStackTrace();}
        finally {
            if (br != null) {
                try {br.close();}
                catch (IOException e) {e.printStackTrace();}
            }
        }

        return sb.toString();
    }
    //endregion

    //region Debug
    private static void myLoge(String group, String logString) {
        // Each helper checks debug on its own, so the one-argument forms add only the default
        // group before delegating.
        if (debug) {
            Log.e(group, logString);
        }
    }
    private static void myLoge(String logString) {
        if (debug) {
            myLoge(group, logString);
        }
    }

    private static void myLog(String group, String logString) {

        if (debug) {
            MAccessories.myLog(group, logString);
            myLoge(group, logString);
        }
    }
    private static void myLog(String logString) {

        if (debug) {
            myLog(group, logString);
        }
    }
    //endregion
}
