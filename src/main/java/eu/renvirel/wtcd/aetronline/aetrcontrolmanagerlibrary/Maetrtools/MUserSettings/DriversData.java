/*
 * Shows the driver details held in MSettings on a full-screen, title-less activity and lets the
 * user delete them. Nothing is placed in onCreate itself. A layout-change listener on the
 * container fills the labels and sizes every child from the container's current bounds, so the
 * screen is rebuilt whenever those bounds change. The red button opens a yes/no dialog whose
 * answer comes back to the activity's own DialogInterface callback. A yes starts a background
 * thread that broadcasts a table-drop request, pauses ten seconds, broadcasts a manager stop
 * request through MSettings.context, pauses ten seconds again, and then finishes the activity.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

/**
 * Serves as both the activity and the click listener of its confirmation dialog, so both dialog
 * buttons arrive in onClick(DialogInterface, int) below.
 */
public class DriversData extends FragmentActivity implements DialogInterface.OnClickListener {
   //region * VARIABLES *

   Context context = null;

   @SuppressLint("SetTextI18n")
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Kept so that Alert, reached from inside an anonymous listener, can hand the activity to
      // the dialog builder as its context.
      context = this;
      // Must come before setContentView, because Android rejects window feature requests made
      // after the content has been set.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.activity_drivers_data);

      // Writes 2 into the shared static status field each time this screen is created.
      MSettings.StartSettingActivityStatus=2;

      RelativeLayout container_driversdata= findViewById(R.id.container_driversdata);

      // Sizing is deferred to this callback because the container's real size is only known after
      // it has been laid out; the listener stays attached, so it runs again on every later bounds
      // change.
      container_driversdata.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
         @Override
         public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
            boolean changed = false;

            if (((left != oldLeft) || (top != oldTop) || (right != oldRight) || (bottom != oldBottom))) {
               changed = true;
            }

