/*
 * Plain holder for a join-company result: error code and message, the person's name, e-mail, imei
 * and locale, newsletter flag, company id and name, and a card id with its expiry.
 */
package eu.renvirel.stygy.commonlibrary.CInternet.WebShop;

import java.util.Calendar;

public class JoinToCompanyStr
{
    public int errorcode=0;
    public String errormsg=null;
    public String firstname=null;
    public String lastname=null;
    public String emailaddress=null;
    public String imei=null;
    public String locale=null;
    public Boolean added_to_newsletter_list=false;
    public int company_id=0;
    public String company_name=null;
    public String card_id=null;
    public Calendar card_expires_at=null;


    public JoinToCompanyStr()
    {
    }
}
