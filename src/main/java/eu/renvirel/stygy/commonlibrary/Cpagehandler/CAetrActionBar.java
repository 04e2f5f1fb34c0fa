/*
 * Builds an action bar inside a caller's RelativeLayout: a menu image, a fine image, either a
 * staff image or a bold upper-case title, and a clock text on the right. The views are created and
 * added once, then placed by Resize from the bar's height whenever the layout's bounds change.
 * Menu and fine clicks go to the supplied Handler as messages or, without a Handler, out as
 * context broadcasts. Callers then drive the bar with SetText for visibility and staff state and
 * SetTextClock for the clock text.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolImage;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolTextMetric;
import eu.renvirel.stygy.commonlibrary.R;

import static android.graphics.Color.TRANSPARENT;
import static android.graphics.Typeface.BOLD;

public class CAetrActionBar {


    //region IMPLEMENTATIONVALUES
    Context CONTEXT;
    Resources RES;
    /**
     * Scratch object: Resize builds fresh LayoutParams into it for each view it places.
     */
    RelativeLayout.LayoutParams params;
    //endregion IMPLEMENTATIONVALUES
    //region VIEW INSTANCIES
    ImageView imageMenu;
    ImageView imageFine;
    ImageView imageStaff;
    TextView textviewClock;
    TextView textviewtitle;
    //endregion
    public enum ButtonStaffType {Null, Staff, NoStaff, Out};
    String title = null;
    Handler handler = null;
    /**
     * Lets the first layout callback run Resize even if the bounds did not change.
     */
    Boolean first = true;
    /**
     * Last staff state drawn, so SetText reloads the staff image only when the state differs.
     */
    ButtonStaffType last_staff = ButtonStaffType.Null;
    public CAetrActionBar(RelativeLayout relativeLayout) {
        mAetrActionBar(relativeLayout);
    }
    public CAetrActionBar(RelativeLayout relativeLayout,Handler handler) {
        this.handler = handler;
        mAetrActionBar(relativeLayout);
    }
    /**
     * title must not be null, since it is upper-cased; a title puts a text view where the staff
     * image would otherwise go.
     */
    public CAetrActionBar(RelativeLayout relativeLayout,String title,Handler handler) {
        this.handler = handler;
        this.title = title.toUpperCase();
        mAetrActionBar(relativeLayout);
    }
    /**
     * The handler and title fields must already be set, because title decides here whether the
     * staff image or the title text is attached.
     */
    public void mAetrActionBar(RelativeLayout relativeLayout) {
        RES = relativeLayout.getResources();
        relativeLayout.addOnLayoutChangeListener(new RelativeLayout.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Because && binds tighter than ||, this reads as (bounds changed and width and
                // height non-zero) or first call, so the first callback resizes even a zero-sized
                // bar and later ones only a real, non-empty change.
                if ((left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) && (left != right)&&(top !=bottom)||first) {
                    myLog("mAetrActionBar");
                    // Offsets are 0 because the child margins are measured from the bar itself.
                    Resize(0,0,right-left,bottom-top);
                    first = false;
                }
            }
        });
        relativeLayout.setBackgroundColor(RES.getColor(R.color.actionbar_background));
        CONTEXT = relativeLayout.getContext();
        imageMenu   = new ImageView(CONTEXT);
        imageFine   = new ImageView(CONTEXT);
        imageStaff  = new ImageView(CONTEXT);
        textviewClock = new TextView(CONTEXT);
        textviewtitle = new TextView(CONTEXT);
        relativeLayout.addView(imageMenu);
        relativeLayout.addView(imageFine);
        // Only one of the staff image and the title text is attached; the other is created but
        // never added to the layout.
        if (title==null)
        relativeLayout.addView(imageStaff);
        else
        relativeLayout.addView(textviewtitle);
        relativeLayout.addView(textviewClock);
        textviewClock.setTextColor(RES.getColor(R.color.actionbar_clock_text));
        textviewClock.setBackgroundColor(TRANSPARENT);
        textviewtitle.setTextColor(RES.getColor(R.color.actionbar_clock_text));
        textviewtitle.setBackgroundColor(TRANSPARENT);
        if (title!=null)textviewtitle.setText(title);
        imageMenu.setPadding(0,0,0,0);
        imageFine.setPadding(0,0,0,0);
        imageStaff.setPadding(0,0,0,0);
        textviewClock.setPadding(0,0,0,0);
        textviewtitle.setPadding(0,0,0,0);
        textviewtitle.setTypeface(null,BOLD);
        textviewClock.setGravity(Gravity.CENTER);
        textviewtitle.setGravity(Gravity.CENTER);
        // The staff and clock listeners have empty bodies, so only menu and fine clicks do
        // anything.
        imageMenu.setOnClickListener(myhandlerMenu);
        imageFine.setOnClickListener(myhandlerFine);
        imageStaff.setOnClickListener(myhandlerStaff);
        textviewClock.setOnClickListener(myhandlerCock);

    }
    /**
     * removeAllViews clears every child of the given layout, not only the ones this bar added, and
     * the layout listener stays registered.
     */
    public void onDestroy(RelativeLayout relativeLayout) {
        relativeLayout.removeAllViews();
        myLog("onDestroy");
    }
    protected void SetSize(int width,int height) {
        Resize(0,0,width,height);
    }
    /**
     * Resize measures the clock width from CGlobalViewData.lengthformat_clock rather than from
     * this text, so a new text does not change the layout.
     */
    public void SetTextClock(String text) {
        textviewClock.setText(text);
        myLog("SetTextClock = "+text);
    }
    public void SetText(boolean menu,boolean fine,ButtonStaffType staffType) {

        myLog("SetText menu = "+menu+" fine = "+fine+" staff = "+staffType.name());
        // Hidden images use INVISIBLE, so they keep their space and the other views do not shift.
        if (menu)imageMenu.setVisibility(View.VISIBLE);
        if (!menu)imageMenu.setVisibility(View.INVISIBLE);
        if (fine)imageFine.setVisibility(View.VISIBLE);
        if (!fine)imageFine.setVisibility(View.INVISIBLE);
        if (title==null&&staffType!=last_staff) {//Csak ha nincs es nem volt hasonlo
            last_staff = staffType;
            if (staffType == ButtonStaffType.Staff) CToolImage.ScaledLoad(RES, R.drawable.actionbar_staff, imageStaff);
            if (staffType == ButtonStaffType.NoStaff) CToolImage.ScaledLoad(RES, R.drawable.actionbar_nostaff, imageStaff);
            if (staffType == ButtonStaffType.Out) CToolImage.ScaledLoad(RES, R.drawable.actionbar_out, imageStaff);

        }
    }
    /**
     * Derives every size from height. With height 100 the border is 20, so the menu icon is 60
     * high, 87 wide and 20 from the top. The border is then halved to 10, giving an 80 px height
     * for the fine image (79 wide) and the staff image (87 wide, centred on the bar). The clock
     * font is 40 px; its width is that of the lengthformat_clock sample, right-aligned one padding
     * from the edge.
     */
    protected void Resize(int left, int top, int width,int height) {
        int PadSIZE = CGlobalViewData.PadSIZE();
        int BorderSIZE = height*20/100;
        int iconSIZE = height - 2*BorderSIZE;
        int menuWIDTH = iconSIZE*145/100;
        int menuLEFT = left+PadSIZE;
        int menuHEIGHT = iconSIZE;
        int menuTOP = top + BorderSIZE ;
        // Halving the border here makes the fine and staff icons taller than the menu icon.
        BorderSIZE /= 2;
        iconSIZE = height - 2*BorderSIZE;
        int fineWIDTH = iconSIZE*99/100;
        int fineLEFT = left + PadSIZE + menuWIDTH + PadSIZE;
        int fineTOP = top + BorderSIZE;
        int staffWIDTH = iconSIZE*109/100;
        int staffLEFT = width/2 - staffWIDTH/2;
        int staffTOP = fineTOP;

        textviewClock.setTextSize(TypedValue.COMPLEX_UNIT_PX,height*40/100);
        int textviewClockWIDTH = (int) CToolTextMetric.TextWidth(textviewClock,CGlobalViewData.lengthformat_clock);
        int textviewClockLEFT = width - textviewClockWIDTH - PadSIZE;
        int textviewClockTOP = 0;

        // Width left for the title between the left icons and the clock; it only limits font
        // fitting, as a non-blank title replaces it with its measured width.
        int textviewtitleWIDTH = width - menuWIDTH - PadSIZE - fineWIDTH - PadSIZE - textviewClockWIDTH - PadSIZE - PadSIZE ;
        int textviewtitleLEFT = 0;
        int textviewtitleTOP = 0;

        int fineHEIGHT = iconSIZE;
        int staffHEIGHT = fineHEIGHT;
        int clockHEIGHT = height;
        //region RESIZE MENU
        params  = new RelativeLayout.LayoutParams(menuWIDTH,menuHEIGHT);
        params.setMargins(menuLEFT,menuTOP,0,0);
        imageMenu.setLayoutParams(params);
        //endregion
        //region RESIZE FINE
        params  = new RelativeLayout.LayoutParams(fineWIDTH,fineHEIGHT);
        params.setMargins(fineLEFT,fineTOP,0,0);
        imageFine.setLayoutParams(params);
        //endregion
        //region RESIZE STAFF
        if (title == null) {
            params  = new RelativeLayout.LayoutParams(staffWIDTH,staffHEIGHT);
            params.setMargins(staffLEFT,staffTOP,0,0);
            imageStaff.setLayoutParams(params);
        } else {
            // A blank title keeps the leftover width and a left margin of 0.
            if (!textviewtitle.getText().toString().trim().equals("")) {
                // The font is the largest that fits the leftover width and the menu icon height,
                // using CalcMaxFontSize's 0.9 factor; the view is then shrunk to the text and
                // centred on the whole bar, not on the gap.
                float TextSize = CToolTextMetric.CalcMaxFontSize(textviewtitle,textviewtitleWIDTH,menuHEIGHT,0.9f);
                textviewtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSize);
                textviewtitleWIDTH = (int) CToolTextMetric.TextWidth(textviewtitle);
                textviewtitleLEFT = width/2 - textviewtitleWIDTH/2;

            }
            params  = new RelativeLayout.LayoutParams(textviewtitleWIDTH,clockHEIGHT);
            params.setMargins(textviewtitleLEFT,textviewtitleTOP,0,0);
            textviewtitle.setLayoutParams(params);
            textviewtitle.setVisibility(View.VISIBLE);
        }
        //endregion
        //region RESIZE CLOCK
        params  = new RelativeLayout.LayoutParams(textviewClockWIDTH,clockHEIGHT);
        params.setMargins(textviewClockLEFT,textviewClockTOP,0,0);
        textviewClock.setLayoutParams(params);
        //endregion
        //region SET ICONS
        CToolImage.ScaledLoad(RES, R.drawable.actionbar_menu, imageMenu);
        CToolImage.ScaledLoad(RES, R.drawable.actionbar_fine, imageFine);
        //endregion
    }
    /**
     * Exposes the menu image view to callers.
     */
    public View GetMenuView() {
        return imageMenu;
    }
    //region MYHANDLERS
    View.OnClickListener myhandlerStaff = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };
    View.OnClickListener myhandlerMenu = new View.OnClickListener() {
        public void onClick(View v) {
            // Without a Handler the click becomes a "ShowSimulationSettings" broadcast; with one,
            // it becomes a Show_menu message.
            if (handler==null)ShowSimulationSettings();else
            sendmessagetohandler(CGlobalHandlerTypes.Show_menu,v);
        }
    };
    View.OnClickListener myhandlerFine = new View.OnClickListener() {
        public void onClick(View v) {
            // Same choice as the menu click: a "ShowFines" broadcast or a Show_fines message.
            if (handler==null)ShowFines();else
            sendmessagetohandler(CGlobalHandlerTypes.Show_fines,v);
        }
    };
    View.OnClickListener myhandlerCock = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };
    /**
     * msg.what is the enum ordinal, so the receiving handler must compare against
     * CGlobalHandlerTypes ordinals, and reordering that enum changes the numbers sent; obj carries
     * the clicked view.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes index,View view) {
        if (handler==null)return;
        Message msg = handler.obtainMessage();
        msg.obj = view;
        msg.what = index.ordinal() ;
        handler.sendMessage(msg);
    }
    //endregion
    //region INTENTS
    private void ShowSimulationSettings() {
        Intent intent = new Intent();
        intent.setAction("ShowSimulationSettings");
        CONTEXT.sendBroadcast(intent);
    }
    private void ShowFines() {
        Intent intent = new Intent();
        intent.setAction("ShowFines");
        CONTEXT.sendBroadcast(intent);
    }
//endregion
    //region MY DEBUG
    Boolean debug = false;
    String group = "CAetrActionBar";
    private void myLoge(String tag,String st) {if (!debug)return;Log.e(tag,st);}
    private void myLoge(String st) {if (!debug)return;myLoge(group,st);}
    private void myLog(String tag,String st) {if (!debug)return;myLoge(tag,st);CAccessories.myLog(tag,st);}
    /**
     * When on, this writes to Logcat at error level and also through CAccessories.myLog.
     */
    private void myLog(String st) {if (!debug)return;myLoge(group,st);CAccessories.myLog(group,st);}
    //endregion
}
