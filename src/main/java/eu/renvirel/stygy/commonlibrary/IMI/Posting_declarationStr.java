/*
 * Models a posting declaration exchange. GetJson builds a request body from this object's
 * registration, country and language plus a driver token, and the three-argument constructor reads
 * the JSON reply into a new object. The reply constructor takes the card id from the token and the
 * registration from the earlier request object, then reads the JSON fields, and finally
 * Base64-decodes pdf_content and gzips the result into Compressed_pdf_content. Failures surface
 * through errorcode and errormsg instead of exceptions.
 */
package eu.renvirel.stygy.commonlibrary.IMI;

import android.util.Base64;

import eu.renvirel.stygy.commonlibrary.CInternet.CCompressData;
import eu.renvirel.stygy.commonlibrary.CInternet.DecodeJsons;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Posting_declarationStr {
    public  String driver_card_id=null; // string;
    public  String registration_number=null;
    public  String country_code=null;
    public  String language_code=null;
    public int errorcode; //     number
    public String errormsg;// string
    public Calendar expiry_date;// Date
    public int pdf_id  ;    //number;
    public byte[] pdf_content;// PDF content, decoded from Base64.
    public byte[] Compressed_pdf_content;// PDF in compressed format.

    public Posting_declarationStr() {
        this.driver_card_id=null;
        this.registration_number=null;
        this.country_code=null;
        this.language_code=null;
        errorcode=0;
        this.errormsg=null;
        this.expiry_date=null;
        this.pdf_id=-1;
        this.pdf_content=null;
        this.Compressed_pdf_content=null;
    }

    /**
     * A null json_request leaves every field at its Java default, so pdf_id is 0 here, not -1.
     * driver_token and posting_declaration must not be null. If either is null, the exception is
     * caught, errorcode is set to -1 and the fields after it stay unset.
     */
    public Posting_declarationStr(String json_request, Driver_TokenStr driver_token, Posting_declarationStr posting_declaration) {

        if (( json_request == null)) return;
        try
        {
            JSONObject json = new JSONObject(json_request);
            this.driver_card_id = driver_token.driver_card_id;
            this.registration_number = posting_declaration.registration_number;
            this.errorcode = json.optInt( "errorcode",0     );
            this.errormsg = json.optString( "errormsg", null);
            this.country_code= json.optString( "country_code",null    );
            this.language_code = json.optString( "language_code", null);
            this.expiry_date = DecodeJsons.JsonStringTodate(json.optString("expiry_date", null));
            this.pdf_id = json.optInt( "pdf_id",-1     );
            json_request = json.optString( "pdf_content", null);
            // When the reply has no pdf_content, both byte arrays stay null while the other fields
            // are already filled.
            if (json_request == null) return;
            this.pdf_content = Base64.decode(json_request, Base64.DEFAULT);
            this.Compressed_pdf_content = CCompressData.gzip(pdf_content);


        }
        catch (Exception ex)
        {
            // A nonzero errorcode already read from the reply is kept over -1, and a server
            // errormsg is kept over the exception text, so a Base64 or gzip failure after the
            // server reported an error keeps the server's values.
            if (this.errorcode == 0) this.errorcode = -1;
            if (this.errormsg == null) this.errormsg = ex.toString();
        }
    }

    public String GetJson( Driver_TokenStr driver_token )
    {

        if (driver_token == null ) return null;
        if (driver_token.token == null ) return null;

        JSONObject jargs=null ;
        try
        {
            jargs = new JSONObject();
            jargs.put("driver_card_id", driver_token.driver_card_id);
            // Returns null if registration_number, country_code or language_code is null, so
            // callers get either a complete body or none. driver_card_id is put even when null,
            // and JSONObject.put with a null value leaves that key out.
            if (this.registration_number == null) return null;
            jargs.put("registration_number", this.registration_number);
            if (this.country_code == null) return null;
            jargs.put("country_code", this.country_code);
            if (this.language_code == null) return null;
            jargs.put("language_code", this.language_code);
            jargs.put("token", driver_token.token);
        }catch (JSONException je)
        {
            return null;
        }

        return  jargs.toString();
    }

}
