/*
 * Holds the string keys for a shop item's VAT, its prices with and without VAT, its name and its
 * quantity.
 */
package eu.renvirel.wtcd.minimanager.Settings.WebShop;

public class ItemConstants
{
    public static final String Vat="Vat";
    public static final String PriceInludeVat="PriceInludeVat";
    public static final String PriceExcludeVat="PriceExcludeVat";
    public static final String ItemName="ItemName";
    public static final String Quantity="Quantity";

}
