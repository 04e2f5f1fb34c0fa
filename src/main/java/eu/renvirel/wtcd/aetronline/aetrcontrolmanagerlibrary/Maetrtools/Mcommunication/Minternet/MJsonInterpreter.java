/*
 * Reads the result fields of a server JSON reply into public fields and reacts to subscription
 * errors while doing so. The constructor fills errorcode, jsonErrors, errormsg and processed in
 * that order. For five subscription codes it also clears MSettings.expires_at and broadcasts the
 * code through MSettings.context, so building an instance has side effects. Fields that are absent
 * from the reply keep their defaults (0, Json_RESULT_OK, empty string), as do fields not yet
 * reached when an exception occurs.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet;

import android.content.Intent;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import org.json.JSONObject;

public class MJsonInterpreter {

    //region global variables
    public int errorcode =0;
    public MJsonErrors jsonErrors = MJsonErrors.Json_RESULT_OK;
    public String errormsg = "";
    public int processed =0;
    Boolean Debug = false;
    String group = "MJsonInterpreter";
    //endregion

    //region constructor
    public MJsonInterpreter(JSONObject jObj) {

        try {
            // A missing or non-numeric errorcode becomes 0, which maps to Json_RESULT_OK.
            this.errorcode = jObj.optInt("errorcode", 0);

            try{
                this.jsonErrors = MJsonErrors.GetValue(this.errorcode);
            }
            catch (Exception e) {
                MJsonErrors ee =MJsonErrors.Json_Blocked_TerminalId;
                this.jsonErrors = MJsonErrors.Json_Undefinited_Fault;
                MAccessories.myLogError(group, "1. MJsonInterpreter Exception = "+e.getLocalizedMessage());
            }

            // Only these five codes (-10501, -10502, -10500, -10503, -10504) start the
            // subscription handling; every other code passes through without a broadcast.
            switch (this.jsonErrors){

                case Json_Company_Subscription_DoesNotHave_MorePlace:
                case Json_Subscription_expired:
                case Json_Company_Doesnothave_subscription:
                case Json_CardId_WasRemoved_From_Company_In_Fortnigth:
                case Json_Subscription_Fault:
                    Subscription_Errors(jsonErrors);
                    break;
                default:
                    break;
            }

            this.errormsg = jObj.optString("errormsg", "");
            // Only a message of exactly "0" is replaced; any other text, including an empty one,
            // is kept as sent.
            if(this.errormsg.equals("0")) {
                this.errormsg = "Undefined error";
            }

            this.processed = jObj.optInt("processed", 0);
        }
        catch(Exception e){

            // This catch also covers a null jObj, in which case every field keeps its initial
            // value.
            MAccessories.myLogError(group, "2. MJsonInterpreter Exception = "+e.getLocalizedMessage());
        }
    }
    //endregion

    //region Subscription_Errors
    private void Subscription_Errors(MJsonErrors jsonError){



        // expires_at is cleared before the broadcast is sent, so receivers already find no stored
        // expiry.
        MSettings.expires_at = null;
        myLog("Subscription_Errors  MSettings.expires_at=null");

        // A StartSettingActivityStatus of 1 sends the fault to the
        // "Subscription_Faults_ForSettings" action, and any other value sends it to
        // "Subscription_Faults". Both carry the numeric code in the "fault" extra, for example
        // -10502 for Json_Subscription_expired.
        if(MSettings.StartSettingActivityStatus == 1){

            myLog("Subscription_Errors = "+jsonError.name());
            Intent intent = new Intent("Subscription_Faults_ForSettings");
            intent.putExtra("fault",jsonError.getCode());
            MSettings.context.sendBroadcast(intent);
        }
        else {
            myLog("Subscription_Errors = "+jsonError.name());
            Intent intent = new Intent("Subscription_Faults");
            intent.putExtra("fault",jsonError.getCode());
            MSettings.context.sendBroadcast(intent);
        }
    }
    //endregion

    private void Subscription_check(){
        // Broadcasts a bare "Subscription_check" action with no extras.
        Intent intent = new Intent();
        intent.setAction("Subscription_check");
        MSettings.context.sendBroadcast(intent);
    }

    //region Debug
    private void myLoge(String group, String logString) {
        if (!Debug) {
            return;
        }

        Log.e(group, logString);
    }
    private void myLoge(String logString) {
        if (!Debug) {
            return;
        }
        myLoge(group, logString);
    }

    private void myLog(String group, String logString) {

        if (!Debug) {
            return;
        }
        Log.e(group, logString);
        MAccessories.myLog(group, logString);
    }
    private void myLog(String logString) {

        if (!Debug) {
            return;
        }
        myLoge(group, logString);
        MAccessories.myLog(group, logString);
    }
    //endregion
}
