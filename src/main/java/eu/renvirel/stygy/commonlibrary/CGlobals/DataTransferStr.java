package eu.renvirel.stygy.commonlibrary.CGlobals;

/**
 * The chosen data transfer setting: the channel and its content (for email an address, for api
 * an endpoint). ManageDataBase loads it from and saves it to the data_transfer table; a null
 * Content is stored as the column's NULL default.
 */
public class DataTransferStr {
    public DataTransferType dataTransferType = DataTransferType.no;
    public String Content = null;

    public DataTransferStr() {
    }

    public DataTransferStr(DataTransferType dataTransferType, String Content) {
        this.dataTransferType = dataTransferType;
        this.Content = Content;
    }
}
