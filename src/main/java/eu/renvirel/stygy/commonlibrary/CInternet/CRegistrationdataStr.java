/*
 * Carries a user's registration details as public fields; the empty constructor leaves the strings
 * null and both flags false.
 */
package eu.renvirel.stygy.commonlibrary.CInternet;

public class CRegistrationdataStr {
    public String firstname=null;
    public String lastname=null;
    public String emailaddress= null;
    public String IMEI= null;
    public Boolean newsletter=false;
    public Boolean accept=false;
    public String locale=null;

    public CRegistrationdataStr()
    {

    }

    public CRegistrationdataStr(String firstname, String lastname, String emailaddress, String IMEI, Boolean accept, Boolean newsletter, String locale) {
        // The first four string arguments must be non-null, since trim() on null throws
        // NullPointerException; locale is stored untrimmed and may be null.
        this.firstname = firstname.trim();
        this.lastname = lastname.trim();
        this.emailaddress = emailaddress.trim();
        this.IMEI = IMEI.trim();
        this.accept = accept;
        this.newsletter = newsletter;
        this.locale = locale;
    }
}
