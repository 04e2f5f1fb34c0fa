/*
 * Reads the status fields of one JSON response in its constructor and keeps them in public fields:
 * the numeric error code, its CJsonErrors constant, the message text and the processed count. When
 * the flag asks for it, any result other than success, a null response included, is also posted to
 * the Handler with the enum as the message object. Parse exceptions are logged and leave the
 * fields as far as they had been set.
 */
package eu.renvirel.stygy.commonlibrary.CInternet;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import org.json.JSONObject;

public class CJsonInterpreter {
    public int errorcode = 0;
    public CJsonErrors jsonErrors = CJsonErrors.Json_RESULT_OK;
    public String errormsg = "";
    public int processed = 0;

    Handler handler = null;
    /**
     * Read once at construction from CGlobalDatas.Debug_version, and gates every log call below.
     */
    Boolean Debug = CGlobalDatas.Debug_version;
    String group = "CJsonInterpreter";

    public CJsonInterpreter(JSONObject jsonObject, Handler handler, Boolean sendingmessagetoHandler) {
        this.handler = handler;
        // A null response becomes Json_Request_Didnothave_data with code -1, leaving errormsg
        // empty and processed at 0.
        if (jsonObject == null){
            errorcode = CJsonErrors.Json_Request_Didnothave_data.getCode();
            jsonErrors = CJsonErrors.Json_Request_Didnothave_data;
            try {
                if(sendingmessagetoHandler) {
                    sendingmessagetohandler(CGlobalHandlerTypes.jsonErrors, jsonErrors);
                }
            } catch (Exception ex) {
            }
            return;
        }
        myLog("CJsonInterpreter ");
        try {
            // Three key spellings are tried in order and the first non-zero value wins; a missing
            // key and an explicit 0 both read as 0 and move on to the next spelling.
            errorcode = jsonObject.optInt("errorcode", 0);
            if(errorcode==0) errorcode = jsonObject.optInt("error-code",0);
            if(errorcode==0) errorcode = jsonObject.optInt("error_code",0);
            myLog("errorcode="+errorcode);
            try{
                    jsonErrors = CJsonErrors.GetValue(errorcode);
                    // GetValue maps unknown codes to success, so a non-zero code with no constant,
                    // e.g. 42, is rewritten to -99999 with Json_Undefinited_Fault.
                    if(jsonErrors.equals(CJsonErrors.Json_RESULT_OK) && errorcode != 0){
                        errorcode = CJsonErrors.Json_Undefinited_Fault.getCode();
                        jsonErrors = CJsonErrors.GetValue(errorcode);
                        }
                myLog("jsonErrors = "+jsonErrors.name()+" errorcode = "+errorcode);
            }catch (Exception e) {
                    jsonErrors = CJsonErrors.Json_Blocked_TerminalId;
                    jsonErrors = CJsonErrors.Json_Undefinited_Fault;
                    CAccessories.myLogError(group, "1. MJsonInterpreter Exception = " + e.getLocalizedMessage());
            }

            // Every result other than Json_RESULT_OK, including the rewritten undefined fault, is
            // posted when sendingmessagetoHandler is true, and exceptions from sending are
            // ignored.
            switch (jsonErrors) {
                case Json_RESULT_OK:
                    break;
                default:
                    try {
                    if(sendingmessagetoHandler) {
                        sendingmessagetohandler(CGlobalHandlerTypes.jsonErrors, jsonErrors);
                    }
                    } catch (Exception ex) {
                    }
            }

            errormsg = jsonObject.optString("errormsg", "");
            // A message of "0" is replaced by readable text, and a missing key leaves it empty.
            if (errormsg.equals("0")) errormsg = "Undefined error";
            processed = jsonObject.optInt("processed", 0);

        }catch (Exception eee){
            CAccessories.myLogError(group,"2. MJsonInterpreter Exception = "+eee.getLocalizedMessage());
        }
    }

    /**
     * Posts what = the handler type's ordinal, with the CJsonErrors constant in obj. A null
     * handler makes sendMessage throw, and both callers catch and ignore that.
     */
    private void sendingmessagetohandler(CGlobalHandlerTypes title, CJsonErrors jsonErrors) {
        myLog("sendingmessagetohandler actualmessage = " + title.name()+" jsonErrors = "+jsonErrors.name());
        Message msg = Message.obtain(null, title.ordinal());
        msg.what = title.ordinal();
        try {
            msg.obj = jsonErrors;
        } catch (Exception e) {
        }
        handler.sendMessage(msg);
        myLog("message has been sent");
    }

    private void myLoge (String who, String msg) {
        if(!this.Debug) return;
        Log.e(who, msg);
    }
    private void myLoge(String msg){
        if(!this.Debug) return;
        myLoge(group,msg);
    }

    private void myLog(String who,String msg){
        if(!this.Debug) return;
        myLoge(who,msg);
        CAccessories.myLog(who,msg);
    }
    private void myLog (String msg) {
        if(!this.Debug) return;
        myLoge(group,msg);
        CAccessories.myLog(group,msg);
    }


}
