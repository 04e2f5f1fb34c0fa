/*
 * Binds a list of string maps, one per fine, to list rows showing the fine text, its begin-end
 * time, its period, a rating icon and a six-bar scale filled up to the rating. Each row links back
 * to an MFineStr in MGlobalDriverData.Fines28List through the map's "Position" value. Tapping the
 * rating icon or the period area posts that fine to the supplied Handler. Tapping the row opens
 * CMActivityEventDrawerWhole with a time window around the fine. The row tap sorts the shared
 * global list before indexing it, while the two Handler taps index it in its current order. A
 * shared volatile flag makes the Handler taps ignore further taps for about two seconds.
 */
package eu.renvirel.wtcd.minimanager.Shows;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.CMActivityEventDrawerWhole;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalViewData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolImage;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TimeZone;

public class ShowFineActivityListViewAdapter extends BaseAdapter {
   /**
    * Gates every logging helper below; while true, each myLog call also writes the same text at
    * error level through myLoge.
    */
   static Boolean debug = true;
   /**
    * Log tag used by the one-argument logging helpers.
    */
   static String group = "ShowFineActivityListViewAdapter";
   Activity activity = null;
   /**
    * Held by reference, so getCount and getView always see the caller's current list. Each map is
    * read for the keys FINE, TIME_BEGIN, TIME_END, TIME_PERIOD, RATE, Fine_type and Position.
    */
   ArrayList<HashMap<String, String>> listviewinterface = null;
   /**
    * May be null, in which case sendmessagetohandler drops every message.
    */
   private Handler handler = null;
   /**
    * Shared by all rows of this adapter, so a tap on any row's rating icon or period area blocks
    * those taps on every row until the background thread clears it. It is volatile because that
    * thread, not the UI thread, resets it.
    */
   private volatile Boolean InformationAboutFinePrell = false;



   public ShowFineActivityListViewAdapter(Activity activity, ArrayList<HashMap<String, String>> datalist,Handler handler) {
      this.activity = activity;
      this.listviewinterface = datalist;
      this.handler = handler;
   }



   @Override
   public int getCount() {
      return this.listviewinterface.size();
   }

   @Override
   public Object getItem(int position) {
      return this.listviewinterface.get(position);
   }

   @Override
   public long getItemId(int position) {
      // The row index is the id, so ids follow list positions rather than the entries themselves.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses a recycled row when the ListView supplies one, and inflates a fresh layout only
      // when it does not.
      View vi = convertView;
      if (convertView == null) {
         // inflate the list item layout
         LayoutInflater inflater = this.activity.getLayoutInflater();
         vi = inflater.inflate(R.layout.finesadapter, null);
      }
      final LinearLayout containrFineItem = vi.findViewById(R.id.containerFineItem);
      final LinearLayout containerPeriod = vi.findViewById(R.id.containerPeriod);
      final TextView textViewFine = vi.findViewById(R.id.textViewFine);
      final TextView textViewPeriod = vi.findViewById(R.id.textViewPeriod);
      final TextView textViewBeginEnd = vi.findViewById(R.id.textViewBeginEnd);
      final ImageView imageViewRate = vi.findViewById(R.id.imageViewRate);
      final ImageView imageViewPeriod = vi.findViewById(R.id.imageViewPeriod);
      final FrameLayout Scale1 = vi.findViewById(R.id.Scale1);
      final FrameLayout Scale2 = vi.findViewById(R.id.Scale2);
      final FrameLayout Scale3 = vi.findViewById(R.id.Scale3);
      final FrameLayout Scale4 = vi.findViewById(R.id.Scale4);
      final FrameLayout Scale5 = vi.findViewById(R.id.Scale5);
      final FrameLayout Scale6 = vi.findViewById(R.id.Scale6);
      // Sizes come from the parent ListView, so a parent that is not laid out yet yields zero. For
      // example, a width of 1000 px gives sizePouce = 154 px, the size used for every icon load
      // below.
      float containerSizeX = parent.getWidth();
      float containerSizeY = parent.getHeight();
      int sizePouce = (int) (containerSizeX * 0.154f);
      // Three text lines when the parent is taller than wide, two otherwise. For example,
      // 1080x1920 gives 3 and 1920x1080 gives 2.
      int MinMaxLines = 3;
      if (containerSizeX >= containerSizeY)
         MinMaxLines = 2;

      textViewFine.setMinLines(MinMaxLines);
      textViewFine.setMaxLines(MinMaxLines);
      textViewFine.setMinLines(MinMaxLines);
      textViewFine.setMaxLines(MinMaxLines);

      // The period icon keeps its aspect ratio in the three-line layout and is stretched to fill
      // in the two-line layout.
      if(MinMaxLines == 3){
         imageViewPeriod.setScaleType(ImageView.ScaleType.FIT_CENTER );
      }else{
         imageViewPeriod.setScaleType(ImageView.ScaleType.FIT_XY );
      }

      MToolTextMetric.CalcMaxFontSize(textViewPeriod, MGlobalViewData.lengthformat_time, (float) sizePouce * 0.45f, 200f, 1f);
      // Both sizes are derived from the begin-end text's current size. For example, 20 px gives 16
      // px for the fine text and 14.4 px for the period text.
      float textFontSize = textViewBeginEnd.getTextSize()*0.8f;
      textViewFine.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
      textViewPeriod.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize * 0.9f);

