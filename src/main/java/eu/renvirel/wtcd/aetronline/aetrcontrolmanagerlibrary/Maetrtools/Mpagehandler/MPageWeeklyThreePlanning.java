/*
 * Builds a planning page with a header card, three identically styled base cards and a
 * compensation card, all placed on one relative layout from the pagebase layout. onCreateView
 * creates the cards and fills them through RefreshPage. A layout-change listener then positions
 * them: a vertical stack when the page is portrait or square, and a two-column grid with a
 * full-width compensation row when it is landscape. Both RefreshPage and the listener give all
 * three base cards the smallest of their header font sizes. RefreshPage reads the cards and rl, so
 * it can run only after onCreateView has created them.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalViewData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MGlobalPageData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class MPageWeeklyThreePlanning extends Fragment
{
    /**
     * Container that every card is attached to; it stays null until onCreateView runs, and
     * RefreshPage dereferences it to set the background.
     */
    RelativeLayout rl=null;
    /**
     * Page position taken from the arguments bundle in onCreate.
     */
    int mNum;
    /**
     * Card handlers are created in onCreateView and resized by the layout listener, so they are
     * null before the view exists.
     */
    MCardHeaderHandler HeaderCard;
    MCardBaseHandler BaseCard1;
    MCardBaseHandler BaseCard2;
    MCardBaseHandler BaseCard3;
    MCardCompensationHandler CompensationCard;

    //<---------------------------------------    >
    public static MPageWeeklyThreePlanning newInstance(int num)
    {
        // The position is put in the arguments bundle rather than a field, so it is still readable
        // in onCreate when the framework recreates the fragment through its no-argument
        // constructor.
        MPageWeeklyThreePlanning f = new MPageWeeklyThreePlanning();
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }

    //<---------------------------------------    >
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If the fragment has no arguments, the page number defaults to 1.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    //<---------------------------------------    >
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Load Default Layout
        View v = inflater.inflate(R.layout.pagebase, container, false);
        // All cards below are created on this container and later positioned with explicit
        // coordinates by the layout listener.
        rl = v.findViewById(R.id.container_pagebase);
        //Create Header Card
        HeaderCard = new MCardHeaderHandler(rl, MGlobalPageData.PageWeeklyThreePlanning_Header);
        // The three base cards share color and images and differ only in the text RefreshPage
        // gives them.
        BaseCard1 = new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Cyan,
                MCardBaseHandler.ImageHeaderType.RestOrange, MCardBaseHandler.ImageFooterType.Rest);

        BaseCard2 = new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Cyan,
                MCardBaseHandler.ImageHeaderType.RestOrange, MCardBaseHandler.ImageFooterType.Rest);

        BaseCard3 = new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Cyan,
                MCardBaseHandler.ImageHeaderType.RestOrange, MCardBaseHandler.ImageFooterType.Rest);

        // Compensation card
        CompensationCard = new MCardCompensationHandler(rl, MGlobalPageData.Planning_CompensationCard_Header);
        // RefreshPage must come after all five cards are built, because it calls methods on each
        // of them.
        RefreshPage();

        // Card sizes can only be computed once the page has real bounds, so sizing happens here on
        // layout changes instead of at creation.
        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Cards are resized only when the bounds actually change, so a layout pass with
                // identical bounds does no work.
                if ((left != oldLeft) ||(top != oldTop) ||(right != oldRight) ||(bottom != oldBottom))
                {
                    // A zero-width or zero-height layout is ignored, since it would give zero or
                    // negative card sizes.
                    if ((left == right) ||(top == bottom)) return;
                    //----Get Actual Page Widht and Height----
                    int w = right - left;
                    int h = bottom - top;


                    //----Calculate sizes for cards----
                    int PAD = MGlobalViewData.PadSIZE();
                    int HeaderHeight = MGlobalViewData.HeaderHEIGHT();
                    // A square page (w == h) takes the portrait branch.
                    if (w <=h)              //if portrait ( h > w)
                    {
                        int CardWid = w - 2 * PAD;
                        // Portrait example with h=1000, w=600, HeaderHeight=100 and PAD=10:
                        // CompensationHeight=150, CardHei=(1000-100-150-60)/3=230 and CardWid=580.
                        int CompensationHeight = (15 * h) / 100;
                        // Six pads are subtracted but only four gaps are placed, so in the example
                        // the stack ends at y=980 and leaves 20 pixels spare below it. Integer
                        // division floors the card height.
                        int CardHei = (h - HeaderHeight - CompensationHeight- 2 * 3 * PAD ) / 3 ;
                        // y advances by each card's height plus PAD. In the example the cards
                        // start at 0, 110, 350 and 590, and the compensation card starts at 830.
                        int y = 0;
                        //Header Card
                        HeaderCard.Resize(0,y,w, HeaderHeight); y += (PAD + HeaderHeight);
                        //Weekly Plan - 1
                        BaseCard1.Resize(PAD,y,CardWid, CardHei); y += (PAD + CardHei);
                        //Weekly Plan - 2
                        BaseCard2.Resize(PAD,y,CardWid, CardHei); y += (PAD + CardHei);
                        //Weekly Plan - 3
                        BaseCard3.Resize(PAD,y,CardWid, CardHei); y += (PAD + CardHei);
                        //Compensation Card
                        CompensationCard.Resize(false, PAD,y,CardWid, CompensationHeight);
                    }
                    else                    //if landscape ( w > h)
                    {
                        // Landscape uses two columns with PAD on the left, between and on the
                        // right. For example, w=1000 and PAD=10 give CardWid=(1000-30)/2=485.
                        int CardWid = (w - 3 * PAD)/2;
                        // The height left after the header and four pads is divided by
                        // PercentBaseCardHeaderHEIGHT plus 2.0, where the 2.0 accounts for the two
                        // rows of base cards.
                        double a = MGlobalViewData.PercentBaseCardHeaderHEIGHT + 2.0;
                        // The cast truncates toward zero. With h=600, HeaderHeight=80 and PAD=10,
                        // the numerator is 480.
                        int CardHei = (int) ((h- HeaderHeight- PAD*4)/a);
                        // The compensation row height is derived from CardHei through
                        // MGlobalViewData.PERCENT, using the same constant as the divisor above.
                        int CompensationHeight = MGlobalViewData.PERCENT( CardHei, MGlobalViewData.PercentBaseCardHeaderHEIGHT);
                        int y = 0;
                        // x holds the offset of the right column. Card 2 lands at PAD+CardWid+PAD,
                        // which is 505 in the example.
                        int x = 0;

                        HeaderCard.Resize(0,y,w, HeaderHeight); y += (PAD + HeaderHeight);
                        //Weekly Plan - 1
                        BaseCard1.Resize(PAD,y,CardWid, CardHei);
                        //Weekly Plan - 2
                        x += (PAD + CardWid);
                        BaseCard2.Resize(PAD+x,y,CardWid, CardHei);
                        //Weekly Plan - 3
                        y += (PAD + CardHei);
                        // The third card opens the second row in the left column, and the right
                        // cell of that row is left empty.
                        BaseCard3.Resize(PAD,y,CardWid, CardHei);
                        //Compensation Card
                        y += (PAD + CardHei);
                        // The compensation card spans both columns, 2*CardWid+PAD wide (980 in the
                        // example), and receives true here where portrait passes false.
                        CompensationCard.Resize(true, PAD,y,CardWid*2+PAD, CompensationHeight);
                    }
                    //----Get Min Font Size & Set it to every base card----
                    float fs1 = BaseCard1.GetHeaderFontSize();
                    float fs2 = BaseCard2.GetHeaderFontSize();
                    float fs3 = BaseCard3.GetHeaderFontSize();
                    float fs = fs1;
                    if (fs2 < fs1) fs = fs2;
                    if (fs3 < fs) fs = fs3;
                    BaseCard1.SetHeaderFontSize(fs);
                    BaseCard2.SetHeaderFontSize(fs);
                    BaseCard3.SetHeaderFontSize(fs);
                    // The compensation card's header font is matched to the base cards only in
                    // landscape, the same condition as the else branch above.
                    if (w >h) CompensationCard.SetHeaderFontSize(fs);

                }
            }
        });

        return v;
    }
    //<---------------Refresh Page---------------
    public void RefreshPage()
    {
        //----Refresh header card----
        HeaderCard.SetArrows(true, true);
        //Refresh Base Card #1
        BaseCard1.SetText(
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Header,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Footer,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Date,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Time,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Per,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Suggest,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_Fine,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard1_BodyColor);
        //Refresh Base Card #2
        BaseCard2.SetText(
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Header,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Footer,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Date,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Time,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Per,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Suggest,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_Fine,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard2_BodyColor);
        //Refresh Base Card #3
        BaseCard3.SetText(
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Header,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Footer,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Date,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Time,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Per,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Suggest,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_Fine,
            MGlobalPageData.PageWeeklyThreePlanning_BaseCard3_BodyColor);
        //----Refresh compensation---
        CompensationCard.SetText(
            MGlobalPageData.Planning_CompensationCard_CompensationOne,
            MGlobalPageData.Planning_CompensationCard_CompensationTwo,
            MGlobalPageData.Planning_CompensationCard_CompensationThree,
            MGlobalPageData.Planning_CompensationCard_CompensationOne_Time,
            MGlobalPageData.Planning_CompensationCard_CompensationOne_Day,
            MGlobalPageData.Planning_CompensationCard_CompensationTwo_Time,
            MGlobalPageData.Planning_CompensationCard_CompensationTwo_Day,
            MGlobalPageData.Planning_CompensationCard_CompensationThree_Time,
            MGlobalPageData.Planning_CompensationCard_CompensationThree_Day);

        //----Get Min Font Size & Set it to every base card----
        float fs1 = BaseCard1.GetHeaderFontSize();
        // RefreshPage repeats the listener's minimum-font step, so the three headers also match
        // after new text is set without a layout change.
        float fs2 = BaseCard2.GetHeaderFontSize();
        float fs3 = BaseCard3.GetHeaderFontSize();
        float fs = fs1;
        if (fs2 < fs1) fs = fs2;
        if (fs3 < fs) fs = fs3;
        BaseCard1.SetHeaderFontSize(fs);
        BaseCard2.SetHeaderFontSize(fs);
        BaseCard3.SetHeaderFontSize(fs);

        //----------Page Background Color----------
        if (MGlobalPageData.WeeklyPlanning_PageBckgColorType == MGlobalPageData.PageBckgColorType.Default)       rl.setBackgroundColor(getResources().getColor(R.color.page_background));
        // These three checks are separate ifs on one value, so at most one applies, and any other
        // type leaves the background as it was. getResources throws if the fragment is not
        // attached, which is one case the adapter's RefreshPages catches.
        if (MGlobalPageData.WeeklyPlanning_PageBckgColorType == MGlobalPageData.PageBckgColorType.Error)         rl.setBackgroundColor(getResources().getColor(R.color.page_background_error));
        if (MGlobalPageData.WeeklyPlanning_PageBckgColorType == MGlobalPageData.PageBckgColorType.Future)        rl.setBackgroundColor(getResources().getColor(R.color.page_background_future));
    }
}
