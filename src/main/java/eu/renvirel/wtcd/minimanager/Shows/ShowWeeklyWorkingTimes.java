/*
 * Shows the entries of MGlobalDriverData.SumWeeklyWorkingTimeReal_in_8_weeks in a list through
 * ShowWeeklyWorkingTimes_Adapter, with the action bar hidden and a watermark layout that can show
 * demo mode.
 */
package eu.renvirel.wtcd.minimanager.Shows;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;

public class ShowWeeklyWorkingTimes extends AppCompatActivity {
   Context context = null;
   ListView listView = null;
   Handler handler = null;
   ShowWeeklyWorkingTimes_Adapter adapter = null;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.getSupportActionBar().hide();
      this.setContentView(R.layout.activity_show_weekly_working_times);
      WaterMarkLinearLayout masterLayout = this.findViewById(R.id.working_times_container);
      // This changes the app-wide DemoMode flag: demo mode is switched off unless debug text is
      // enabled, and the watermark follows the result.
      if (!CGlobalDatas.showdebugtext)
         CGlobalDatas.DemoMode = false;

      masterLayout.EnableShowDemo(CGlobalDatas.DemoMode);
      context = this;
      // The adapter receives the global list itself, read once when the activity is created.
      adapter = new ShowWeeklyWorkingTimes_Adapter(this.context, MGlobalDriverData.SumWeeklyWorkingTimeReal_in_8_weeks);
      listView = findViewById(R.id.weekly_workingtime_listview);
      listView.setAdapter(adapter);

   }
}
