/*
 * Shows a grid with one cell per day for a list of timestamps passed in the launching intent under
 * EXTRA_LIST_CALENDAR_INMILLIS. onCreate splits the screen between the action bar and the grid,
 * reads the list from the intent or from saved state, truncates each value to its UTC day start,
 * and hands the array to CMActivityEventDrawerDaily_DaysAdapter together with one shared
 * CMEventDrawerHelper. attachBaseContext swaps in a context whose locale follows
 * CGlobalDatas.LocalLanguage, and onSaveInstanceState stores the truncated array for recreation.
 */
package eu.renvirel.stygy.commonlibrary.MikiDrawer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CAetrActionBarWithIcon;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CGlobalViewData;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.stygy.commonlibrary.R;

import java.util.Locale;

public class CMActivityEventDrawerDaily extends FragmentActivity {

  private long[] listCalendarInMillis = null;
  public static final String EXTRA_LIST_CALENDAR_INMILLIS =  "ListCalendarsInMillis";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cmevent_drawer_daily);
    // Constructed before CToolSystem.DisplayHeight and DisplayWidth are read below.
    new CToolSystem(this);

    WaterMarkLinearLayout mCont = (WaterMarkLinearLayout) findViewById(R.id.container_days);
    // Demo mode is switched off globally, not just for this screen, whenever debug text is
    // disabled; the watermark then follows the resulting flag.
    if(CGlobalDatas.DemoMode&&!CGlobalDatas.showdebugtext)
      CGlobalDatas.DemoMode=false;
    mCont.EnableShowDemo(CGlobalDatas.DemoMode);

    LinearLayout linearlayoutactionbar = (LinearLayout) findViewById(R.id.container_actionbar);
    GridView gridView = (GridView) findViewById(R.id.GridViewDaysContainer);
    float percentactionbar, percentrestofpage;
    if (CToolSystem.DisplayHeight >= CToolSystem.DisplayWidth) {//portrait
      percentactionbar = (float) CGlobalViewData.PercentActionBarTall;
      percentrestofpage = (float) CGlobalViewData.PercentPageViewerTall;
    } else {//landscape
      // In landscape the bar share is CGlobalViewData.PERCENT of the display width divided by the
      // display height, and the grid takes the rest, so both weights sum to 1.
      percentactionbar = ((float) CGlobalViewData.PERCENT(CToolSystem.DisplayWidth, CGlobalViewData.PercentActionBarTall)) / CToolSystem.DisplayHeight;
      percentrestofpage = 1.0f - percentactionbar;
    }
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearlayoutactionbar.getLayoutParams();
    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) gridView.getLayoutParams();
    params.weight = percentactionbar;
    params2.weight = percentrestofpage;
    linearlayoutactionbar.setLayoutParams(params);
    gridView.setLayoutParams(params2);

    new CAetrActionBarWithIcon(linearlayoutactionbar, getString(R.string.Driver_s_events));

    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      // With no extras at all the list is empty and the grid shows no days.
      if (extras == null)
        listCalendarInMillis = new long[0];
      else
        listCalendarInMillis = extras.getLongArray(EXTRA_LIST_CALENDAR_INMILLIS);
    } else {
      listCalendarInMillis = savedInstanceState.getLongArray(EXTRA_LIST_CALENDAR_INMILLIS);
    }

    // truncate each timestamp to the start of its day (86400000 ms per day)
    for (int i = 0; i < listCalendarInMillis.length; i++) {
      // For example, 1700000000000 becomes 19675 days times 86400000, that is 1699920000000; the
      // array is changed in place, so the saved copy is already truncated and truncating it again
      // leaves it unchanged.
      listCalendarInMillis[i] = listCalendarInMillis[i] / 86400000L * 86400000L;
    }

    CMEventDrawerHelper eventDrawerHelper = new CMEventDrawerHelper(this,CGlobalDatas.createdrivereventlist);
    CMActivityEventDrawerDaily_DaysAdapter daysAdapter = new CMActivityEventDrawerDaily_DaysAdapter(this, eventDrawerHelper, listCalendarInMillis);
    gridView.setAdapter(daysAdapter);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(updateBaseContextLocale(newBase));
  }

  private Context updateBaseContextLocale(Context context) {
    // The stored app language overrides the device default when it is set; Locale.setDefault also
    // changes the process-wide default, which the date formatting in the days adapter reads.
    String language = Locale.getDefault().getLanguage();
    if (CGlobalDatas.LocalLanguage != null) {
      language = CGlobalDatas.LocalLanguage;
    }

    Locale locale = new Locale(language);
    Locale.setDefault(locale);

    return updateResourcesLocale(context, locale);
  }

  private Context updateResourcesLocale(Context context, Locale locale) {
    Configuration configuration = context.getResources().getConfiguration();
    configuration.setLocale(locale);
    // Returns a new context that carries the locale; the activity is attached to that context
    // instead of the one passed in.
    return context.createConfigurationContext(configuration);
  }

  private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    // Sets the locale on the existing resources' configuration and returns the same context.
    configuration.locale = locale;

    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    return context;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putLongArray(EXTRA_LIST_CALENDAR_INMILLIS, listCalendarInMillis);
  }
}
