/*
 * Carries a web shop customer's billing address, shipping address, currency, payment choice and
 * item list as public fields that callers fill in directly; the constructor sets only the
 * currency.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

import java.util.ArrayList;
import java.util.Calendar;

public class WebShopUserStr {
    public String terminal_id                   = null;
    public String email                         = null;
    public Calendar created_at                  = null;
    public String first_name                    = null;
    public String last_name                     = null;
    public String company                       = null;
    public String country                       = null;
    public String street_address                = null;
    public String apartment_suite_unit          = null;
    public String town                          = null;
    /**
     * Unlike the other address fields, this one starts as "hu" instead of null.
     */
    public String county                        = "hu";
    public String zip_code                      = null;
    public String phone_number                  = null;
    public String community_tax_number          = null;

    public String  shipping_first_name          = null;
    public String  shipping_last_name            = null;
    public String  shipping_company             = null;
    public String  shipping_country             = null;
    public String  shipping_street_address      = null;
    public String  shipping_apartment_suite_unit = null;
    public String  shipping_town                = null;
    public String  shipping_county              = null;
    public String  shipping_zip_code            = null;
    public String  shipping_order_notes         = null;

    /**
     * The only constructor always overwrites this, so an instance never keeps the upper-case
     * default.
     */
    public  String currency                     = "HUF";
    public  Payment_types payment_type          = Payment_types.bank_card;
    public  Payment_methods payment_method      = Payment_methods.simple;
    /**
     * Stays null until a caller assigns a list.
     */
    public ArrayList<ItemStr> items             = null;

    /**
     * Only a country of "hu", ignoring case and surrounding spaces, gives "huf"; any other value,
     * such as "DE", gives "eur". The argument is not stored in the country field, and it must not
     * be null because trim() is called on it.
     */
    public WebShopUserStr(String country){
        if (country.trim().toLowerCase().equals("hu")) {
            this.currency = "HUF".toLowerCase();
        } else {
            this.currency = "EUR".toLowerCase();
        }
    }
}
