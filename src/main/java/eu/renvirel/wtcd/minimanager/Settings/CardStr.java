/*
 * Holds the data for one card in a list: title, content text, image resource id, card type,
 * selection state, tick visibility and payment group. Each constructor fills only some of these
 * fields and leaves the rest at the defaults declared below, so callers choose the overload that
 * matches what the card shows.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PaymentGroups;

public class CardStr {
    /**
     * Zero means no image; the card type and payment group start at their Null constants rather
     * than Java null.
     */
    public int image_id = 0 ;
    public String tiltle= null, content = null ;
    public ListviewCardsTypes cardsTypes = ListviewCardsTypes.Null;
    public Boolean choosen = false;
    /**
     * The tick is shown unless a constructor says otherwise; only the six-argument overload with
     * showtick can turn it off.
     */
    public Boolean showtick = true;
    public PaymentGroups paymentGroup = PaymentGroups.Null;

    public CardStr(String t, String d)
    {
        tiltle = t;
        content = d;

    }

    public CardStr(int image_id, String t, String d)
    {
        this.image_id = image_id;
        tiltle = t;
        content = d;

    }
    public CardStr(int image_id, String t, String d, Boolean choosen, PaymentGroups paymentGroup)
    {
        this.image_id = image_id;
        tiltle = t;
        content = d;
        this.choosen = choosen;
        this.paymentGroup = paymentGroup;
    }

    public CardStr(int image_id, String t, String d, PaymentGroups paymentGroup)
    {
        this.image_id = image_id;
        tiltle = t;
        content = d;
        this.paymentGroup = paymentGroup;

    }

    /**
     * Only the content is set here, so the title stays null and the card type stays Null.
     */
    public CardStr(String d)
    {
        content = d;
    }
    public CardStr(ListviewCardsTypes cardsTypes, String t, String d, Boolean choosen, PaymentGroups paymentGroup)
    {
        this.cardsTypes = cardsTypes;
        tiltle = t;
        content = d;
        this.choosen = choosen;
        this.paymentGroup = paymentGroup;
    }

    public CardStr(ListviewCardsTypes cardsTypes, int image_id, String t, String d, Boolean choosen, PaymentGroups paymentGroup)
    {
        this.cardsTypes = cardsTypes;
        this.image_id = image_id;
        tiltle = t;
        content = d;
        this.choosen = choosen;
        this.paymentGroup = paymentGroup;
    }

    public CardStr(ListviewCardsTypes cardsTypes, int image_id, String t, String d, PaymentGroups paymentGroup)
    {
        this.cardsTypes = cardsTypes;
        this.image_id = image_id;
        tiltle = t;
        content = d;
        this.paymentGroup = paymentGroup;
    }

    public CardStr(ListviewCardsTypes cardsTypes, int image_id, String t, String d)
    {
        this.cardsTypes = cardsTypes;
        tiltle = t;
        this.image_id = image_id;
        content = d;
    }

    public CardStr(ListviewCardsTypes cardsTypes, int image_id, String t, String d, Boolean choosen, Boolean showtick)
    {
        this.cardsTypes = cardsTypes;
        this.image_id = image_id;
        tiltle = t;
        content = d;
        this.choosen = choosen;
        this.showtick = showtick;
        // A card without a tick can never be chosen, so passing choosen true with showtick false
        // still leaves choosen false.
        if(!showtick) this.choosen = false;
    }

    public CardStr(ListviewCardsTypes cardsTypes, String t, String d)
    {
        this.cardsTypes = cardsTypes;
        tiltle = t;
        content = d;
    }

    /**
     * The argument order differs from the three-argument form: type then content, with the title
     * left null.
     */
    public CardStr(ListviewCardsTypes listviewCardsTypes, String s)
    {

        content = s;
        cardsTypes = listviewCardsTypes;
    }

}
