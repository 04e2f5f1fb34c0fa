package eu.renvirel.stygy.commonlibrary.CInternet;

import android.os.Handler;
import android.os.Message;

import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;

import org.json.JSONObject;

public class JsonIsRegisteredInterpreter
{
    Handler handler = null;

    public JsonIsRegisteredInterpreter(JSONObject jsonObject, Handler handler)
    {
        this.handler = handler;
        try
        {
            String email = jsonObject.optString("email", "");
            // RegisteredUser is sent only for a non-blank email. SetEmailAddress is sent after it
            // in every case, with an empty string when the key is absent. A null handler is
            // swallowed, and nothing is sent.
            if (email != null && email.trim().equals("") == false)
            {
                sendmessagetohandler(CGlobalHandlerTypes.RegisteredUser);
            }
            sendmessagetohandler(CGlobalHandlerTypes.SetEmailAddress, email);
        }
        catch (Exception exception) {}

    }
    protected void sendmessagetohandler(CGlobalHandlerTypes CGlobalHandlerType, String message)
    {
        Message msg = handler.obtainMessage();
        msg.what = CGlobalHandlerType.ordinal();

        msg.obj = message;
        handler.sendMessage(msg);
    }

    protected void sendmessagetohandler(CGlobalHandlerTypes CGlobalHandlerType)
    {
        Message msg = handler.obtainMessage();
        msg.what = CGlobalHandlerType.ordinal();
        handler.sendMessage(msg);
    }
}
