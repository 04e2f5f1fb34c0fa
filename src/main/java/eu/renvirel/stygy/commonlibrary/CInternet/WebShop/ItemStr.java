/*
 * Describes one shop item: its kind, product group, payment type and method, name, id, counts,
 * currency, net prices and optional month variations. The other three constructors start from the
 * no-argument defaults through this(). Two of them derive the name and kind from the product group
 * and copy the item id from the first matching entry in CGlobalDatas.Products. Those two take the
 * price from GetPrice.getprices, so the product list must be loaded first for them to get an id
 * and a non-zero price.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.R;

import java.util.ArrayList;

public class ItemStr
{
    public Itemtypes itemtype;
    public PaymentGroups paymentGroup;
    public Payment_types payment_type;
    public Payment_methods payment_method;
    public String item_name;
    public String item_id;
    public int no_drivers_vehicles;
    public int no_month;
    public int Quantity;
    public String currency;
    /**
     * Prices before VAT. GetPrice reads the first field for Hungary and the second for other
     * countries.
     */
    public double price_exclude_vat_huf;
    public double price_exclude_vat;
    public double vat;
    public Boolean deleted;
    /**
     * Month-based variations that GetPrice searches by nomonth; null means the product has none.
     */
    public ArrayList<ItemVariationStr> variations;

    /**
     * Enum fields start at their Null members, except payment_type and payment_method, which stay
     * null. Currency starts as "HUF".
     */
    public ItemStr()
    {
        itemtype=Itemtypes.Null;
        paymentGroup=PaymentGroups.Null;
        payment_type=null;
        payment_method=null;
        item_name=null;
        item_id=null;
        no_drivers_vehicles=0;
        no_month=0;
        Quantity=0;
        currency ="HUF";
        price_exclude_vat_huf=0;
        price_exclude_vat=0;
        vat=0;
        deleted=false;
        variations=null;

    }
    /**
     * Sets the fields directly and leaves paymentGroup at Null and price_exclude_vat_huf at 0.
     * Currency is "HUF" when localweb_lang is "hu" after trimming and lowercasing, and the
     * character 0x20AC otherwise. A null language throws NullPointerException.
     */
    public ItemStr(Itemtypes itemtype,String item_name,String item_id,int Quantity,double price_exclude_vat,double vat,String localweb_lang)
    {
        this();
        this.itemtype=itemtype;
        this.item_name=item_name;
        this.item_id=item_id;
        this.Quantity=Quantity;
        this.price_exclude_vat=price_exclude_vat;
        this.vat=vat;
        if (localweb_lang.trim().toLowerCase().equals("hu"))
             currency = "HUF";
        else
             currency = Character.toString((char)0x20AC);


    }
    public ItemStr(PaymentGroups paymentGroup, int Quantity, double vat, String LocalCountry)
    {
        this();
        this.paymentGroup=paymentGroup;
        // Only usbc, microusb, frontdevice, basic, full and tachographDownload set a kind and
        // name. minimalwage, bluetoothcardreader and Null leave itemtype at Null and item_name
        // null. Resource names need CGlobalDatas.context.
        switch (paymentGroup)
        {
            case usbc:itemtype=Itemtypes.device; item_name=CGlobalDatas.context.getString(R.string.USB_C_card_reader); break;
            case microusb:itemtype=Itemtypes.device; item_name=CGlobalDatas.context.getString(R.string.Micro_USB_card_reader);break;
            case frontdevice:itemtype=Itemtypes.device; item_name=CGlobalDatas.context.getString(R.string.Front_device);break;
            case basic:itemtype=Itemtypes.device; item_name="Basic package";break;
            case full:itemtype=Itemtypes.device; item_name="Full package";break;
            case tachographDownload:itemtype=Itemtypes.device; item_name="Download tachograph";break;
            default: break;
        }
        // Copies the id of the first product in the same group. Without a product list or a match,
        // item_id stays null.
        if (CGlobalDatas.Products!=null)
        {
            for(int index=0;index< CGlobalDatas.Products.size();index++)
            {
                ItemStr item_index = (ItemStr) CGlobalDatas.Products.get(index);
                if (item_index.paymentGroup.equals(paymentGroup))
                {
                     this.item_id=item_index.item_id;
                     break;
                }
            }
        }

        this.Quantity=Quantity;
        // The same one-month price goes into both price fields, so either field holds the value
        // for LocalCountry. LocalCountry must be non-null, because the currency test below calls
        // trim on it.
        double local_price = GetPrice.getprices(paymentGroup, LocalCountry);
        this.price_exclude_vat= local_price;
        this.price_exclude_vat_huf=local_price;
        this.vat=vat;
        if (LocalCountry.trim().toLowerCase().equals("hu"))
            currency = "HUF";
        else
            currency = Character.toString((char)0x20AC);
    }
    /**
     * reccuring selects recuring_bank_card, and otherwise the Null type. For basic and full the
     * count comes from no_vehicles_or_drivers, and for tachographDownload from
     * no_drivers_vehicles. Quantity is count times months, so 3 and 12 months give 36.
     */
    public ItemStr(PaymentGroups paymentGroup,int no_vehicles_or_drivers, int no_drivers_vehicles,int no_month, double vat,Boolean reccuring, String LocalCountry)
    {
        this();
        this.paymentGroup=paymentGroup;
        if (reccuring)
            this.payment_type =Payment_types.recuring_bank_card;
        else
            this.payment_type =Payment_types.Null;
        switch (paymentGroup)
        {
            case usbc:itemtype=Itemtypes.device; item_name=CGlobalDatas.context.getString(R.string.USB_C_card_reader); break;
            case microusb:itemtype=Itemtypes.device; item_name=CGlobalDatas.context.getString(R.string.Micro_USB_card_reader);break;
            case frontdevice:itemtype=Itemtypes.device; item_name=CGlobalDatas.context.getString(R.string.Front_device);break;
            case basic: itemtype=Itemtypes.subscription; this.no_drivers_vehicles=no_vehicles_or_drivers; this.Quantity=no_vehicles_or_drivers*no_month; this.no_month=no_month; item_name="Basic package";break;
            case full :itemtype=Itemtypes.subscription; this.no_drivers_vehicles=no_vehicles_or_drivers; this.Quantity=no_vehicles_or_drivers*no_month; this.no_month=no_month; item_name="Full package";break;
            case tachographDownload:itemtype=Itemtypes.subscription; this.no_drivers_vehicles=no_drivers_vehicles; this.Quantity=no_drivers_vehicles*no_month; this.no_month=no_month; item_name="Download tachograph";break;
            default: break;
        }
        if (CGlobalDatas.Products!=null)
        {
            for(int index=0;index< CGlobalDatas.Products.size();index++)
            {
                ItemStr item_index = (ItemStr) CGlobalDatas.Products.get(index);
                if (item_index.paymentGroup.equals(paymentGroup))
                {
                    this.item_id=item_index.item_id;
                    break;
                }
            }
        }
        this.Quantity=Quantity;
        // Same price lookup and currency choice as the four-argument constructor.
        Double local_price = GetPrice.getprices(paymentGroup, LocalCountry);
        price_exclude_vat_huf= local_price;
        price_exclude_vat= local_price;
        this.vat=vat;
        if (LocalCountry.trim().toLowerCase().equals("hu"))
            currency = "HUF";
        else
            currency = Character.toString((char)0x20AC);
    }
}
