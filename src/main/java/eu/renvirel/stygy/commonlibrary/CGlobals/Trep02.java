package eu.renvirel.stygy.commonlibrary.CGlobals;

/**
 * Period choices; the existing comments describe what each constant covers.
 */
public enum Trep02 {
    automatic,// define period for the complete archieve file holded by teh manager Archieve, Kartára rögzített alap-Arhieve
    oneyear,//define perion for the adata archiv-yearly perted of the dadawl arcchieves ,
    days90, //the perio in the tachograph parched in the third generation intelligen tachograph that defines
    // the period of the most recent domain data card memory holded by the card 90 nap normál viszonylatú periódus
    setabledays // given by hand to the tacho
}
