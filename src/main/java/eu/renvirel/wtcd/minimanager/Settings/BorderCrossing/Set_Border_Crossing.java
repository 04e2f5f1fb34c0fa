/*
 * Edits two border-crossing options: whether to receive border-crossing signals, and whether to
 * enter the country automatically. The screen works on local copies of the CGlobalDatas flags, and
 * only onBackPressed writes changed values back, saves them through the database and returns a
 * result message. Both toggles need a full subscription. Turning the signal on starts a location
 * permission check, and a denial turns both options off. Statistic messages go to the mini manager
 * service handler when the screen opens and closes.
 */
package eu.renvirel.wtcd.minimanager.Settings.BorderCrossing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

public class Set_Border_Crossing extends Activity {

    /**
     * Local copy of the global flag, edited freely until onBackPressed writes it back.
     */
    Boolean get_crossborder_signal=false;
    /**
     * The toggles and the permission denial keep this false whenever get_crossborder_signal is
     * false.
     */
    Boolean crossborder_enter_automatically=false;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this screen's request.
     */
    final int PERMISSION_REQUEST_CODE_GPS = 5402;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_border_crossing);

        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "crossing_border onCreate");

        // Starts from the saved global values, and the icons below show them as yes_32 or no_32.
        crossborder_enter_automatically=CGlobalDatas.crossborder_enter_automatically;
        get_crossborder_signal=CGlobalDatas.get_crossborder_signal;

        ImageView crossborder_enter_automatically_image= (ImageView) findViewById(R.id.crossborder_enter_automatically);
        crossborder_enter_automatically_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (crossborder_enter_automatically) crossborder_enter_automatically_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.yes_32));
        else crossborder_enter_automatically_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.no_32));

        ImageView get_crossborder_signal_image= (ImageView) findViewById(R.id.get_crossborder_signal);
        get_crossborder_signal_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (get_crossborder_signal) get_crossborder_signal_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.yes_32));
        else get_crossborder_signal_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.no_32));
    }


    @Override
    protected void onDestroy() {
        // Reports the final local values, whether or not onBackPressed saved them.
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "crossborder_enter_automatically = " + crossborder_enter_automatically);
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "get_crossborder_signal = " + get_crossborder_signal);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stays "nothing" when only the automatic-entry flag changed, since only a change of the
        // signal flag sets the message.
        String message ="nothing";

        Intent resultIntent = new Intent();

        // Only a changed flag is written back. If the database is null, the global is still
        // updated but nothing is saved.
        if (crossborder_enter_automatically!=CGlobalDatas.crossborder_enter_automatically)
        {
            CGlobalDatas.crossborder_enter_automatically=crossborder_enter_automatically;
            if (MiniGlobalDatas.database!=null) MiniGlobalDatas.database.SAVE_crossborder_enter_automatically();
        }

        if (get_crossborder_signal!=CGlobalDatas.get_crossborder_signal)
        {
            // Example: the signal was off in CGlobalDatas and is now on, so the result is "start".
            // The reverse gives "stop".
            if (get_crossborder_signal) message="start";
            else  message="stop";

            CGlobalDatas.get_crossborder_signal=get_crossborder_signal;
             if (MiniGlobalDatas.database!=null) MiniGlobalDatas.database.SAVE_get_crossborder_signal();
        }

        resultIntent.putExtra("message", message);
        setResult(Activity.RESULT_OK, resultIntent);

        finish();
        super.onBackPressed();
    }

    /**
     * When the permission is missing, shows the location-use explanation first. The system permission request starts only when the
     * positive button is pressed, and cancelling leaves both flags as they are.
     */
    private void checkBTPermissions(Context mcontext) {

        String permission = Manifest.permission.ACCESS_FINE_LOCATION;

        // Returns at once when the permission is already granted, without any dialog.
        if (ContextCompat.checkSelfPermission(mcontext, permission) == PackageManager.PERMISSION_GRANTED) return;

        // The message joins four string resources, with two line breaks after the first.
        new AlertDialog.Builder(mcontext)
                .setMessage(getString(R.string.The_following_permission_request_is_required_due_to_the_use_of_location_).concat("\n\r").concat("\n\r")
                        .concat(getString(R.string.If_you_also_use_the_services_of_the_Truck_Mini_Manager_application_it_collects_location_data_and_transmits_them_to_the_www_RenviRel_eu_server_to_use_the_country_border_change_and_parking_search_functions_)).concat(getString(R.string.The_data_collection_will_continue_in_this_case_even_if_the_application_is_in_the_background_)
                                .concat(getString(R.string.Data_collection_and_transmission_will_stop_when_you_exit_the_application_))))
                .setTitle(getString(R.string.Request))
                .setIcon(R.drawable.minimanager_icon96)
                .setCancelable(true)

                .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The answer arrives in onRequestPermissionsResult with request code 5402.
                        ActivityCompat.requestPermissions(Set_Border_Crossing.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_GPS);
                    }
                })
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_GPS:
                // An empty result means the request was cancelled
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Turns both local flags and their icons off. The globals change only when
                    // onBackPressed runs.
                    crossborder_enter_automatically=false;
                    get_crossborder_signal=false;
                    ((ImageView) findViewById(R.id.crossborder_enter_automatically)).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.no_32));
                    ((ImageView) findViewById(R.id.get_crossborder_signal)).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.no_32));
                }
                break;
        }
            // Every request code, including this one, still reaches the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void onClick_get_crossborder_signal(View view) {

        // Non-full subscribers get a toast and no state changes.
        if (!MSettings.subscriptionLevel.equals(SubscriptionLevels.full))
        {
            Toast.makeText(this,getString(R.string.for_subscriber), Toast.LENGTH_SHORT).show();
            return;
        }

        // The icon shows yes before the permission answer arrives, and a later denial switches it
        // back to no.
        get_crossborder_signal=!get_crossborder_signal;
        ImageView get_crossborder_signal_image= (ImageView) findViewById(R.id.get_crossborder_signal);
        get_crossborder_signal_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (get_crossborder_signal) {
            get_crossborder_signal_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.yes_32));
            checkBTPermissions(this);
        }
        else get_crossborder_signal_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.no_32));

        // Turning the signal off also clears automatic entry. Because the flag was just set false,
        // the icon below always becomes no_32.
        if (!get_crossborder_signal) {
            crossborder_enter_automatically=false;
            ImageView crossborder_enter_automatically_image= (ImageView) findViewById(R.id.crossborder_enter_automatically);
            crossborder_enter_automatically_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (crossborder_enter_automatically) crossborder_enter_automatically_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.yes_32));
            else crossborder_enter_automatically_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.no_32));
        }
    }

    public void onClick_crossborder_enter_automatically(View view) {

        if (!MSettings.subscriptionLevel.equals(SubscriptionLevels.full))
        {
            Toast.makeText(this,getString(R.string.for_subscriber), Toast.LENGTH_SHORT).show();
            return;
        }

        // After the toggle the flag is forced false while the signal is off, so a tap then leaves
        // it off.
        crossborder_enter_automatically=!crossborder_enter_automatically;
        if (!get_crossborder_signal) crossborder_enter_automatically=false;

        ImageView crossborder_enter_automatically_image= (ImageView) findViewById(R.id.crossborder_enter_automatically);
        crossborder_enter_automatically_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (crossborder_enter_automatically) crossborder_enter_automatically_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.yes_32));
        else crossborder_enter_automatically_image.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.no_32));
    }

    private void sendmessagetoservicehandler(CGlobalHandlerTypes what, String message)
    {
        // Does nothing when the service handler is absent.
        if (MiniGlobalDatas.handlerMiniManagerService==null) return;
        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        // The enum is sent as its ordinal, and the receiver maps it back through the enum's
        // values.
        msg.what = what.ordinal();
        msg.obj = message;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }

}
