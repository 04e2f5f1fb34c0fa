/*
 * Builds the rows of a list of closed rest periods, one card per Prg_closed_Str item. Each card
 * shows the end of the workday, the end of the rest, the rest length, a country flag, a count and
 * icons picked by rest type and by the law in use. A country table from CountryInfo is loaded once
 * in the constructor and indexed by each item's startrestcountry. Taps on card fields do not act
 * locally: each one becomes a Message, whose what is a CGlobalHandlerTypes ordinal, posted to the
 * Handler given by the owner. Logging is gated by a debug flag read once when the adapter is
 * built.
 */
package eu.renvirel.wtcd.minimanager.Others;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.Prg_closed_Str;
import eu.renvirel.wtcd.minimanager.Planner.CountryInfo;
import eu.renvirel.wtcd.minimanager.Planner.PlanDrawer;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Raw ArrayAdapter over the same list it keeps in prg_closeds, so getCount and getItem in the base
 * class and getView here see the same items.
 */
public class Rest_times_adapter extends ArrayAdapter {


    /**
     * Activity used for its LayoutInflater and for loading drawables through ContextCompat.
     */
    Activity context;

    /**
     * Same list object handed to super, so changes to the list show up in both. getView may also
     * write a corrected country index back into its items.
     */
    ArrayList<Prg_closed_Str> prg_closeds;

    /**
     * Receiver of all click messages. If it is null, sendingmessagetoparent returns early and taps
     * do nothing.
     */
    Handler handler;

    /**
     * These fixed listeners are shared by every card. The message they send carries only the click
     * kind, with no row position or item data.
     */
    View.OnClickListener rest_time_no_week_onclick = new View.OnClickListener() {
        public void onClick(View arg0) {
            sendingmessagetoparent(CGlobalHandlerTypes.onclick_rest_time_no_week);
        }
    };

    View.OnClickListener end_of_wokday_onclick = new View.OnClickListener() {
        public void onClick(View arg0) {
            sendingmessagetoparent(CGlobalHandlerTypes.onclick_end_of_wokday);
        }
    };

    View.OnClickListener end_rest_onclick = new View.OnClickListener() {
        public void onClick(View arg0) {
            sendingmessagetoparent(CGlobalHandlerTypes.onclick_end_rest);
        }
    };

    View.OnClickListener rest_last_onclick = new View.OnClickListener() {
        public void onClick(View arg0) {
            sendingmessagetoparent(CGlobalHandlerTypes.onclick_rest_last);
        }
    };

    View.OnClickListener no_reducedweeklyrest_in_abroad_onclick = new View.OnClickListener() {
        public void onClick(View arg0) {
            sendingmessagetoparent(CGlobalHandlerTypes.onclick_no_reducedweeklyrest_in_abroad);
        }
    };


    View.OnClickListener rest_time_rest_type_onclick = new View.OnClickListener() {
        public void onClick(View arg0) {
            sendingmessagetoparent(CGlobalHandlerTypes.onclick_rest_time_rest_type);
        }
    };

    View.OnClickListener rest_time_international_onclick = new View.OnClickListener() {
        public void onClick(View arg0) {
            sendingmessagetoparent(CGlobalHandlerTypes.onclick_rest_time_international);
        }
    };


    View.OnClickListener rest_time_used_law_onclick = new View.OnClickListener() {
        public void onClick(View arg0) {
            sendingmessagetoparent(CGlobalHandlerTypes.onclick_rest_time_used_law);
        }
    };



    /**
     * Country entries from CountryInfo, indexed by Prg_closed_Str.startrestcountry. Each entry's
     * bmp is drawn as the card's flag.
     */
    PlanDrawer.CountryInfo[] COUNTRYINFO;



