/*
 * Shows a screen for reading a vehicle unit: a header, a message with the last read date and
 * number plate, a status line, a button and an image. All of these are sized from the window in a
 * layout-change listener. A click first hides the button and sends a GetDataFromVU broadcast
 * inside the app. Progress then comes back as GetVUReadingStatus broadcasts and the end as
 * StopVUReadActivity. Both set the static buttonstatusend flag, so a later click closes the
 * activity instead of starting another read. The receiver scales its texts from the font size that
 * the layout pass stores in a static field.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class MVUReadActivity extends FragmentActivity {

    private Context context = null;
    /**
     * Chooses what a button click does: false starts a read, true finishes the activity. It is
     * static, so it outlives an instance, which is why onCreate resets it.
     */
    private static Boolean buttonstatusend = false;
    /**
     * Header font size in pixels from the latest layout pass, or 0 before any pass has run. The
     * receiver scales the message and status texts from it.
     */
    private static float settingsheadertextFontSize = 0;
    /**
     * Replaced on every layout pass by the resource text plus date and number plate, so this
     * initial English text is never shown once layout has run.
     */
    private static String messageText = "The vehicle unit will be read from:";
    private static String statusText = "";

    /**
     * Registers the receiver and installs the layout listener that sizes and places every view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Resets the flag so a new screen starts a read on its first click, even if an earlier
        // instance left it true.
        buttonstatusend = false;
        setContentView(R.layout.activity_mvuread);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_vuread);

        this.context = this;

        final IntentFilter intFilt = new IntentFilter();
        intFilt.addAction("StopVUReadActivity");
        intFilt.addAction("GetVUReadingStatus");
        // From Android 13 (TIRAMISU) the receiver is registered as not exported. Older versions
        // instead require the package-specific permission for senders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(CommunicationofVUReadActivity, intFilt, Context.RECEIVER_NOT_EXPORTED); else context.registerReceiver(CommunicationofVUReadActivity, intFilt, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //region - változás paraméterezés - onLayoutChange -
                if((left != oldLeft)||(top != oldTop)||(right != oldRight)||(bottom != oldBottom)){
                    // Skips a pass where the layout has zero width or height, since every size
                    // below is derived from those two values.
                    if((left != right) && (top != bottom)){
                        //region - objektumok meghatározása -
                        TextView MCVUHeadertext = (TextView) findViewById(R.id.vuheadertext);
                        ImageView MCVUHeaderIcon = (ImageView) findViewById(R.id.vuheadericon);
                        Button VUButton = (Button) findViewById(R.id.vubutton);
                        // The click listener is attached here, so the button has no action until
                        // the first layout pass has run.
                        VUButton.setOnClickListener(onClickStartReading);

                        ImageView VUimageView = (ImageView) findViewById(R.id.vuimageView);

                        //endregion - objektumok meghatározása -
                        //region - layout elemek elhelyezkedése - Windows size -
                        final int WindowWidth = right - left;
                        final int WindowHeight = bottom - top;

                        // The unit size is 10% of the longer side. For example, 1080x1920 gives
                        // 192 and 1920x1080 also gives 192.
                        int buttonHeight = (int) (WindowHeight * 0.1);
                        if(WindowWidth > WindowHeight){
                            buttonHeight = (int) (WindowWidth * 0.1);
                        }
                        // The border is 20% of the unit: 192 gives 38.
                        final int leftright0BorderOffset = (int) (buttonHeight * 0.2);

                        //region - Headertext - onLayoutChange -
                        final int hearderIconImageSize = buttonHeight;
                        // Multiplying by 72/72 leaves the size unchanged, so the icon is square:
                        // 192x192.
                        final int hearderIconImageWidth = hearderIconImageSize * 72/72;
                        final int hearderIconImageHeight = hearderIconImageSize;
                        RelativeLayout.LayoutParams paramsHeaderText = new RelativeLayout.LayoutParams(WindowWidth, hearderIconImageHeight);
                        paramsHeaderText.setMargins(0, 0, 0, 0);
                        MCVUHeadertext.setLayoutParams(paramsHeaderText);
                        // The left padding equals the icon width, so the header text starts to the
                        // right of the icon, which sits at the same top-left corner.
                        MCVUHeadertext.setPadding(hearderIconImageWidth, 0, 0, 0);

                        RelativeLayout.LayoutParams paramsHeaderImage = new RelativeLayout.LayoutParams(hearderIconImageWidth, hearderIconImageHeight);
                        paramsHeaderImage.setMargins(0, 0, 0, 0);
                        MCVUHeaderIcon.setLayoutParams(paramsHeaderImage);
                        //endregion - Headertext - onLayoutChange -
                        //region - VU Messages - onLayoutChange -
                        int VerticalLeftpos = 0  + (WindowHeight - WindowHeight)/2;

                        int buttonPosHorizontal = leftright0BorderOffset;
                        // The messages start below the header plus three borders: 192 + 3*38 =
                        // 306.
                        int buttonPosVertical = VerticalLeftpos + buttonHeight + leftright0BorderOffset * 3;

                        TextView VUMessages = (TextView) findViewById(R.id.vumessages);

                        MVUReadActivity.messageText = getString(R.string.MThe_vehicle_unit_will_be_read_from);
                        MVUReadActivity.messageText = MVUReadActivity.messageText.concat("\r\n\r\n ");
                        // This appends the date from MAccessories.DatetoyyyyMMdd and the number
                        // plate in brackets, after two CRLF line breaks and a space.
                        MVUReadActivity.messageText = MVUReadActivity.messageText.concat(MAccessories.DatetoyyyyMMdd(MSettings.VehicleUnitLastReadData).concat(" (").concat(MSettings.Numberplate).concat(")"));

                        // The message box is four units tall: 768 for a unit of 192.
                        final int imageSize = 4 * buttonHeight;

                        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(WindowWidth, imageSize);
                        params0.setMargins(buttonPosHorizontal, buttonPosVertical, leftright0BorderOffset, 0);

                        VUMessages.setText(MVUReadActivity.messageText);
                        VUMessages.setLayoutParams(params0);

                        //endregion - VU Messages - onLayoutChange -
                        //region - Status - onLayoutChange -
                        TextView VUStatus = (TextView) findViewById(R.id.vustatus);

                        MVUReadActivity.statusText = getString(R.string.MStatus);

                        // The status line starts two units and one border below the messages: 306
                        // + 384 + 38 = 728.
                        buttonPosVertical = buttonPosVertical + ((buttonHeight * 2) + leftright0BorderOffset);

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(WindowWidth, buttonHeight);
                        params1.setMargins(buttonPosHorizontal, buttonPosVertical, leftright0BorderOffset, 0);

                        VUStatus.setText(MVUReadActivity.statusText);
                        VUStatus.setLayoutParams(params1);

                        //endregion - Status - onLayoutChange -
                        //region - Gombok - onLayoutChange -
                        buttonPosVertical = buttonPosVertical + (buttonHeight  + leftright0BorderOffset);
                        // The button is 80% of (unit + 10): (192 + 10) * 8 / 10 = 161 in integer
                        // arithmetic.
                        int imageHeight = (buttonHeight + 10) * 8 /10;

                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(WindowWidth, imageHeight);
                        params2.setMargins(buttonPosHorizontal, buttonPosVertical, leftright0BorderOffset, 0);

                        VUButton.setLayoutParams(params2);
                        VUButton.setPadding(0,0,0,0);

                        // This steps past one unit plus one border, not the button's own height:
                        // 958 + 192 + 38 = 1188.
                        buttonPosVertical = buttonPosVertical + (buttonHeight  + leftright0BorderOffset);


                        myLog(" = ");
                        //endregion - Gombok - onLayoutChange -

                        // the image fills the remaining height below the button
                        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(WindowWidth, (WindowHeight - buttonPosVertical));
                        imageParams.setMargins(0, buttonPosVertical, 0, 0);
                        VUimageView.setLayoutParams(imageParams);
                        VUimageView.setBackgroundColor(Color.TRANSPARENT);

                        MCVUHeadertext.setGravity(Gravity.CENTER_VERTICAL);
                        VUButton.setGravity(Gravity.CENTER);
                        //endregion - layout elemek elhelyezkedése - Windows size -

                        //region - Autosize Text and Text size -
                        int textWidth = WindowWidth - (leftright0BorderOffset * 2);
                        // The text width excludes one border on each side: 1080 - 76 = 1004. The
                        // result is kept static for the receiver.
                        MVUReadActivity.settingsheadertextFontSize = MToolTextMetric.CalcMaxFontSize(MCVUHeadertext, textWidth, buttonHeight, 0.6f );

                        myLog("settingsheadertextFontSize = " + settingsheadertextFontSize);
                        MCVUHeadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, settingsheadertextFontSize);

                        // The messages and the button use 80% of the header size.
                        final float OtherheadertextFontSize = settingsheadertextFontSize * 0.8F;
                        VUMessages.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtherheadertextFontSize);
                        VUButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtherheadertextFontSize);

                        //endregion - Autosize Text and Text size -
                    }

                }
                //endregion - változás paraméterezés - onLayoutChange -
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        final IntentFilter intFilt = new IntentFilter();
        intFilt.addAction("StopVUReadActivity");
        intFilt.addAction("GetVUReadingStatus");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(CommunicationofVUReadActivity, intFilt, Context.RECEIVER_NOT_EXPORTED); else context.registerReceiver(CommunicationofVUReadActivity, intFilt, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

    }

    @Override
    protected void onPause() {
        super.onPause();

        try{
            unregisterReceiver(CommunicationofVUReadActivity);
        }catch(Exception e){
        }
    }


    //region - üzenetkezelő - BroadcastReceiver -

    private final BroadcastReceiver CommunicationofVUReadActivity = new BroadcastReceiver() {
        // Handles the two actions registered in onCreate and onResume, updating the views on this
        // activity directly.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // StopVUReadActivity marks the read as finished and turns the hidden button back into
            // a visible close button.
            if (action.equals("StopVUReadActivity")){
                myLog("StopVUReadActivity");

                TextView VUMessages = (TextView) findViewById(R.id.vumessages);
                // The message text shrinks to half the header size, and the status grows to 90%,
                // so the result stands out.
                VUMessages.setTextSize(TypedValue.COMPLEX_UNIT_PX, settingsheadertextFontSize * 0.5F);
                TextView VUStatus = (TextView) findViewById(R.id.vustatus);

                // The status reads the Ready text directly followed by the remove-card text, with
                // no separator added here.
                String buttontext = getString(R.string.MReady);
                buttontext = buttontext.concat(getString(R.string.MPlease_remove_the_company_card));
                VUStatus.setText(buttontext);

                VUStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, settingsheadertextFontSize * 0.9F);
                VUStatus.setTextColor(Color.GREEN);

                Button VUButton = (Button) findViewById(R.id.vubutton);
                VUButton.setVisibility(View.VISIBLE);
                VUButton.setText(R.string.MClose_this_function);
                // With the flag true, the next click goes to the finish branch in
                // onClickStartReading.
                MVUReadActivity.buttonstatusend = true;
            }else
            if (action.equals("GetVUReadingStatus")){
                myLog("GetVUReadingStatus");


                TextView VUStatus = (TextView) findViewById(R.id.vustatus);

                //region - STATUSBOXtext beállítás - GetVUReadingStatus -
                String buttontext = getString(R.string.MStatus_);
                // NoDot sets how many dots follow the status name. For example, NameOfStatus
                // "Reading" with NoDot 3 gives the Status text + "Reading...". Zero or a missing
                // extra adds none.
                final int NoDot = intent.getIntExtra("NoDot",0);
                // The intent must carry NameOfStatus, because String.concat throws on a null
                // argument.
                buttontext = buttontext.concat(intent.getStringExtra("NameOfStatus"));
                if(NoDot > 0){
                    int DotCount = NoDot;
                    while (DotCount > 0){
                        buttontext = buttontext.concat(".");
                        DotCount--;
                    }
                }
                VUStatus.setText(buttontext);
                //endregion - STATUSBOXtext beállítás - GetVUReadingStatus -
                Button VUButton = (Button) findViewById(R.id.vubutton);
                // The button stays hidden while a status is being reported.
                VUButton.setVisibility(View.INVISIBLE);

                // This is already true while the read is in progress, so a click on the button
                // after it becomes visible finishes the activity.
                MVUReadActivity.buttonstatusend = true;
            }
        }
    };

    /**
     * The first click hides the button and starts the read. Any click after a broadcast has set
     * the flag resets MSettings.StartSettingActivityStatus to 0 and closes the screen.
     */
    View.OnClickListener onClickStartReading = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            myLog("onClickStartReading");
            if(buttonstatusend){
                myLog("StopVUReadActivity");
                MSettings.StartSettingActivityStatus = 0;
                finish();
            }else{
                Button VUButton = (Button) findViewById(R.id.vubutton);
                // Hiding the button prevents a second read request until a broadcast changes it.
                VUButton.setVisibility(View.INVISIBLE);
                GetDataFromVU();
            }

        }
    };

    //endregion - üzenetkezelő - BroadcastReceiver -

    private void GetDataFromVU(){
        // Requests the read through an app-wide broadcast, so nothing here waits for the result;
        // it arrives through CommunicationofVUReadActivity.
        myLog("GetDataFromVU");
        Intent intent = new Intent();
        intent.setAction("GetDataFromVU");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


    //region - debug segédfunkciók -
    Boolean debug = false;

    /**
     * With debug false, every logging helper returns at once. Otherwise output also needs
     * MSettings.debug.
     */
    private void myLoge(String text ) {
        if (false == debug) return;
        final String group = "VUReadActivity";
        if(MSettings.debug){
            myLoge(group, text);
        }
    }

    private void myLoge(String group, String text ) {
        if (false == debug) return;
        if(MSettings.debug){
            Log.e(group, text);
        }
    }

    /**
     * Sends to both Logcat (through myLoge, which also checks MSettings.debug) and
     * MAccessories.myLog.
     */
    private void myLog(String text ) {
        if (false == debug) return;
        final String group = "VUReadActivity";
        myLoge(group, text);
        MAccessories.myLog(group, text);
    }

    private void myLog(String group, String text ) {
        if (false == debug) return;
        if(MSettings.debug){
            Log.e(group, text);
            MAccessories.myLog(group, text);
        }
    }

    //endregion - debug segédfunkciók -
}
