/*
 * Looks up prices and item ids in the shared list CGlobalDatas.Products and formats prices as
 * display text. The list's entries are cast to ItemStr. Each lookup takes the first product whose
 * paymentGroup or item_id matches, and multi-month values come from that product's variations,
 * matched by nomonth. A country equal to "hu" after trimming and lowercasing selects
 * price_exclude_vat_huf and forint formatting; any other country selects price_exclude_vat. A null
 * country is replaced by the code derived from CGlobalDatas.LocalLanguage.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GetPrice
{
    public GetPrice()
    {
    }

    public static Double getprices(PaymentGroups paymentGroup,String LocalCountry)
    {
        return getprices(paymentGroup,1,LocalCountry);
    }
    /**
     * Returns 0.0 when Products is null or empty, when no product has the group, or when no
     * variation has the month count, so 0.0 means "no price". A null paymentGroup throws
     * NullPointerException at the first log line.
     */
    public static Double getprices(PaymentGroups paymentGroup,int no_month,String LocalCountry)
    {
        myLog("paymentGroup = "+paymentGroup.name()+" LocalCountry = "+LocalCountry);

        if (CGlobalDatas.Products==null)
        {
            myLog("Products == null");
            return  0.0;
        }

        for(int index=0;index< CGlobalDatas.Products.size();index++)
        {
            ItemStr item_index = (ItemStr) CGlobalDatas.Products.get(index);
            myLog("item = "+item_index.paymentGroup.name());
            // The replacement happens on the first pass only, since LocalCountry is non-null
            // afterwards. With language "hu" it becomes "HU", which the lowercase test below
            // treats as Hungarian. An unknown language gives "", which counts as non-Hungarian.
            if (LocalCountry==null)
            {
                LocalCountry=CountriesAndCodes.language_to_country_code(CGlobalDatas.LocalLanguage);
                myLog("LocalCountry==null");
            }
             else
             {
                 myLog("LocalCountry = "+LocalCountry);
             }
             // One month uses the product's own price fields. Any other count, including zero,
             // needs a variation with exactly that nomonth.
             if (no_month==1)
             {
                 if (LocalCountry.trim().toLowerCase().equals("hu"))
                 {
                     if (item_index.paymentGroup.equals(paymentGroup))
                     {
                         return item_index.price_exclude_vat_huf;
                     }
                 }
                 else
                 {
                      if (item_index.paymentGroup.equals(paymentGroup))
                      {
                          return (item_index.price_exclude_vat);
                      }
                 }
             }
             else
             {
                 if (item_index.paymentGroup.equals(paymentGroup))
                 {
                     return getprices(item_index.variations,no_month,LocalCountry);
                 }
            }
        }

        myLog("return 0");
        return 0.0;
    }
    /**
     * LocalCountry is already non-null here, because the public overload replaced it. For example,
     * no_month 12 and a variation with nomonth 12 and price_exclude_vat 100.0 give 100.0 outside
     * Hungary. Null variations, or none for that month, give 0.0.
     */
    private static Double getprices(ArrayList<ItemVariationStr> variations,int no_month,String LocalCountry)
    {
         if (variations==null) return 0.0;

         for(int index_variant=0;index_variant< variations.size();index_variant++)
         {
             ItemVariationStr item_variation = variations.get(index_variant);
             if (item_variation.nomonth==no_month)
             {
                 if (LocalCountry.trim().toLowerCase().equals("hu"))
                 {
                        return item_variation.price_exclude_vat_huf;
                 }
                 else
                 {
                        return item_variation.price_exclude_vat;
                 }
             }
         }
         return 0.0;
    }
    /**
     * Returns the trimmed item_id of the first product in the group. It returns "" when Products
     * is null, no product matches or the id is null.
     */
    public static String getitemId(PaymentGroups paymentGroup)
    {
        if (CGlobalDatas.Products==null)
        {
            myLog("Products == null");
            return  "";
        }

        for(int index=0;index< CGlobalDatas.Products.size();index++)
        {
            ItemStr item_index = (ItemStr) CGlobalDatas.Products.get(index);
            myLog("item = "+item_index.paymentGroup.name());
            if (item_index.paymentGroup.equals(paymentGroup))
            {
                if (item_index.item_id==null)
                    return "";
                else
                    return item_index.item_id.trim();
            }
        }

        myLog("return 0");
        return "";
    }

    /**
     * Builds text from the one-month price, and 0.0 (not found) gives "". The null-country
     * replacement is repeated here because getprices changed only its own copy of the reference.
     */
    public static String getprice(PaymentGroups paymentGroup,String LocalCountry)
    {
        DecimalFormat formatter2 = new DecimalFormat("##0.00");
        Double price_value=getprices(paymentGroup,LocalCountry);
        String Price_Text = "";
        if (price_value==0)   return "";
        if (LocalCountry==null) LocalCountry=CountriesAndCodes.language_to_country_code(CGlobalDatas.LocalLanguage);
        // Hungarian prices are rounded to whole numbers without grouping, so 12500.0 gives
        // "12500Ft+Áfa".
        if (LocalCountry.trim().toLowerCase().equals("hu"))
        {
            Price_Text = new DecimalFormat("###0").format(price_value);
            Price_Text = Price_Text+"Ft"+"+Áfa";
            return Price_Text;
        }

        // Whole values drop their decimals and other values keep two, so 10.0 gives "10" and 9.5
        // gives "9.50". The character 0x20AC, "+" and the VAT string resource follow, which needs
        // CGlobalDatas.context to be set.
        if (price_value==price_value.intValue())
             formatter2 = new DecimalFormat("##0");
        Price_Text = formatter2.format(price_value);
        Price_Text = Price_Text+Character.toString((char)0x20AC);
        Price_Text = Price_Text+"+";
        Price_Text = Price_Text+ CGlobalDatas.context.getString(R.string.VAT);

        return Price_Text;
    }
    /**
     * Maps a product id to the id for a no_month subscription. One month, a null Products list, an
     * unknown id, or a product without variations all return item_id unchanged. Variations without
     * that month give "0". For example, "123" with a 12-month variation whose id is "456" gives
     * "456".
     */
    public static String getitemId (String item_id ,int no_month )
    {
        if (no_month==1) return item_id;
        String Subscription_item_id=item_id;

        if (CGlobalDatas.Products==null)
        {
            myLog("Products == null");
            return Subscription_item_id;
        }
        myLog("getitemId item_id = "+item_id+" no_month = "+no_month);
        for(int index=0;index< CGlobalDatas.Products.size();index++)
        {
            ItemStr item_index = (ItemStr) CGlobalDatas.Products.get(index);
            myLog("item = "+item_index.paymentGroup.name());
            if (item_index.item_id!=null && item_index.item_id.equals(item_id))
            {
                if (item_index.variations==null)
                    Subscription_item_id = item_id;
                else
                {
                    Subscription_item_id=getitemId(item_index.variations,no_month);
                }
                return Subscription_item_id;
            }
        }

        myLog("return 0");
        return Subscription_item_id;
    }
    private static String getitemId(ArrayList<ItemVariationStr> variations,int no_month)
    {
        if (variations==null) return "0";

        for(int index_variant=0;index_variant< variations.size();index_variant++)
        {
            ItemVariationStr item_variation = variations.get(index_variant);
            if (no_month==item_variation.nomonth)
            {
                    myLog("itemVariation.id = "+item_variation.id);
                    return item_variation.id;
            }
        }
        return "0";
    }
    /**
     * Only device products count, and the method returns null when Products is null or nothing
     * matches. Codes starting with "hu" in any case use the forint price with thousands grouping:
     * 125000 gives "125 000 HUF+ÁFA" when the default locale groups with commas. Other codes get
     * at most one decimal, so 49.5 gives "49.5 EUROS+" followed by the VAT string.
     */
    public static String getdevicePrice(String lang_to_country_code, PaymentGroups paymentGroup)
    {
        myLog("start getFrontdevicePrice");
        if (CGlobalDatas.Products==null) return null;
        myLog("(Products!=null)");
        for(int index=0;index< CGlobalDatas.Products.size();index++)
        {
            ItemStr front_device_item = (ItemStr) CGlobalDatas.Products.get(index);
            myLog("itemtype = "+front_device_item.itemtype.name()+"  paymentGroup = "+front_device_item.paymentGroup.name());
            if (front_device_item.itemtype.equals(Itemtypes.device))
            if (front_device_item.paymentGroup.equals(paymentGroup))
            {
                if (lang_to_country_code.toLowerCase().startsWith("hu"))
                {
                    String Prices = new DecimalFormat("###,###").format(front_device_item.price_exclude_vat_huf);
                    Prices = Prices+" "+"HUF"+"+" +"ÁFA";
                    Prices = Prices.replace(","," ");
                    return Prices;
                }
                else
                {
                    String Prices = new DecimalFormat("###.#").format(front_device_item.price_exclude_vat);
                    Prices = Prices+" "+"EUROS"+"+" +CGlobalDatas.context.getString(R.string.VAT);
                    return Prices;
                }
            }
        }

        return null;
    }
    static Boolean debug = CGlobalDatas.Debug_version;
    static String group="GetPrice";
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