    /**
     * Passes R.layout.rest_time_card and the list to ArrayAdapter, then keeps its own references
     * for use in getView.
     */
    public Rest_times_adapter(Activity context, ArrayList<Prg_closed_Str> prg_closeds, Handler handler) {
        super(context, R.layout.rest_time_card, prg_closeds);
        this.context = context;
        this.prg_closeds = prg_closeds;
        this.handler = handler;

        // Built once per adapter so getView does not rebuild the country table for every row.
        CountryInfo countryInfo = new CountryInfo(context);
        COUNTRYINFO = countryInfo.COUNTRYINFO;

    }

    /**
     * Builds one card per call. It inflates a new layout, shades the row, makes sure the country
     * index is in range, then fills the fields in a switch on type_of_res_of_day. Last, it sizes
     * text and wires the click listeners. The recycled view argument is not used, so each card
     * starts from the layout's own defaults. That is why some branches only ever set a field to
     * INVISIBLE or only set an image, and never reset the rest.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        myLog("getView position = " + position);

        LayoutInflater layoutInflater = context.getLayoutInflater();

        // A null parent means no layout params come from the list here. The third argument has no
        // effect when the root is null.
        View make_rest = layoutInflater.inflate(R.layout.rest_time_card, null, true);

        // All card fields are looked up once here. The switch below then fills whichever ones fit
        // the rest type.
        final TextView  rest_time_no_week = (TextView) make_rest.findViewById(R.id.rest_time_no_week);
        final TextView  end_of_workday = (TextView) make_rest.findViewById(R.id.end_of_wokday);
        final TextView  end_rest = (TextView) make_rest.findViewById(R.id.end_rest);
        final TextView  rest_last = (TextView) make_rest.findViewById(R.id.rest_last);
        final TextView  no_reducedweeklyrest_in_abroad = (TextView) make_rest.findViewById(R.id.no_reducedweeklyrest_in_abroad);
        final ImageView rest_time_rest_type = (ImageView) make_rest.findViewById(R.id.rest_time_rest_type);
        final ImageView rest_time_country = (ImageView) make_rest.findViewById(R.id.rest_time_country);
        final ImageView rest_time_international = (ImageView) make_rest.findViewById(R.id.rest_time_international);
        final ImageView rest_time_used_law = (ImageView) make_rest.findViewById(R.id.rest_time_used_law);
        final LinearLayout card_container = (LinearLayout) make_rest.findViewById(R.id.rest_times_card_container);

        // Stripes the rows by position parity, e.g. position 3 gives 1 and a white card, while
        // position 4 gives 0 and the grey shade. The weekly rest branches later overwrite this
        // with their own pair of shades, using the same parity.
        int odd_row = position % 2;
        if(odd_row == 1) {
            card_container.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            card_container.setBackgroundColor(Color.parseColor("#ecebeb"));
        }

        // The item is read straight from the list by position, so position must be below
        // prg_closeds.size().
        Prg_closed_Str prg_closed = prg_closeds.get(position);

        // Keeps every later COUNTRYINFO[...] lookup in bounds. An index of -1 or one equal to
        // COUNTRYINFO.length becomes 24. That value is written back into the list item, so the
        // country click message also carries 24. This relies on COUNTRYINFO having more than 24
        // entries.
        if(prg_closed.startrestcountry < 0 || prg_closed.startrestcountry >= COUNTRYINFO.length) {
            // out-of-range country index falls back to a default entry
            prg_closed.startrestcountry = 24;
        }

        // The null check only guards the log line. The switch that follows reads the field with no
        // check.
        if(prg_closed.type_of_res_of_day != null)
            myLog("prg_closed.type_of_res_of_day:" + prg_closed.type_of_res_of_day.name());

        // Each case sets every text field, either to a value or to an empty string, and sets the
        // flag bitmap. The cases differ in which icon goes in rest_time_rest_type, whether the
        // week number and count are shown, whether the international icon can show, and whether
        // the row shading changes.
        switch (prg_closed.type_of_res_of_day) {
            // Plain daily rest: no week number, a type icon only for staff, the international icon
            // always hidden.
            case normal_daily_rest:
                rest_time_no_week.setText("");
                // Each date is shown as CAccessories.DatetoMMdd and DatetoHHmm joined by a space.
                // Both use the device's default locale and time zone, so the same instant can read
                // differently on another device.
                end_of_workday.setText(CAccessories.DatetoMMdd(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault())));
                end_rest.setText(CAccessories.DatetoMMdd(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault())));
                rest_last.setText(CAccessories.SecToTime(prg_closed.rest_last));
                // Hidden first, then shown again only when the item is marked staff, so non-staff
                // daily rests show no type icon.
                rest_time_rest_type.setVisibility(View.INVISIBLE);
                if (prg_closed.staff) {
                    rest_time_rest_type.setVisibility(View.VISIBLE);
                    rest_time_rest_type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.eventdrawer_staff));
                }

                rest_time_country.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                rest_time_country.setImageBitmap(COUNTRYINFO[prg_closed.startrestcountry].bmp);
                no_reducedweeklyrest_in_abroad.setText(String.valueOf(prg_closed.no_reducedweeklyrest_in_abroad));
                rest_time_international.setVisibility(View.INVISIBLE);

                rest_time_used_law.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Law icon rule, repeated in every case: Eu561 hides the icon, while AETR and
                // Brexit set their drawable and leave visibility as the layout gives it. Any other
                // value leaves the image view as inflated.
                switch (prg_closed.Used_law) {
                    case Eu561:
                        rest_time_used_law.setVisibility(View.INVISIBLE);
                        break;
                    case AETR:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.aetr_driver_64));
                        break;
                    case Brexit:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.brexit_64));
                        break;
                }

            break;
            // Only the end of workday and the flag are filled. End of rest, rest length and the
            // count are blanked, and the type icon is hidden.
            case artificial_weekly_rest:
                rest_time_no_week.setText("");
                end_of_workday.setText(CAccessories.DatetoMMdd(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault())));
                end_rest.setText("");
                rest_last.setText("");
                rest_time_rest_type.setVisibility(View.INVISIBLE);

                rest_time_country.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                rest_time_country.setImageBitmap(COUNTRYINFO[prg_closed.startrestcountry].bmp);
                no_reducedweeklyrest_in_abroad.setText("");
                // For this and the weekly cases the international icon follows the item's
                // international_transport_driver flag. The daily cases always hide it.
                if (prg_closed.international_transport_driver) {
                    rest_time_international.setVisibility(View.VISIBLE);
                } else {
                    rest_time_international.setVisibility(View.INVISIBLE);
                }

                rest_time_used_law.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                switch (prg_closed.Used_law) {
                    case Eu561:
                        rest_time_used_law.setVisibility(View.INVISIBLE);
                        break;
                    case AETR:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.aetr_driver_64));
                        break;
                    case Brexit:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.brexit_64));
                        break;
                }
                break;
            // These three types share one display: week number, full dates and length, the
            // weeklyrest45h icon, and the weekly row shades.
            case normal_weekly_rest:
            case bus_normal_normal_weeklyrest:
            case pressured_normal_weekly_rest:
                // The week number gets a trailing dot, e.g. no_week_start2 = 12 shows "12.".
                rest_time_no_week.setText(String.valueOf(prg_closed.no_week_start2).concat("."));
                end_of_workday.setText(CAccessories.DatetoMMdd(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault())));
                end_rest.setText(CAccessories.DatetoMMdd(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault())));
                rest_last.setText(CAccessories.SecToTime(prg_closed.rest_last));
                rest_time_rest_type.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                rest_time_rest_type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weeklyrest45h));

                rest_time_country.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                rest_time_country.setImageBitmap(COUNTRYINFO[prg_closed.startrestcountry].bmp);
                no_reducedweeklyrest_in_abroad.setText(String.valueOf(prg_closed.no_reducedweeklyrest_in_abroad));
                if (prg_closed.international_transport_driver) {
                    rest_time_international.setVisibility(View.VISIBLE);
                } else {
                    rest_time_international.setVisibility(View.INVISIBLE);
                }

                rest_time_used_law.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                switch (prg_closed.Used_law) {
                    case Eu561:
                        rest_time_used_law.setVisibility(View.INVISIBLE);
                        break;
                    case AETR:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.aetr_driver_64));
                        break;
                    case Brexit:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.brexit_64));
                        break;
                }
                // Same parity as before, but with the weekly pair of shades instead of white and
                // grey. This makes weekly rests stand out from daily ones.
                if(odd_row == 1) {
                    card_container.setBackgroundColor(Color.parseColor("#e2cbb9"));
                } else {
                    card_container.setBackgroundColor(Color.parseColor("#e0bda3"));
                }

                break;
            // These seven types, including fine_normal_weekly_rest and forced_normal_weekly_rest,
            // get the weeklyrest24h icon. Otherwise they match the group above, with the same
            // weekly shading.
            case fine_normal_weekly_rest:
            case forced_reduced_weekly_rest:
            case reduced_weekly_rest:
            case bus_normal_reduced_weeklyrest:
            case forced_normal_weekly_rest:
            case postponed_reduced_weekly_rest:
            case pressured_reduced_weekly_rest:
                rest_time_no_week.setText(String.valueOf(prg_closed.no_week_start2).concat("."));
                end_of_workday.setText(CAccessories.DatetoMMdd(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault())));
                end_rest.setText(CAccessories.DatetoMMdd(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault())));
                rest_last.setText(CAccessories.SecToTime(prg_closed.rest_last));
                rest_time_rest_type.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                rest_time_rest_type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.weeklyrest24h));

                rest_time_country.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                rest_time_country.setImageBitmap(COUNTRYINFO[prg_closed.startrestcountry].bmp);
                no_reducedweeklyrest_in_abroad.setText(String.valueOf(prg_closed.no_reducedweeklyrest_in_abroad));
                if (prg_closed.international_transport_driver) {
                    rest_time_international.setVisibility(View.VISIBLE);
                } else {
                    rest_time_international.setVisibility(View.INVISIBLE);
                }

                rest_time_used_law.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                switch (prg_closed.Used_law) {
                    case Eu561:
                        rest_time_used_law.setVisibility(View.INVISIBLE);
                        break;
                    case AETR:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.aetr_driver_64));
                        break;
                    case Brexit:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.brexit_64));
                        break;
                }
                if(odd_row == 1) {
                    card_container.setBackgroundColor(Color.parseColor("#e2cbb9"));
                } else {
                    card_container.setBackgroundColor(Color.parseColor("#e0bda3"));
                }
                break;
            // Staff daily rest always shows the staff icon, whatever the item's staff flag says.
            // The plain daily case shows it only when that flag is set.
            case staff_daily_rest:
                myLog("staff_daily_rest");
                rest_time_no_week.setText("");
                end_of_workday.setText(CAccessories.DatetoMMdd(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault())));
                end_rest.setText(CAccessories.DatetoMMdd(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault())));
                rest_last.setText(CAccessories.SecToTime(prg_closed.rest_last));

                // Visibility is set to VISIBLE by hand here, unlike the weekly cases, which only
                // set the image.
                rest_time_rest_type.setVisibility(View.VISIBLE);
                rest_time_rest_type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.eventdrawer_staff));

                rest_time_country.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                rest_time_country.setImageBitmap(COUNTRYINFO[prg_closed.startrestcountry].bmp);
                no_reducedweeklyrest_in_abroad.setText(String.valueOf(prg_closed.no_reducedweeklyrest_in_abroad));
                rest_time_international.setVisibility(View.INVISIBLE);

                rest_time_used_law.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                switch (prg_closed.Used_law) {
                    case Eu561:
                        rest_time_used_law.setVisibility(View.INVISIBLE);
                        break;
                    case AETR:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.aetr_driver_64));
                        break;
                    case Brexit:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.brexit_64));
                        break;
                }

                break;
            // Divided daily rest is shown like a daily rest with the rest3_9h icon.
            case divided_daily_rest:
                rest_time_no_week.setText("");
                end_of_workday.setText(CAccessories.DatetoMMdd(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault())));
                end_rest.setText(CAccessories.DatetoMMdd(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault())));
                rest_last.setText(CAccessories.SecToTime(prg_closed.rest_last));
                rest_time_rest_type.setVisibility(View.VISIBLE);
                rest_time_rest_type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rest3_9h));

                rest_time_country.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                rest_time_country.setImageBitmap(COUNTRYINFO[prg_closed.startrestcountry].bmp);
                no_reducedweeklyrest_in_abroad.setText(String.valueOf(prg_closed.no_reducedweeklyrest_in_abroad));
                rest_time_international.setVisibility(View.INVISIBLE);

                rest_time_used_law.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                switch (prg_closed.Used_law) {
                    case Eu561:
                        rest_time_used_law.setVisibility(View.INVISIBLE);
                        break;
                    case AETR:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.aetr_driver_64));
                        break;
                    case Brexit:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.brexit_64));
                        break;
                }
                break;
            // Reduced daily rest uses the rest9h icon. The non case below shows the same icon and
            // fields.
            case reduced_daily_rest:
                rest_time_no_week.setText("");
                end_of_workday.setText(CAccessories.DatetoMMdd(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault())));
                end_rest.setText(CAccessories.DatetoMMdd(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault())));
                rest_last.setText(CAccessories.SecToTime(prg_closed.rest_last));
                rest_time_rest_type.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                rest_time_rest_type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rest9h));

                rest_time_country.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                rest_time_country.setImageBitmap(COUNTRYINFO[prg_closed.startrestcountry].bmp);
                no_reducedweeklyrest_in_abroad.setText(String.valueOf(prg_closed.no_reducedweeklyrest_in_abroad));
                rest_time_international.setVisibility(View.INVISIBLE);

                rest_time_used_law.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                switch (prg_closed.Used_law) {
                    case Eu561:
                        rest_time_used_law.setVisibility(View.INVISIBLE);
                        break;
                    case AETR:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.aetr_driver_64));
                        break;
                    case Brexit:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.brexit_64));
                        break;
                }
                break;
            // The non case still fills both dates, the length and the count, with the same rest9h
            // icon as reduced daily rest.
            case non:
                rest_time_no_week.setText("");
                end_of_workday.setText(CAccessories.DatetoMMdd(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_of_workday, Locale.getDefault(), TimeZone.getDefault())));
                end_rest.setText(CAccessories.DatetoMMdd(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault()).concat(" ").concat(CAccessories.DatetoHHmm(prg_closed.end_rest, Locale.getDefault(), TimeZone.getDefault())));
                rest_last.setText(CAccessories.SecToTime(prg_closed.rest_last));
                rest_time_rest_type.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                rest_time_rest_type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rest9h));

                rest_time_country.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                rest_time_country.setImageBitmap(COUNTRYINFO[prg_closed.startrestcountry].bmp);
                no_reducedweeklyrest_in_abroad.setText(String.valueOf(prg_closed.no_reducedweeklyrest_in_abroad));
                rest_time_international.setVisibility(View.INVISIBLE);

                rest_time_used_law.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                switch (prg_closed.Used_law) {
                    case Eu561:
                        rest_time_used_law.setVisibility(View.INVISIBLE);
                        break;
                    case AETR:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.aetr_driver_64));
                        break;
                    case Brexit:
                        rest_time_used_law.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.brexit_64));
                        break;
                }
            break;

        }

        // Uniform auto-size lets each text shrink or grow in 1 dip steps between 4 and 60 dip to
        // fit its view. Empty fields from the switch are sized the same way.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(rest_time_no_week, 4, 60, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(end_of_workday, 4, 60, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(end_rest, 4, 60, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(rest_last, 4, 60, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(no_reducedweeklyrest_in_abroad, 4, 60, 1, TypedValue.COMPLEX_UNIT_DIP);

        // Listeners are attached after the content, and the same shared instances are used for
        // every row.
        rest_time_no_week.setOnClickListener(rest_time_no_week_onclick);
        end_of_workday.setOnClickListener(end_of_wokday_onclick);
        end_rest.setOnClickListener(end_rest_onclick);
        rest_last.setOnClickListener(rest_last_onclick);
        no_reducedweeklyrest_in_abroad.setOnClickListener(no_reducedweeklyrest_in_abroad_onclick);
        rest_time_rest_type.setOnClickListener(rest_time_rest_type_onclick);
        // The country index is read after the range fallback and captured for this card alone. The
        // flag tap is the only click that tells the receiver which item it came from, through
        // arg1.
        int contry_code = prg_closed.startrestcountry;
        rest_time_country.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 sendingmessagetoparent(CGlobalHandlerTypes.onclick_rest_time_country, contry_code);
             }
        });

        rest_time_international.setOnClickListener(rest_time_international_onclick);
        rest_time_used_law.setOnClickListener(rest_time_used_law_onclick);


        return make_rest;
    }

    /**
     * Sends a message whose what is the enum constant's ordinal. The receiver must decode it with
     * the same CGlobalHandlerTypes order, so reordering the enum changes every code sent.
     */
    private void sendingmessagetoparent(CGlobalHandlerTypes message_type) {

        myLog("CGlobalHandlerTypes = " + message_type.name());

        int what;
        // With no handler the tap is only logged and then dropped.
        if((handler == null))
            return;

        Message msg = null;

        what = message_type.ordinal();
        // Message.obtain takes a message from the global pool. The null target is fine because
        // sendMessage sets the target to this handler.
        msg = Message.obtain(null, what);
        msg.what = message_type.ordinal();

        // Any exception from sending is caught and ignored, so a failed send is silent and the tap
        // has no effect.
        try {
            handler.sendMessage(msg);
        }  catch (Exception e) {
        }

    }

