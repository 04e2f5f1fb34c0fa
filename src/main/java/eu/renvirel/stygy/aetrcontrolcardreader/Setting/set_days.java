/*
 * A dialog-sized activity where the user picks one of four modes (automatic, one year, 90 days or
 * a custom day count) and saves it to the shared CGlobalDatas settings. Each option's click
 * handler calls setradiobuttons, which sets exactly one flag and shows a yes or no icon beside
 * each option. The save handler maps the flag to a Trep02 value, reads the custom count when
 * needed, and persists both through LGlobalData.DataBase when it exists. It then finishes with
 * RESULT_OK.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

import CalleTec.LGlobalData;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Trep02;

public class set_days extends AppCompatActivity {
	/**
	 * Selection flags. Only Automatic is set in onCreate; the other three stay null until the
	 * first setradiobuttons call sets all four.
	 */
	Boolean Automatic;
	Boolean Oneyear;
	Boolean Days90;
	Boolean Setabledays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Automatic=true;
		setContentView(R.layout.activity_set_days);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Shrinks the window to 60% of the display in each direction, so 1080x1920 pixels gives
		// 648x1152, and a touch outside closes it without saving.
		getWindow().setLayout((int)(width*0.6),(int)(height*0.6));
		setFinishOnTouchOutside(true);


		return;
	}
	public void onclickautomatic(View v) {
		setradiobuttons(true,false,false,false);
	}

	public void onclickoneyear(View v) {
		setradiobuttons(false,true,false,false);
	}

	public void onclick90days(View v) {
		setradiobuttons(false,false,true,false);
	}

	public void onclicksetabledays(View v) {
		setradiobuttons(false,false,false,true);
	}

	public void onclicksavetrep02(View v) {
		// Reset first, so every non-custom mode leaves the day count at -1.
		CGlobalDatas.setabledays=-1;
		// The chain never reads a null flag: Automatic is true until the first option click, and
		// every click sets all four flags at once.
		if(Automatic) CGlobalDatas.trep02 = Trep02.automatic;
		else if(Oneyear) CGlobalDatas.trep02 = Trep02.oneyear;
		else if(Days90) CGlobalDatas.trep02 = Trep02.days90;
		else if(Setabledays){
			CGlobalDatas.trep02 = Trep02.setabledays;
			EditText et=(EditText)findViewById(R.id.datasettabledays);
			try{
				// Any integer that parses is accepted, including zero or negative values; empty or
				// non-numeric input throws and is caught.
				CGlobalDatas.setabledays =Integer.valueOf(et.getText().toString());
			}catch(Exception e){
				// not a number: setabledays stays -1
			}
		}
		// Without a database, only the in-memory values change. The day count is saved only when
		// the custom mode is chosen.
		if(LGlobalData.DataBase!=null){
			LGlobalData.DataBase.SAVE_Trep02_def();
			if(CGlobalDatas.trep02.equals(Trep02.setabledays))
				LGlobalData.DataBase.SAVE_setabledays();
		}
		Intent returnIntent = new Intent();
		setResult(Activity.RESULT_OK,returnIntent);
		finish();
	}
	/**
	 * The arguments map in order to automatic, one year, 90 days and custom. Each option's flag is
	 * set and its icon switched between yes_32 and no_32; every caller passes exactly one true.
	 */
	void setradiobuttons(Boolean a,Boolean o, Boolean y, Boolean s){
		ImageView	myimageView = (ImageView) findViewById(R.id.automatic);
		if(a){
			Automatic=true;
			myimageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.yes_32);
			myimageView.setImageDrawable(drawable);
		}else{
			Automatic=false;
			myimageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.no_32);
			myimageView.setImageDrawable(drawable);
		}

		myimageView = (ImageView) findViewById(R.id.oneyear);
		if(o){
			Oneyear=true;
			myimageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.yes_32);
			myimageView.setImageDrawable(drawable);
		}else{
			Oneyear=false;
			myimageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.no_32);
			myimageView.setImageDrawable(drawable);
		}

		myimageView = (ImageView) findViewById(R.id.days90);
		if(y){
			Days90=true;
			myimageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.yes_32);
			myimageView.setImageDrawable(drawable);
		}else{
			Days90=false;
			myimageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.no_32);
			myimageView.setImageDrawable(drawable);
		}

		myimageView = (ImageView) findViewById(R.id.setabledays);
		if(s){
			Setabledays=true;
			myimageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.yes_32);
			myimageView.setImageDrawable(drawable);
		}else{
			Setabledays=false;
			myimageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.no_32);
			myimageView.setImageDrawable(drawable);
		}

	}
}
