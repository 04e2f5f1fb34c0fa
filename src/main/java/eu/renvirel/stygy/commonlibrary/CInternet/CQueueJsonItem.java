/*
 * Holds one queued upload request: an upload type, a URL and a command string, plus at most one
 * kind of payload chosen by which constructor is used, namely a billing Purchase, registration
 * data, a message id, a card id or an arbitrary object. All fields are public, so callers read
 * them directly. Fields a constructor does not set keep their defaults: type NULL, Id and UploadId
 * 0, references null.
 */
package eu.renvirel.stygy.commonlibrary.CInternet;

import com.android.billingclient.api.Purchase;

import java.util.Random;

public class CQueueJsonItem {

    public int Id=0;
    public CUploadTypes type= CUploadTypes.NULL;
    public String Card_id=null;
    public String url;
    public String cmd;
    public String message_id=null;
    public int UploadId;
    public CRegistrationdataStr registrationdata=null;
    public Purchase purchase = null;

    /**
     * Untyped payload set only by the last constructor, so readers must cast it to whatever type
     * they expect.
     */
    public Object object = null;


    public CQueueJsonItem(CUploadTypes type, String url, String cmd){
        this.type = type;
        this.url=url;
        this.cmd=cmd;
        // Picks a value from 0 to 999 inclusive (for example nextInt(1000) may return 417), using
        // a fresh Random on each call.
        this.UploadId= new Random().nextInt(1000);
    }

    /**
     * Leaves UploadId at 0, unlike the three-argument constructor, which picks a random one; the
     * registration and message id constructors do the same.
     */
    public CQueueJsonItem(CUploadTypes type,String url,String cmd,Purchase p)
    {
        this.type = type;
        this.url=url;
        this.cmd=cmd;
        this.purchase=p;
    }

    public CQueueJsonItem(CUploadTypes type,String url,String cmd,CRegistrationdataStr r)
    {
        this.type = type;
        this.url=url;
        this.cmd=cmd;
        this.registrationdata=r;
    }

    public CQueueJsonItem(CUploadTypes type,String url,String cmd,String message_id)
    {
        this.type = type;
        this.url=url;
        this.cmd=cmd;
        this.message_id=message_id;
    }


    public CQueueJsonItem(CUploadTypes type, String url, String cmd, int uploadId) {
        this.type = type;
        this.url=url;
        this.cmd=cmd;
        UploadId=uploadId;
    }

    public CQueueJsonItem(int id,CUploadTypes type, String url, String cmd,int UploadId) {
        this.Id=id;
        this.type = type;
        this.url=url;
        this.cmd=cmd;
        this.UploadId=UploadId;
    }
    public CQueueJsonItem(int id,CUploadTypes type, String url, String cmd,int UploadId,String Card_id) {
        this.Id=id;
        this.type = type;
        this.url=url;
        this.cmd=cmd;
        this.UploadId=UploadId;
        this.Card_id=Card_id;
    }
    public CQueueJsonItem(CUploadTypes type, String url, String cmd,int UploadId,String Card_id) {
        this.type = type;
        this.url=url;
        this.cmd=cmd;
        this.UploadId=UploadId;
        this.Card_id=Card_id;
    }
    public CQueueJsonItem(CUploadTypes type, String url, String cmd,int UploadId,Object object) {
        this.type = type;
        this.url=url;
        this.cmd=cmd;
        this.UploadId=UploadId;
        this.object=object;
    }
}
