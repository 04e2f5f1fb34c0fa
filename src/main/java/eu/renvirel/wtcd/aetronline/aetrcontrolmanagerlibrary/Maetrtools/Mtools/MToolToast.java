/*
 * Shows one long toast at a time, only while MSettings reports the app in the foreground. The
 * static toast holds the last one, so each call cancels it first, and text that is blank after
 * trimming just clears it.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

// toast eszközei osztály
public class MToolToast
{
	static Toast toast;

	public static void Show(Context treasureacity,  String Text , double mag)
	// Toast megjelenitése a képernyõn
	{
		if ( MSettings.ApplicationInForeground == false ) return;
		
		if (toast != null)
		{
			toast.cancel();
			toast = null;
		}
		
		if ( !Text.trim().isEmpty() )
		{
		   toast = Toast.makeText(treasureacity , Text , Toast.LENGTH_LONG );
		   
		   LinearLayout toastLayout = (LinearLayout) toast.getView();
		   if (toastLayout != null) {
		   TextView toastTV = (TextView) toastLayout.getChildAt(0);
		   // Unit 0 is pixels, matching getTextSize, so mag 1.5 turns 30 px into 45 px.
		   toastTV.setTextSize(0,toastTV.getTextSize() * (float) mag);
		   }
		   toast.show();
		}
	}
}
