package eu.renvirel.stygy.commonlibrary.CInternet;

import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;

import java.util.Calendar;

public class SubscriptionsStr
{
    /**
     * Sets the same values the field initialisers already give. card_id, email and the other
     * remaining fields stay null.
     */
    public SubscriptionsStr()
    {
        starts_at = null;
        ends_at = null;
        type = SubscriptionLevels.NULL;
        Subscription_type = null;
        is_free = false;
        comment = null;
        recuring_bank_card_payment = false;
    }

    /**
     * Both calendars are cloned, so later changes by the caller do not reach this object. A null
     * calendar throws NullPointerException.
     */
    public SubscriptionsStr(String card_id, Calendar starts_at, Calendar ends_at, SubscriptionLevels type, String comment)
    {
        this.card_id = card_id;
        this.starts_at = (Calendar)starts_at.clone();
        this.ends_at = (Calendar)ends_at.clone();
        this.type = type;
        this.comment = comment;
    }

    public int minimanager_token_id = 0;
    public String google_token_id = null;
    public String name = null;
    public Calendar birthday = null;
    public String email = null;
    public String card_id = null;
    public Calendar starts_at = null;
    public Calendar ends_at = null;
    public SubscriptionLevels type = SubscriptionLevels.NULL;
    public String Subscription_type = null;
    public Boolean is_free = false;
    public String comment = null;
    public Boolean recuring_bank_card_payment = false;
}
