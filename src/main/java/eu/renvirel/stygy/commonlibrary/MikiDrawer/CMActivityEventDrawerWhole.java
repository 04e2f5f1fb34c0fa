/*
 * Shows the driver events between a begin and an end time as a scrollable list and as a zoomable
 * CMEventDrawer timeline, both fed by one CMEventDrawerHelper built for the rounded range.
 * onCreate reads the range, up to three fine timestamps, a header text and a one-day flag from the
 * intent or saved state, keeps the raw values in the *Saved fields, rounds the range to whole UTC
 * days and wires two listeners. Picking an event in the list selects it and zooms the timeline to
 * its span; picking a time on the timeline selects the nearest preceding activity in the list and
 * scrolls it into view.
 */
package eu.renvirel.stygy.commonlibrary.MikiDrawer;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CGlobalViewData;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.stygy.commonlibrary.R;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CMActivityEventDrawerWhole extends FragmentActivity {
  
  private String Fine_Text;
  /**
   * Raw, unrounded values as received; onSaveInstanceState stores these so that recreation rounds
   * the same inputs again.
   */
  private long beginCalendarInMillisSaved;
  private long endCalendarInMillisSaved;
  /**
   * Timestamps in ms; 0 means not given, and if all three are 0 no initial zoom is applied.
   */
  private long fine1CalendarInMillisSaved;
  private long fine2CalendarInMillisSaved;
  private long fine3CalendarInMillisSaved;
  private boolean oneDay;
  
  public static final String EXTRA_BEGIN_CALENDAR_INMILLIS = "beginCalendarInMillis";
  public static final String EXTRA_END_CALENDAR_INMILLIS = "endCalendarInMillis";
  public static final String EXTRA_FINE_TEXT = "FINE_TEXT";
  public static final String EXTRA_ONEDAY = "oneDay";
  public static final String EXTRA_FINE1_INMILLIS = "fine1CalendarInMillis";
  public static final String EXTRA_FINE2_INMILLIS = "fine2CalendarInMillis";
  public static final String EXTRA_FINE3_INMILLIS = "fine3CalendarInMillis";
  
  
  
  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cmevent_drawer_whole);

    // Constructed before its static display sizes are read below for the weight split.
    new CToolSystem(this);
    WaterMarkLinearLayout mCont = (WaterMarkLinearLayout) findViewById(R.id.container_day);
    // Demo mode is cleared globally whenever debug text is off, before the watermark reads it.
    if(CGlobalDatas.DemoMode&&!CGlobalDatas.showdebugtext)
      CGlobalDatas.DemoMode=false;
    mCont.EnableShowDemo(CGlobalDatas.DemoMode);

      LinearLayout linearlayoutactionbar =(LinearLayout)findViewById(R.id.container_actionbar);
      LinearLayout linearlayoutcontent=(LinearLayout)findViewById(R.id.container_content);
    TextView nameuser= (TextView)findViewById(R.id.header_text);

    float percentactionbar, percentrestofpage;
    
      if(CToolSystem.DisplayHeight>=CToolSystem.DisplayWidth){//portrait
    percentactionbar=(float)CGlobalViewData.PercentActionBarTall;
    percentrestofpage=(float)CGlobalViewData.PercentPageViewerTall;
    }
    else{//landscape
    // Landscape bar share: PERCENT of the width over the height; the content area gets the
    // remainder.
    percentactionbar=((float)CGlobalViewData.PERCENT(CToolSystem.DisplayWidth, CGlobalViewData.PercentActionBarTall))/CToolSystem.DisplayHeight;
    percentrestofpage=1.0f-percentactionbar;
    }
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)linearlayoutactionbar.getLayoutParams();
    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)linearlayoutcontent.getLayoutParams();
    params.weight=percentactionbar;
    params2.weight=percentrestofpage;
    linearlayoutactionbar.setLayoutParams(params);
    linearlayoutcontent.setLayoutParams(params2);
  
    long beginCalendarInMillis;
    long endCalendarInMillis;
    long fine1CalendarInMillis;
    long fine2CalendarInMillis;
    long fine3CalendarInMillis;
    // Defaults used when no extras exist: begin and end are the current time, which after rounding
    // below covers today's UTC day.
    beginCalendarInMillis = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    endCalendarInMillis = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    fine1CalendarInMillis = 0;
    fine2CalendarInMillis = 0;
    fine3CalendarInMillis = 0;
    Fine_Text = "";
    oneDay = false;
    
    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        beginCalendarInMillis = extras.getLong(EXTRA_BEGIN_CALENDAR_INMILLIS, beginCalendarInMillis);
        endCalendarInMillis = extras.getLong(EXTRA_END_CALENDAR_INMILLIS, endCalendarInMillis);
        fine1CalendarInMillis = extras.getLong(EXTRA_FINE1_INMILLIS, 0);
        fine2CalendarInMillis = extras.getLong(EXTRA_FINE2_INMILLIS, 0);
        fine3CalendarInMillis = extras.getLong(EXTRA_FINE3_INMILLIS, 0);
        oneDay = extras.getBoolean(EXTRA_ONEDAY, oneDay);
        Fine_Text = extras.getString(EXTRA_FINE_TEXT, "");
      }
    } else {
      // onSaveInstanceState wrote these from the raw fields, so they are unrounded values too.
      beginCalendarInMillis = savedInstanceState.getLong(EXTRA_BEGIN_CALENDAR_INMILLIS);
      endCalendarInMillis = savedInstanceState.getLong(EXTRA_END_CALENDAR_INMILLIS);
      fine1CalendarInMillis = savedInstanceState.getLong(EXTRA_FINE1_INMILLIS, 0);
      fine2CalendarInMillis = savedInstanceState.getLong(EXTRA_FINE2_INMILLIS, 0);
      fine3CalendarInMillis = savedInstanceState.getLong(EXTRA_FINE3_INMILLIS, 0);
      oneDay = savedInstanceState.getBoolean(EXTRA_ONEDAY, oneDay);
      Fine_Text = savedInstanceState.getString(EXTRA_FINE_TEXT, "");
    }
    
    // The copies must be taken before rounding: rounding the end adds a day, so saving the rounded
    // end would push the range one more day forward on every recreation.
    beginCalendarInMillisSaved = beginCalendarInMillis;
    endCalendarInMillisSaved = endCalendarInMillis;
    fine1CalendarInMillisSaved = fine1CalendarInMillis;
    fine2CalendarInMillisSaved = fine2CalendarInMillis;
    fine3CalendarInMillisSaved = fine3CalendarInMillis;

    // start of the first day and start of the day after the last one (86400000 ms per day)
    beginCalendarInMillis = beginCalendarInMillis / 86400000L * 86400000L;
    // For example, begin and end both at 1700000000000 give begin 1699920000000 and end
    // 1700006400000, one full UTC day.
    endCalendarInMillis = endCalendarInMillis / 86400000L * 86400000L + 86400000L;
    nameuser.setText(Fine_Text);
    
    // Only the one-day view fills the date label, using the rounded begin in UTC with spaces
    // removed from the short date.
    if (oneDay) {
      TextView date = (TextView)findViewById(R.id.nameDate);
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      calendar.setTimeInMillis(beginCalendarInMillis);
      DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
      dateFormat.setTimeZone(calendar.getTimeZone());
      String dateString = dateFormat.format(calendar.getTime());
  
      date.setText(dateString.replace(" ",""));
    }
    
    final CMEventDrawerHelper eventDrawerHelper = new CMEventDrawerHelper(this,
      CGlobalDatas.createdrivereventlist,
      beginCalendarInMillis, endCalendarInMillis);

    final GridView gridview = (GridView) findViewById(R.id.GridViewEventList);
    final CMActivityEventDrawerWhole_EventsAdapter eventsAdapter = new CMActivityEventDrawerWhole_EventsAdapter(CMActivityEventDrawerWhole.this, eventDrawerHelper);
    gridview.setAdapter(eventsAdapter);
    
    final CMEventDrawer calendarEventsRoll = (CMEventDrawer) findViewById(R.id.eventDraw);
    calendarEventsRoll.Initialize(eventDrawerHelper, beginCalendarInMillis, endCalendarInMillis, fine1CalendarInMillis, fine2CalendarInMillis, fine3CalendarInMillis, true, !oneDay, false);

    if (fine1CalendarInMillis != 0 || fine2CalendarInMillis != 0 || fine3CalendarInMillis != 0) {
      // The initial zoom spans fine1 to fine3; fine2 is only passed to Initialize.
      calendarEventsRoll.ZOOMTO(fine1CalendarInMillis, fine3CalendarInMillis, false);
    }

    eventsAdapter.setCustomEventListener(new CMActivityEventDrawerWhole_EventsAdapter.OnEventSelectionListener() {
      @Override
      public void onEvent(CMEventDrawerHelper.SimpleDriverEvent simpleDriverEvent) {
        // Events of type Null are ignored, so tapping them changes neither the selection nor the
        // zoom.
        if (!simpleDriverEvent.driverevent.type.equals(DriverEvent.DriverEventType.Null)) {
          final int numberOfEvents = eventDrawerHelper.listSimpleDriverEvent.size();
          for (int i = 0; i < numberOfEvents; i++) {
            CMEventDrawerHelper.SimpleDriverEvent event = eventDrawerHelper.listSimpleDriverEvent.get(i);
            // Every event is compared with the tapped one, so earlier selections are cleared and
            // only events equal to it stay selected.
            event.selected = event.equals(simpleDriverEvent);
          }
          eventsAdapter.notifyDataSetChanged();

          long fine1CalendarInMillisLocal = simpleDriverEvent.driverevent.time.getTimeInMillis();
          // The zoom end is the start plus the duration; a dtInMinutes of 30 adds 1800000 ms.
          long fine2CalendarInMillisLocal = fine1CalendarInMillisLocal + simpleDriverEvent.dtInMinutes * 60 * 1000;
          calendarEventsRoll.ZOOMTO(fine1CalendarInMillisLocal, fine2CalendarInMillisLocal, true);
        }
      }
    });
    
    calendarEventsRoll.setCustomEventListener(new CMEventDrawer.OnCalendarSelectionListener() {
      @Override
      public void onEvent(Calendar calendar) {
        final int numberOfEvents = eventDrawerHelper.listSimpleDriverEvent.size();
        int closesttoitem = 0;
        // With an empty event list the tap has no effect.
        if (numberOfEvents > 0) {
          CMEventDrawerHelper.SimpleDriverEvent closest = null;
          boolean moreSelected = true;
          for (int i = 0; i < numberOfEvents; i++) {
            eventDrawerHelper.listSimpleDriverEvent.get(i).selected = false;
          }

          // pick the last activity event that starts at or before the selected time
          for (int i = 0; moreSelected && i < numberOfEvents; i++) {
            CMEventDrawerHelper.SimpleDriverEvent event = eventDrawerHelper.listSimpleDriverEvent.get(i);
            // Only Driving, Working, Availability and Rest count, and other types are skipped
            // without ending the walk. The walk stops at the first counted event that starts after
            // the time, so with activities at 08:00, 09:30 and 11:00 and a tap at 10:00, the 09:30
            // one is selected. This relies on the list being in time order.
            switch (event.driverevent.type) {
              case Driving:
              case Working:
              case Availability:
              case Rest:
                moreSelected = event.driverevent.time.compareTo(calendar) <= 0;
                if (moreSelected) {
                  closest = event;
                  closesttoitem = i;
                }
                break;
              default:
                break;
            }
          }

          // If the first counted event already starts after the time, or none is counted, nothing
          // is selected and the list scrolls to the top.
          if (closest != null) {
            closest.selected = true;
          }
          final int first = gridview.getFirstVisiblePosition();
          final int last = gridview.getLastVisiblePosition();
          // Backs the target off by about half the visible rows so the selected event lands near
          // the middle: first 10, last 20 and index 15 give 6 and position 9, and negative results
          // clamp to 0.
          final int visiblechild = (last - first) / 2 + 1;
          int temp = closesttoitem - visiblechild;
          if (temp < 0) {
            closesttoitem = 0;
          } else {
            closesttoitem = temp;
          }
          gridview.setAdapter(eventsAdapter);
          gridview.setSelection(closesttoitem);
          eventsAdapter.notifyDataSetChanged();
        }
      }
    });
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    
    // The keys match the intent extras, so onCreate reads saved state and extras under the same
    // names.
    savedInstanceState.putLong(EXTRA_BEGIN_CALENDAR_INMILLIS, beginCalendarInMillisSaved);
    savedInstanceState.putLong(EXTRA_END_CALENDAR_INMILLIS, endCalendarInMillisSaved);
    savedInstanceState.putLong(EXTRA_FINE1_INMILLIS, fine1CalendarInMillisSaved);
    savedInstanceState.putLong(EXTRA_FINE2_INMILLIS, fine2CalendarInMillisSaved);
    savedInstanceState.putLong(EXTRA_FINE3_INMILLIS, fine3CalendarInMillisSaved);
    savedInstanceState.putString(EXTRA_FINE_TEXT, Fine_Text);
    savedInstanceState.putBoolean(EXTRA_ONEDAY, oneDay);
  }
}
