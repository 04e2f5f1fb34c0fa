package eu.renvirel.stygy.commonlibrary.CInternet;

import android.os.Handler;
import android.os.Message;

import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;

import org.json.JSONObject;

public class JsonIsBetatestInterpreter
{
    Handler handler = null;
    /**
     * Sends IsBetatestReady with false when "active" is missing. A null handler or jsonObject
     * throws inside the try, and then nothing is sent.
     */
    public JsonIsBetatestInterpreter(JSONObject jsonObject, Handler handler)
    {
        this.handler = handler;

        try {
            Boolean is_betatest = jsonObject.optBoolean("active", false);
            sendmessagetohandler(CGlobalHandlerTypes.IsBetatestReady, is_betatest);
        }
        catch (Exception e)
        {

        }

    }

    protected void sendmessagetohandler(CGlobalHandlerTypes CGlobalHandlerType, Boolean o)
    {
        Message msg = handler.obtainMessage();
        msg.what = CGlobalHandlerType.ordinal();
        msg.obj = o;
        handler.sendMessage(msg);
    }


}
