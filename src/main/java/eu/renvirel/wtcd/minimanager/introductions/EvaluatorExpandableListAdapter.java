/*
 * Feeds an ExpandableListView with law entries. Group titles come from one list, while each
 * group's children and its own explanation come from the ExpandableListDataStr at the same index
 * in a parallel list. Rows are inflated afresh on every call and given click listeners. Clicking a
 * child, or a group with no children, sends a ShowLaw message carrying the chosen entry to the
 * handler the caller passed in. Group icons show whether a group is expanded, collapsed or empty.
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

public class EvaluatorExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Receiver for ShowLaw messages; when it is null, clicks are only logged.
     */
    private Handler handler = null;


    private Context context;
    private ArrayList<String> expandableListTitle;
    /**
     * Indexed like expandableListTitle, so it needs at least as many entries as there are titles;
     * an entry whose Items is null counts as a group with no children.
     */
    private ArrayList<ExpandableListDataStr> expandableListDetail;
    /**
     * Copied from CGlobalDatas.Debug_version when the adapter is created; later changes to the
     * global flag are not seen here.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "EvaluatorExpandableListAdapter";
    public EvaluatorExpandableListAdapter(Context context, ArrayList<String> expandableListTitle,
                                          ArrayList<ExpandableListDataStr> expandableListDetail, Handler InHandler) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.handler = InHandler;
    }

    @Override
    public Object getChild(int InGroupPosition, int InChildPosition) {
        // Returns the child's label text rather than the item; the click handler in getChildView
        // looks the full item up again by position.
        return this.expandableListDetail.get(InGroupPosition).Items.get(InChildPosition).ItemName;
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int InGroupPosition, final int InChildPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String expandedListText = (String) getChild(InGroupPosition, InChildPosition);
        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is always replaced by a newly inflated row, so recycled views are never
        // reused and each row gets its own listener.
        convertView = layoutInflater.inflate(R.layout.list_item, null);
        TextView expandedListTextView = (TextView) convertView
                .findViewById(R.id.expandedListItem);
        expandedListTextView.setText(expandedListText);


        // Positions are copied into finals so the click listener below can capture them; on click,
        // the whole child item, not just its text, is sent as the ShowLaw payload.
        final int GroupPosition = InGroupPosition;
        final int ChildPosition = InChildPosition;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("test", "GroupPosition = " + GroupPosition + " ChildPosition = " + ChildPosition);
                Log.e("test", "law = " + expandableListDetail.get(GroupPosition).Items.get(ChildPosition).LawExplanation);
                sendingmessagetothis(CGlobalHandlerTypes.ShowLaw, expandableListDetail.get(GroupPosition).Items.get(ChildPosition));
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        if (this.expandableListDetail.get(listPosition).Items == null)
            return 0;

        return this.expandableListDetail.get(listPosition).Items.size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int GroupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        final int finalGroupPosituion = GroupPosition;
        Log.e("test", "groupPosition = " + finalGroupPosituion + " isExpanded = " + isExpanded);

        String listTitle = (String) getGroup(finalGroupPosituion);

        Log.e("test", "listTitle = " + listTitle+" getChildrenCount = " + getChildrenCount(finalGroupPosituion));

        LayoutInflater layoutInflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = layoutInflater.inflate(R.layout.list_group, null);

        ImageView listImageView = (ImageView) convertView.findViewById(R.id.list_group_indicator);
        ImageView listTitlenextarrow = (ImageView) convertView.findViewById(R.id.listTitlenextarrow);

        // There are three states. Expanded with children shows the close arrow. No children shows
        // an empty icon, reveals the next arrow and makes the row itself send the group's
        // LawExplanation on click. Collapsed with children shows the open arrow. For example, a
        // group whose Items is null takes the second branch whether or not it is reported
        // expanded.
        if (isExpanded && getChildrenCount(finalGroupPosituion) != 0) {
            listImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            listImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.close_arrow_b_32));
            listTitlenextarrow.setVisibility(View.INVISIBLE);
        } else if (getChildrenCount(finalGroupPosituion) == 0) {
            listImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            listImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.empty_32));
            listTitlenextarrow.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("test", "GroupPosition = " + finalGroupPosituion);
                    sendingmessagetothis(CGlobalHandlerTypes.ShowLaw, expandableListDetail.get(finalGroupPosituion).LawExplanation);
                }
            });

        } else {
            // Groups with children get no row listener, so the click reaches the list, which
            // toggles expansion.
            listImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            listImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.open_arrow_b_32));
            listTitlenextarrow.setVisibility(View.INVISIBLE);

        }


        TextView listTitleTextView = (TextView) convertView
                .findViewById(R.id.listTitle);
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Children report as not selectable; their clicks are handled only by the listener each
        // row gets in getChildView.
        return false;
    }

    private void sendingmessagetothis(CGlobalHandlerTypes Shownewattempt) {
        myLog("CGlobalHandlerTypes = " + Shownewattempt.name());

        if (handler == null)
            return;

        Message m = Message.obtain(null, Shownewattempt.ordinal());
        m.what = Shownewattempt.ordinal();


        try {handler.sendMessage(m);}catch (Exception ex){}
    }
    /**
     * Posts the item to the handler with the type's ordinal in what; a null handler or a null item
     * sends nothing, and any exception thrown by sendMessage is swallowed.
     */
    private void sendingmessagetothis(CGlobalHandlerTypes ShowLaw, StringStringStr law) {
        myLog("CGlobalHandlerTypes = " + ShowLaw.name());

        if (handler == null)
            return;
        if (law == null)
            return;
        Message m = Message.obtain(null, ShowLaw.ordinal());
        m.what = ShowLaw.ordinal();
        m.obj = law;


        try {handler.sendMessage(m);}catch (Exception ex){}
    }

    private void myLoge(String s) {
        if (debug)
            myLoge(group, s);
    }

    private void myLoge(String tag, String s) {
        if (debug)
            Log.e(tag, s);
    }

    private void myLog(String s) {
        if (debug)
            myLog(group, s);
    }

    /**
     * Both log sinks are written only in debug builds; myLogAlways writes them regardless of the
     * flag.
     */
    private void myLog(String tag, String s) {
        if (debug) {
            Log.e(tag, s);
            LAccessories.myLog(tag, s);
        }
    }
    private void myLogAlways(String s) {
        Log.e(group, s);
        LAccessories.myLog(group, s);

    }
}
