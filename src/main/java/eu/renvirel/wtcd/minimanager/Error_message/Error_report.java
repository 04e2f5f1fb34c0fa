/*
 * Runs a popup activity where the user types or dictates an error report and sends it to the mini
 * manager service. onCreate shrinks the window, publishes this activity's handler in
 * MiniGlobalDatas.handlertoenduser so results can be posted back, and asks for the microphone
 * permission. A speech request fills the text field with the first recognized phrase. Sending
 * hides the button, opens a waiting popup and posts the text to
 * MiniGlobalDatas.handlerMiniManagerService. The handler then closes the popup and either finishes
 * the activity on upload or shows a failure dialog. onDestroy clears the global handler, so
 * replies arriving after that are not delivered here.
 */
package eu.renvirel.wtcd.minimanager.Error_message;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.Popup_waiting_for_endofprocess;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;

public class Error_report extends Activity
{
   /**
    * Request codes that keep the permission callback and the speech result apart.
    */
   final int RecordAudioRequestCode = 5401;

   final int REQUEST_CODE = 5402;

   Context context = null;
   Handler handler=null;
   Boolean debug = CGlobalDatas.Debug_version;
   String group = "Error_report";

   @Override
    protected void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_error_report);
       context = this;

       // The window is sized to 70% of the screen on each axis, e.g. a 1080x2400 display gives
       // 756x1680.
       DisplayMetrics dm = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(dm);

       int width = dm.widthPixels;
       int height = dm.heightPixels;

       getWindow().setLayout((int) (width * 0.70), (int) (height * 0.70));
       setFinishOnTouchOutside(true);
       // Also stores the handler in the field, so onDestroy can clear its pending messages.
       MiniGlobalDatas.handlertoenduser = createhandler();

       // Permission is requested only when not yet granted; the result callback only logs and does
       // not block dictation.
       if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
       {
         checkPermission();
      }
  }

   @Override
   protected void onDestroy()
   {
	   if (handler != null) handler.removeCallbacksAndMessages(null); 
	   handler = null;
	   // Clears the global reference so nothing posts to a handler of a destroyed activity.
	   MiniGlobalDatas.handlertoenduser = null;
	   super.onDestroy();
   }

   private void checkPermission()
   {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RecordAudioRequestCode);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
   {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Nothing changes on grant or denial; only a log line is written.
      if (requestCode == RecordAudioRequestCode)
      {
         {
            Log.e("MainActivity", "RecordAudioRequestCode ok");
         }
      }
   }


    public void onClick(View v)
    {

		    myLog("start speech recognisation");
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // If no speech recognizer activity exists, the exception is swallowed and the tap does
        // nothing.
        try
        {
           startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException a)
        {

        }

    }

   /**
    * The text is read before the field is dimmed and the button hidden, so the report cannot be
    * sent twice from the same screen.
    */
   public void sendingerror(View v)
   {
	   EditText et = (EditText)findViewById(R.id.text);
	   String text = et.getText().toString();
	   et.setAlpha(0.2f);
	   Button button = (Button)findViewById(R.id.Error_button);
	   button.setVisibility(View.INVISIBLE);

	   // Reset to false before the popup starts; the handler sets it to true to close the popup.
	   Popup_waiting_for_endofprocess.stopthisactivity = false;
	   startActivity(new Intent(Error_report.this, Popup_waiting_for_endofprocess.class));

	   // Without a service handler the report cannot be delivered, so the failure path is
	   // triggered locally; the following call then returns without sending.
	   if (MiniGlobalDatas.handlerMiniManagerService == null && handler != null)
		   handler.sendEmptyMessage(CGlobalHandlerTypes.SendingError.ordinal());
	   sendmessagetoservicehandler(CGlobalHandlerTypes.SendingError, text);


   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
       super.onActivityResult(requestCode, resultCode, data);

       if (requestCode == REQUEST_CODE)
       {
           {
              Log.e("MainActivity", "onActivityResult ok");

              // The first entry of EXTRA_RESULTS replaces any text already typed; a cancelled or
              // empty result leaves the field unchanged.
              if (resultCode == RESULT_OK && data != null)
              {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    EditText et = (EditText)findViewById(R.id.text);
                    et.setText(result.get(0));

              }
           }
       }
   }

   private Handler createhandler()
   {

      // Any earlier handler's pending messages are dropped before it is replaced.
      if (handler != null) handler.removeCallbacksAndMessages(null); 
		handler = null;
      myLog("createhandler");
      handler = new Handler(Looper.getMainLooper())
      {
         public void handleMessage(Message msg)
         {
            // Senders put the enum ordinal in msg.what, as sendmessagetoservicehandler does, so
            // the index maps back to the same type.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];

            myLog("handlerTypes = " + handlerTypes.name());

            switch (handlerTypes)
            {

               // the report's own failure; the refusals of other requests (jsonErrors) are not its own
               case SendingError:
               {
                  Popup_waiting_for_endofprocess.stopthisactivity = true;
                  // The dialog is built only while the activity is not finishing, since it needs a
                  // live window; the button closes the activity.
                  if(!((Activity) context).isFinishing())
                  {
                     new AlertDialog.Builder(Error_report.this)
                             .setTitle(R.string.sending_errors)
                             .setMessage(getString(R.string.Sending_the_error_failed_please_try_again_later))
                             .setIcon(R.drawable.cardreadersmalicon)
                             .setCancelable(false)
                             .setPositiveButton(getString(R.string.Yes_I_see), new DialogInterface.OnClickListener()
                             {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                   finish();
                                }
                             }).create().show();
                  }
                  break;
               }


                // On a successful upload the waiting popup is released and the activity closes
                // without a dialog.
                case Fault_messsage_was_uploaded:
                {
                  Popup_waiting_for_endofprocess.stopthisactivity = true;
                  finish();
                  break;
                }

            }
         }
      };

      return handler;
   }

   /**
    * Does nothing when the service handler is absent; otherwise the enum ordinal goes in what and
    * the report text in obj.
    */
   private void sendmessagetoservicehandler(CGlobalHandlerTypes service, String _msg )
   {
      if(MiniGlobalDatas.handlerMiniManagerService==null) return;
      Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
      msg.what = service.ordinal();
      msg.obj = _msg;
      MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
   }


	 private void myLoge(String msg)
	 {
	 if(!debug) return;
		myLoge(group, msg);
	 }


	 private void myLog(String msg)
	 {
	 if(!debug) return;
		// A null message is replaced by "null" so the concatenation-free Log calls get a non-null
		// string.
		if(msg==null) msg = "null";
		myLoge(group, msg);
		CAccessories.myLog(group, msg);
	 }

	 private void myLogAlways(String msg)
	 {
		if(msg==null) msg = "null";
		Log.e(group, msg);
		CAccessories.myLog(group, msg);
	 }

	 private void myLoge(String group, String msg)
	 {
	 if(!debug) return;
		Log.e(group, msg);
	 }

	private void myLog(String group, String msg)
	{
		if(!debug) return;
		Log.e(group, msg);
		CAccessories.myLog(group, msg);
	}

	/**
	 * With a record, its driver id, tachograph time, card statement, event type and duration are
	 * appended before logging; a null record logs only the message.
	 */
	private void myLog(String msg, TachographTimeEventStr rec)
	{
		if(!debug) return;
		if(rec==null)
		{
			myLog(msg);
			return;
		}
		msg =msg.concat(" driver_id = ").concat(String.valueOf(rec.DriverId))
			.concat(" tachographtime =").concat(LAccessories.DatetoyyyyMMddHHmmss(rec.tachographtime))
                    .concat(" card_statement = ").concat(rec.cardStatements.name())
                    .concat(" driverEventType = ").concat(String.valueOf(rec.driverEventType.name()))
                    .concat(" duration = ").concat(String.valueOf(rec.duration));
		myLog(msg);
	}
	private void myLog(String msg, MAETRstr rec)
	{
		if(!debug) return;
		MAccessories.myLog(group, msg, rec);
	}
}
