/*
 * Carries a licence number, birthday string and number plate, with token null after either
 * constructor.
 */
package eu.renvirel.stygy.commonlibrary.IMI;

public class Posting_ConfirmationStr {
    public String licence_number;
    public String birthday;
    public String Numberplate;
    public String token;

    public Posting_ConfirmationStr() {
        this.licence_number = null;
        this.birthday = null;
        this.Numberplate = null;
        this.token = null;
    }
    public Posting_ConfirmationStr(String lic_num,String B, String numberplate) {
        this.licence_number = lic_num;
        this.birthday = B;
        this.Numberplate = numberplate;
        this.token = null;
    }
}
