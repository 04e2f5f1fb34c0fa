/*
 * Keeps process-wide state as public static fields: broadcast action and extra-key names, the
 * card-reader state taken from the enum, and the details of the card being read (holder names,
 * card id, raw bytes, file naming fields, fault text). Any code can read or overwrite these fields
 * at any time. A value stays until something assigns a new one.
 */
package eu.renvirel.stygy.aetrcontrolibrary.LAccessories;

import java.util.Calendar;

public class LApplicationStatement {



    /**
     * String constants used as broadcast action names and extra keys. A receiver matches on this
     * exact text.
     */
    public static final String CardReaderIntent = "CardReaderEvent";
    public static final String CardReaderAction = "CardReaderAction";
    public static final String CardDriverNameCardId = "CardDriverNameCardId";
    public static final String BluetoothDiscoveryyfinished="BluetoothDiscoveryyfinished";
    public static  final String DriverCardId = "DriverCardId";
    public static final String CardReaderMaxStep = "CardMaxStep";
    public static final String CardReaderPosition = "CardReaderPosition";
    public static final String FinishCardReading = "FinishCardReading";
    public static final String UploadingActionClose= "UploadingActionClose";
    public static final String ConnectivityAction = "CONNECTIVITY_ACTION";
    public static int len_ddd=0;

    public enum CardReaderStatement {
        Null,
        WaitForCardReader,
        WaitForCardInsertation,
        CardReading,
        CardReadingWasSuccessfull,
        CardDataStoring,
        CardReadingFault,
        TachographReading,
        RemoveSecondcard,
        DddHasBeenStored,
        StepOfAnimation,
        WaitForWithdrawal,
        PoolUsbDevices
    }


    /**
     * Starts at Null, the enum's first value, until some code records a real reader state.
     */
    public static CardReaderStatement cardReaderStatement = CardReaderStatement.Null;
    /**
     * Stays null until a state change stores a time.
     */
    public static Calendar startcardReaderStatement=null;
    public static LUploadStatement uploadStatement = null;

    public  static String appliactionStatement="";
    public static boolean wasoncreate=false;
    public static int NoReadingStep =0;
    public static int MaxNoReadingStep=0;
    /**
     * ddd starts null, so readers must check it before use. Assigning ddd does not update len_ddd,
     * which is a separate counter.
     */
    public static byte []ddd=null;
    public static String  FirstName = ""; // neme
    public static String SureName = ""; //family name
    public static String CardId = "";
    public static Calendar StartCardReadingTime = null;
    public static String FileName ="";
    public static String Numberplate="";
    public static String VehicleId = "";
    public static String Extension = "";
    /**
     * Starts as "C", while the other strings here start empty.
     */
    public static String FileType = "C";
    public static String Fault = "";
}
