/*
 * Builds a weekly-planning page as a fragment, with a header card, four base cards and a
 * compensation card placed in a shared page layout and filled from static MGlobalPageData fields.
 * A layout-change listener positions the cards from the view's bounds: a single stacked column in
 * portrait, or a 2×2 grid with the compensation card beneath it in landscape. After each resize
 * and each RefreshPage call, all four base-card headers get the smallest of their font sizes.
 * RefreshPage uses the card fields and rl that onCreateView creates, so it must not be called
 * earlier.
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

public class MPageWeeklyPlanning extends Fragment {

    /**
     * Created in onCreateView against rl and null before that; RefreshPage and the layout listener
     * both dereference these fields.
     */
    MCardHeaderHandler HeaderCard;
    MCardBaseHandler BaseCard1;
    MCardBaseHandler BaseCard2;
    MCardBaseHandler BaseCard3;
    MCardBaseHandler BaseCard4;
    MCardCompensationHandler CompensationCard;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MPageWeeklyPlanning() {
    }

    /**
     * Keeps num in the arguments bundle so that it is restored when the fragment manager recreates
     * the fragment through the empty constructor.
     */
    public static MPageWeeklyPlanning newInstance(int num) {
        MPageWeeklyPlanning f = new MPageWeeklyPlanning();
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }

    int mNum;
    RelativeLayout rl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses 1 when no arguments were set.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into
        // container.
        View v = inflater.inflate(R.layout.pagebase, container, false);
        rl = v.findViewById(R.id.container_pagebase);

        HeaderCard = new MCardHeaderHandler(rl,MGlobalPageData.PageWeeklyPlanning_Header);
        BaseCard1 = new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Cyan, MCardBaseHandler.ImageHeaderType.Calendar, MCardBaseHandler.ImageFooterType.Rest);
        BaseCard2 = new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Orange, MCardBaseHandler.ImageHeaderType.RestOrange, MCardBaseHandler.ImageFooterType.Driving);
        BaseCard3 = new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Cyan, MCardBaseHandler.ImageHeaderType.Driving, MCardBaseHandler.ImageFooterType.OneWeek);
        BaseCard4 = new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Cyan, MCardBaseHandler.ImageHeaderType.Driving, MCardBaseHandler.ImageFooterType.TwoWeek);

        CompensationCard = new MCardCompensationHandler(rl,MGlobalPageData.Planning_CompensationCard_Header);
        // Setting the text before the first layout means the listener's font equalization already
        // sees the final text.
        RefreshPage();

        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Unchanged bounds are ignored, so layout passes that neither move nor resize the
                // page leave the cards alone.
                if (!((left == oldLeft) && (top == oldTop) && (right == oldRight) && (bottom == oldBottom))) { //left, top, right, bottom
                    // Nothing is laid out while the width or height is zero, since the card sizes
                    // would come out zero or negative.
                    if ((left != right) && (top != bottom)) {

                        int rl_width = right - left;
                        int rl_height = bottom - top;
                        int padding = MGlobalViewData.PadSIZE();
                        int headerHeight;

                        // The square case is treated as portrait.
                        if (rl_width <= rl_height) {
                            //Portrait
                            //ALL Cards over
                            headerHeight = MGlobalViewData.HeaderHEIGHT();

                            int cardwidth = rl_width - 2 * padding;
                            int comcardheight = 15 * rl_height / 100;
                            // Six paddings are subtracted: one below the header, one after each of
                            // the four base cards and one below the compensation card. E.g. height
                            // 1000, header 100, padding 10: com 150, card (1000-100-150-60)/4 =
                            // 172 by integer division, so the cards start at y 110, 292, 474 and
                            // 656, the compensation card at 838, ending at 988; the dropped
                            // remainder adds to the bottom gap.
                            int cardheight = (rl_height - headerHeight - comcardheight - (padding*6)) / 4;

                            HeaderCard.Resize(0, 0, rl_width, headerHeight );
                            BaseCard1.Resize(padding, 0 + headerHeight + padding, cardwidth, cardheight);
                            BaseCard2.Resize(padding, 0 + headerHeight + padding + cardheight + padding, cardwidth, cardheight);
                            BaseCard3.Resize(padding, 0 + headerHeight + padding + cardheight + padding + cardheight + padding, cardwidth, cardheight);
                            BaseCard4.Resize(padding, 0 + headerHeight + padding + cardheight + padding + cardheight + padding + cardheight + padding, cardwidth, cardheight);

                            // The compensation card follows the fourth base card at full column
                            // width, with false as the first argument; the landscape branch passes
                            // true.
                            CompensationCard.Resize(false,padding, 0 + headerHeight + padding + cardheight + padding + cardheight + padding + cardheight + padding + cardheight + padding, cardwidth, comcardheight);

                        } else {
                            //Landscape
                            //cards queue.
                            int cardwidth = (rl_width - 3 * padding) / 2;
                            // Landscape uses two columns, each (rl_width - 3*padding)/2 wide; e.g.
                            // width 1000 and padding 10 give 485, with the second column starting
                            // at x 505.
                            headerHeight = MGlobalViewData.HeaderHEIGHT();
                            // The height below the header, minus four paddings, is split between
                            // two card rows and the compensation card, whose height PERCENT
                            // derives from the card height with the same factor.
                            double cardheight_d = (rl_height - headerHeight - (4 * padding)) / ( MGlobalViewData.PercentBaseCardHeaderHEIGHT + 2 );
                            int cardheight = (int) cardheight_d;

                            // Derived from the card height rather than from the page height,
                            // unlike the 15 percent of rl_height used in portrait.
                            int comcardheight =  MGlobalViewData.PERCENT(cardheight,MGlobalViewData.PercentBaseCardHeaderHEIGHT);

                            HeaderCard.Resize(0, 0, rl_width, headerHeight);
                            BaseCard1.Resize(padding, 0 + headerHeight + padding, cardwidth, cardheight);
                            // The second-column x is padding + cardwidth + padding; cards 1 and 2
                            // form the top row and cards 3 and 4 the bottom row, both rows
                            // cardheight tall.
                            BaseCard2.Resize(padding + cardwidth + padding, 0 + headerHeight + padding, cardwidth, cardheight);
                            BaseCard3.Resize(padding, 0 + headerHeight + padding + cardheight + padding, cardwidth, cardheight);
                            BaseCard4.Resize(padding + cardwidth + padding, 0 + headerHeight + padding + cardheight + padding, cardwidth, cardheight);

                            // Spans both columns, 2*cardwidth + padding wide (980 in the example
                            // above), starting one padding below the second row.
                            CompensationCard.Resize(true,padding, 0 + headerHeight + padding + cardheight + padding + cardheight + padding , 2*cardwidth + padding, comcardheight);
                        }


                        //HEADER RESIZE
                        float basecard1size = BaseCard1.GetHeaderFontSize();
                        float basecard2size = BaseCard2.GetHeaderFontSize();
                        float basecard3size = BaseCard3.GetHeaderFontSize();
                        float basecard4size = BaseCard4.GetHeaderFontSize();

                        // The nested Math.min picks the smallest of the four header sizes, and all
                        // four cards are set to it so the headers match across the column or grid.
                        float maxsize = Math.min(Math.min(Math.min(basecard1size,basecard2size),basecard3size),basecard4size);
                        BaseCard1.SetHeaderFontSize(maxsize);
                        BaseCard2.SetHeaderFontSize(maxsize);
                        BaseCard3.SetHeaderFontSize(maxsize);
                        BaseCard4.SetHeaderFontSize(maxsize);

                        // The compensation card header follows the base cards only in landscape;
                        // in portrait it keeps its own size.
                        if (rl_width > rl_height) {    //LANDSCAPE
                            CompensationCard.SetHeaderFontSize(maxsize);
                        }
                    }
                }
            }
        });

        return v;
    }



    /**
     * Refreshes the cards and background from MGlobalPageData, with the same preconditions as at
     * creation: onCreateView must have run and the fragment must be attached, because getResources
     * is used below. The second SetArrows flag is false here.
     */
    public void RefreshPage(){
        HeaderCard.SetArrows(true,false);
        BaseCard1.SetText(MGlobalPageData.PageWeeklyPlanning_BaseCard1_Header, MGlobalPageData.PageWeeklyPlanning_BaseCard1_Footer, MGlobalPageData.PageWeeklyPlanning_BaseCard1_Date, MGlobalPageData.PageWeeklyPlanning_BaseCard1_Time, MGlobalPageData.PageWeeklyPlanning_BaseCard1_Per, MGlobalPageData.PageWeeklyPlanning_BaseCard1_Suggest, MGlobalPageData.PageWeeklyPlanning_BaseCard1_Fine, MGlobalPageData.PageWeeklyPlanning_BaseCard1_BodyColor);
        BaseCard2.SetText(MGlobalPageData.PageWeeklyPlanning_BaseCard2_Header, MGlobalPageData.PageWeeklyPlanning_BaseCard2_Footer, MGlobalPageData.PageWeeklyPlanning_BaseCard2_Date, MGlobalPageData.PageWeeklyPlanning_BaseCard2_Time, MGlobalPageData.PageWeeklyPlanning_BaseCard2_Per, MGlobalPageData.PageWeeklyPlanning_BaseCard2_Suggest, MGlobalPageData.PageWeeklyPlanning_BaseCard2_Fine, MGlobalPageData.PageWeeklyPlanning_BaseCard2_BodyColor);
        BaseCard3.SetText(MGlobalPageData.PageWeeklyPlanning_BaseCard3_Header, MGlobalPageData.PageWeeklyPlanning_BaseCard3_Footer, MGlobalPageData.PageWeeklyPlanning_BaseCard3_Date, MGlobalPageData.PageWeeklyPlanning_BaseCard3_Time, MGlobalPageData.PageWeeklyPlanning_BaseCard3_Per, MGlobalPageData.PageWeeklyPlanning_BaseCard3_Suggest, MGlobalPageData.PageWeeklyPlanning_BaseCard3_Fine, MGlobalPageData.PageWeeklyPlanning_BaseCard3_BodyColor);
        BaseCard4.SetText(MGlobalPageData.PageWeeklyPlanning_BaseCard4_Header, MGlobalPageData.PageWeeklyPlanning_BaseCard4_Footer, MGlobalPageData.PageWeeklyPlanning_BaseCard4_Date, MGlobalPageData.PageWeeklyPlanning_BaseCard4_Time, MGlobalPageData.PageWeeklyPlanning_BaseCard4_Per, MGlobalPageData.PageWeeklyPlanning_BaseCard4_Suggest, MGlobalPageData.PageWeeklyPlanning_BaseCard4_Fine, MGlobalPageData.PageWeeklyPlanning_BaseCard4_BodyColor);
        CompensationCard.SetText(MGlobalPageData.Planning_CompensationCard_CompensationOne,MGlobalPageData.Planning_CompensationCard_CompensationTwo,MGlobalPageData.Planning_CompensationCard_CompensationThree, MGlobalPageData.Planning_CompensationCard_CompensationOne_Time, MGlobalPageData.Planning_CompensationCard_CompensationOne_Day,  MGlobalPageData.Planning_CompensationCard_CompensationTwo_Time, MGlobalPageData.Planning_CompensationCard_CompensationTwo_Day, MGlobalPageData.Planning_CompensationCard_CompensationThree_Time, MGlobalPageData.Planning_CompensationCard_CompensationThree_Day);


        //HEADER RESIZE
        float basecard1size = BaseCard1.GetHeaderFontSize();
        // Repeated here because the layout listener does not run on a refresh that leaves the
        // bounds unchanged, so the new text would otherwise keep unequal header sizes.
        float basecard2size = BaseCard2.GetHeaderFontSize();
        float basecard3size = BaseCard3.GetHeaderFontSize();
        float basecard4size = BaseCard4.GetHeaderFontSize();

        float maxsize = Math.min(Math.min(Math.min(basecard1size,basecard2size),basecard3size),basecard4size);
        BaseCard1.SetHeaderFontSize(maxsize);
        BaseCard2.SetHeaderFontSize(maxsize);
        BaseCard3.SetHeaderFontSize(maxsize);
        BaseCard4.SetHeaderFontSize(maxsize);


        //COLORS
        if (MGlobalPageData.WeeklyPlanning_PageBckgColorType == MGlobalPageData.PageBckgColorType.Default)
        {
            // Only Default, Error and Future change the background; any other type leaves rl's
            // background unchanged.
            rl.setBackgroundColor(getResources().getColor(R.color.page_background));
        }
        if (MGlobalPageData.WeeklyPlanning_PageBckgColorType == MGlobalPageData.PageBckgColorType.Error)
        {
            rl.setBackgroundColor(getResources().getColor(R.color.page_background_error));
        }
        if (MGlobalPageData.WeeklyPlanning_PageBckgColorType == MGlobalPageData.PageBckgColorType.Future)
        {
            rl.setBackgroundColor(getResources().getColor(R.color.page_background_future));
        }

    }
}
