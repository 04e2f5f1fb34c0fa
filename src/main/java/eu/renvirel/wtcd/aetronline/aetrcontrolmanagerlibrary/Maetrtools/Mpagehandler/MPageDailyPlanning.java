/*
 * Shows a daily planning page as a fragment: a header card, three base cards, a daily info card
 * and an event info card, all placed inside the RelativeLayout of the inflated pagebase layout.
 * onCreateView creates the cards and then calls RefreshPage, which fills them from static
 * MGlobalPageData fields, so RefreshPage must not run before onCreateView. A layout change
 * listener sizes every card by hand, stacking them in one column when the view is at least as tall
 * as it is wide and using two columns otherwise. After each resize and each refresh, the three
 * base cards get the same header font size.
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

public class MPageDailyPlanning extends Fragment {

    //data
    RelativeLayout rl=null;
    /**
     * Taken from the "num" argument in onCreate, or 1 when the fragment has no arguments.
     */
    int mNum;

    //objekti kartic:
    MCardHeaderHandler HeaderCard;
    MCardBaseHandler BaseCard1,BaseCard2, BaseCard3;
    MCardDailyInfoHandler DailyInfoCard;
    MCardEventInfoHandler EventInfoCard;

    //--------------------------------------------------------------------
    public static MPageDailyPlanning newInstance(int num) {
        // The number goes into the arguments Bundle, not a field, so onCreate can read it again
        // when the framework recreates the fragment.
        MPageDailyPlanning f = new MPageDailyPlanning();
        // skupaj nesen parameter v fragment:
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }
    //--------------------------------------------------------------------

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and its container attaches
        // it.
        View v = inflater.inflate(R.layout.pagebase, container, false);
        rl = (RelativeLayout) v.findViewById(R.id.container_pagebase);

        //kartice:
        HeaderCard = new MCardHeaderHandler(rl,MGlobalPageData.PageDailyPlanning_Header);
        // Each card handler gets rl. Positions and sizes are set only later, in the layout
        // listener.
        BaseCard1=new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Cyan, MCardBaseHandler.ImageHeaderType.Driving, MCardBaseHandler.ImageFooterType.Break);
        BaseCard2=new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Orange, MCardBaseHandler.ImageHeaderType.Sun, MCardBaseHandler.ImageFooterType.Driving);
        BaseCard3=new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Cyan, MCardBaseHandler.ImageHeaderType.RestRed, MCardBaseHandler.ImageFooterType.Rest);
        DailyInfoCard=new MCardDailyInfoHandler(rl);
        EventInfoCard=new MCardEventInfoHandler(rl);

        // This must follow the card constructors, since RefreshPage uses every card field and rl.
        RefreshPage();


        //ob spremembi [veliksti naprave sprožimo spremembo kartic]
        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Resizes only when the bounds really moved and the view has non-zero width and
            // height. This skips repeated passes with the same bounds and empty layouts that would
            // give negative card sizes.
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //resize ko se bitno spremeni:
                if ((
                        (left != oldLeft) ||
                                (top != oldTop) ||
                                (right != oldRight) ||
                                (bottom != oldBottom)
                )
                        &&
                        (
                                (left != right)
                                        && (top != bottom)
                        )
                        ) {
                    int ww = right - left;
                    int hh = bottom - top;

                    // SiftA is the gap between cards and the page edge. hh1 is the fixed height of
                    // the header card.
                    int SiftA = MGlobalViewData.PadSIZE();
                    int hh1=MGlobalViewData.HeaderHEIGHT();
                    //znasaj v portret:
                    if (ww <= hh) {
                        //w sider:
                        int ww1=ww-2*SiftA;
                        // Portrait example with ww=1080, hh=1920, SiftA=16, hh1=120: ww1=1048.
                        // h4=min(307, 239)=239 for the event card, and h5=119 for the daily info
                        // card.
                        int h4=Math.min(hh*16/100,(ww1*8/35));
                        int h5=h4/2;

                        // The three base cards share what is left after the header, both info
                        // cards and five gaps. Example: (1920-120-119-239-80)/3 = 454.
                        int h6=(hh-hh1-h5-h4-5*SiftA)/3;
                        int x1=0;
                        int y1=0;

                        HeaderCard.Resize(x1,y1,ww,hh1);
                        y1+=hh1+SiftA;

                        x1=SiftA;
                        BaseCard1.Resize(x1,y1,ww1,h6);
                        y1+=h6+SiftA;
                        BaseCard2.Resize(x1,y1,ww1,h6);
                        y1+=h6+SiftA;
                        BaseCard3.Resize(x1,y1,ww1,h6);
                        y1+=h6+SiftA;

                        DailyInfoCard.Resize(x1,y1,ww1,h5);
                        // No gap is added here, so the event card sits directly under the daily
                        // info card. With the example numbers the stack ends at 1904, leaving one
                        // SiftA at the bottom.
                        y1+=h5;
                        EventInfoCard.Resize(x1,y1,ww1,h4, MCardEventInfoHandler.AlignMode.Bottom);


                    } else {
                        //w bokacna:
                        int w1=3*SiftA;
                        int w3=ww-w1;
                        int w2=w3/2;

                        // The three vertical gaps (below the header, between rows and at the
                        // bottom) are removed, and what remains is split into two rows. Example:
                        // h1=912 and h2=456.
                        int h1=hh-hh1-w1;
                        int h2=h1/2;

                        //dve ravni:
                        int x1=SiftA;
                        int x2=x1+w2+SiftA;
                        int y1=0;
                        int y2=0;
                        //header
                        HeaderCard.Resize(0,y1,ww,hh1);
                        y1+=hh1+SiftA;
                        y2=y1;

                        // The lower right cell holds two cards: 68% for the event card (310) and
                        // the rest for the daily info card (146), with the daily info card on top.
                        int h4=h2*68/100;
                        int h5=h2-h4;

                        BaseCard1.Resize(x1,y1,w2,h2);
                        BaseCard2.Resize(x2,y1,w2,h2);
                        y1+=h2+SiftA;
                        y2=y1;
                        BaseCard3.Resize(x1,y1,w2,h2);
                        DailyInfoCard.Resize(x2,y2,w2,h5);
                        EventInfoCard.Resize(x2,y2+h5,w2,h4, MCardEventInfoHandler.AlignMode.Bottom);
                    }

                    // The smallest of the three base card header sizes is applied to all three, so
                    // their headers match whatever each card computed.
                    float ts1=BaseCard1.GetHeaderFontSize();
                    float ts2=BaseCard2.GetHeaderFontSize();
                    float ts3=BaseCard3.GetHeaderFontSize();
                    float ts4=Math.min(ts1,ts2);
                    float ts5=Math.min(ts4,ts3);
                    BaseCard1.SetHeaderFontSize(ts5);
                    BaseCard2.SetHeaderFontSize(ts5);
                    BaseCard3.SetHeaderFontSize(ts5);



                }
            }
        });


        return v;
    }

    //----------------------------------------------
    //osvezimo vsebino in barve kartic:
    public void RefreshPage()
    {
        //Header:
        HeaderCard.SetArrows(false,true);

        // Values are read from MGlobalPageData at call time, so the page shows changed data only
        // after RefreshPage is called again.
        BaseCard1.SetText(MGlobalPageData.PageDailyPlanning_BaseCard1_Header, MGlobalPageData.PageDailyPlanning_BaseCard1_Footer,MGlobalPageData.PageDailyPlanning_BaseCard1_Date,MGlobalPageData.PageDailyPlanning_BaseCard1_Time,MGlobalPageData.PageDailyPlanning_BaseCard1_Per,MGlobalPageData.PageDailyPlanning_BaseCard1_Suggest,MGlobalPageData.PageDailyPlanning_BaseCard1_Fine,MGlobalPageData.PageDailyPlanning_BaseCard1_BodyColor);
        BaseCard2.SetText(MGlobalPageData.PageDailyPlanning_BaseCard2_Header, MGlobalPageData.PageDailyPlanning_BaseCard2_Footer,MGlobalPageData.PageDailyPlanning_BaseCard2_Date,MGlobalPageData.PageDailyPlanning_BaseCard2_Time,MGlobalPageData.PageDailyPlanning_BaseCard2_Per,MGlobalPageData.PageDailyPlanning_BaseCard2_Suggest,MGlobalPageData.PageDailyPlanning_BaseCard2_Fine,MGlobalPageData.PageDailyPlanning_BaseCard2_BodyColor);
        BaseCard3.SetText(MGlobalPageData.PageDailyPlanning_BaseCard3_Header, MGlobalPageData.PageDailyPlanning_BaseCard3_Footer,MGlobalPageData.PageDailyPlanning_BaseCard3_Date,MGlobalPageData.PageDailyPlanning_BaseCard3_Time,MGlobalPageData.PageDailyPlanning_BaseCard3_Per,MGlobalPageData.PageDailyPlanning_BaseCard3_Suggest,MGlobalPageData.PageDailyPlanning_BaseCard3_Fine,MGlobalPageData.PageDailyPlanning_BaseCard3_BodyColor);

        DailyInfoCard.SetText(MGlobalPageData.PageDailyPlanning_DailyInfoCard_NumDriving10, MGlobalPageData.PageDailyPlanning_DailyInfoCard_NumRest9);
        EventInfoCard.SetText(MGlobalPageData.PageDailyPlanning_EventInfoCard_EventType);
        // The headers are unified again here because new header texts follow a different path from
        // the layout listener.
        float ts1=BaseCard1.GetHeaderFontSize();
        float ts2=BaseCard2.GetHeaderFontSize();
        float ts3=BaseCard3.GetHeaderFontSize();
        float ts4=Math.min(ts1,ts2);
        float ts5=Math.min(ts4,ts3);
        BaseCard1.SetHeaderFontSize(ts5);
        BaseCard2.SetHeaderFontSize(ts5);
        BaseCard3.SetHeaderFontSize(ts5);


        //DailyPlanning Icon.
        BaseCard1.SetImageHeader(MGlobalPageData.PageDailyPlanning_BaseCard1_ImageHeader);



        // If the colour type matches none of the three values, the background keeps its previous
        // colour.
        if (MGlobalPageData.DailyPlanning_PageBckgColorType== MGlobalPageData.PageBckgColorType.Default)
            rl.setBackgroundColor(getResources().getColor(R.color.page_background));
        if (MGlobalPageData.DailyPlanning_PageBckgColorType== MGlobalPageData.PageBckgColorType.Error)
            rl.setBackgroundColor(getResources().getColor(R.color.page_background_error));
        if (MGlobalPageData.DailyPlanning_PageBckgColorType== MGlobalPageData.PageBckgColorType.Future)
            rl.setBackgroundColor(getResources().getColor(R.color.page_background_future));


    }


}
