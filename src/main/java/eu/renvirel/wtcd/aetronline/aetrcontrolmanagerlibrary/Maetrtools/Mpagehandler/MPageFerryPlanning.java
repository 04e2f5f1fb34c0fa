/*
 * Shows a ferry planning page as a fragment with a header card, two base cards, a ferry button
 * card and an event info card inside the inflated pagebase RelativeLayout. onCreateView creates
 * the cards and then calls RefreshPage, which fills them from static MGlobalPageData fields, so
 * RefreshPage needs the view to exist first. A layout change listener places the cards either in
 * one column (portrait) or in a 2x2 grid below the header (landscape). The two base cards share
 * the smaller of their header font sizes.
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

public class MPageFerryPlanning extends Fragment {
    //data
    RelativeLayout rl=null;
    /**
     * Read from the "num" argument in onCreate, or 1 if the fragment was built without arguments.
     */
    int mNum;

    //objekti kartic:
    MCardHeaderHandler HeaderCard;
    MCardBaseHandler BaseCard1,BaseCard2;
    MCardEventInfoHandler EventInfoCard;
    MCardFerryButtonHandler FerryButtonCard;

    //--------------------------------------------------------------------
    public static MPageFerryPlanning newInstance(int num) {
        // The number is kept in the arguments Bundle, so onCreate still finds it after the
        // framework recreates the fragment.
        MPageFerryPlanning f = new MPageFerryPlanning();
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
        // attachToRoot is false because the returned view is attached by the fragment's container.
        View v = inflater.inflate(R.layout.pagebase, container, false);
        rl = (RelativeLayout) v.findViewById(R.id.container_pagebase);

        //kartice:
        HeaderCard = new MCardHeaderHandler(rl,MGlobalPageData.PageFerryPlanning_Header);
        BaseCard1=new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Orange, MCardBaseHandler.ImageHeaderType.RestOrange, MCardBaseHandler.ImageFooterType.Driving);
        BaseCard2=new MCardBaseHandler(rl, MCardBaseHandler.ColorType.Navy, MCardBaseHandler.ImageHeaderType.Ferry, MCardBaseHandler.ImageFooterType.Counter);
        FerryButtonCard=new MCardFerryButtonHandler(rl);
        EventInfoCard=new MCardEventInfoHandler(rl);

        // This is called only after every card exists, because RefreshPage uses all card fields
        // and rl.
        RefreshPage();

        //ob spremembi [veliksti naprave sprožimo spremembo kartic]
        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Acts only when the bounds changed and both width and height are non-zero, so
            // unchanged passes and empty layouts are ignored.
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

                    int SiftA = MGlobalViewData.PadSIZE();
                    int hh1=MGlobalViewData.HeaderHEIGHT();
                    //znasaj v portret:
                    if (ww <= hh) {
                        //w sider:
                        int ww1=ww-2*SiftA;
                        //h3: visina pod headerjem
                        int h3=(hh-hh1);
                        // h4 is the event card height: a quarter of the space under the header
                        // after five gaps, capped at ww1*8/35. Example with ww=1080, hh=1920,
                        // SiftA=16, hh1=120: h3=1800 and h4=min(430, 239)=239.
                        int h4=Math.min((h3-5*SiftA)/4,(ww1*8/35));
                        // The two base cards and the ferry button share the rest equally. Example:
                        // (1800-239-80)/3 = 493, which puts the event card's bottom at 1902 and
                        // leaves one bottom gap.
                        int h5=(h3-h4-5*SiftA)/3;
                        int x1=0;
                        int y1=0;


                        HeaderCard.Resize(x1,y1,ww,hh1);
                        y1+=hh1+SiftA;
                        x1=SiftA;
                        BaseCard1.Resize(x1,y1,ww1,h5);
                        y1+=h5+SiftA;
                        BaseCard2.Resize(x1,y1,ww1,h5);
                        y1+=h5+SiftA;
                        FerryButtonCard.Resize(x1,y1,ww1,h5);
                        y1+=h5+SiftA;
                        EventInfoCard.Resize(x1,y1,ww1,h4, MCardEventInfoHandler.AlignMode.Bottom);


                    } else {
                        //w bokacna:
                        int w1=3*SiftA;
                        int w3=ww-w1;
                        int w2=w3/2;

                        int h1=hh-hh1-w1;
                        int h2=h1/2;

                        //dve ravni:
                        int x1=SiftA;
                        int x2=x1+w2+SiftA;
                        int y1=0;
                        //header
                        HeaderCard.Resize(0,y1,ww,hh1);
                        y1+=hh1+SiftA;

                        //1.line:
                        BaseCard1.Resize(x1,y1,w2,h2);
                        // The top row puts BaseCard1 on the left and the ferry button on the
                        // right. The bottom row puts BaseCard2 on the left and the event card on
                        // the right.
                        FerryButtonCard.Resize(x2,y1,w2,h2);
                        y1+=h2+SiftA;

                        //2 end line:
                        BaseCard2.Resize(x1,y1,w2,h2);
                        // Center alignment is used because the event card fills a full grid cell
                        // here, not a short strip as in portrait.
                        EventInfoCard.Resize(x2,y1,w2,h2, MCardEventInfoHandler.AlignMode.Center);


                    }

                    // Only the two base cards exist on this page, so their smaller header size is
                    // applied to both.
                    float ts1=BaseCard1.GetHeaderFontSize();
                    float ts2=BaseCard2.GetHeaderFontSize();
                    float ts3=Math.min(ts1,ts2);
                    BaseCard1.SetHeaderFontSize(ts3);
                    BaseCard2.SetHeaderFontSize(ts3);
                }
            }
        });



        return v;
    }

    //----------------------------------------------
    //osvezimo vsebino kartic:
    public void RefreshPage()
    {
        //Header:
        HeaderCard.SetArrows(true,true);

        // Values are read from MGlobalPageData at call time, so the page shows changed data only
        // after RefreshPage is called again.
        BaseCard1.SetText(MGlobalPageData.PageFerryPlanning_BaseCard1_Header, MGlobalPageData.PageFerryPlanning_BaseCard1_Footer,MGlobalPageData.PageFerryPlanning_BaseCard1_Date,MGlobalPageData.PageFerryPlanning_BaseCard1_Time,MGlobalPageData.PageFerryPlanning_BaseCard1_Per,MGlobalPageData.PageFerryPlanning_BaseCard1_Suggest,MGlobalPageData.PageFerryPlanning_BaseCard1_Fine,MGlobalPageData.PageFerryPlanning_BaseCard1_BodyColor);
        BaseCard2.SetText(MGlobalPageData.PageFerryPlanning_BaseCard2_Header, MGlobalPageData.PageFerryPlanning_BaseCard2_Footer,MGlobalPageData.PageFerryPlanning_BaseCard2_Date,MGlobalPageData.PageFerryPlanning_BaseCard2_Time,MGlobalPageData.PageFerryPlanning_BaseCard2_Per,MGlobalPageData.PageFerryPlanning_BaseCard2_Suggest,MGlobalPageData.PageFerryPlanning_BaseCard2_Fine,MGlobalPageData.PageFerryPlanning_BaseCard2_BodyColor);
        FerryButtonCard.SetText(MGlobalPageData.PageFerryPlanning_FerryButtonCard_ButtonFerryType_Ferry);
        EventInfoCard.SetText(MGlobalPageData.PageFerryPlanning_EventInfoCard_EventType);

        // The headers are matched again after new texts are set, apart from the layout listener.
        float ts1=BaseCard1.GetHeaderFontSize();
        float ts2=BaseCard2.GetHeaderFontSize();
        float ts3=Math.min(ts1,ts2);
        BaseCard1.SetHeaderFontSize(ts3);
        BaseCard2.SetHeaderFontSize(ts3);


        // If the colour type matches none of these three values, the background keeps its previous
        // colour.
        if (MGlobalPageData.FerryPlanning_PageBckgColorType== MGlobalPageData.PageBckgColorType.Default)
            rl.setBackgroundColor(getResources().getColor(R.color.page_background));
        if (MGlobalPageData.FerryPlanning_PageBckgColorType== MGlobalPageData.PageBckgColorType.Error)
            rl.setBackgroundColor(getResources().getColor(R.color.page_background_error));
        if (MGlobalPageData.FerryPlanning_PageBckgColorType== MGlobalPageData.PageBckgColorType.Future)
            rl.setBackgroundColor(getResources().getColor(R.color.page_background_future));



    }

}
