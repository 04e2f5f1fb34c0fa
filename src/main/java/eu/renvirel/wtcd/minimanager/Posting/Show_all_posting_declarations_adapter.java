/*
 * Builds one list row per posting declaration, showing a country name and two flags. The first
 * flag comes from the declaration's numeric country id. The second comes from its language code
 * and falls back to the first flag when the code is missing or unmatched. Tapping the row's
 * country line puts the declaration into a Message and sends it to the Handler given at
 * construction, so the owning screen handles it on that handler's message loop. The logging
 * helpers print only when the debug flag was set as the adapter was built, and they write to both
 * Android's error log and the shared library logger.
 */
package eu.renvirel.wtcd.minimanager.Posting;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.stygy.commonlibrary.IMI.PostingsStr;

import java.util.ArrayList;

public class Show_all_posting_declarations_adapter extends ArrayAdapter {

    Activity context;
    /**
     * This is the same list handed to the superclass, so the row count the ListView asks for and
     * postings.get(position) read from one list.
     */
    ArrayList<PostingsStr> postings;
    /**
     * Read once when the adapter is built, so a later change to the global flag does not switch
     * this instance's logging on or off.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Tag used for every log line this adapter writes.
     */
    String group = "Show_all_posting_declarations_adapter";
    /**
     * May be null, in which case taps are still logged but no message is sent.
     */
    Handler handler;