    /**
     * Same as the one-argument version, but also puts a row value in arg1. getView uses it to pass
     * the country index of the tapped flag.
     */
    private void sendingmessagetoparent(CGlobalHandlerTypes message_type, int arg1) {

        myLog("CGlobalHandlerTypes = " + message_type.name());

        int what;
        if((handler == null))
            return;

        Message msg = null;

        what = message_type.ordinal();
        msg = Message.obtain(null, what);
        msg.what = message_type.ordinal();
        // arg1 is an int slot, so the receiver reads the value as msg.arg1 next to the same
        // ordinal in what.
        msg.arg1 = arg1;

        try {
            handler.sendMessage(msg);
        }  catch (Exception e) {
        }
    }



    /**
     * Read once when the adapter is created, so changing Debug_version later has no effect on this
     * instance.
     */
    Boolean debug = CGlobalDatas.Debug_version.booleanValue();
    /**
     * Log tag used by every logging method here.
     */
    String group = "Vehicles_Driver_adapter";

    /**
     * Logs to the error level only, and only when debug is on.
     */
    private void myLoge(String msg) {
        if(! debug) return;

        myLoge(group, msg);
    }

    /**
     * Debug-only log that writes the message twice: through Log.e and through CAccessories.myLog,
     * both with the same tag.
     */
    private void myLog(String msg) {
        if(! debug) return;

        // A null message becomes the text "null", so neither logger is given a null message.
        if (msg == null) msg = "null";

        myLoge(group, msg);
        CAccessories.myLog(group, msg);
    }

    /**
     * Final step of the logging chain. Entries are written at error level even for routine traces
     * such as getView positions.
     */
    private void myLoge(String tag, String msg) {
        if(! debug) return;

        Log.e(tag, msg);
    }
}
