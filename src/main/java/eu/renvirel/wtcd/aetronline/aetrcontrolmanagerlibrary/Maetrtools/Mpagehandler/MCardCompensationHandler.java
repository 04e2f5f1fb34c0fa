/*
 * Builds and lays out a compensation card inside a given RelativeLayout: a header strip, a
 * coloured background and three cells of equal size, each an image with a time label and a day
 * label laid over it. The constructor creates, styles and adds every view once and wires the click
 * listeners. Resize turns the card's pixel rectangle into sizes and positions and stores the label
 * centre points in the TEXTVIEW*CENTER fields. SetText fills the labels, shows or hides each cell
 * and re-centres the labels from those stored points, so Resize should run before SetText for the
 * labels to land inside their cells. Tapping any part of a cell broadcasts an intent carrying that
 * cell's CompensationType and shows a toast built from its two labels.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolImage;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolToast;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class MCardCompensationHandler {

    Context       CONTEXT;
    Resources     RES;
    RelativeLayout     LAYOUT;
    /**
     * Scratch holder reused throughout Resize; each assignment is a new object, so no two views
     * end up sharing one params instance.
     */
    RelativeLayout.LayoutParams params;

    /**
     * The click handlers send One, Two and Three as the "compensationtype" extra, one value per
     * cell.
     */
    public enum CompensationType { Null, One, Two, Three  };

    TextView textviewHeader;
    TextView textviewBackground;
    TextView textviewTimeOne;
    TextView textviewTimeTwo;
    TextView textviewTimeThree;
    TextView textviewDayOne;
    TextView textviewDayTwo;
    TextView textviewDayThree;
    ImageView imageCompensation_One;
    ImageView imageCompensation_Two;
    ImageView imageCompensation_Three;
    /**
     * Label centre points measured from a cell's top-left corner. Resize writes them and SetText
     * reads them; they stay 0 until the first Resize.
     */
    int TEXTVIEWTIMECENTERX, TEXTVIEWDAYCENTERX;
    int TEXTVIEWTIMECENTERY, TEXTVIEWDAYCENTERY;

    /**
     * The view must be a RelativeLayout, or the cast below throws ClassCastException. The views
     * added here have no size or position until Resize sets their layout params.
     */
    public MCardCompensationHandler(final  View view, final String headertext)
    {
        super();

        CONTEXT   = view.getContext();
        RES       = CONTEXT.getResources();
        LAYOUT    = (RelativeLayout)view;

        textviewHeader = new TextView(CONTEXT);
        textviewBackground = new TextView(CONTEXT);
        textviewTimeOne = new TextView(CONTEXT);
        textviewTimeTwo = new TextView(CONTEXT);
        textviewTimeThree = new TextView(CONTEXT);
        textviewDayOne = new TextView(CONTEXT);
        textviewDayTwo = new TextView(CONTEXT);
        textviewDayThree = new TextView(CONTEXT);
        imageCompensation_One = new ImageView(CONTEXT);
        imageCompensation_Two = new ImageView(CONTEXT);
        imageCompensation_Three = new ImageView(CONTEXT);

        // Add order sets drawing order among overlapping siblings. The background goes first, and
        // the labels are added after the images so they draw on top of them.
        LAYOUT.addView(textviewBackground);
        LAYOUT.addView(textviewHeader);

        LAYOUT.addView(imageCompensation_One);
        LAYOUT.addView(imageCompensation_Two);
        LAYOUT.addView(imageCompensation_Three);
        LAYOUT.addView(textviewTimeOne);
        LAYOUT.addView(textviewTimeTwo);
        LAYOUT.addView(textviewTimeThree);
        LAYOUT.addView(textviewDayOne);
        LAYOUT.addView(textviewDayTwo);
        LAYOUT.addView(textviewDayThree);

        textviewHeader.setBackgroundColor(RES.getColor(R.color.compensation_header_background));
        textviewBackground.setBackgroundColor(RES.getColor(R.color.compensation_background));

        textviewTimeOne.setBackgroundColor(Color.TRANSPARENT);
        textviewTimeTwo.setBackgroundColor(Color.TRANSPARENT);
        textviewTimeThree.setBackgroundColor(Color.TRANSPARENT);
        textviewDayOne.setBackgroundColor(Color.TRANSPARENT);
        textviewDayTwo.setBackgroundColor(Color.TRANSPARENT);
        textviewDayThree.setBackgroundColor(Color.TRANSPARENT);

        textviewHeader.setTextColor(RES.getColor(R.color.compensation_header_text));
        textviewTimeOne.setTextColor(RES.getColor(R.color.compensation_time_text));
        textviewTimeTwo.setTextColor(RES.getColor(R.color.compensation_time_text));
        textviewTimeThree.setTextColor(RES.getColor(R.color.compensation_time_text));

        textviewDayOne.setTextColor(RES.getColor(R.color.compensation_day_text));
        textviewDayTwo.setTextColor(RES.getColor(R.color.compensation_day_text));
        textviewDayThree.setTextColor(RES.getColor(R.color.compensation_day_text));

        textviewHeader.setTypeface(null, Typeface.BOLD);
        textviewDayOne.setTypeface(null, Typeface.BOLD);
        textviewDayTwo.setTypeface(null, Typeface.BOLD);
        textviewDayThree.setTypeface(null, Typeface.BOLD);

        textviewHeader.setPadding(0,0,0,0);
        textviewHeader.setGravity(Gravity.CENTER);
        textviewHeader.setText(headertext);

        imageCompensation_One.setPadding(0, 0, 0, 0);
        imageCompensation_Two.setPadding(0, 0, 0, 0);
        imageCompensation_Three.setPadding(0, 0, 0, 0);

        // The listener fields are initialised at their declarations, which run before this
        // constructor body, so they are already non-null here. The image, time and day views of
        // one cell share one listener, so tapping any of them has the same effect.
        imageCompensation_One.setOnClickListener(myhandlerCompensationOne);
        imageCompensation_Two.setOnClickListener(myhandlerCompensationTwo);
        imageCompensation_Three.setOnClickListener(myhandlerCompensationThree);

        textviewTimeOne.setOnClickListener(myhandlerCompensationOne);
        textviewTimeTwo.setOnClickListener(myhandlerCompensationTwo);
        textviewTimeThree.setOnClickListener(myhandlerCompensationThree);

        textviewDayOne.setOnClickListener(myhandlerCompensationOne);
        textviewDayTwo.setOnClickListener(myhandlerCompensationTwo);
        textviewDayThree.setOnClickListener(myhandlerCompensationThree);

    }

    /**
     * INVISIBLE rather than GONE keeps a hidden cell's space, so the other cells never shift. Each
     * flag controls the image and both labels of its cell together.
     */
    public  void SetText(final boolean one, final boolean two, final boolean three, final String timeone, final String dayone, final String timetwo, final String daytwo, final String timethree, final String daythree)
    {
        textviewTimeOne.setVisibility(one ? View.VISIBLE : View.INVISIBLE);
        textviewDayOne.setVisibility(one ? View.VISIBLE : View.INVISIBLE);
        imageCompensation_One.setVisibility(one ? View.VISIBLE : View.INVISIBLE);

        textviewDayTwo.setVisibility(two ? View.VISIBLE : View.INVISIBLE);
        textviewTimeTwo.setVisibility(two ? View.VISIBLE : View.INVISIBLE);
        imageCompensation_Two.setVisibility(two ? View.VISIBLE : View.INVISIBLE);

        textviewDayThree.setVisibility(three ? View.VISIBLE : View.INVISIBLE);
        textviewTimeThree.setVisibility(three ? View.VISIBLE : View.INVISIBLE);
        imageCompensation_Three.setVisibility(three ? View.VISIBLE : View.INVISIBLE);

        textviewTimeOne.setText(timeone);
        textviewTimeTwo.setText(timetwo);
        textviewTimeThree.setText(timethree);
        textviewDayOne.setText(dayone);
        textviewDayTwo.setText(daytwo);
        textviewDayThree.setText(daythree);

        // Padding is recomputed after setText because the measured text size changes with the new
        // string. Left padding places the text midpoint at the stored centre: with a centre of 58
        // and text 40 px wide, the left padding is 38. Top padding also subtracts the accent space
        // reported by MToolTextMetric.
        textviewTimeOne.setPadding( TEXTVIEWTIMECENTERX - (int)MToolTextMetric.TextWidth( textviewTimeOne ) / 2,  TEXTVIEWTIMECENTERY - (int)MToolTextMetric.TextHeight( textviewTimeOne ) / 2 - MToolTextMetric.AccentSpace(textviewTimeOne), 0, 0 );
        textviewTimeTwo.setPadding( TEXTVIEWTIMECENTERX - (int)MToolTextMetric.TextWidth( textviewTimeTwo ) / 2,  TEXTVIEWTIMECENTERY - (int)MToolTextMetric.TextHeight( textviewTimeTwo ) / 2 - MToolTextMetric.AccentSpace(textviewTimeTwo), 0, 0 );
        textviewTimeThree.setPadding( TEXTVIEWTIMECENTERX - (int)MToolTextMetric.TextWidth( textviewTimeThree ) / 2,  TEXTVIEWTIMECENTERY - (int)MToolTextMetric.TextHeight( textviewTimeThree ) / 2 - MToolTextMetric.AccentSpace(textviewTimeThree), 0, 0 );

        textviewDayOne.setPadding( TEXTVIEWDAYCENTERX - (int)MToolTextMetric.TextWidth( textviewDayOne ) / 2,  TEXTVIEWDAYCENTERY - (int)MToolTextMetric.TextHeight( textviewDayOne ) / 2 - MToolTextMetric.AccentSpace(textviewDayOne), 0, 0 );
        textviewDayTwo.setPadding( TEXTVIEWDAYCENTERX - (int)MToolTextMetric.TextWidth( textviewDayTwo ) / 2,  TEXTVIEWDAYCENTERY - (int)MToolTextMetric.TextHeight( textviewDayTwo ) / 2 - MToolTextMetric.AccentSpace(textviewDayTwo), 0, 0 );
        textviewDayThree.setPadding( TEXTVIEWDAYCENTERX - (int)MToolTextMetric.TextWidth( textviewDayThree ) / 2,  TEXTVIEWDAYCENTERY - (int)MToolTextMetric.TextHeight( textviewDayThree ) / 2 - MToolTextMetric.AccentSpace(textviewDayThree), 0, 0 );

    }


    /**
     * x, y, width and height are the whole card in pixels. The header always starts at (x, y); the
     * background goes below it in portrait and beside it in landscape.
     */
    public void Resize(final  boolean landscape, final int x, final int y, final int width, final int height)
    {
        // background position and size
        int X =  x;
        int Y =  y;
        int W =  width;
        int H =  height;
        int HEIGHT_HEADER = height;

        // layout px calculation
        if (!landscape)
        {
            // header height = 27%, background below it
            HEIGHT_HEADER = height * 27 / 100;
            int HEIGHT_REST   = height - HEIGHT_HEADER;

            // background
            Y = y + HEIGHT_HEADER;
            H = HEIGHT_REST;
        }

        else  //landscape
        {
            // header and background side by side, half width each
            int WIDTH_HEADER = width / 2;

            // background
            X = x + WIDTH_HEADER;
            W = WIDTH_HEADER;
        }

        //layout
        {
            // The header takes W, which is the full width in portrait and half the width in
            // landscape. Its margins use the unmodified x and y.
            params = new RelativeLayout.LayoutParams(W,HEIGHT_HEADER);
            params.setMargins(x,y,0,0);
            textviewHeader.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(W,H);
            params.setMargins(X,Y,0,0);
            textviewBackground.setLayoutParams(params);

            //parameters
            textviewHeader.setTextSize( TypedValue.COMPLEX_UNIT_PX, (HEIGHT_HEADER * 80 / 100) ); // fontsize

        }

        // cell sizes and positions inside the background
        final int marginX = 0, marginY = 0;

        // Every cell takes its size from the background height alone. With H = 146, each cell is
        // 116 px tall and 243 px wide, and all three cells share these values.
        int heightCellsRow1 =  H * 80 / 100;
        int widthCellsColumn2 =  H * 167 / 100;

        // Column 1 is inset from the left by half the vertical slack, (146-116)/2 = 15, so its
        // side margin matches the top margin. Column 3 mirrors this from the right edge, and
        // column 2 is centred in W.
        int posXCellColumn1 =  X + (( H - heightCellsRow1 ) / 2);
        int posXCellColumn2 =  X + W / 2 - (widthCellsColumn2 / 2 );
        int posXCellColumn3 =  X + W - ( H - heightCellsRow1 ) / 2 - widthCellsColumn2;

        int posYCellRow1 = Y +  (( H - heightCellsRow1 ) / 2);

        int imageid = R.drawable.kompenzacio;

        // modify image under px conditions
        {
            // compensation images
            params = new RelativeLayout.LayoutParams(widthCellsColumn2,heightCellsRow1);
            params.setMargins(posXCellColumn1, posYCellRow1,0,0);
            imageCompensation_One.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(widthCellsColumn2,heightCellsRow1);
            params.setMargins(posXCellColumn2, posYCellRow1,0,0);
            imageCompensation_Two.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(widthCellsColumn2,heightCellsRow1);
            params.setMargins(posXCellColumn3, posYCellRow1,0,0);
            imageCompensation_Three.setLayoutParams(params);

            // time text
            params = new RelativeLayout.LayoutParams(widthCellsColumn2,heightCellsRow1); // from image
            params.setMargins(posXCellColumn1, posYCellRow1,0,0); // from image
            textviewTimeOne.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(widthCellsColumn2,heightCellsRow1); // from image
            params.setMargins(posXCellColumn2, posYCellRow1,0,0); // from image
            textviewTimeTwo.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(widthCellsColumn2,heightCellsRow1); // from image
            params.setMargins(posXCellColumn3, posYCellRow1,0,0); // from image
            textviewTimeThree.setLayoutParams(params);

            // day text
            params = new RelativeLayout.LayoutParams(widthCellsColumn2,heightCellsRow1); // from image
            params.setMargins(posXCellColumn1, posYCellRow1,0,0); // from image
            textviewDayOne.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(widthCellsColumn2,heightCellsRow1); // from image
            params.setMargins(posXCellColumn2, posYCellRow1,0,0); // from image
            textviewDayTwo.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(widthCellsColumn2,heightCellsRow1); // from image
            params.setMargins(posXCellColumn3, posYCellRow1,0,0); // from image
            textviewDayThree.setLayoutParams(params);


            // text parameters

            textviewTimeOne.setTextSize( TypedValue.COMPLEX_UNIT_PX, (heightCellsRow1 * 28 / 100) ); // from image
            textviewTimeTwo.setTextSize( TypedValue.COMPLEX_UNIT_PX, (heightCellsRow1 * 28 / 100) ); // from image
            textviewTimeThree.setTextSize( TypedValue.COMPLEX_UNIT_PX, (heightCellsRow1 * 28 / 100) ); // from image

            textviewDayOne.setTextSize( TypedValue.COMPLEX_UNIT_PX, (heightCellsRow1 * 33 / 100) ); // from image
            textviewDayTwo.setTextSize( TypedValue.COMPLEX_UNIT_PX, (heightCellsRow1 * 33 / 100) ); // from image
            textviewDayThree.setTextSize( TypedValue.COMPLEX_UNIT_PX, (heightCellsRow1 * 33 / 100) ); // from image


            // text position
            TEXTVIEWTIMECENTERX =  widthCellsColumn2 * 24 /100 ;
            TEXTVIEWDAYCENTERX =  widthCellsColumn2 * 66 /100 ;

            TEXTVIEWTIMECENTERY =  heightCellsRow1 * 50 /100 ;
            TEXTVIEWDAYCENTERY =  heightCellsRow1 * 48 /100 ;

            // This repeats the SetText centring because the text sizes have just changed; the
            // right and bottom padding stay 0.
            textviewTimeOne.setPadding( TEXTVIEWTIMECENTERX - (int)MToolTextMetric.TextWidth( textviewTimeOne ) / 2,  TEXTVIEWTIMECENTERY - (int)MToolTextMetric.TextHeight( textviewTimeOne ) / 2 - MToolTextMetric.AccentSpace(textviewTimeOne), marginX, marginY ); // from image
            textviewTimeTwo.setPadding( TEXTVIEWTIMECENTERX - (int)MToolTextMetric.TextWidth( textviewTimeTwo ) / 2,  TEXTVIEWTIMECENTERY - (int)MToolTextMetric.TextHeight( textviewTimeTwo ) / 2 - MToolTextMetric.AccentSpace(textviewTimeTwo), marginX, marginY ); // from image
            textviewTimeThree.setPadding( TEXTVIEWTIMECENTERX - (int)MToolTextMetric.TextWidth( textviewTimeThree ) / 2,  TEXTVIEWTIMECENTERY - (int)MToolTextMetric.TextHeight( textviewTimeThree ) / 2 - MToolTextMetric.AccentSpace(textviewTimeThree), marginX, marginY ); // from image

            textviewDayOne.setPadding( TEXTVIEWDAYCENTERX - (int)MToolTextMetric.TextWidth( textviewDayOne ) / 2,  TEXTVIEWDAYCENTERY - (int)MToolTextMetric.TextHeight( textviewDayOne ) / 2 - MToolTextMetric.AccentSpace(textviewDayOne), marginX, marginY ); // from image
            textviewDayTwo.setPadding( TEXTVIEWDAYCENTERX - (int)MToolTextMetric.TextWidth( textviewDayTwo ) / 2,  TEXTVIEWDAYCENTERY - (int)MToolTextMetric.TextHeight( textviewDayTwo ) / 2 - MToolTextMetric.AccentSpace(textviewDayTwo), marginX, marginY ); // from image
            textviewDayThree.setPadding( TEXTVIEWDAYCENTERX - (int)MToolTextMetric.TextWidth( textviewDayThree ) / 2,  TEXTVIEWDAYCENTERY - (int)MToolTextMetric.TextHeight( textviewDayThree ) / 2 - MToolTextMetric.AccentSpace(textviewDayThree), marginX, marginY ); // from image

            // image modify
            MToolImage.ScaledLoad(RES, imageid, imageCompensation_One);
            MToolImage.ScaledLoad(RES, imageid, imageCompensation_Two);
            MToolImage.ScaledLoad(RES, imageid, imageCompensation_Three);

        }

    }


    /**
     * The intent's action is "pressbutton_compensation" and its extra carries the enum value. The
     * toast text is read from the labels when the tap happens, so it shows whatever the last
     * SetText wrote, as "<time> in <day> day", with 1.5 as its duration argument.
     */
    View.OnClickListener myhandlerCompensationOne = new View.OnClickListener() {
        @Override
        public void onClick(View viewClicked) {

            Intent intent = new Intent("pressbutton_compensation");
            intent.putExtra("compensationtype",CompensationType.One);
            CONTEXT.sendBroadcast(intent);

            MToolToast.Show(CONTEXT, textviewTimeOne.getText().toString() + " in " + textviewDayOne.getText().toString() + " day", 1.5);
        }
    };

    View.OnClickListener myhandlerCompensationTwo = new View.OnClickListener() {
        @Override
        public void onClick(View viewClicked) {

            Intent intent = new Intent("pressbutton_compensation");
            intent.putExtra("compensationtype",CompensationType.Two);
            CONTEXT.sendBroadcast(intent);

            MToolToast.Show(CONTEXT, textviewTimeTwo.getText().toString() + " in " + textviewDayTwo.getText().toString() + " day", 1.5);
        }
    };

    View.OnClickListener myhandlerCompensationThree = new View.OnClickListener() {
        @Override
        public void onClick(View viewClicked) {

            Intent intent = new Intent("pressbutton_compensation");
            intent.putExtra("compensationtype",CompensationType.Three);
            CONTEXT.sendBroadcast(intent);

            MToolToast.Show(CONTEXT, textviewTimeThree.getText().toString() + " in " + textviewDayThree.getText().toString() + " day", 1.5);
        }
    };


    /**
     * This overrides the size Resize set, and the next Resize resets it to 80% of the header
     * height.
     */
    public void SetHeaderFontSize(final float headersize)
    {
       textviewHeader.setTextSize( TypedValue.COMPLEX_UNIT_PX, headersize );
    }

}
