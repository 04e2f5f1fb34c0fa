/*
 * Builds a rest-planning page as a fragment: it inflates a shared page layout, places a header
 * card, two base cards, a rest-info card and a compensation card into its container, and fills
 * them from static fields of MGlobalPageData. Card positions are computed in a layout-change
 * listener, which picks a stacked portrait layout or a two-column landscape layout from the view's
 * current bounds. After each resize and each RefreshPage call, both base cards get the smaller of
 * their two header font sizes. RefreshPage reads the card fields and rl, so it works only after
 * onCreateView has created them.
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

public class MPageRestPlanning extends Fragment {
    /**
     * The card handlers are null until onCreateView builds them against rl, and both RefreshPage
     * and the layout listener dereference them.
     */
    MCardHeaderHandler HeaderCard;
    MCardBaseHandler BaseCard1;
    MCardBaseHandler BaseCard2;
    MCardRestInfoHandler RestInfoCard;
    MCardCompensationHandler CompensationCard;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MPageRestPlanning() {
    }

    /**
     * Stores num in the arguments bundle rather than in a field, so the value survives when the
     * fragment manager recreates the fragment through the empty constructor.
     */
    public static MPageRestPlanning newInstance(int num) {
        MPageRestPlanning f = new MPageRestPlanning();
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
        // Falls back to 1 when the fragment was created without arguments, for example through the
        // empty constructor directly.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.pagebase, container, false);
        rl = v.findViewById(R.id.container_pagebase);


        HeaderCard = new MCardHeaderHandler(rl,MGlobalPageData.PageRestPlanning_Header);
        BaseCard1 = new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Orange, MCardBaseHandler.ImageHeaderType.RestOrange, MCardBaseHandler.ImageFooterType.Counter);
        BaseCard2 = new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Orange, MCardBaseHandler.ImageHeaderType.Start, MCardBaseHandler.ImageFooterType.Driving);
        RestInfoCard = new MCardRestInfoHandler(rl);
        CompensationCard = new MCardCompensationHandler(rl,MGlobalPageData.Planning_CompensationCard_Header);
        // Called before the first layout so that text and colours are already in place when the
        // listener first sizes the cards.
        RefreshPage();


        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Skips layout passes that leave the bounds unchanged, so the cards are not
                // repositioned and their fonts not re-equalized without a real size change.
                if (!((left == oldLeft) && (top == oldTop) && (right == oldRight) && (bottom == oldBottom))) { //left, top, right, bottom
                    // While the width or height is zero the card sizes would come out zero or
                    // negative, so nothing is laid out then.
                    if ((left != right) && (top != bottom)) {

                        int rl_width = right - left;
                        int rl_height = bottom - top;
                        int padding = MGlobalViewData.PadSIZE();
                        int headerHeight;

                        // A square view counts as portrait.
                        if (rl_width <= rl_height) {
                            //Portrait
                            //ALL Cards over
                            headerHeight = MGlobalViewData.HeaderHEIGHT();

                            int cardwidth = rl_width - 2 * padding;
                            int infocardheight = 31 * rl_height / 100;
                            int comcardheight = 15 * rl_height / 100;
                            // Portrait stacks the header, base1, base2, rest info and compensation
                            // cards with padding between them and below the last, hence five
                            // paddings, and the two base cards share what is left. E.g. height
                            // 1000, header 100, padding 10: info 310, com 150, card
                            // (1000-100-310-150-50)/2 = 195, so the cards start at y 110, 315, 520
                            // and 840, and the compensation card ends at 990.
                            int cardheight = (rl_height - headerHeight - infocardheight - comcardheight -(padding*5)) / 2;


                            HeaderCard.Resize(0, 0, rl_width, headerHeight );
                            BaseCard1.Resize(padding, 0 + headerHeight + padding, cardwidth, cardheight);
                            BaseCard2.Resize(padding, 0 + headerHeight + padding + cardheight + padding, cardwidth, cardheight);
                            RestInfoCard.Resize(padding, 0 + headerHeight + padding + cardheight + padding + cardheight + padding, cardwidth, infocardheight, MCardRestInfoHandler.AlignMode.TopBottom,padding);
                            CompensationCard.Resize(false,padding, 0 + headerHeight + padding + cardheight + padding + cardheight + padding + infocardheight + padding, cardwidth, comcardheight);

                        } else {
                            //Landscape
                            //cards queue.
                            int cardwidth = (rl_width - 3 * padding) / 2;
                            // Landscape uses two columns, each (rl_width - 3*padding)/2 wide, with
                            // padding at the left, between the columns and at the right; e.g.
                            // width 1000 and padding 10 give 485 each, with the right column
                            // starting at x 505.
                            headerHeight = MGlobalViewData.HeaderHEIGHT();
                            int fheight = rl_height - headerHeight;
                            // The free height below the header, minus four paddings, is divided by
                            // the percent factor plus 2: two base cards stack in the left column,
                            // and the compensation card below them takes its height from the card
                            // height through the same factor.
                            double cardheight_d = (fheight - 4 * padding) / ( MGlobalViewData.PercentBaseCardHeaderHEIGHT + 2 );
                            int cardheight = (int) cardheight_d;

                            int comcardheight =  MGlobalViewData.PERCENT(cardheight,MGlobalViewData.PercentBaseCardHeaderHEIGHT);
                            // The rest-info card fills the right column from below the header,
                            // taking the height left after the compensation card and three
                            // paddings.
                            int infocardheight = fheight - comcardheight - 3*padding;

                            HeaderCard.Resize(0, 0, rl_width, headerHeight);
                            BaseCard1.Resize(padding, 0 + headerHeight + padding, cardwidth, cardheight);
                            RestInfoCard.Resize(padding + cardwidth + padding, 0 + headerHeight + padding, cardwidth, infocardheight, MCardRestInfoHandler.AlignMode.Center,padding);
                            BaseCard2.Resize(padding, 0 + headerHeight + padding + cardheight + padding, cardwidth, cardheight);
                            // In landscape the compensation card spans both columns, 2*cardwidth +
                            // padding wide, below the second base card, and true is passed only in
                            // this branch.
                            CompensationCard.Resize(true,padding, 0 + headerHeight + padding + cardheight + padding + cardheight + padding , 2*cardwidth + padding, comcardheight);
                        }


                        //HEADER RESIZE
                        float basecard1size = BaseCard1.GetHeaderFontSize();
                        // Each base card's header font size is read after the resize, and the
                        // smaller one is applied to both so that the two headers match.
                        float basecard2size = BaseCard2.GetHeaderFontSize();

                        float maxsize = Math.min(basecard1size,basecard2size);
                        BaseCard1.SetHeaderFontSize(maxsize);
                        BaseCard2.SetHeaderFontSize(maxsize);

                        // Only in landscape does the compensation card take the same header size;
                        // in portrait it keeps its own.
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
     * Pushes the current MGlobalPageData values into the cards and the page background, and can be
     * called again to refresh. It needs onCreateView to have run, because it dereferences the card
     * fields and rl, and getResources needs the fragment to be attached.
     */
    public void RefreshPage(){
        HeaderCard.SetArrows(true,true);
        BaseCard1.SetText(MGlobalPageData.PageRestPlanning_BaseCard1_Header, MGlobalPageData.PageRestPlanning_BaseCard1_Footer, MGlobalPageData.PageRestPlanning_BaseCard1_Date, MGlobalPageData.PageRestPlanning_BaseCard1_Time, MGlobalPageData.PageRestPlanning_BaseCard1_Per, MGlobalPageData.PageRestPlanning_BaseCard1_Suggest, MGlobalPageData.PageRestPlanning_BaseCard1_Fine, MGlobalPageData.PageRestPlanning_BaseCard1_BodyColor);
        BaseCard2.SetText(MGlobalPageData.PageRestPlanning_BaseCard2_Header, MGlobalPageData.PageRestPlanning_BaseCard2_Footer, MGlobalPageData.PageRestPlanning_BaseCard2_Date, MGlobalPageData.PageRestPlanning_BaseCard2_Time, MGlobalPageData.PageRestPlanning_BaseCard2_Per, MGlobalPageData.PageRestPlanning_BaseCard2_Suggest, MGlobalPageData.PageRestPlanning_BaseCard2_Fine, MGlobalPageData.PageRestPlanning_BaseCard2_BodyColor);
        RestInfoCard.SetText(MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break15, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break30, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Break45, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest9_3, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest11, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest24, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonStateType_Rest45, MGlobalPageData.PageRestPlanning_RestInfoCard_ButtonText_Rest45);
        CompensationCard.SetText(MGlobalPageData.Planning_CompensationCard_CompensationOne,MGlobalPageData.Planning_CompensationCard_CompensationTwo,MGlobalPageData.Planning_CompensationCard_CompensationThree, MGlobalPageData.Planning_CompensationCard_CompensationOne_Time, MGlobalPageData.Planning_CompensationCard_CompensationOne_Day,  MGlobalPageData.Planning_CompensationCard_CompensationTwo_Time, MGlobalPageData.Planning_CompensationCard_CompensationTwo_Day, MGlobalPageData.Planning_CompensationCard_CompensationThree_Time, MGlobalPageData.Planning_CompensationCard_CompensationThree_Day);


        //HEADER RESIZE
        float basecard1size = BaseCard1.GetHeaderFontSize();
        // Re-equalizes the base-card header sizes after the new text is set, because the layout
        // listener runs only when the bounds change and would not do it on a plain refresh.
        float basecard2size = BaseCard2.GetHeaderFontSize();

        float maxsize = Math.min(basecard1size,basecard2size);
        BaseCard1.SetHeaderFontSize(maxsize);
        BaseCard2.SetHeaderFontSize(maxsize);



        //COLORS
        if (MGlobalPageData.RestPlanning_PageBckgColorType == MGlobalPageData.PageBckgColorType.Default)
        {
            // The three checks are independent, and a colour type other than Default, Error or
            // Future leaves rl's background as it was.
            rl.setBackgroundColor(getResources().getColor(R.color.page_background));
        }
        if (MGlobalPageData.RestPlanning_PageBckgColorType == MGlobalPageData.PageBckgColorType.Error)
        {
            rl.setBackgroundColor(getResources().getColor(R.color.page_background_error));
        }
        if (MGlobalPageData.RestPlanning_PageBckgColorType == MGlobalPageData.PageBckgColorType.Future)
        {
            rl.setBackgroundColor(getResources().getColor(R.color.page_background_future));
        }

    }
}