      // Keys missing from the map give null here.
      HashMap<String, String> item = this.listviewinterface.get(position);
      // Setting every text on each call overwrites whatever a recycled row showed before.
      textViewFine.setText(item.get("FINE"));
      textViewBeginEnd.setText(item.get("TIME_BEGIN") + " - " + item.get("TIME_END"));
      textViewPeriod.setText(item.get("TIME_PERIOD"));
      String rate = item.get("RATE");
      String fineType = item.get("Fine_type");

      if (convertView == null) {
         // The layout's default colours are saved in the tags only when the row is freshly
         // inflated. A recycled row keeps its original tags, so the restore below returns it to
         // default colours and not to the orange set for an earlier row.
         textViewFine.setTag(textViewFine.getTextColors());
         textViewBeginEnd.setTag(textViewBeginEnd.getTextColors());
      }
      // exceptional  #d8733d
      if ((fineType.toLowerCase().indexOf("Fine_exceptional_circumstances".toLowerCase()) >= 0) || (fineType.toLowerCase().indexOf("original_fine_".toLowerCase()) >= 0)) {
         // The match is a case-insensitive substring test on Fine_type, so any type containing
         // either marker is shown in orange. Fine_type must be present in the map, because a null
         // value throws NullPointerException at the test.
         textViewFine.setTextColor(Color.parseColor("#d8733d"));
         textViewBeginEnd.setTextColor(Color.parseColor("#d8733d"));
      } else {
         textViewFine.setTextColor((ColorStateList) textViewFine.getTag());
         textViewBeginEnd.setTextColor((ColorStateList) textViewBeginEnd.getTag());
      }

