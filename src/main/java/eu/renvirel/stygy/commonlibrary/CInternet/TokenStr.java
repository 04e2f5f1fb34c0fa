package eu.renvirel.stygy.commonlibrary.CInternet;

import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;

import java.util.ArrayList;
import java.util.Calendar;

public class TokenStr
{
    public TokenStr(){}

    /**
     * The calendars and the list are cloned, and any null argument throws. The list clone is
     * shallow, so the SubscriptionsStr elements are shared.
     */
    public TokenStr(String IMEI, Calendar starts_at, Calendar  ends_at, SubscriptionLevels type, ArrayList subscriptions, String comment)
    {
        this.IMEI = IMEI;
        this.starts_at  = (Calendar)starts_at.clone();
        this.ends_at    = (Calendar)ends_at.clone();
        this.type = type;
        this.subscriptions = (ArrayList<SubscriptionsStr>) subscriptions.clone();
        this.comment = comment;
    }

    public int id = -1;
    public  String IMEI = null;
    public  Calendar starts_at = null;
    public  Calendar ends_at = null;
    public SubscriptionLevels type = SubscriptionLevels.NULL;
    public ArrayList<SubscriptionsStr> subscriptions = null;
    public  String comment = null;
    public Boolean is_free = false;
}
