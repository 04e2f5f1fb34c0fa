/*
 * Keeps one on/off flag per payment method and answers queries about them, either as a Boolean or
 * as an Android View visibility constant. The flags are switched on through the constructor or
 * SetItem. Both queries put an extra condition on bacs: the country name must map to "hu" through
 * CountriesAndCodes.country_toWoocommerce_code.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

import android.util.Log;
import android.view.View;

import eu.renvirel.stygy.commonlibrary.CAccessories;

public class ActivePaymentMethodSTR
{
    /**
     * Each flag starts false, and only SetItem ever sets one to true. Nothing here clears a flag,
     * so dropping a method needs a fresh instance.
     */
    public Boolean simple=false;
    public Boolean barion=false;
    public Boolean paypal=false;
    public Boolean bacs=false;

    public ActivePaymentMethodSTR() {
    }
    public ActivePaymentMethodSTR(Payment_methods item)
    {
        SetItem(item);
    }
    /**
     * Calls accumulate, so SetItem(barion) then SetItem(paypal) leaves both flags true. The Null
     * member reaches default and changes nothing. A null item throws NullPointerException from
     * item.name() even with logging off, because the log text is built before myLog runs.
     */
    public void SetItem(Payment_methods item)
    {
        myLog("SetItem item = "+item.name());
        switch (item)
        {
            case barion:  barion=true; break;
            case simple:  simple=true; break;
            case paypal: paypal=true; break;
            case bacs: bacs=true;
                myLog("this.bacs = "+bacs);
                break;
            default: break;
        }
    }
    /**
     * Returns the item's flag, except that bacs also needs the country to map to "hu". "Hungary"
     * passes, while "Austria" (code "at") or an unknown name (code "") gives false even when bacs
     * is on. A null item gives false.
     */
    public Boolean CheckActivePaymentMethod(Payment_methods item,String country)
    {
        if (item==null) return false;
        String login_lang = null;
        login_lang = CountriesAndCodes.country_toWoocommerce_code(country);
        switch (item)
        {
            case barion: return barion;
            case simple: return simple;
            case paypal: return paypal;
            case bacs: if (login_lang != null && login_lang.toLowerCase().trim().equals("hu"))
                               return bacs;
                       else
                           return false;
            default: return false;
        }
    }
    /**
     * Same rules as CheckActivePaymentMethod, but the answer is View.VISIBLE or View.INVISIBLE.
     * Unlike that method, a null item throws NullPointerException at item.name().
     */
    public int VisibleActivePaymentMethod(Payment_methods item,String country)
    {
        myLog("VisibleActivePaymentMethod item = "+item.name());
        String login_lang = null;
        login_lang = CountriesAndCodes.country_toWoocommerce_code(country);
        switch (item)
        {
            case barion: if (barion==true) return View.VISIBLE;else return View.INVISIBLE;
            case simple: if (simple==true) return View.VISIBLE;else return View.INVISIBLE;
            case paypal: if (paypal==true) return View.VISIBLE;else return View.INVISIBLE;
            case bacs: if ((bacs==true)&&(login_lang != null)&&(login_lang.toLowerCase().trim().equals("hu")))
                       {
                            myLog(" bacs VISIBLE = "+View.VISIBLE);
                            return View.VISIBLE;
                       }
                       else
                       {
                           myLog(" bacs INVISIBLE = "+View.INVISIBLE);
                           return View.INVISIBLE;
                       }
            default: return View.INVISIBLE;
        }
    }
    /**
     * Fixed at false, so every myLog and myLoge call in this class does nothing unless this value
     * is changed.
     */
    static Boolean debug= false;
    static String group="ActivePaymentMethodSTR";
    private static void myLoge(String tag, String value) {
        if (debug) {
            Log.e(tag, value);
        }
    }
    private static void myLoge(String value) {
        if (debug) {
            myLoge(group, value);
        }
    }

    private static void myLog(String tag, String value) {
        if (debug) {
            CAccessories.myLog(tag, value);
            myLoge(tag, value);
        }
    }

    private static void myLog(String value) {
        if (debug) {
            myLog(group, value);
        }
    }

}