            // Skips callbacks where the bounds are unchanged or where either extent is zero, since
            // a zero extent would give a step1 of 0 and zero-sized rows.
            if (changed&&((left!=right)&&(top!=bottom))) {

               TextView driverdataheadertext = findViewById(R.id.driverdataheadertext);
               ImageView driverdataheadericon = findViewById(R.id.driverdataheadericon);

               TextView DriverId=findViewById(R.id.DriverId);
               // Each label is the localized caption, then " : ", then the value; concat throws if
               // the MSettings value has been set to null, and the results go into static fields
               // shared by every instance of this class.
               DriverIdText=getString(R.string.Mdriver_id).concat(" : ");
               DriverIdText=DriverIdText.concat(MSettings.DriverId);
               DriverId.setText(DriverIdText);

               TextView DriverFirstname=findViewById(R.id.DriverFirstname);
               DriverFirstnameText=getString(R.string.Mdriver_s_firstname).concat(" : ").concat(MSettings.DriverFirstName);
               DriverFirstname.setText(DriverFirstnameText);

               TextView DriverLastname=findViewById(R.id.DriverLastname);
               DriverLastnamText=getString(R.string.Mdriver_s_lastname).concat(" : ").concat(MSettings.DriverLastName);
               DriverLastname.setText(DriverLastnamText);

               TextView DriverBirthday=findViewById(R.id.DriverBirthday);
               // Calendar values pass through MAccessories.DatetoyyyyMMdd before being joined to
               // the caption.
               DriverBirthdayText=getString(R.string.Mdriver_s_birthday).concat(" : ").
                       concat(MAccessories.DatetoyyyyMMdd(MSettings.DriverBirthday));
               DriverBirthday.setText(DriverBirthdayText);

               TextView DriverCardValidityStop=findViewById(R.id.DriverCardValidityStop);
               DriverCardValidityStopText=getString(R.string.Mdriver_s_card_validity_stop).concat(" : ").
                       concat(MAccessories.DatetoyyyyMMdd(MSettings.DriverCardValidityStop));
               DriverCardValidityStop.setText(DriverCardValidityStopText);

               // actualheight holds the horizontal extent (right-left) and actualwidth the
               // vertical one (bottom-top); rows take actualheight as their width, and the image
               // fills whatever remains of actualwidth.
               final int actualheight=right-left;
               final int actualwidth=bottom-top;

               int width;
               int margin;
               int step1;
               int step2;
               int widthheader;

               // step1, the unit for row heights, is 10% of the larger extent: for a 1080x1920
               // container, 1920*0.1 gives 192 and the check below keeps it; for 1920x1080 it
               // starts at 108 and is replaced by 192.
               step1=(int)(actualwidth*0.1);
               if(actualheight>actualwidth)
               {
                  step1=(int)(actualheight*0.1);
               }

               // margin is a fifth of step1, truncated, so 192*0.2 = 38.4 gives 38; step2 is then
               // 230, the gap placed before the button and before the image.
               margin=(int)(step1*0.2);
               width=actualheight;

               step2=step1+margin;
               // This evaluates to step1, so the header icon is a step1 square and the header text
               // is left-padded by the same amount to start after the icon.
               widthheader=step1*72/72;

               RelativeLayout.LayoutParams lpdriverdataheadertext = new RelativeLayout.LayoutParams(width, step1);
               lpdriverdataheadertext.setMargins(0,0,0, 0);
               driverdataheadertext.setLayoutParams(lpdriverdataheadertext);
               driverdataheadertext.setPadding(widthheader, 0, 0, 0);

               RelativeLayout.LayoutParams lpdriverdataheadericon = new RelativeLayout.LayoutParams(
                       widthheader, step1);
               lpdriverdataheadericon.setMargins(0, 0, 0, 0);
               driverdataheadericon.setLayoutParams(lpdriverdataheadericon);

               int topdriverdataheader=0;
               // Rows start below the header plus two margins and then advance by half a step1
               // plus a margin each time: with step1 192 and margin 38, the tops are 268, 402,
               // 536, 670 and 804.
               int stepall=step1+margin*2;
               topdriverdataheader=topdriverdataheader+stepall;
               RelativeLayout.LayoutParams lpDriverId = new RelativeLayout.LayoutParams(width, step1);
               lpDriverId.setMargins(margin,topdriverdataheader,margin, 0);
               DriverId.setLayoutParams(lpDriverId);
               DriverId.setPadding(0, 0, 0, 0);

               topdriverdataheader=topdriverdataheader+(int)(step1*0.5)+margin;
               RelativeLayout.LayoutParams lpDriverFirstname = new RelativeLayout.LayoutParams(width, step1);
               lpDriverFirstname.setMargins(margin,topdriverdataheader,margin, 0);
               DriverFirstname.setLayoutParams(lpDriverFirstname);
               DriverFirstname.setPadding(0, 0, 0, 0);

               topdriverdataheader=topdriverdataheader+(int)(step1*0.5)+margin;
               RelativeLayout.LayoutParams lpDriverLastname = new RelativeLayout.LayoutParams(width, step1);
               lpDriverLastname.setMargins(margin,topdriverdataheader,margin, 0);
               DriverLastname.setLayoutParams(lpDriverLastname);
               DriverLastname.setPadding(0, 0, 0, 0);

               topdriverdataheader=topdriverdataheader+(int)(step1*0.5)+margin;
               RelativeLayout.LayoutParams lpDriverBirthday = new RelativeLayout.LayoutParams(width, step1);
               lpDriverBirthday.setMargins(margin,topdriverdataheader,margin, 0);
               DriverBirthday.setLayoutParams(lpDriverBirthday);
               DriverBirthday.setPadding(0, 0, 0, 0);

               topdriverdataheader=topdriverdataheader+(int)(step1*0.5)+margin;
               RelativeLayout.LayoutParams lpDriverCardValidityStop = new RelativeLayout.LayoutParams(width, step1);
               lpDriverCardValidityStop.setMargins(margin,topdriverdataheader,margin, 0);
               DriverCardValidityStop.setLayoutParams(lpDriverCardValidityStop);
               DriverCardValidityStop.setPadding(0, 0, 0, 0);

               ButtonText=getString(R.string.Mdelete_driver_s_data);
               Button button = (Button)findViewById(R.id.button);
               button.setText(ButtonText);
               button.setOnClickListener(onClickDeleteDriver);

               // With the same numbers, the button sits at 804+230 = 1034 and is (192+10)*8/10 =
               // 161 tall.
               topdriverdataheader=topdriverdataheader+step2;
               RelativeLayout.LayoutParams lpbutton = new RelativeLayout.LayoutParams(
                       width, ((step1+10)*8/10));
               lpbutton.setMargins(margin, topdriverdataheader, margin, 0);
               button.setLayoutParams(lpbutton);
               button.setBackgroundColor(Color.RED);
               button.setPadding(0, 0, 0, 0);
               button.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);

