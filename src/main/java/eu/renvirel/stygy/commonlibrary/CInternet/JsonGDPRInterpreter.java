package eu.renvirel.stygy.commonlibrary.CInternet;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.GDPRStr;

import org.json.JSONObject;

public class JsonGDPRInterpreter
{
    Handler handler = null;
    public String file = null;
    public String language = null;
    String group = "JsonGDPRInterpreter";
    Boolean debug = false;

    public JsonGDPRInterpreter(JSONObject jsonObject, CGlobalHandlerTypes cGlobalHandlerType, Handler handler)
    {
        // jsonObject must not be null. toString() runs to build the log argument even when debug
        // is off, and this line is outside the try.
        myLog("JsonGDPRInterpreter"+ "jsonObject = "+jsonObject.toString());
        this.handler = handler;
        try
        {
            // A missing key gives an empty string, and an empty file decodes to an empty string.
            file = jsonObject.optString("file", "");
            language = jsonObject.optString("lang", "");

            // Invalid Base64 throws IllegalArgumentException. The catch handles it, so no message
            // is sent. The bytes are read in the platform default charset.
            file = new String(Base64.decode(file, Base64.NO_WRAP));
            myLog("JsonGDPRInterpreter"+ "lang = "+language);

            // file and language are set even when nothing is sent.
            if(handler == null) return;
            if(cGlobalHandlerType == null) return;

            sendmessagetohandler(cGlobalHandlerType, file, language);
        }
        catch (Exception exception) {
            myLog("GDPR", "JsonGDPRInterpreter"+ "json exception = "+exception.getMessage());
        }
    }

    protected void sendmessagetohandler(CGlobalHandlerTypes CGlobalHandlerType, String message, String language)
    {
        Message msg = handler.obtainMessage();
        GDPRStr gdprStr = new GDPRStr(message, language);
        // The receiver sees only the enum ordinal, so reordering CGlobalHandlerTypes changes what
        // arrives.
        msg.what = CGlobalHandlerType.ordinal();

        msg.obj = gdprStr;

        handler.sendMessage(msg);
    }
    private void myLoge(String s){if(!debug)return;myLoge(group,  s);}
    private void myLog(String s){if(!debug)return;myLoge(group,  s);CAccessories.myLog(group,  s);}
    private void myLoge(String group, String s){if(!debug)return; Log.e(group, s);}
    private void myLog(String group, String s)
    {
        if(!debug)return;
        Log.e(group, s);
        CAccessories.myLog(group,  s);//for custom log

    }
}
