/*
 * One month-based variant of a product: its id, the month count GetPrice matches on, and net
 * prices for Hungary and for other countries.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

public class ItemVariationStr
{
    public String id;
    public int nomonth;
    public double price_exclude_vat_huf;
    public double price_exclude_vat;

    public ItemVariationStr()
    {
        id=null;
        nomonth=0;
        price_exclude_vat_huf=0;
        price_exclude_vat=0;
    }
    public ItemVariationStr(String id,int no_month,double price_huf,double price_vat)
    {
        this.id = id;
        this.nomonth=no_month;
        this.price_exclude_vat_huf=price_huf;
        this.price_exclude_vat=price_vat;
    }
}
