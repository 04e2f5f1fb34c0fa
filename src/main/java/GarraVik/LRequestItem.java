/*
 * Bundles one request: its LRequestType, the upload id and vehicle id tied to the result, and the
 * url and cmd body to post.
 */
package GarraVik;

public class LRequestItem {
    //return data
    public LRequestType type;
    public int UploadId;
    public String VehicleId;
    //Post data
    public String url;
    public String cmd;

    public LRequestItem (LRequestType type, String url, String cmd, int UploadId, String VehicleId)
    {
        this.type=type;
        this.url=url;
        this.cmd=cmd;
        this.UploadId=UploadId;
        this.VehicleId = VehicleId;
    }
}