    public Show_all_posting_declarations_adapter(Activity context, ArrayList<PostingsStr> postings, Handler handler){

        // The layout passed here is the same one getView inflates, and the postings list becomes
        // the adapter's data set.
        super(context, R.layout.show_all_posting_declarations_adapter, postings);

        this.context = context;

        this.postings = postings;

        this.handler = handler;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){

        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view argument is not used, so the
        // images and listeners below are always applied to a fresh row.
        View row = inflater.inflate(R.layout.show_all_posting_declarations_adapter, null, true);

        final LinearLayout actual_country_line = row.findViewById(R.id.actual_country_line);
        final ImageView posting_country_flag = row.findViewById(R.id.posting_country_flag);
        final TextView posting_country_name = row.findViewById(R.id.posting_country_name);
        final ImageView hostcountry_flag = row.findViewById(R.id.hostcountry_flag);

        // The position must lie within the postings list, or get throws IndexOutOfBoundsException.
        PostingsStr declaration = postings.get(position);

        // The narrowing cast keeps only the low 8 bits, so ids above 127 wrap to negative values
        // (200 becomes -56) before the name lookup.
        byte countrycode = (byte) declaration.countryId;
        String country_name = CToolUtc.Get_Country_name_Codae2(context, countrycode);
        posting_country_name.setText(country_name);

        // Zero means no flag; ids without a case, such as 2 or 50, keep it, and the image view
        // then keeps whatever the layout gave it.
        int postingcountry_flag_drawable = 0;
        switch (declaration.countryId) {
            case 1:
                postingcountry_flag_drawable = R.drawable.austria;
                break;
            case 6:
                postingcountry_flag_drawable = R.drawable.belgium;
                break;
            case 7:
                postingcountry_flag_drawable = R.drawable.bulgarian;
                break;
            case 11:
                postingcountry_flag_drawable = R.drawable.cyprus;
                break;
            case 12:
                postingcountry_flag_drawable = R.drawable.czech;
                break;
            case 13:
                postingcountry_flag_drawable = R.drawable.german;
                break;
            case 14:
                postingcountry_flag_drawable = R.drawable.danish;
                break;
            case 15:
                postingcountry_flag_drawable = R.drawable.spanish;
                break;
            case 16:
                postingcountry_flag_drawable = R.drawable.estonian;
                break;
            case 17:
                postingcountry_flag_drawable = R.drawable.french;
                break;
            case 18:
                postingcountry_flag_drawable = R.drawable.finnish;
                break;
            case 23:
                postingcountry_flag_drawable = R.drawable.greek;
                break;
            case 24:
                postingcountry_flag_drawable = R.drawable.hungarian;
                break;
            case 25:
                postingcountry_flag_drawable = R.drawable.croatian;
                break;
            case 26:
                postingcountry_flag_drawable = R.drawable.italian;
                break;
            case 27:
                postingcountry_flag_drawable = R.drawable.ireland;
                break;
            case 30:
                postingcountry_flag_drawable = R.drawable.luxembourg;
                break;
            case 31:
                postingcountry_flag_drawable = R.drawable.lithuanian;
                break;
            case 32:
                postingcountry_flag_drawable = R.drawable.latvian;
                break;
            case 33:
                postingcountry_flag_drawable = R.drawable.maltese;
                break;
            case 37:
                postingcountry_flag_drawable = R.drawable.norway;
                break;
            case 38:
                postingcountry_flag_drawable = R.drawable.dutch;
                break;
            case 39:
                postingcountry_flag_drawable = R.drawable.portuguese;
                break;
            case 40:
                postingcountry_flag_drawable = R.drawable.polish;
                break;
            case 41:
                postingcountry_flag_drawable = R.drawable.romanian;
                break;
            case 44:
                postingcountry_flag_drawable = R.drawable.swedish;
                break;
            case 45:
                postingcountry_flag_drawable = R.drawable.slovak;
                break;
            case 46:
                postingcountry_flag_drawable = R.drawable.slovenian;
        }
        // Skipping the call for zero avoids passing an invalid resource id to setImageResource.
        if (postingcountry_flag_drawable != 0) {
            posting_country_flag.setImageResource(postingcountry_flag_drawable);
        }
        // without a known language the host flag falls back to the posting country flag
        int hostcountry_flag_drawable = postingcountry_flag_drawable;
        if (declaration.Lang != null) {
            // Codes are trimmed and lower-cased first, so " DE " matches "de" and gets the German
            // flag; any code without a case keeps the fallback assigned above.
            switch (declaration.Lang.trim().toLowerCase()) {
                case "bg":
                    hostcountry_flag_drawable = R.drawable.bulgarian;
                    break;
                case "cs":
                    hostcountry_flag_drawable = R.drawable.czech;
                    break;
                case "da":
                    hostcountry_flag_drawable = R.drawable.danish;
                    break;
                case "de":
                    hostcountry_flag_drawable = R.drawable.german;
                    break;
                case "el":
                    hostcountry_flag_drawable = R.drawable.greek;
                    break;
                case "es":
                    hostcountry_flag_drawable = R.drawable.spanish;
                    break;
                case "et":
                    hostcountry_flag_drawable = R.drawable.estonian;
                    break;
                case "fr":
                    hostcountry_flag_drawable = R.drawable.french;
                    break;
                case "fi":
                    hostcountry_flag_drawable = R.drawable.finnish;
                    break;
                case "ga":
                    hostcountry_flag_drawable = R.drawable.ireland;
                    break;
                case "hr":
                    hostcountry_flag_drawable = R.drawable.croatian;
                    break;
                case "hu":
                    hostcountry_flag_drawable = R.drawable.hungarian;
                    break;
                case "it":
                    hostcountry_flag_drawable = R.drawable.italian;
                    break;
                case "lt":
                    hostcountry_flag_drawable = R.drawable.lithuanian;
                    break;
                case "lv":
                    hostcountry_flag_drawable = R.drawable.latvian;
                    break;
                case "mt":
                    hostcountry_flag_drawable = R.drawable.maltese;
                    break;
                case "nl":
                    hostcountry_flag_drawable = R.drawable.dutch;
                    break;
                case "no":
                    hostcountry_flag_drawable = R.drawable.norway;
                    break;
                case "pl":
                    hostcountry_flag_drawable = R.drawable.polish;
                    break;
                case "pt":
                    hostcountry_flag_drawable = R.drawable.portuguese;
                    break;
                case "ro":
                    hostcountry_flag_drawable = R.drawable.romanian;
                    break;
                case "sk":
                    hostcountry_flag_drawable = R.drawable.slovak;
                    break;
                case "sl":
                    hostcountry_flag_drawable = R.drawable.slovenian;
                    break;
                case "sv":
                    hostcountry_flag_drawable = R.drawable.swedish;
            }
        }
        // When neither lookup found a flag this stays zero, and the host flag view is left
        // untouched.
        if (hostcountry_flag_drawable != 0) {
            hostcountry_flag.setImageResource(hostcountry_flag_drawable);
        }
        // The row's country line hands the declaration to the screen, which shows its PDF.
        actual_country_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myLog("actual_country_line on click GroupPosition:" + declaration.Lang);
                // The whole declaration object travels as the message payload, so the receiver
                // does not need the row position.
                sendingmessagetocaller(CGlobalHandlerTypes.ListViewPosition, declaration);
            }
        });
        // The host flag listener only writes a log line, and it is attached only when a language
        // code exists.
        if (declaration.Lang != null) {
            hostcountry_flag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myLog("hostcountry_flag on click GroupPosition:" + declaration.Lang);
                }
            });
        }
        return (row);
    }

    /**
     * Wraps the declaration in a Message whose what field is the enum constant's ordinal and
     * delivers it through the constructor's handler.
     */
    private void sendingmessagetocaller(CGlobalHandlerTypes type, PostingsStr declaration) {
        myLog("CGlobalHandlerTypes = " + type.name());
        // The type is logged before this check, so a missing handler still leaves a trace in debug
        // builds.
        if (handler == null) return;

        // Because the code is the ordinal, the receiver must compare against the same constant's
        // ordinal, and reordering the enum constants changes the value sent.
        Message message = Message.obtain(null, type.ordinal() );
        message.what = type.ordinal();
        message.obj = declaration;
        // Any exception from sending is swallowed, and the boolean result of sendMessage is
        // ignored, so a failed delivery is silent.
        try {
            handler.sendMessage(message);
        }
        catch (Exception e){}
    }

    /**
     * Single-argument form that forwards to the two-argument overload with this adapter's tag.
     */
    private void myLoge(String logctext){
        if(!debug) return;

        myLoge(group, logctext);
    }

    private void myLog(String logctext){
        if(!debug) return;

        // Null text is replaced so neither logger receives a null message.
        if(logctext == null) logctext = "null";

        myLoge(group, logctext);
        // The same line also goes to the shared library logger, so each message appears in two
        // places.
        CAccessories.myLog(group, logctext);
    }

    /**
     * Writes at error level so debug messages stand out in logcat regardless of the log filter's
     * lower levels.
     */
    private void myLoge(final String loggroup, String logctext){
        if(!debug) return;

        Log.e(loggroup, logctext);
    }
}
