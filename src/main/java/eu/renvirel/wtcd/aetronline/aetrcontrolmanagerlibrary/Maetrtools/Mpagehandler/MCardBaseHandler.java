/*
 * Builds a card inside a RelativeLayout and keeps it laid out: a header strip with an icon, a body
 * that shows date, time and "per" text over a two-part background, and a footer strip with a base
 * image, an overlay image and a short text. The constructor creates and adds all child views and
 * sets the colours; Resize turns a card rectangle into pixel geometry, stores it in the uppercase
 * fields and loads the drawables; SetText fills in the texts and places them using those stored
 * values. The order of calls matters both ways. SetText relies on the sizes from the last Resize,
 * and until Resize runs they are 0. Resize reuses FINE, DATEISSIGN, TIMEISTEXT and the current
 * "per" text from the last SetText. Taps on the header or body and on the footer show a toast, and
 * they also send a broadcast when the header type is Start.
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

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalViewData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolImage;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolToast;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class MCardBaseHandler {

    /**
     * Pixel geometry written by Resize and read back by SetText. CARDBODYLEFT is the card's left
     * margin and CARDBODYTOP is the body's top margin inside the parent layout.
     */
    int CARDHEADERHEIGHT;
    int CARDFOOTERHEIGHT;
    int CARDBODYLEFT;
    int CARDBODYTOP;
    int CARDBODYWIDTH;
    int CARDBODYHEIGHT;

    /**
     * Header icon geometry. IMAGEHEADERWIDTH is the icon's side, and IMAGEHEADERPAD is 1.5 times
     * the gap above the icon. Example: with a header height of 100, the icon is 77, the gap is
     * (100-77)/2 = 11 and the pad is 11*150/100 = 16. IMAGEHEADERLEFT is the card's left edge plus
     * that pad. IMAGEFOOTERBASEWIDTH is the width of the footer base image, which depends on the
     * footer type.
     */
    int IMAGEHEADERWIDTH;
    int IMAGEHEADERLEFT;
    int IMAGEHEADERPAD;
    int IMAGEFOOTERBASEWIDTH;

    /**
     * Centre of the footer suggestion text, measured from the top-left of the footer overlay
     * image. Resize sets it so that SetText can re-centre new text without redoing the footer
     * geometry.
     */
    int TEXTVIEWFOOTERSUGGESTCENTERX;
    int TEXTVIEWFOOTERSUGGESTCENTERY;

    /**
     * Unadjusted time and date sizes in pixels, computed by Resize. SetText derives the sizes it
     * actually applies from these.
     */
    float BODYTIMEFONTSIZE;
    float BODYDATEFONTSIZE;

    /**
     * FINE is the number of sixths of the body width painted with the fine background. DATEISSIGN
     * and TIMEISTEXT record how the last SetText classified its date and time, and Resize reuses
     * them.
     */
    int FINE=0;
    boolean DATEISSIGN=false;
    boolean TIMEISTEXT=false;
    /**
     * The two parts of the imagefootertext argument. The suggestion view shows the approaching
     * part, and the footer toast shows the accurate part.
     */
    String FOOTERIMAGETEXT_APPROACHING ="";
    String FOOTERIMAGETEXT_ACCURATE ="";

    /**
     * Picks the header background. The footer strip and footer base image take the other colour:
     * Cyan pairs with an orange footer, while Orange and Navy pair with a cyan footer.
     */
    public enum ColorType {Cyan,Orange,Navy}
    /**
     * Picks the body text colour, but only while FINE is 0.
     */
    public enum ColorTypeBody {Cyan,Orange,Fine}
    /**
     * Picks the header icon drawable. DrivingAlt loads the same drawable as Driving. With Start, a
     * tap also sends a broadcast.
     */
    public enum ImageHeaderType {Driving,DrivingAlt,Sun,RestRed,RestOrange,Calendar,Start,Ferry}
    /**
     * Picks the footer base and overlay proportions, the size and centre of the suggestion text,
     * and the overlay drawable.
     */
    public enum ImageFooterType {Driving,Break,Rest,OneWeek,TwoWeek,Counter}

    Context CONTEXT;
    Resources RES;

    /**
     * Scratch holder. Every use assigns a new LayoutParams object, so no two views share one
     * instance.
     */
    RelativeLayout.LayoutParams params;

    ColorType COLORTYPE;
    ImageHeaderType IMAGEHEADERTYPE;
    ImageFooterType IMAGEFOOTERTYPE;

    /**
     * The cast in the constructor throws ClassCastException if the given view is not a
     * RelativeLayout.
     */
    RelativeLayout LAYOUT;

    TextView textviewHeader;
    TextView textviewBodyFineLeft;
    TextView textviewBodyFineRight;
    TextView textviewBodyTime;
    TextView textviewBodyDate;
    TextView textviewBodyPer;
    TextView textviewFooter;
    TextView textviewFooterSuggest;
    ImageView imageHeader;
    ImageView imageFooterBase;
    ImageView imageFooter;

    /**
     * All views are placed purely by top and left margins plus padding inside LAYOUT, so nothing
     * shows in its final place until Resize runs.
     */
    public MCardBaseHandler(View basecardlayout, ColorType colortype, ImageHeaderType imageheadertype, ImageFooterType imagefootertype) {

        CONTEXT = basecardlayout.getContext();

        RES = CONTEXT.getResources();

        LAYOUT = (RelativeLayout) basecardlayout;

        COLORTYPE = colortype;

        IMAGEHEADERTYPE = imageheadertype;

        IMAGEFOOTERTYPE = imagefootertype;

        textviewHeader = new TextView(CONTEXT);
        textviewBodyFineLeft = new TextView(CONTEXT);
        textviewBodyFineRight = new TextView(CONTEXT);
        textviewBodyTime = new TextView(CONTEXT);
        textviewBodyDate = new TextView(CONTEXT);
        textviewBodyPer = new TextView(CONTEXT);
        textviewFooter = new TextView(CONTEXT);
        textviewFooterSuggest = new TextView(CONTEXT);

        imageHeader = new ImageView(CONTEXT);
        imageFooterBase = new ImageView(CONTEXT);
        imageFooter = new ImageView(CONTEXT);

        // Children are drawn in the order they are added, and these views overlap. This order puts
        // the header icon above the header strip, the body text above the fine backgrounds, the
        // footer base above the footer strip, and the overlay and suggestion text on top.
        LAYOUT.addView(textviewHeader);
        LAYOUT.addView(imageHeader);
        LAYOUT.addView(textviewBodyFineLeft);
        LAYOUT.addView(textviewBodyFineRight);
        LAYOUT.addView(textviewBodyTime);
        LAYOUT.addView(textviewBodyDate);
        LAYOUT.addView(textviewBodyPer);
        LAYOUT.addView(textviewFooter);
        LAYOUT.addView(imageFooterBase);
        LAYOUT.addView(imageFooter);
        LAYOUT.addView(textviewFooterSuggest);

        // The three branches are exclusive. With a null colortype, no background is set here. In
        // every branch the left body part gets the fine colour and the right part gets the plain
        // body colour.
        if (colortype==ColorType.Cyan) {
            textviewHeader.setBackgroundColor(RES.getColor(R.color.card_header_footer_background_cyan));
            textviewBodyFineLeft.setBackgroundColor(RES.getColor(R.color.card_body_background_fine));
            textviewBodyFineRight.setBackgroundColor(RES.getColor(R.color.card_body_background));
            textviewBodyTime.setBackgroundColor(Color.TRANSPARENT);
            textviewBodyDate.setBackgroundColor(Color.TRANSPARENT);
            textviewBodyPer.setBackgroundColor(Color.TRANSPARENT);
            textviewFooter.setBackgroundColor(RES.getColor(R.color.card_header_footer_background_orange));
            textviewFooterSuggest.setBackgroundColor(Color.TRANSPARENT);
        }
        if (colortype==ColorType.Orange) {
            textviewHeader.setBackgroundColor(RES.getColor(R.color.card_header_footer_background_orange));
            textviewBodyFineLeft.setBackgroundColor(RES.getColor(R.color.card_body_background_fine));
            textviewBodyFineRight.setBackgroundColor(RES.getColor(R.color.card_body_background));
            textviewBodyTime.setBackgroundColor(Color.TRANSPARENT);
            textviewBodyDate.setBackgroundColor(Color.TRANSPARENT);
            textviewBodyPer.setBackgroundColor(Color.TRANSPARENT);
            textviewFooter.setBackgroundColor(RES.getColor(R.color.card_header_footer_background_cyan));
            textviewFooterSuggest.setBackgroundColor(Color.TRANSPARENT);
        }
        if (colortype==ColorType.Navy) {
            textviewHeader.setBackgroundColor(RES.getColor(R.color.card_header_footer_background_navy));
            textviewBodyFineLeft.setBackgroundColor(RES.getColor(R.color.card_body_background_fine));
            textviewBodyFineRight.setBackgroundColor(RES.getColor(R.color.card_body_background));
            textviewBodyTime.setBackgroundColor(Color.TRANSPARENT);
            textviewBodyDate.setBackgroundColor(Color.TRANSPARENT);
            textviewBodyPer.setBackgroundColor(Color.TRANSPARENT);
            textviewFooter.setBackgroundColor(RES.getColor(R.color.card_header_footer_background_cyan));
            textviewFooterSuggest.setBackgroundColor(Color.TRANSPARENT);
        }

        textviewHeader.setTextColor(RES.getColor(R.color.card_header_footer_text));
        textviewFooter.setTextColor(RES.getColor(R.color.card_header_footer_text));
        textviewFooterSuggest.setTextColor(RES.getColor(R.color.card_suggest_text));

        // Passing a null typeface with BOLD gives the default font family in bold.
        textviewHeader.setTypeface(null, Typeface.BOLD);
        textviewBodyTime.setTypeface(null, Typeface.BOLD);
        textviewBodyDate.setTypeface(null, Typeface.BOLD);
        textviewFooter.setTypeface(null, Typeface.BOLD);
        textviewFooterSuggest.setTypeface(null, Typeface.BOLD);

        textviewHeader.setGravity(Gravity.CENTER_VERTICAL);
        textviewFooter.setGravity(Gravity.CENTER_VERTICAL);

        // The two fine views carry no text; they only serve as coloured blocks behind the body
        // text.
        textviewBodyFineLeft.setText("");
        textviewBodyFineRight.setText("");

        imageHeader.setPadding(0, 0, 0, 0);
        imageFooterBase.setPadding(0, 0, 0, 0);
        imageFooter.setPadding(0, 0, 0, 0);

        // The fine background views get no listener. Each of the other nine views is wired to
        // either the body handler or the footer handler.
        textviewHeader.setOnClickListener(myhandlerBody);
        textviewBodyTime.setOnClickListener(myhandlerBody);
        textviewBodyDate.setOnClickListener(myhandlerBody);
        textviewBodyPer.setOnClickListener(myhandlerBody);
        textviewFooter.setOnClickListener(myhandlerFooter);
        textviewFooterSuggest.setOnClickListener(myhandlerFooter);
        imageHeader.setOnClickListener(myhandlerBody);
        imageFooterBase.setOnClickListener(myhandlerFooter);
        imageFooter.setOnClickListener(myhandlerFooter);
    }
    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * constructor assigns it. IMAGEHEADERTYPE is read at tap time, so a SetImageHeader call
     * changes the broadcast behaviour right away.
     */
    View.OnClickListener myhandlerBody = new View.OnClickListener() {
        public void onClick(View v) {

            // Toast text is built as "header: date time per" from whatever the views currently
            // hold.
            MToolToast.Show(CONTEXT, textviewHeader.getText().toString() + ": " + textviewBodyDate.getText().toString()+ " " + textviewBodyTime.getText().toString()+ " " + textviewBodyPer.getText().toString(), 1.5);

            if (IMAGEHEADERTYPE.equals(ImageHeaderType.Start)) {
                // The intent carries only an action string and no target component, so it reaches
                // any registered receiver for that action.
                Intent intent = new Intent("PRESSBUTTON_STARTCARD");
                CONTEXT.sendBroadcast(intent);
            }

        }
    };
    /**
     * Shows the footer text together with the accurate part of the last imagefootertext. The Start
     * broadcast is identical to the one the body handler sends.
     */
    View.OnClickListener myhandlerFooter = new View.OnClickListener() {
        public void onClick(View v) {

            MToolToast.Show(CONTEXT, textviewFooter.getText().toString() + " " + FOOTERIMAGETEXT_ACCURATE, 1.5);

            if (IMAGEHEADERTYPE.equals(ImageHeaderType.Start)) {
                Intent intent = new Intent("PRESSBUTTON_STARTCARD");
                CONTEXT.sendBroadcast(intent);
            }

        }
    };

    /**
     * None of the string arguments may be null, because each one is split, compared or passed to a
     * length check. fine is meant to run from 0 to 6, as the sixths split below shows. This method
     * positions the texts with the geometry stored by the last Resize.
     */
    public void SetText (String header, String footer, String date, String time, String per, String imagefootertext, int fine, ColorTypeBody colortypebody) {

        // The pipe is escaped because split takes a regex. Example: "5h|4:59" gives approaching
        // "5h" and accurate "4:59", while "5h" gives "5h" for both. An empty string splits into
        // one empty element, so both parts stay empty.
        String[] FOOTERIMAGETEXTS = imagefootertext.split("\\|");

        FOOTERIMAGETEXT_APPROACHING="";
        FOOTERIMAGETEXT_ACCURATE="";

        if (FOOTERIMAGETEXTS.length>=1) {
            FOOTERIMAGETEXT_ACCURATE=FOOTERIMAGETEXTS[0];
            FOOTERIMAGETEXT_APPROACHING=FOOTERIMAGETEXTS[0];
        }
        if (FOOTERIMAGETEXTS.length>=2) {
            FOOTERIMAGETEXT_ACCURATE=FOOTERIMAGETEXTS[1];
        }

        textviewHeader.setText(header);
        textviewFooter.setText(footer);
        textviewBodyDate.setText(date);
        textviewBodyTime.setText(time);
        textviewBodyPer.setText(per);
        textviewFooterSuggest.setText(FOOTERIMAGETEXT_APPROACHING);

        // IMAGEHEADERLEFT minus CARDBODYLEFT equals the pad. The header text may therefore use the
        // card width minus three pads and the icon, which matches the left padding of two pads
        // plus the icon set in Resize. Example: 400 - (3*16 + 77) = 275.
        float headersize = MToolTextMetric.CalcMaxFontSize(textviewHeader, CARDBODYWIDTH - (((IMAGEHEADERLEFT - CARDBODYLEFT) * 3) + IMAGEHEADERWIDTH), CARDHEADERHEIGHT, 0.6F);
        textviewHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, headersize);
        float footersize = MToolTextMetric.CalcMaxFontSize(textviewFooter, CARDBODYWIDTH - (((IMAGEHEADERLEFT - CARDBODYLEFT) * 3) + IMAGEFOOTERBASEWIDTH), CARDFOOTERHEIGHT, 0.6F);
        textviewFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, footersize);

        // Example with a body width of 100: 100/6 = 16, so fine 3 gives 48. Fine 6 would give 96
        // and leave 4 px of the plain colour, which is why 6 is forced to the full width.
        FINE=fine;
        int firstRWidth = ((CARDBODYWIDTH / 6) * fine);
        if (fine==6) {firstRWidth=CARDBODYWIDTH;}
        params = new RelativeLayout.LayoutParams(firstRWidth, CARDBODYHEIGHT );
        params.setMargins(CARDBODYLEFT, CARDBODYTOP, 0, 0);
        textviewBodyFineLeft.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(CARDBODYWIDTH - firstRWidth, CARDBODYHEIGHT );
        params.setMargins(CARDBODYLEFT + firstRWidth, CARDBODYTOP, 0, 0);
        textviewBodyFineRight.setLayoutParams(params);

        // Any FINE value above zero overrides colortypebody with the fine text colour. With a null
        // colortypebody and FINE of 0, the previous text colours stay.
        if (FINE>0) {
            textviewBodyTime.setTextColor(RES.getColor(R.color.card_body_text_fine));
            textviewBodyDate.setTextColor(RES.getColor(R.color.card_body_text_fine));
            textviewBodyPer.setTextColor(RES.getColor(R.color.card_body_text_fine));
        }
        else {
            if (colortypebody==ColorTypeBody.Cyan) {
                textviewBodyTime.setTextColor(RES.getColor(R.color.card_body_text_cyan));
                textviewBodyDate.setTextColor(RES.getColor(R.color.card_body_text_cyan));
                textviewBodyPer.setTextColor(RES.getColor(R.color.card_body_text_cyan));
            }
            if (colortypebody==ColorTypeBody.Orange) {
                textviewBodyTime.setTextColor(RES.getColor(R.color.card_body_text_orange));
                textviewBodyDate.setTextColor(RES.getColor(R.color.card_body_text_orange));
                textviewBodyPer.setTextColor(RES.getColor(R.color.card_body_text_orange));
            }
            if (colortypebody==ColorTypeBody.Fine) {
                textviewBodyTime.setTextColor(RES.getColor(R.color.card_body_text_fine));
                textviewBodyDate.setTextColor(RES.getColor(R.color.card_body_text_fine));
                textviewBodyPer.setTextColor(RES.getColor(R.color.card_body_text_fine));
            }
        }

        // parse(String) only needs the start of the text to match HH:mm, so "10:45 left" still
        // counts as a time. Text that fails is treated as free text only when both date and per
        // are empty; otherwise it is laid out like a time.
        DATEISSIGN=date.equals("-");
        try{
            new SimpleDateFormat("HH:mm").parse(time);
            TIMEISTEXT=false;
        }catch(ParseException e){
            if (date.equals("")&&per.equals("")) {TIMEISTEXT=true;} else {TIMEISTEXT=false;}
        }

        // Starts from the base sizes stored by Resize, so these values are 0 if Resize has not run
        // yet.
        float textsizeTIME = BODYTIMEFONTSIZE;
        float textsizeDATE = BODYDATEFONTSIZE;

        // A "-" date is shown at the same size as the time, so it sits at the same top as the time
        // below.
        if (DATEISSIGN) {
            textsizeDATE = textsizeTIME;
        }

        textviewBodyDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsizeDATE);

        // Free text is shown at 70% of the time size. Example: 100 px becomes 70 px.
        float textsizeTIME_Enabled = ((textsizeTIME * 70) / 100);

        if (TIMEISTEXT) {textsizeTIME = textsizeTIME_Enabled;}

        textviewBodyTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsizeTIME);

        // Normally the widths are measured from the fixed format strings in MGlobalViewData, not
        // from the current text, so the layout does not move as the digits change. Free-text time
        // and a "-" date are measured from their actual text instead.
        int WidthTime = (int) MToolTextMetric.TextWidth(textviewBodyTime, MGlobalViewData.lengthformat_time);
        if (TIMEISTEXT) {WidthTime = (int) MToolTextMetric.TextWidth(textviewBodyTime);}
        int WidthDate = (int) MToolTextMetric.TextWidth(textviewBodyDate, MGlobalViewData.lengthformat_date);
        if (DATEISSIGN) {WidthDate = (int) MToolTextMetric.TextWidth(textviewBodyDate);}

        // The per size is the smaller of 40% of the time size and the CalcMaxFontSize result for
        // 20% of the body width left after the pad and the footer base. Text longer than 4
        // characters is sized against the longer pertime format.
        float textsizePER = Math.min(((textsizeTIME * 40) / 100), MToolTextMetric.CalcMaxFontSize(textviewBodyPer, MGlobalViewData.lengthformat_per, ((CARDBODYWIDTH - IMAGEHEADERPAD - IMAGEFOOTERBASEWIDTH) * 20) / 100, CARDBODYHEIGHT, 0.8F) );
        if (per.length()>4) {textsizePER = Math.min(((textsizeTIME * 40) / 100), MToolTextMetric.CalcMaxFontSize(textviewBodyPer, MGlobalViewData.lengthformat_pertime, ((CARDBODYWIDTH - IMAGEHEADERPAD - IMAGEFOOTERBASEWIDTH) * 20) / 100, CARDBODYHEIGHT, 0.8F) );}
        textviewBodyPer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsizePER);

        // All three body views span the whole body, so padding alone positions their text. The
        // time is centred at X, the date ends at the time's left edge, and per starts at its right
        // edge. Example: with a width of 400 and a base of 150, X = 250*55/100 = 137. A time width
        // of 80 then gives a time pad of 97, a date width of 50 gives a date pad of 47, and per
        // starts at 177.
        if (!TIMEISTEXT) {

            int X = (((CARDBODYWIDTH-IMAGEFOOTERBASEWIDTH)*55)/100);

            textviewBodyTime.setPadding((X-(WidthTime/2)), (CARDBODYHEIGHT - MToolTextMetric.FontHeight(textviewBodyTime)) / 2, 0, 0);
            // The vertical start centres the time's font height in the body. Date and per add
            // their TopDiff offset against the time view, while a "-" date uses no offset.
            textviewBodyDate.setPadding((X-(WidthTime/2)-WidthDate), (CARDBODYHEIGHT - MToolTextMetric.FontHeight(textviewBodyTime)) / 2 + MToolTextMetric.TopDiff(textviewBodyTime, textviewBodyDate), 0, 0);
            if (DATEISSIGN) {
                textviewBodyDate.setPadding((X-(WidthTime/2)-WidthDate), (CARDBODYHEIGHT - MToolTextMetric.FontHeight(textviewBodyTime)) / 2, 0, 0);
            }
            textviewBodyPer.setPadding((X+(WidthTime/2)), (CARDBODYHEIGHT - MToolTextMetric.FontHeight(textviewBodyTime)) / 2 + MToolTextMetric.TopDiff(textviewBodyTime, textviewBodyPer), 0, 0);
        }
        else {

            // Free text is centred at 50% of the width left of the footer base. Date and per keep
            // their earlier padding.
            int X = (((CARDBODYWIDTH-IMAGEFOOTERBASEWIDTH)*50)/100);

            textviewBodyTime.setPadding((X - (WidthTime / 2)), (CARDBODYHEIGHT - MToolTextMetric.FontHeight(textviewBodyTime)) / 2, 0, 0);

        }

        // Re-centres the suggestion text on the point stored by Resize, with AccentSpace
        // subtracted from the top.
        int footersuggestwidth = (int) MToolTextMetric.TextWidth(textviewFooterSuggest);
        int footersuggestheight = (int) MToolTextMetric.TextHeight(textviewFooterSuggest);

        textviewFooterSuggest.setPadding(TEXTVIEWFOOTERSUGGESTCENTERX-(footersuggestwidth/2),TEXTVIEWFOOTERSUGGESTCENTERY-(footersuggestheight/2)-MToolTextMetric.AccentSpace(textviewFooterSuggest),0,0);

    }

    /**
     * Only stores the type. The click handlers use it immediately, but the icon drawable is
     * reloaded only on the next Resize.
     */
    public void SetImageHeader (ImageHeaderType imageheadertype) {

        IMAGEHEADERTYPE = imageheadertype;

    }

    /**
     * Positions are margins inside the parent layout, and sizes are in pixels.
     */
    public void Resize (int globalPositionX, int globalPositionY, int cardWidth, int cardHeight) {

        // The footer gets whatever remains, so the three heights always add up to exactly
        // cardHeight, even after the two percentages have been rounded.
        int headerHeight = MGlobalViewData.PERCENT(cardHeight, MGlobalViewData.PercentBaseCardHeaderHEIGHT);
        int bodyHeight = MGlobalViewData.PERCENT(cardHeight, MGlobalViewData.PercentBaseCardBodyHEIGHT);
        int footerHeight = cardHeight - headerHeight - bodyHeight;
        int globalPositionBody = globalPositionY + headerHeight;
        int globalPositionFooter = globalPositionBody + bodyHeight;

        CARDHEADERHEIGHT=headerHeight;
        CARDFOOTERHEIGHT=footerHeight;
        CARDBODYLEFT=globalPositionX;
        CARDBODYTOP=globalPositionBody;
        CARDBODYWIDTH=cardWidth;
        CARDBODYHEIGHT=bodyHeight;

        // The header and footer text views span the full card width. The three body text views
        // below each cover the whole body rectangle.
        params = new RelativeLayout.LayoutParams(cardWidth, headerHeight);
        params.setMargins(globalPositionX, globalPositionY, 0, 0);
        textviewHeader.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(cardWidth, bodyHeight);
        params.setMargins(globalPositionX, globalPositionBody, 0, 0);
        textviewBodyTime.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(cardWidth, bodyHeight);
        params.setMargins(globalPositionX, globalPositionBody, 0, 0);
        textviewBodyDate.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(cardWidth, bodyHeight);
        params.setMargins(globalPositionX, globalPositionBody, 0, 0);
        textviewBodyPer.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(cardWidth, footerHeight);
        params.setMargins(globalPositionX, globalPositionFooter, 0, 0);
        textviewFooter.setLayoutParams(params);

        // Same sixths split as in SetText, using the FINE value from the last SetText (0 before
        // the first one).
        int firstRWidth = ((CARDBODYWIDTH / 6) * FINE);
        if (FINE==6) {firstRWidth=CARDBODYWIDTH;}
        params = new RelativeLayout.LayoutParams(firstRWidth, bodyHeight);
        params.setMargins(globalPositionX, globalPositionBody, 0, 0);
        textviewBodyFineLeft.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(cardWidth - firstRWidth, bodyHeight);
        params.setMargins(globalPositionX + firstRWidth, globalPositionBody, 0, 0);
        textviewBodyFineRight.setLayoutParams(params);

        // The header icon is a square 77% of the header height, centred vertically and placed one
        // pad from the card's left edge. Example: a header of 100 gives a 77 px icon at top +11
        // and left +16.
        int imageHeaderImageHeight = (headerHeight*77)/100;
        int imageHeaderImageTop = globalPositionY + ((headerHeight - imageHeaderImageHeight)/2);
        int imageHeaderImageRight = (globalPositionX + ((((headerHeight - imageHeaderImageHeight)/2) * 150)/100));

        IMAGEHEADERWIDTH = imageHeaderImageHeight;
        IMAGEHEADERPAD = (((headerHeight - imageHeaderImageHeight)/2) * 150)/100;
        IMAGEHEADERLEFT = globalPositionX + (((headerHeight - imageHeaderImageHeight)/2) * 150)/100;

        // The base image covers the footer plus the lower 84% of the body and is anchored to the
        // card's bottom-right corner. Example: a body of 200 and a footer of 100 give 200 - 32 +
        // 100 = 268.
        int imageFooterBaseHeight = bodyHeight - ((bodyHeight * 16)/100) + footerHeight;

        int imageFooterBaseWidth = 0;

        // The base is 1.06 times as wide as it is high, or 1.36 for the week types. With a null
        // footer type, every size here stays 0.
        if (IMAGEFOOTERTYPE==ImageFooterType.Driving) { imageFooterBaseWidth = (imageFooterBaseHeight * 106)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Break) { imageFooterBaseWidth = (imageFooterBaseHeight * 106)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Rest) { imageFooterBaseWidth = (imageFooterBaseHeight * 106)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.OneWeek) { imageFooterBaseWidth = (imageFooterBaseHeight * 136)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.TwoWeek) { imageFooterBaseWidth = (imageFooterBaseHeight * 136)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Counter) { imageFooterBaseWidth = (imageFooterBaseHeight * 106)/100; }

        IMAGEFOOTERBASEWIDTH = imageFooterBaseWidth;

        int imageFooterBaseLeft = cardWidth - imageFooterBaseWidth + globalPositionX;
        int imageFooterBaseTop = (cardHeight - imageFooterBaseHeight + globalPositionY);

        int imageFooterImageHeight = 0;

        // The overlay image takes 80% of the base height (58% for the week types), gets a per-type
        // aspect ratio, and is centred inside the base.
        if (IMAGEFOOTERTYPE==ImageFooterType.Driving) { imageFooterImageHeight = (imageFooterBaseHeight * 80)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Break) { imageFooterImageHeight = (imageFooterBaseHeight * 80)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Rest) { imageFooterImageHeight = (imageFooterBaseHeight * 80)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.OneWeek) { imageFooterImageHeight = (imageFooterBaseHeight * 58)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.TwoWeek) { imageFooterImageHeight = (imageFooterBaseHeight * 58)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Counter) { imageFooterImageHeight = (imageFooterBaseHeight * 80)/100; }

        int imageFooterImageWidth = 0;

        if (IMAGEFOOTERTYPE==ImageFooterType.Driving) { imageFooterImageWidth = imageFooterImageHeight; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Break) { imageFooterImageWidth = (imageFooterImageHeight * 102)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Rest) { imageFooterImageWidth = (imageFooterImageHeight * 102)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.OneWeek) { imageFooterImageWidth = (imageFooterImageHeight * 182)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.TwoWeek) { imageFooterImageWidth = (imageFooterImageHeight * 182)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Counter) { imageFooterImageWidth = (imageFooterImageHeight * 102)/100; }

        int imageFooterImageTop = ((imageFooterBaseHeight - imageFooterImageHeight)/2) + imageFooterBaseTop;
        int imageFooterImageLeft = ((imageFooterBaseWidth - imageFooterImageWidth)/2) - 0 + imageFooterBaseLeft;

        params = new RelativeLayout.LayoutParams(imageHeaderImageHeight, imageHeaderImageHeight);
        params.setMargins(imageHeaderImageRight, imageHeaderImageTop, 0, 0);
        imageHeader.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(imageFooterBaseWidth, imageFooterBaseHeight);
        params.setMargins(imageFooterBaseLeft, imageFooterBaseTop, 0, 0);
        imageFooterBase.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(imageFooterImageWidth, imageFooterImageHeight);
        params.setMargins(imageFooterImageLeft, imageFooterImageTop, 0, 0);
        imageFooter.setLayoutParams(params);

        // Every size is recomputed from the new geometry. The time must fit its format in half the
        // width left of the base, the date is capped at 60% of the time size and 30% of the width,
        // and per is capped at 40% and 20%.
        float headersize = MToolTextMetric.CalcMaxFontSize(textviewHeader, cardWidth - ((((imageHeaderImageRight-globalPositionX) *3)) + imageHeaderImageHeight ), headerHeight, 0.6F);
        float textsizeTIME = MToolTextMetric.CalcMaxFontSize(textviewBodyTime, MGlobalViewData.lengthformat_time, ((cardWidth - imageFooterBaseWidth) * 50)/100, bodyHeight, 0.8F);
        float textsizeDATE = Math.min((textsizeTIME * 60)/100, MToolTextMetric.CalcMaxFontSize(textviewBodyDate, MGlobalViewData.lengthformat_date, ((cardWidth - IMAGEHEADERPAD - imageFooterBaseWidth) * 30)/100, bodyHeight, 0.8F));
        float textsizePER = Math.min(((textsizeTIME * 40)/100), MToolTextMetric.CalcMaxFontSize(textviewBodyPer, MGlobalViewData.lengthformat_per, ((cardWidth - IMAGEHEADERPAD - imageFooterBaseWidth) * 20)/100, bodyHeight, 0.8F));
        float footersize = MToolTextMetric.CalcMaxFontSize(textviewFooter, cardWidth - ((((imageHeaderImageRight-globalPositionX) *3)) + imageFooterBaseWidth ), footerHeight, 0.6F);
        // Uses the per text from the last SetText to choose between the short and the long per
        // format.
        if (textviewBodyPer.getText().toString().length()>4) {textsizePER = Math.min(((textsizeTIME * 40)/100), MToolTextMetric.CalcMaxFontSize(textviewBodyPer, MGlobalViewData.lengthformat_pertime, ((cardWidth - IMAGEHEADERPAD - imageFooterBaseWidth) * 20)/100, bodyHeight, 0.8F));}

        // Stored before the "-" adjustment below, so SetText can redo that adjustment itself from
        // the unadjusted values.
        BODYTIMEFONTSIZE = textsizeTIME;
        BODYDATEFONTSIZE = textsizeDATE;

        if (DATEISSIGN) {
            textsizeDATE = textsizeTIME;
        }

        textviewHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, headersize);
        // TIMEISTEXT comes from the last SetText. Free text gets 70% of the time size, as it does
        // in SetText.
        if (!TIMEISTEXT) {
            textviewBodyTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsizeTIME);
        }
        if (TIMEISTEXT) {
            textviewBodyTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((textsizeTIME * 70)/100));
        }
        textviewBodyDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsizeDATE);
        textviewBodyPer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsizePER);
        textviewFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, footersize);

        // Widths are measured after the new sizes are applied, so the centring below uses this
        // call's font sizes.
        int WidthTime = (int) MToolTextMetric.TextWidth(textviewBodyTime, MGlobalViewData.lengthformat_time);
        if (TIMEISTEXT) {WidthTime = (int) MToolTextMetric.TextWidth(textviewBodyTime);}
        int WidthDate = (int) MToolTextMetric.TextWidth(textviewBodyDate, MGlobalViewData.lengthformat_date);
        if (DATEISSIGN) {WidthDate = (int) MToolTextMetric.TextWidth(textviewBodyDate);}

        // The header text starts one pad to the right of the icon, which leaves the icon two pads
        // wide on the left plus its own width. The footer text is indented by one pad.
        textviewHeader.setPadding(((imageHeaderImageRight-globalPositionX) *2) + imageHeaderImageHeight, 0, 0, 0);
        textviewFooter.setPadding(imageHeaderImageRight-globalPositionX, 0, 0, 0);

        if (!TIMEISTEXT) {

            // CARDBODYWIDTH and IMAGEFOOTERBASEWIDTH were updated earlier in this call, so this
            // matches the centring in SetText exactly.
            int X = (((CARDBODYWIDTH-IMAGEFOOTERBASEWIDTH)*55)/100);

            textviewBodyTime.setPadding((X - (WidthTime / 2)), (bodyHeight - MToolTextMetric.FontHeight(textviewBodyTime)) / 2, 0, 0);
            textviewBodyDate.setPadding((X-(WidthTime/2)-WidthDate), (bodyHeight - MToolTextMetric.FontHeight(textviewBodyTime)) / 2 + MToolTextMetric.TopDiff(textviewBodyTime, textviewBodyDate), 0, 0);
            if (DATEISSIGN) {
                textviewBodyDate.setPadding((X-(WidthTime/2)-WidthDate), (bodyHeight - MToolTextMetric.FontHeight(textviewBodyTime)) / 2, 0, 0);
            }
            textviewBodyPer.setPadding((X + (WidthTime / 2)), (bodyHeight - MToolTextMetric.FontHeight(textviewBodyTime)) / 2 + MToolTextMetric.TopDiff(textviewBodyTime, textviewBodyPer), 0, 0);

        }
        else {

            // CARDBODYHEIGHT was set from bodyHeight above, so both heights give the same result
            // here.
            int X = (((CARDBODYWIDTH-IMAGEFOOTERBASEWIDTH)*50)/100);

            textviewBodyTime.setPadding((X - (WidthTime / 2)), (CARDBODYHEIGHT - MToolTextMetric.FontHeight(textviewBodyTime)) / 2, 0, 0);

        }

        // The suggestion font size is a per-type share of the overlay image height. Example: a
        // Driving overlay 214 px high gives 214*28/100 = 59 px.
        if (IMAGEFOOTERTYPE==ImageFooterType.Driving) {
            textviewFooterSuggest.setTextSize(TypedValue.COMPLEX_UNIT_PX, (imageFooterImageHeight * 28)/100);
        }
        if (IMAGEFOOTERTYPE==ImageFooterType.Break) {
            textviewFooterSuggest.setTextSize(TypedValue.COMPLEX_UNIT_PX, (imageFooterImageHeight * 28)/100);
        }
        if (IMAGEFOOTERTYPE==ImageFooterType.Rest) {
            textviewFooterSuggest.setTextSize(TypedValue.COMPLEX_UNIT_PX, (imageFooterImageHeight * 25)/100);
        }
        if (IMAGEFOOTERTYPE==ImageFooterType.OneWeek) {
            textviewFooterSuggest.setTextSize(TypedValue.COMPLEX_UNIT_PX, (imageFooterImageHeight * 23)/100);
        }
        if (IMAGEFOOTERTYPE==ImageFooterType.TwoWeek) {
            textviewFooterSuggest.setTextSize(TypedValue.COMPLEX_UNIT_PX, (imageFooterImageHeight * 23)/100);
        }
        if (IMAGEFOOTERTYPE==ImageFooterType.Counter) {
            textviewFooterSuggest.setTextSize(TypedValue.COMPLEX_UNIT_PX, (imageFooterImageHeight * 60)/100);
        }

        int footersuggestwidth = (int) MToolTextMetric.TextWidth(textviewFooterSuggest);
        int footersuggestheight = (int) MToolTextMetric.TextHeight(textviewFooterSuggest);

        // The centre is a per-type point inside the overlay image, stored so that SetText can
        // re-centre new text later.
        int footersuggestcenterX = 0;

        if (IMAGEFOOTERTYPE==ImageFooterType.Driving) { footersuggestcenterX = (imageFooterImageWidth * 50)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Break) { footersuggestcenterX = (imageFooterImageWidth * 44)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Rest) { footersuggestcenterX = (imageFooterImageWidth * 48)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.OneWeek) { footersuggestcenterX = (imageFooterImageWidth * 70)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.TwoWeek) { footersuggestcenterX = (imageFooterImageWidth * 71)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Counter) { footersuggestcenterX = (imageFooterImageWidth * 50)/100; }

        int footersuggestcenterY = 0;

        if (IMAGEFOOTERTYPE==ImageFooterType.Driving) { footersuggestcenterY = (imageFooterImageHeight * 32)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Break) { footersuggestcenterY = (imageFooterImageHeight * 25)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Rest) { footersuggestcenterY = (imageFooterImageHeight * 24)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.OneWeek) { footersuggestcenterY = (imageFooterImageHeight * 53)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.TwoWeek) { footersuggestcenterY = (imageFooterImageHeight * 54)/100; }
        if (IMAGEFOOTERTYPE==ImageFooterType.Counter) { footersuggestcenterY = (imageFooterImageHeight * 38)/100; }

        TEXTVIEWFOOTERSUGGESTCENTERX=footersuggestcenterX;
        TEXTVIEWFOOTERSUGGESTCENTERY=footersuggestcenterY;

        // The suggestion view takes the overlay image's rectangle, so its padding places the text
        // relative to that image.
        params = new RelativeLayout.LayoutParams(imageFooterImageWidth, imageFooterImageHeight);
        params.setMargins(imageFooterImageLeft, imageFooterImageTop, 0, 0);
        textviewFooterSuggest.setLayoutParams(params);

        textviewFooterSuggest.setPadding(footersuggestcenterX-(footersuggestwidth/2),footersuggestcenterY-(footersuggestheight/2)-MToolTextMetric.AccentSpace(textviewFooterSuggest),0,0);

        // Drawables are reloaded on every Resize, using the header type current at that moment.
        if (IMAGEHEADERTYPE==ImageHeaderType.Driving) {
            MToolImage.ScaledLoad(RES, R.drawable.imageheadertype_driving, imageHeader);
        }
        if (IMAGEHEADERTYPE==ImageHeaderType.DrivingAlt) {
            MToolImage.ScaledLoad(RES, R.drawable.imageheadertype_driving, imageHeader);
        }
        if (IMAGEHEADERTYPE==ImageHeaderType.Sun) {
            MToolImage.ScaledLoad(RES, R.drawable.imageheadertype_sun, imageHeader);
        }
        if (IMAGEHEADERTYPE==ImageHeaderType.RestRed) {
            MToolImage.ScaledLoad(RES, R.drawable.imageheadertype_rest_red, imageHeader);
        }
        if (IMAGEHEADERTYPE==ImageHeaderType.RestOrange) {
            MToolImage.ScaledLoad(RES, R.drawable.imageheadertype_rest_orange, imageHeader);
        }
        if (IMAGEHEADERTYPE==ImageHeaderType.Calendar) {
            MToolImage.ScaledLoad(RES, R.drawable.imageheadertype_calendar, imageHeader);
        }
        if (IMAGEHEADERTYPE==ImageHeaderType.Start) {
            MToolImage.ScaledLoad(RES, R.drawable.imageheadertype_start, imageHeader);
        }
        if (IMAGEHEADERTYPE==ImageHeaderType.Ferry) {
            MToolImage.ScaledLoad(RES, R.drawable.imageheadertype_ferry, imageHeader);
        }

        // The base drawable's colour matches the footer strip background chosen in the constructor
        // for the same ColorType.
        if (COLORTYPE==ColorType.Cyan) {
            MToolImage.ScaledLoad(RES, R.drawable.basecard_footerbase_orange, imageFooterBase);
        }
        if (COLORTYPE==ColorType.Orange) {
            MToolImage.ScaledLoad(RES, R.drawable.basecard_footerbase_cyan, imageFooterBase);
        }
        if (COLORTYPE==ColorType.Navy) {
            MToolImage.ScaledLoad(RES, R.drawable.basecard_footerbase_cyan, imageFooterBase);
        }

        if (IMAGEFOOTERTYPE==ImageFooterType.Driving) {
            MToolImage.ScaledLoad(RES, R.drawable.imagefootertype_driving, imageFooter);
        }
        if (IMAGEFOOTERTYPE==ImageFooterType.Break) {
            MToolImage.ScaledLoad(RES, R.drawable.imagefootertype_break, imageFooter);
        }
        if (IMAGEFOOTERTYPE==ImageFooterType.Rest) {
            MToolImage.ScaledLoad(RES, R.drawable.imagefootertype_rest, imageFooter);
        }
        if (IMAGEFOOTERTYPE==ImageFooterType.OneWeek) {
            MToolImage.ScaledLoad(RES, R.drawable.imagefootertype_oneweek, imageFooter);
        }
        if (IMAGEFOOTERTYPE==ImageFooterType.TwoWeek) {
            MToolImage.ScaledLoad(RES, R.drawable.imagefootertype_twoweek, imageFooter);
        }
        if (IMAGEFOOTERTYPE==ImageFooterType.Counter) {
            MToolImage.ScaledLoad(RES, R.drawable.imagefootertype_counter, imageFooter);
        }

    }

    /**
     * TextView.getTextSize reports pixels, so the value can be passed unchanged to
     * SetHeaderFontSize on this or another card.
     */
    public float GetHeaderFontSize() {
        return textviewHeader.getTextSize();
    }

    /**
     * The size is in pixels. The next SetText or Resize recomputes the header size and overwrites
     * it.
     */
    public void SetHeaderFontSize(float size) {
        textviewHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

}
