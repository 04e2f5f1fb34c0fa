/*
 * Backs the days grid: each position is one day-start timestamp, shown as a short UTC date label
 * above a CMEventDrawer that is initialized with the shared helper and that day. Tapping either
 * the label or the drawer opens CMActivityEventDrawerWhole for that single day.
 */
package eu.renvirel.stygy.commonlibrary.MikiDrawer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.renvirel.stygy.commonlibrary.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CMActivityEventDrawerDaily_DaysAdapter extends BaseAdapter {

  private Context context;
  private CMEventDrawerHelper eventDrawerHelper;
  private long[] listCalendarInMillis;
  private SimpleDateFormat sdfDate;

  CMActivityEventDrawerDaily_DaysAdapter(Context context, CMEventDrawerHelper eventDrawerHelper, long[] listCalendarInMillis) {
    this.context = context;
    this.eventDrawerHelper = eventDrawerHelper;
    this.listCalendarInMillis = listCalendarInMillis;
    sdfDate = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  @Override
  public int getCount() {
    return listCalendarInMillis.length;
  }

  @Override
  public Object getItem(int i) {
    return listCalendarInMillis[i];
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(final int position, View view, ViewGroup parent) {
    // A fresh row is inflated on every call and the recycled view argument is not reused, so each
    // row starts from the layout's defaults.
    View rowView = LayoutInflater.from(context).inflate(R.layout.activity_eventdrawer_daily_day_item, parent, false);

    final long dateInMillis = (Long) getItem(position);

    TextView date = (TextView) rowView.findViewById(R.id.nameDate);
    CMEventDrawer eventDrawer = (CMEventDrawer) rowView.findViewById(R.id.eventDraw);

    // UTC matches the UTC-midnight truncation done before the array reaches the adapter, so the
    // label shows the day the timestamp was truncated to.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendar.setTimeInMillis(dateInMillis);
    // Uses the default locale's short date style; the replace below strips any spaces, so a label
    // like "1. 2. 24" becomes "1.2.24".
    DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    dateFormat.setTimeZone(calendar.getTimeZone());
    String dateString = dateFormat.format(calendar.getTime());
    date.setText(dateString.replace(" ",""));

    eventDrawer.Initialize(eventDrawerHelper, dateInMillis);

    date.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(context, CMActivityEventDrawerWhole.class);
        // Begin and end are the same day start; with EXTRA_ONEDAY set, the target activity widens
        // this to a one-day range and fills its date label.
        intent.putExtra(CMActivityEventDrawerWhole.EXTRA_BEGIN_CALENDAR_INMILLIS, dateInMillis);
        intent.putExtra(CMActivityEventDrawerWhole.EXTRA_END_CALENDAR_INMILLIS, dateInMillis);
        intent.putExtra(CMActivityEventDrawerWhole.EXTRA_ONEDAY, true);
        context.startActivity(intent);
      }
    });

    eventDrawer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(context, CMActivityEventDrawerWhole.class);
        intent.putExtra(CMActivityEventDrawerWhole.EXTRA_BEGIN_CALENDAR_INMILLIS, dateInMillis);
        intent.putExtra(CMActivityEventDrawerWhole.EXTRA_END_CALENDAR_INMILLIS, dateInMillis);
        intent.putExtra(CMActivityEventDrawerWhole.EXTRA_ONEDAY, true);
        context.startActivity(intent);
      }
    });

    return rowView;
  }


}