               // The image takes the remaining vertical space: its top is 1034+230 = 1264 and its
               // height is 1920-1264 = 656.
               topdriverdataheader=topdriverdataheader+step2;
               RelativeLayout.LayoutParams lpdriverimageview = new RelativeLayout.LayoutParams(
                       width, actualwidth-topdriverdataheader);
               lpdriverimageview.setMargins(0, topdriverdataheader, 0, 0);
               ImageView imageview = (ImageView) findViewById(R.id.driverimageView);
               imageview.setLayoutParams(lpdriverimageview);
               // Color value 0 is fully transparent.
               imageview.setBackgroundColor(0);

               driverdataheadertext.setGravity(Gravity.CENTER_VERTICAL);

               // The base font size comes from MToolTextMetric.CalcMaxFontSize, given the header
               // view, the row width minus both side margins, step1 as the height, and 0.8f; every
               // text size below is a fraction of this base.
               float finalsize = MToolTextMetric.CalcMaxFontSize(driverdataheadertext,(actualheight-(margin*2) ),step1,0.8f);
               driverdataheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalsize);

               // This second setTextSize replaces the one just above, so the header shows 0.8 of
               // the base size, the same as the button; DriverId gets 0.4 and the other data rows
               // get 0.5.
               float headersize=finalsize*0.8f;
               driverdataheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, headersize);

               DriverId.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * finalsize);

               float datasize = 0.5f * finalsize;
               DriverFirstname.setTextSize(TypedValue.COMPLEX_UNIT_PX, datasize);

               DriverLastname.setTextSize(TypedValue.COMPLEX_UNIT_PX, datasize);

               DriverBirthday.setTextSize(TypedValue.COMPLEX_UNIT_PX, datasize);

               DriverCardValidityStop.setTextSize(TypedValue.COMPLEX_UNIT_PX, datasize);

               button.setTextSize(TypedValue.COMPLEX_UNIT_PX, headersize);

            }
         }
      });

   }

   /**
    * Builds and shows the delete confirmation with the given icon resource, title and message;
    * setCancelable(false) stops back presses and outside taps from dismissing it, so only Yes or
    * No closes it, and both route to this activity's onClick(DialogInterface, int).
    */
   @SuppressLint("SetTextI18n")
   private void Alert(View v, int driver_s_datas, String mdelete_driver_s_datas,
                      String mdo_you_want_to__delete_all_of_driver_s_data,
                      String mYes,
                      String mNo) {

      // 1. Instantiate an AlertDialog.Builder with its constructor
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      // Create the AlertDialog object and show it
      builder.setMessage(mdo_you_want_to__delete_all_of_driver_s_data)
              .setIcon(driver_s_datas)
              .setTitle(mdelete_driver_s_datas)
              .setPositiveButton(mYes, this)
              .setNegativeButton(mNo, this)
              .setCancelable(false)
              .create()
              .show();
   }

   //region * ON CLICK DELETE DRIVER *
   View.OnClickListener onClickDeleteDriver = new View.OnClickListener() {
      // Only opens the confirmation; no data is touched until the dialog's positive button is
      // pressed.
      @Override
      public void onClick(View v) {
         myLog("DeleteDriver");
         AlertView=v;
         Alert(v,R.drawable.aetrcontrolmobile,getString(R.string.Mdelete_driver_s_datas),
                 getString(R.string.Mdo_you_want_to__delete_all_of_driver_s_data),
                 getString(R.string.MYes), getString(R.string.MNo));
      }
   };
   View AlertView=null;

   /**
    * Any which value other than the positive or negative button falls through the switch with no
    * effect.
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {
      switch (which){
         case DialogInterface.BUTTON_POSITIVE:
            myLog("BUTTON_POSITIVE");
            // The work runs on a new thread because it sleeps twenty seconds in total, which would
            // freeze the screen if run on the UI thread.
            Thread t = new Thread( new
                    Runnable() {
                       @Override
                       public void run() {
                          // ask for the database tables to be dropped
                          DropAndRecreateTables();

                          try {
                             // The pause gives receivers of the drop request time before the
                             // manager is told to stop; an interrupt only shortens the wait, and
                             // the sequence continues.
                             Thread.sleep(10000);
                          } catch (InterruptedException e) {
                          }

                          // stop the manager
                          Intent intent = new Intent();
                          intent.setAction("STOP_RENVIREL_MANAGER");
                          // MSettings.context starts null and must be assigned before this point;
                          // a null here ends the thread with a NullPointerException before finish
                          // is reached.
                          MSettings.context.sendBroadcast(intent);

                          try {
                             Thread.sleep(10000);
                          } catch (InterruptedException e) {
                          }

                          // Closes this screen once both broadcasts and both pauses are done,
                          // about twenty seconds after Yes.
                          finish();
                       }
                    });
            t.start();
            break; // positive button pressed
         case DialogInterface.BUTTON_NEGATIVE:
            myLog("BUTTON_NEGATIVE");
            break; // negative button pressed
      }
   }

   /**
    * Requests the drop only by broadcasting the "drop_db_tables" action through MSettings.context;
    * it neither waits for the result nor confirms it.
    */
   private void DropAndRecreateTables() {
      myLog("DropAndRecreateTables");
      Intent intent = new Intent();
      intent.setAction("drop_db_tables");
      MSettings.context.sendBroadcast(intent);
   }

   //endregion

   //region *DEBUG SECTION*
   Boolean debug = false;
   /**
    * Label texts written by the layout listener; because they are static, they persist across
    * instances.
    */
   static String ButtonText  = "";
   static String DriverFirstnameText  = "";
   static String DriverLastnamText  = "";
   static String DriverIdText  = "";
   static String DriverBirthdayText  = "";
   static String DriverCardValidityStopText  = "";

   /**
    * Logs only when both this instance's debug flag and MSettings.debug are true; with debug set
    * to false, every logging helper here returns at once.
    */
   private void myLoge(String info) {
      if (!debug)
         return;
      if (MSettings.debug) {
         String TAG = "DriversData";
         myLoge(TAG, info);
      }
   }

   private void myLoge(String TAG, String info) {
      if (!debug)
         return;
      if (MSettings.debug)
         Log.e(TAG, info);
   }

   /**
    * Unlike the other helpers, this one checks only the instance flag before calling
    * MAccessories.myLog, while its Log.e call through myLoge also needs MSettings.debug.
    */
   private void myLog(String info) {
      if (!debug)
         return;
      String TAG = "DriversData";
      myLoge(TAG, info);
      MAccessories.myLog(TAG, info);
   }

   private void myLog(String TAG, String info) {
      if (!debug)
         return;
      if (MSettings.debug) {
         Log.e(TAG, info);
         MAccessories.myLog(TAG, info);
      }
   }
   //endregion
}
