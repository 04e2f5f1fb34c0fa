/*
 * Builds the rows of a list of infringement_cardStr items. Each row shows its fine text and, for
 * SpecialCase19 items, a different image. Tapping the text or the info icon of a row posts a
 * ShowLaw message carrying that item to the handler given to the constructor. A flag shared by all
 * rows then blocks further taps for two seconds after each accepted tap.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;

import java.util.ArrayList;

public class infringement_card_adapter extends ArrayAdapter {

    public  infringement_card_adapter(Activity context, ArrayList<infringement_cardStr> InfCartitemname,Handler handler){
        super(context, R.layout.infringement_card,
                InfCartitemname);
        this.context=context;
        this.Items = InfCartitemname;
        this.handler = handler;
    }

    /**
     * getView indexes this list by position, so it must hold every position the adapter reports.
     */
    private final ArrayList<infringement_cardStr> Items;
    private final Activity context;

    private  Handler handler = null;

    /**
     * Debounce flag shared by every row of this adapter; true means a ShowLaw message went out
     * less than two seconds ago.
     */
    private Boolean InformationAboutPrell = false;

    /**
     * Starts false, so the log helpers that check it return at once unless it is changed.
     */
    Boolean debug  = false;
    String group = "infringement_card_adapter";

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        myLog("getView position = "+position);
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.infringement_card,null,true);

        TextView txtTitle  = rowView.findViewById(R.id.infrigementcardcontent);

        final infringement_cardStr item = Items.get(position);
        txtTitle.setText(item.Fine_Text);
        // SpecialCase19 items swap the card image for the finepointexception drawable, scaled to
        // fit from the start edge.
        if(item.SpecialCase19){
            ImageView imageView = rowView.findViewById(R.id.infrigementcard_image);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.finepointexception));
        }

        ImageView imageView = rowView.findViewById((R.id.infrigementfineinfo));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myLog("infrigementfineinfo rowView.setOnClickListener");
                // For example, a tap at 0 s sends the message, a tap on any row at 1.5 s is
                // dropped, and a tap at 2.1 s is sent again.
                if(InformationAboutPrell==true){
                    return;
                }
                InformationAboutPrell = true;
                sendingmessagetothis(CGlobalHandlerTypes.ShowLaw,item);
                // A background thread clears the flag after sleeping 2000 ms; if the sleep is
                // interrupted, the error is only logged and the flag is still cleared.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            myLog("infringement_card_adapter rowView  exception = " + e.getLocalizedMessage());
                        }
                        InformationAboutPrell = false;
                    }
                });
                thread.start();

            }


        });

        // The fine text uses the same debounce and sends the same message as the info icon.
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myLog("infrigementcardcontent rowView.setOnClickListener");
                if(InformationAboutPrell){
                    return;
                }
                InformationAboutPrell = true;

                sendingmessagetothis(CGlobalHandlerTypes.ShowLaw,item);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            myLog("infringement_card_adapter rowView  exception = " + e.getLocalizedMessage());
                        }
                        InformationAboutPrell = false;
                    }
                });
                thread.start();
            }

        });
        return rowView;
    };

    private void  sendingmessagetothis(CGlobalHandlerTypes CGlobalHandlerTypes, infringement_cardStr Item) {
        myLog("CGlobalHandlerTypes = " + CGlobalHandlerTypes.name());
        if (handler == null) {
            return;
        }
        // The receiver tells message kinds apart by the enum ordinal, so reordering
        // CGlobalHandlerTypes changes the meaning of what is sent.
        Message actionmsg = Message.obtain(null, CGlobalHandlerTypes.ordinal());
        actionmsg.what = CGlobalHandlerTypes.ordinal();
        // The item travels as obj, and the receiver has to cast it back to infringement_cardStr.
        actionmsg.obj = Item;
        try {
            // Any exception from sendMessage is caught and dropped.
            handler.sendMessage(actionmsg);
        } catch (Exception e) {

        }
    }

    private void myLoge(String inputstring) {
        if (debug == false) {
            return;
        }
        myLoge(group, inputstring);
    }

    private void myLoge(String group, String inputstring) {
        if (debug == false) {
            return;
        }
        Log.e(group, inputstring);
    }

    private void myLog(String inputstring) {
        if (debug == false) {
            return;
        }
        myLog(group, inputstring);
    }

    private void myLog(String group, String inputstring) {
        if (debug == false) {
            return;
        }
        Log.e(group, inputstring);
        LAccessories.myLog(group, inputstring);
    }


    /**
     * Writes to Logcat and to LAccessories whatever the value of debug.
     */
    private void myLogAlways(String inputstring) {

        Log.e(group, inputstring);
        LAccessories.myLog(group, inputstring);
    }

}
