/*
 * Popup that asks whether to connect to the tachograph and reports the answer through its activity
 * result. It returns RESULT_OK when the connect button is pressed and RESULT_CANCELED for any
 * other way of closing, such as a touch outside or back. The window covers 95% of the screen in
 * each direction. The remaining private helpers find the smallest text size in a list and write
 * debug logs controlled by CGlobalDatas.Debug_version.
 */
package eu.renvirel.wtcd.minimanager.Settings.Tachograph_direct_connection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.minimanager.MonthView.WorkPeriod;

import java.util.ArrayList;
import java.util.List;

public class Direct_connection_to_tachograph_popup extends Activity {

    List<AppCompatTextView> textViewList = new ArrayList<>(); //전역변수 textview
    private Context context = null;
    /**
     * Read once when the activity object is created; it turns off every logger except myLogAlways.
     */
    Boolean debug  = CGlobalDatas.Debug_version;
    String group = "Direct_connection_to_tachograph_popup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_connection_to_tachograph_popup);
        context = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm); //디바이스 화면크기를 구하기위해

        int width = dm.widthPixels; //디바이스 화면 너비
        int height = dm.heightPixels; //디바이스 화면 높이

        // The sizes are truncated to int, for example a 1080x2340 screen gives a 1026x2223 window.
        getWindow().setLayout((int)(width*.95), (int)(height*.95));

        Button button = findViewById(R.id.connect_to_the_tachograph_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        setFinishOnTouchOutside(true);
        // Set up front so closing by a touch outside or by back returns RESULT_CANCELED; the
        // button replaces it with RESULT_OK just before finish.
        setResult(RESULT_CANCELED);
    }

    /**
     * Returns the smallest getTextSize value in pixels; an empty list returns Float.MAX_VALUE.
     */
    private float findMinTextSize(List<AppCompatTextView> textViews) {
        float minSize = Float.MAX_VALUE;

        for (AppCompatTextView textView : textViews) {
            float size = textView.getTextSize();
            if (size < minSize) {
                minSize = size;
            }
        }
        return minSize;
    }

    private void myLoge(String msg){ if(  !debug ) return;  myLoge(this.group, msg); }
    /**
     * A null message is logged as the text "null", both to Logcat at error level and to
     * CAccessories.
     */
    private void myLog(String msg){ if(  !debug ) return; if( msg == null ) msg = "null";  myLoge(this.group, msg); CAccessories.myLog( group,  msg);}
    /**
     * Logs even when debug is false.
     */
    private void myLogAlways(String msg){ if( msg == null ) msg = "null";  Log.e(this.group, msg);  CAccessories.myLog( group,  msg);}
    private void myLog_workPeriods( List<WorkPeriod> workPeriods){
        if( !debug ) return;
        // A null or empty list logs "null"; otherwise one line is written for each period.
        if( workPeriods == null ||  workPeriods.size() == 0){ myLog( "workPeriods:\r\n"+"null" ); return; }
        for( WorkPeriod workPeriod:  workPeriods) {
            myLog( "startTime:"+CAccessories.DatetoyyyyMMddHHmmss( workPeriod.startTime )+ " endTime:"+ CAccessories.DatetoyyyyMMddHHmmss( workPeriod.endTime) + " absence_type" +workPeriod.absence_type.name()+ "\r\n" );
        }
        return;
    }

    private void myLoge(String group , String msg){ if(  !debug ) return;  Log.e( group , msg);}
    private void myLog(String group , String msg){ if(  !debug ) return;  Log.e( group , msg); CAccessories.myLog( group,  msg);}
}