      // A non-numeric RATE leaves irating at 0, but only the literal text "0" selects the first
      // branch. RATE itself must be non-null for the equals calls below.
      int irating = 0;
      try {
         irating = Integer.valueOf(rate);
      } catch (Exception e) {
      }
      // Rating "0" shows the exception icon with only the first scale bar coloured.
      if (rate.equals("0")) {
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.finepointexception,
                 imageViewRate, sizePouce, 200);
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.finedt1,
                 imageViewPeriod, sizePouce, 200);
         textViewPeriod.setTextColor(this.activity.getResources().getColor(R.color.finepoint1));
         Scale1.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint1));
         Scale2.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale3.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale4.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale5.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale6.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
      }
      // Ratings above 10 are reduced by 10 so the ordinary branches pick the scale and period
      // icon. For example, 13 becomes "3". The rate icon is then replaced by a question mark
      // below. Ratings from 7 to 10 match no branch, so their icons and scale colours are not set
      // in this call.
      if (irating > 10)
         rate = String.valueOf(irating - 10);
      // In each branch, bars 1 to N take the colours finepoint1 to finepointN and the remaining
      // bars take page_background. For example, rating 2 colours Scale1 and Scale2 and clears
      // Scale3 to Scale6.
      if (rate.equals("1")) {
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.speaker_explanation_white_1,
                 imageViewRate, sizePouce, 200);
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.finedt1,
                 imageViewPeriod, sizePouce, 200);
         textViewPeriod.setTextColor(this.activity.getResources().getColor(R.color.finepoint1));
         Scale1.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint1));
         Scale2.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale3.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale4.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale5.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale6.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
      }
      if (rate.equals("2")) {
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.speaker_explanation_white_2,
                 imageViewRate, sizePouce, 200);
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.finedt2,
                 imageViewPeriod, sizePouce, 200);
         textViewPeriod.setTextColor(this.activity.getResources().getColor(R.color.finepoint2));
         Scale1.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint1));
         Scale2.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint2));
         Scale3.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale4.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale5.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale6.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
      }
      if (rate.equals("3")) {
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.speaker_explanation_white_3,
                 imageViewRate, sizePouce, 200);
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.finedt3,
                 imageViewPeriod, sizePouce, 200);
         textViewPeriod.setTextColor(this.activity.getResources().getColor(R.color.finepoint3));
         Scale1.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint1));
         Scale2.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint2));
         Scale3.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint3));
         Scale4.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale5.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale6.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
      }
      if (rate.equals("4")) {
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.speaker_explanation_white_4,
                 imageViewRate, sizePouce, 200);
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.finedt4,
                 imageViewPeriod, sizePouce, 200);
         textViewPeriod.setTextColor(this.activity.getResources().getColor(R.color.finepoint4));
         Scale1.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint1));
         Scale2.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint2));
         Scale3.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint3));
         Scale4.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint4));
         Scale5.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
         Scale6.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
      }
      if (rate.equals("5")) {
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.speaker_explanation_white_5,
                 imageViewRate, sizePouce, 200);
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.finedt5,
                 imageViewPeriod, sizePouce, 200);
         textViewPeriod.setTextColor(this.activity.getResources().getColor(R.color.finepoint5));
         Scale1.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint1));
         Scale2.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint2));
         Scale3.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint3));
         Scale4.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint4));
         Scale5.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint5));
         Scale6.setBackgroundColor(this.activity.getResources().getColor(R.color.page_background));
      }
      if (rate.equals("6")) {
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.speaker_explanation_white_6,
                 imageViewRate, sizePouce, Integer.MAX_VALUE);
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.finedt6,
                 imageViewPeriod, sizePouce, Integer.MAX_VALUE);
         textViewPeriod.setTextColor(this.activity.getResources().getColor(R.color.finepoint6));
         Scale1.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint1));
         Scale2.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint2));
         Scale3.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint3));
         Scale4.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint4));
         Scale5.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint5));
         Scale6.setBackgroundColor(this.activity.getResources().getColor(R.color.finepoint6));
      }
      // Runs after the rating branches so the question-mark icon replaces the icon they loaded for
      // ratings above 10.
      if (irating > 10) {
         MToolImage.ScaledLoad(this.activity.getResources(), R.drawable.speaker_explanation_white_questionmark,
                 imageViewRate, sizePouce, 200);
      }
      // A new listener is attached on every bind, so a recycled row always acts on the position of
      // its current item.
      imageViewRate.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(InformationAboutFinePrell)
               return;
            InformationAboutFinePrell = true;
            myLog("imageViewRate.setOnClickListener position:" + position);
            // The Position value indexes the global list in whatever order it has now. This tap
            // does not sort it, unlike the row tap below. A missing or non-numeric Position throws
            // here.
            int index = Integer.valueOf(listviewinterface.get(position).get("Position"));
            MFineStr fine = MGlobalDriverData.Fines28List.get(index);
            myLog(" imageViewRate.setOnClickListener(");
            sendmessagetohandler(CGlobalHandlerTypes.explantion, fine);
            // The flag is cleared after 2000 ms even if the sleep is interrupted, so taps are
            // never blocked for good.
            new Thread(new Runnable() {
               public void run() {
                  try {
                     Thread.sleep(2000);

                  } catch (Exception e) {
                     myLog("ServerTime DecodeServertime exception = " + e.getLocalizedMessage());
                  }
                  InformationAboutFinePrell = false;
               }
            }).start();
         }

      });
      // Works like the rating-icon tap, but sends InformationAboutFine instead of explantion and
      // shares the same two-second block.
      containerPeriod.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(InformationAboutFinePrell)
               return;
            InformationAboutFinePrell = true;
            myLog("containerPeriod.setOnClickListener position:" + position);
            int index = Integer.valueOf(listviewinterface.get(position).get("Position"));
            MFineStr fine = MGlobalDriverData.Fines28List.get(index);
            sendmessagetohandler(CGlobalHandlerTypes.InformationAboutFine, fine);
            new Thread(new Runnable() {
               public void run() {
                  try {
                     Thread.sleep(2000);

                  } catch (Exception e) {
                     myLog("ServerTime DecodeServertime exception = " + e.getLocalizedMessage());
                  }
                  InformationAboutFinePrell = false;
               }
            }).start();
         }

      });
      // A final alias of the fine text view, so the listener can send its displayed text as
      // FINE_TEXT.
      final TextView textView = textViewFine;
      containrFineItem.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            myLog("containerFineItem.setOnClickListener position:" + position);
            Intent i = null;
            long fine1CalendarInMillis;
            long fine2CalendarInMillis;
            long fine3CalendarInMillis;
            long fineBeginTime6;
            long fineEndTime6;

            // The Position value is parsed before the null check on the global list, so a bad
            // Position throws even when the list is null.
            int index = Integer.valueOf(listviewinterface.get(position).get("Position"));
            if (MGlobalDriverData.Fines28List == null) {
               return;
            }
            // Sorts the shared global list in place: newer dates first, and on equal dates the
            // higher Fine_type code first. Entries with a null date sort after dated ones. The Position
            // index is applied to the list after this sort.
            Collections.sort(MGlobalDriverData.Fines28List, new Comparator<MFineStr>() {
               @Override
               public int compare(MFineStr o1, MFineStr o2) {
                  if ((o1.date == null) || (o2.date == null))
                     return (o1.date == null) ? ((o2.date == null) ? 0 : 1) : -1;
                  if (o1.date.equals(o2.date)) {
                     return Integer.compare(o2.Fine_type.getCode(),o1.Fine_type.getCode());
                  } else if (o2.date.before(o1.date)) {
                     return -1;
                  }
                  return 1;
               }
            });

            // The index is applied after the sort, so it must refer to that sorted order.
            MFineStr fine = MGlobalDriverData.Fines28List.get(index);
            Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
            Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

            // From, EndOfRightTime and To must all be set, and their millisecond values are passed
            // unchanged as fine1, fine2 and fine3.
            fine1CalendarInMillis = fine.From.getTimeInMillis();
            myLog("From = " + CAccessories.DatetoyyyyMMddHHmmss(fine.From));
            fine2CalendarInMillis = fine.EndOfRightTime.getTimeInMillis();
            myLog("EndOfRightTime = " + CAccessories.DatetoyyyyMMddHHmmss(fine.EndOfRightTime));
            fine3CalendarInMillis = fine.To.getTimeInMillis();
            myLog("To = " + CAccessories.DatetoyyyyMMddHHmmss(fine.To));
            // Widens the fine's From-To span into the window shown by the event drawer, with a
            // margin chosen by fine type. For example, a Fine_break from 10:00 to 12:00 gives a
            // window from 08:00 to 14:00.
            switch (fine.Fine_type) {
               case Fine_break:
               case Fine_break3h:
               case Fine_daydriving_9:
               case Fine_daydriving_10:
               case original_fine_daydriving_9:
               case original_fine_daydriving_10:
               case original_fine_weekdriving_one:
               case Fine_weekdriving_one:
               case Fine_weekdriving_two:
               case Fine_exceptional_circumstances_dailydriving_10:
               case Fine_exceptional_circumstances_dailydriving_11:
               case Fine_exceptional_circumstances_dailydriving_12:
               case Fine_exceptional_circumstances_weeklydriving_1:
               case Fine_exceptional_circumstances_weeklydriving_2:
               case original_fine_dailyrest_normal:
               case original_fine_dailyrest_reduced:
               case original_fine_dailyrest_divided:
               case original_fine_dailyrest_staff:
               case Fine_dailyrest_normal:
               case Fine_dailyrest_reduced:
               case Fine_dailyrest_divided:
               case Fine_dailyrest_staff:
                  // +/- 2h
                  fineBeginTime6 = CAccessories.DatesAddRealSec(fine.From, -2 * 60*60).getTimeInMillis();
                  fineEndTime6 = CAccessories.DatesAddRealSec(fine.To, 2 * 60*60).getTimeInMillis();
                  break;
               case Fine_missing_symbol_of_country:
               case MissingHandwriting:
                  // +/- 6h
                  fineBeginTime6 = CAccessories.DatesAddRealSec(fine.From, -6 * 60*60).getTimeInMillis();
                  fineEndTime6 = CAccessories.DatesAddRealSec(fine.To, 6 * 60*60).getTimeInMillis();
                  break;
               case Fine_missing_symbol_of_country_neighbourhood:
                  // +/- 2h
                  fineBeginTime6 = CAccessories.DatesAddRealSec(fine.From, -2 * 60*60).getTimeInMillis();
                  fineEndTime6 = CAccessories.DatesAddRealSec(fine.To, 2 * 60*60).getTimeInMillis();
                  break;
               // Weekly-rest start fines reach 50 hours back and only 5 hours forward. For
               // example, From 60:00 and To 70:00 give a window from 10:00 to 75:00.
               case Fine_weeklyrest_start_over_144:
               case Fine_bus_weeklyrest_start_over_288:
                  // - 50h, + 5h
                  fineBeginTime6 = CAccessories.DatesAddRealSec(fine.From, -50 * 60*60).getTimeInMillis();
                  fineEndTime6 = CAccessories.DatesAddRealSec(fine.To, 5 * 60*60).getTimeInMillis();
                  break;
                  // Any other fine type gets a margin of one hour on each side.
                  default:
                     // +/- 1h
                     fineBeginTime6 = CAccessories.DatesAddRealSec(fine.From, -1 * 60*60).getTimeInMillis();
                     fineEndTime6 = CAccessories.DatesAddRealSec(fine.To, 1 * 60*60).getTimeInMillis();
                     break;
            }

            // Switch the Activity to the Event Activity
            i = new Intent(activity, CMActivityEventDrawerWhole.class);

            //passing the begin and end time to the EventDrawer
            i.putExtra("beginCalendarInMillis", fineBeginTime6);
            i.putExtra("endCalendarInMillis", fineEndTime6);
            i.putExtra("fine1CalendarInMillis", fine1CalendarInMillis);
            i.putExtra("fine2CalendarInMillis", fine2CalendarInMillis);
            i.putExtra("fine3CalendarInMillis", fine3CalendarInMillis);
            // oneDay is always false for windows opened from this list.
            i.putExtra("oneDay", false);
            // Sends the text currently shown in the row, which is the item's FINE value set during
            // binding.
            i.putExtra("FINE_TEXT", textView.getText());

            //start Activity
            activity.startActivity(i);

         }
      });
      return (vi);
   }

   /**
    * Sends the enum ordinal as what and the fine as obj, so the receiver must compare what against
    * CGlobalHandlerTypes ordinals from the same enum.
    */
   private void sendmessagetohandler(CGlobalHandlerTypes message, MFineStr value) {
      if(handler == null)
         return;
      myLog("sendmessagetohandler = " + message.name());
      Message msg = handler.obtainMessage();
      msg.what = message.ordinal();
      msg.obj = value;
      handler.sendMessage(msg);
   }


   /**
    * Writes at error level with the given tag, and only while debug is set.
    */
   static private void myLoge(String activity, String message) {
      if (!ShowFineActivityListViewAdapter.debug)
         return;
      Log.e(activity, message);

   }

   static private void myLoge(String message) {
      if (!ShowFineActivityListViewAdapter.debug)
         return;
      ShowFineActivityListViewAdapter.myLoge(ShowFineActivityListViewAdapter.group, message);
   }


   /**
    * Logs through LAccessories and then repeats the message at error level with the same tag.
    */
   static private void myLog(String activity, String message) {
      if (!ShowFineActivityListViewAdapter.debug)
         return;
      LAccessories.myLog(activity, message);
      ShowFineActivityListViewAdapter.myLoge(activity, message);
   }

   static private void myLog(String message) {
      if (!ShowFineActivityListViewAdapter.debug)
         return;
      ShowFineActivityListViewAdapter.myLog(ShowFineActivityListViewAdapter.group, message);
   }

   static class ViewHolder {
      TextView textViewFine;
      TextView textViewPeriod;
      TextView textViewBeginEnd;
      ImageView imageViewRate;
      ImageView imageViewPeriod;
      FrameLayout Scale1;
      FrameLayout Scale2;
      FrameLayout Scale3;
      FrameLayout Scale4;
      FrameLayout Scale5;
      FrameLayout Scale6;
   }
}
