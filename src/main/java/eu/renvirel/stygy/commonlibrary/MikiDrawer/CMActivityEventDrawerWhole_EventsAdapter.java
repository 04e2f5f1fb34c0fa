/*
 * Turns a list of simple driver events into list rows, each showing a time, up to two images and a
 * comment in the event's own colours. Rows and the list come from the helper given at
 * construction, which also supplies the colour for a selected row. Every row's four child views
 * forward a tap to the single selection listener set through setCustomEventListener, passing that
 * row's event.
 */
package eu.renvirel.stygy.commonlibrary.MikiDrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.renvirel.stygy.commonlibrary.R;

import java.util.List;

public class CMActivityEventDrawerWhole_EventsAdapter extends BaseAdapter {

    private CMEventDrawerHelper eventDrawerHelper;
    private Context context;
    private List<CMEventDrawerHelper.SimpleDriverEvent> listSimpleDriverEvent;

    CMActivityEventDrawerWhole_EventsAdapter(Context context, CMEventDrawerHelper eventDrawerHelper) {
        this.context = context;
        this.eventDrawerHelper = eventDrawerHelper;
        // Holds the list object the helper has at construction, not a copy, so getCount and
        // getItem read whatever that same list contains at the time they run.
        this.listSimpleDriverEvent = eventDrawerHelper.listSimpleDriverEvent;
    }

    @Override
    public int getCount() {
        return listSimpleDriverEvent.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int i) {
        return listSimpleDriverEvent.get(i);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A fresh row is inflated on every call; the recycled view passed in is not used.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.activity_eventdrawer_whole_event_item, parent, false);

        final CMEventDrawerHelper.SimpleDriverEvent event = (CMEventDrawerHelper.SimpleDriverEvent) getItem(position);

        TextView textTime = (TextView) v.findViewById(R.id.textTime);
        ImageView image1 = (ImageView) v.findViewById(R.id.image1);
        ImageView image2 = (ImageView) v.findViewById(R.id.image2);
        TextView textComment = (TextView) v.findViewById(R.id.textComment);

        // Both image views are hidden only when neither image is set; if just one is missing, its
        // view stays visible with no drawable.
        if (event.image1 == null && event.image2 == null) {
            image1.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);
        }

        textTime.setText(event.textTime);
        textTime.setTextColor(event.colorText);
        image1.setImageDrawable(event.image1);
        image2.setImageDrawable(event.image2);
        textComment.setText(event.textComment);
        textComment.setTextColor(event.colorText);

        v.setBackgroundColor(event.colorEventBackground);
        textTime.setBackgroundColor(event.colorEventBackground);
        image1.setBackgroundColor(event.colorEventBackground);
        image2.setBackgroundColor(event.colorEventBackground);
        textComment.setBackgroundColor(event.colorEventBackground);

        // Only the row itself switches to the selection colour; its children were already painted
        // with the event background, so the selection colour shows only where the children do not
        // cover the row.
        if (event.selected) {
            v.setBackgroundColor(eventDrawerHelper.colorEventListSelected);
        }

        // The listener field is read at click time, so a listener set after the rows are drawn
        // still receives taps, and with no listener taps do nothing.
        textTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEvent(event);
                }
            }
        });

        image1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEvent(event);
                }
            }
        });

        image2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEvent(event);
                }
            }
        });

        textComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEvent(event);
                }
            }
        });

        return v;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // CUSTOM EVENT LISTENER

    public interface OnEventSelectionListener {
        void onEvent(CMEventDrawerHelper.SimpleDriverEvent event);
    }

    private OnEventSelectionListener mListener;

    public void setCustomEventListener(OnEventSelectionListener eventListener) {
        this.mListener = eventListener;
    }

}
