/*
 * Draws an action bar as a RelativeLayout holding a menu icon, a fine icon, a centered staff icon
 * and a clock text on the right. Every constructor runs init, which creates and adds the four
 * children and wires their click listeners. onSizeChanged then calls Resize, which lays the
 * children out from the bar height and the pad size and loads the menu and fine images. Callers
 * set content through SetText, which handles visibility and the staff image, and through
 * SetTextClock, which sets the clock string.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.renvirel.stygy.commonlibrary.Ctools.CToolImage;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolTextMetric;
import eu.renvirel.stygy.commonlibrary.R;

public class CMAetrActionBar extends RelativeLayout {
    RelativeLayout.LayoutParams params;
    ImageView imageMenu,
              imageFine,
              imageStaff;
    TextView textviewClock;
    Resources RES;
    String title = null;
    Context CONTEXT;

    /**
     * Null is only the starting value of last_staff, so the first SetText with any other type
     * loads an image.
     */
    public enum ButtonStaffType {
        Null,
        Staff,
        NoStaff,
        Out;
    };

    /**
     * Remembers the staff type last applied, so SetText reloads the staff image only when the type
     * changes.
     */
    ButtonStaffType last_staff = ButtonStaffType.Null;

    View.OnClickListener myhandlerMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    }; // Menü gomb esemény kezelője

    View.OnClickListener myhandlerFine = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    View.OnClickListener myhandlerStaff = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    View.OnClickListener myhandlerCock = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    public CMAetrActionBar(Context CONTEXT) {
        super(CONTEXT);
        init(CONTEXT);
    }

    public CMAetrActionBar(Context CONTEXT, AttributeSet attrs) {
        super(CONTEXT, attrs);
        init(CONTEXT);
    }

    public CMAetrActionBar(Context CONTEXT, AttributeSet attrs, int defStyleAttr) {
        super(CONTEXT, attrs, defStyleAttr);
        init(CONTEXT);
    }

    /**
     * Children get no sizes here; they keep default layout params until Resize runs from
     * onSizeChanged.
     */
    private void init(Context CONTEXT)
    {
        RES = getResources();
        this.CONTEXT = CONTEXT;

        this.setBackgroundColor(RES.getColor(R.color.actionbar_background));

        imageMenu = new ImageView(this.getContext());
        imageFine = new ImageView(this.getContext());
        imageStaff = new ImageView(this.getContext());
        textviewClock = new TextView(this.getContext());


        this.addView(imageMenu);
        this.addView(imageFine);
        this.addView(imageStaff);
        this.addView(textviewClock);

        textviewClock.setTextColor(RES.getColor(R.color.actionbar_clock_text));
        textviewClock.setBackgroundColor(Color.TRANSPARENT);
        imageMenu.setPadding(0, 0, 0, 0);
        imageFine.setPadding(0, 0, 0, 0);
        imageStaff.setPadding(0, 0, 0, 0);
        textviewClock.setPadding(0, 0, 0, 0);
        textviewClock.setTypeface(null, Typeface.BOLD);

        textviewClock.setGravity(Gravity.CENTER);

        imageMenu.setOnClickListener(myhandlerMenu);
        imageFine.setOnClickListener(myhandlerFine);
        imageStaff.setOnClickListener(myhandlerStaff);
        textviewClock.setOnClickListener(myhandlerCock);

    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // Both width and height must change: a resize from 0 by 0 to 1080 by 126 lays out, but a
        // resize from 1080 by 126 to 1920 by 126 does not.
        if ((xNew != 0) && (yNew != 0) && (xNew != xOld) && (yNew != yOld)) {
            Resize(0,0, xNew, yNew);
        }
    }

    /**
     * Sets the text only; the clock's width is fixed in Resize from the template, not from this
     * string.
     */
    public void SetTextClock(String text)
    {
        textviewClock.setText(text);
    }

    /**
     * INVISIBLE keeps each icon's space, so hiding one does not move the others. Passing Null
     * after another type stores Null but loads no image, leaving the previous one.
     */
    public void SetText(boolean menu, boolean fine, ButtonStaffType staff)
    {
        Log.e("SetText", "menu = " + menu + " fine = " + fine + " eventdrawer_staff = " + staff.name());
        if (menu) imageMenu.setVisibility(View.VISIBLE);
        if (!menu) imageMenu.setVisibility(View.INVISIBLE);
        if (fine) imageFine.setVisibility(View.VISIBLE);
        if (!fine) imageFine.setVisibility(View.INVISIBLE);

        if (staff != last_staff) {
            last_staff = staff;
            if (staff == ButtonStaffType.Staff) CToolImage.ScaledLoad(RES, R.drawable.actionbar_staff, imageStaff);
            if (staff == ButtonStaffType.NoStaff) CToolImage.ScaledLoad(RES, R.drawable.actionbar_nostaff, imageStaff);
            if (staff == ButtonStaffType.Out) CToolImage.ScaledLoad(RES, R.drawable.actionbar_out, imageStaff);
        }
    }

    protected void Resize(int LEFT, int TOP, int WIDTH, int HEIGHT) {
        Log.e("SetText", "LEFT = " + LEFT + " TOP = " + TOP + " WIDTH = " + WIDTH + " HEIGHT = " + HEIGHT);
        int menuLEFT, menuTOP, menuWIDTH, menuHEIGHT;
        int fineLEFT, fineTOP, fineWIDTH, fineHEIGHT;
        int staffLEFT, staffTOP, staffWIDTH, staffHEIGHT;
        int clockLEFT, clockTOP, clockWIDTH, clockHEIGHT;
        int PadSIZE = CGlobalViewData.PadSIZE();
        // The vertical gutter is a fifth of the height: the menu icon is inset by the full gutter
        // top and bottom, the fine and staff icons by half.
        int butg = (20 * HEIGHT) / 100;

        // With HEIGHT 100 and butg 20, the menu is 87 by 60 at left PadSIZE and top 20.
        menuWIDTH = 145 * (HEIGHT - butg * 2) / 100;
        menuHEIGHT = 100 * (HEIGHT - butg * 2) / 100;
        menuLEFT = LEFT + PadSIZE;
        menuTOP = TOP + butg;

        // butg / 2 * 2 rounds an odd gutter down to even, 21 to 20. With HEIGHT 100 the fine icon
        // is 79 by 80, at left PadSIZE + 87 + PadSIZE and top 10.
        fineWIDTH = 99 * (HEIGHT - butg / 2 * 2) / 100;
        fineHEIGHT = 100 * (HEIGHT - butg / 2 * 2) / 100;
        fineLEFT = menuLEFT + menuWIDTH + PadSIZE;
        fineTOP = TOP + butg / 2;

        staffWIDTH = 109 * (HEIGHT - butg / 2 * 2) / 100;
        staffHEIGHT = 100 * (HEIGHT - butg / 2 * 2) / 100;
        // Centered horizontally: with WIDTH 1080 and staffWIDTH 87 the left edge is 540 - 43 =
        // 497.
        staffLEFT = (WIDTH / 2) - (staffWIDTH / 2);
        staffTOP = TOP + butg / 2;

        // Set before measuring, so the template width is computed at this 40 percent text size.
        textviewClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * HEIGHT/ 100);
        // Measuring the template instead of the live text keeps the clock width constant as the
        // time changes.
        clockWIDTH = (int)CToolTextMetric.TextWidth(textviewClock, CGlobalViewData.lengthformat_clock);
        clockLEFT =  WIDTH - clockWIDTH - PadSIZE;
        clockTOP = 0;

        params = new RelativeLayout.LayoutParams(menuWIDTH, menuHEIGHT);
        params.setMargins(menuLEFT, menuTOP, 0, 0);
        imageMenu.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(fineWIDTH, fineHEIGHT);
        params.setMargins(fineLEFT, fineTOP, 0, 0);
        imageFine.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(staffWIDTH, staffHEIGHT);
        params.setMargins(staffLEFT, staffTOP, 0, 0);
        imageStaff.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(clockWIDTH, HEIGHT);
        params.setMargins(clockLEFT,clockTOP, 0,0);
        textviewClock.setLayoutParams(params);

        // Only the menu and fine images are reloaded on each resize; the staff image is loaded
        // only in SetText.
        CToolImage.ScaledLoad(RES, R.drawable.actionbar_menu, imageMenu);
        CToolImage.ScaledLoad(RES, R.drawable.actionbar_fine, imageFine);
    }
}
