/*
 * Supplies an expandable list with infringement groups from two parallel lists, one of group
 * titles and one of the cards under each title, so both must have the same length and order. Each
 * group row shows its title and an arrow chosen by whether the group is expanded and has children.
 * Each child row shows a card's Fine_Text and, for cards marked SpecialCase19, a different image.
 * Tapping a card's text or its info image posts a message carrying the card to the supplied
 * Handler, and one shared flag blocks all further taps for two seconds. Logging goes through myLog
 * and runs only when the debug flag is set.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.util.ArrayList;

public class InfringementExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Group titles. Their count is the group count, so this list decides how many groups appear.
     */
    private ArrayList<String> expandableListTitle;
    /**
     * Cards per group, read by the same index as expandableListTitle. If this list is shorter than
     * the titles, getChildrenCount throws for the missing positions.
     */
    private ArrayList<InfringementDataStr> expandableListDetail;

    /**
     * Receiver of tap messages. When it is null, taps are still debounced but no message is sent.
     */
    private Handler handler = null;


    // Debounce flag: further taps are ignored for 2 seconds after one is handled
    private Boolean InformationAboutPrell = false;

    /**
     * Read once when the adapter is created, so a later change to the global flag does not affect
     * this instance.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "InfringementExpandableListAdapter";

    /**
     * Both lists must be non-null here, since their sizes are logged at once.
     */
    public InfringementExpandableListAdapter(Context context, ArrayList<String> expandableListTitle,
                                             ArrayList<InfringementDataStr> expandableListDetail, Handler handler) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.handler = handler;


        myLog("InfringementExpandableListAdapter start" +
                " expandableListTitle = " +expandableListTitle.size() +
                " expandableListDetail = " +expandableListDetail.size());
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        myLog("getChildrenCount groupPosition = " +groupPosition);
        // A group whose card list is null counts as empty, so it expands with no rows.
        if (this.expandableListDetail.get(groupPosition).infringements==null) return 0;
        return this.expandableListDetail.get(groupPosition).infringements.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        myLog("getGroup groupPosition = " +groupPosition +
                " this.expandableListTitle.get(groupPosition) = " +this.expandableListTitle.get(groupPosition));
        return this.expandableListTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        myLog("getChild groupPosition = " +groupPosition + " childPosition = " +childPosition);
        // Returns the card's text, not the card. getChildView casts this to String and looks the
        // card up again for click handling.
        return this.expandableListDetail.get(groupPosition).infringements.get(childPosition).Fine_Text;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list does not track rows
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
        myLog( "getGroupView ");
        String listTitle = (String) getGroup(groupPosition);
        LayoutInflater layoutInflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled convertView is ignored, so no state
        // can leak from an earlier row.
        convertView = layoutInflater.inflate(R.layout.infrigement_group, null);




        ImageView imageView= (ImageView) convertView
                .findViewById(R.id.list_group_indicator);

        // The close arrow shows only when the group is open and has cards; an open but empty
        // group, or any closed group, gets the open arrow. For example, a group with two cards
        // shows the close arrow once expanded.
        if(isExpanded){
            if (getChildrenCount(groupPosition)!=0) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.close_arrow_b_32));
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.open_arrow_b_32));
            }
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.open_arrow_b_32));
        }





        TextView listTitleTextView = (TextView) convertView
                .findViewById(R.id.listTitle);
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        myLog("getChildView ");
        final String expandedListText = (String) getChild(groupPosition, childPosition);
        LayoutInflater layoutInflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated anew for each child, so the special image set below never carries over to a
        // normal card.
        convertView = layoutInflater.inflate(R.layout.infringement_card, null);

        final infringement_cardStr item = expandableListDetail.get(groupPosition).infringements.get(childPosition);

        // Only special cards change the image; all others keep the one from the layout.
        if (item.SpecialCase19){
            ImageView imageView = (ImageView) convertView.findViewById(R.id.infrigementcard_image);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.finepointexception));
        }

        TextView expandedListTextView = (TextView) convertView
                .findViewById(R.id.infrigementcardcontent);
        expandedListTextView.setText(expandedListText);

        ((ImageView) convertView.findViewById(R.id.infrigementfineinfo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rowView) {
                myLog("infrigementfineinfo rowView.setOnClickListener");
                // The same flag guards both listeners in every row, so one tap blocks taps on any
                // card for two seconds.
                if (InformationAboutPrell==true) return;
                InformationAboutPrell=true;
                // Sends ShowLaw with this row's card. The card is captured as final, so the
                // listener keeps the row it was built for.
                sendingmessagetothis(CGlobalHandlerTypes.ShowLaw, item);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The flag is cleared from a background thread after 2000 ms. An
                            // interrupted sleep is only logged, and the flag is still cleared
                            // afterwards.
                            Thread.sleep(2000);
                        } catch (Exception ex){
                            myLog("infringement_card_adapter rowView  exception = " +ex.getLocalizedMessage());
                        }
                        InformationAboutPrell=false;
                    }
                }).start();
            }
        });

        expandedListTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rowView) {
                myLog("infrigementcardcontent rowView.setOnClickListener");
                if (InformationAboutPrell==true) return;
                InformationAboutPrell=true;
                // Works like the info image listener but sends SayCaseOfInfringement instead of
                // ShowLaw, with the same card as payload.
                sendingmessagetothis(CGlobalHandlerTypes.SayCaseOfInfringement,item);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception ex){
                            myLog("infringement_card_adapter rowView  exception = " +ex.getLocalizedMessage());
                        }
                        InformationAboutPrell=false;
                    }
                }).start();
            }
        });





        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected as list items; the listeners on the text and the info image
        // handle taps instead.
        return false;
    }


    private void sendingmessagetothis(CGlobalHandlerTypes On){
        myLog("CGlobalHandlerTypes = "+On.name());

        if (handler==null){
            return;
        }

        Message msg = Message.obtain(null, On.ordinal());
        msg.what = On.ordinal();
        try {
            handler.sendMessage(msg);
        } catch (Exception ex) {}
    }

    /**
     * The message's what is the ordinal of the handler type and its obj is the card, so the
     * receiver must map ordinals back to CGlobalHandlerTypes. A null handler or null card drops
     * the request silently, and any exception from sendMessage is swallowed.
     */
    private void sendingmessagetothis(CGlobalHandlerTypes On, infringement_cardStr Data) {
        myLog("CGlobalHandlerTypes = " + On.name());

        if (handler == null) {
            return;
        }

        if (Data==null){
            return;
        }

        Message msg = Message.obtain(null, On.ordinal());
        msg.what = On.ordinal();
        msg.obj = Data;
        try {
            handler.sendMessage(msg);
        } catch (Exception ex) {
        }
    }


    private void myLoge(String myString){
        if (debug) myLoge(group,myString);
    }
    private void myLoge(String group, String myString){
        if (debug) Log.e(group,myString);
    }


    /**
     * Both overloads check debug, and each entry goes to Android's error log level and to
     * LAccessories.
     */
    private void myLog(String myString){
        if (debug) myLog(group,myString);
    }
    private void myLog(String group,String myString){
        if (debug) {
            Log.e(group,myString);
            LAccessories.myLog(group,myString);
        }
    }
    /**
     * Ignores the debug flag and logs every time it is called.
     */
    private void myLogAlways(String myString){
        Log.e(group,myString);
        LAccessories.myLog(group,myString);
    }
}
