/*
 * Builds and broadcasts Android intents with an action and up to six string extras. Each shorter
 * overload pads the missing key/value pairs with empty strings and delegates to the six-pair
 * version. That version adds only the pairs whose key is non-blank and sends the result through
 * the given context. With a null context, nothing is sent.
 */
package eu.renvirel.stygy.aetrcontrolibrary.LAccessories;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LIntents {





    /**
     * Log helpers at error level; the one-argument form uses the tag "Intents".
     */
    private static void myLoge(String message){
        Log.e("Intents",message);
    }

    private static void myLoge(String tag,String message){
        Log.e(tag,message);
    }
    public static void SendIntent(Context context, String action) {
        // All six key/value slots are empty, so the intent carries only its action.
        SendIntent(context,action,"","","","","","","","","","","","");
    }

    public static void SendIntent(Context context, String action, String key1, String value1) {
        SendIntent(context,action,key1,value1,"","","","","","","","","","");
    }

    public static void SendIntent(Context context, String action, String key1, String value1, String key2, String value2) {
        SendIntent(context,action,key1,value1,key2,value2,"","","","","","","","");
    }

    public static void SendIntent(Context context, String action, String key1, String value1, String key2, String value2, String key3, String value3) {
        SendIntent(context,action,key1,value1,key2,value2,key3,value3,"","","","","","");
    }

    public static void SendIntent(Context context, String action, String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4) {
        SendIntent(context,action,key1,value1,key2,value2,key3,value3,key4,value4,"","","","");
    }

    public static void SendIntent(Context context, String action, String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4, String key5, String value5) {
        SendIntent(context,action,key1,value1,key2,value2,key3,value3,key4,value4,key5,value5,"","");
    }

    public static void SendIntent(Context context, String action, String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4, String key5, String value5, String key6, String value6) {
        // A key that is blank after trimming skips its pair, so its value is dropped. A null key
        // throws NullPointerException on trim. Keys are added in order 1 to 6, so a repeated key
        // keeps the later value.
        Intent i = new Intent(action);
        if (!key1.trim().isEmpty())
        {
            i.putExtra(key1,value1);
        }
        if (!key2.trim().isEmpty())
        {
            i.putExtra(key2,value2);
        }
        if (!key3.trim().isEmpty())
        {
            i.putExtra(key3,value3);
        }
        if (!key4.trim().isEmpty())
        {
            i.putExtra(key4,value4);
        }
        if (!key5.trim().isEmpty())
        {
            i.putExtra(key5,value5);
        }
        if (!key6.trim().isEmpty())
        {
            i.putExtra(key6,value6);
        }
        // The intent is built even when context is null but is only sent when there is a context.
        if (context!=null) {
            context.sendBroadcast(i);
        }
    }

}
