/*
 * Names the messages and request codes passed between the program's components. Each String
 * constant's value repeats its identifier exactly, letter case included, and the two int constants
 * are request codes. A sender and a receiver match only when both use the same constant, so each
 * value's text must stay unique across the class.
 */
package CalleTec;

public class LGlobalMessages {
    public static final String GetFrontVehicleUnitFinished = "GetFrontVehicleUnitFinished";
    public static final String GetFrontTrepsFromTachographFinished = "GetFrontTrepsFromTachographFinished";
    public static final String ClearWarning = "ClearWarning";
    public static final String ShowWarning = "ShowWarning";
    /**
     * 9999 and 9998 are distinct, so a result carrying one of these codes can be told apart from
     * one carrying the other.
     */
    public static final int RequestCode_WRITE_EXTERNAL_STORAGE = 9999;
    public static final int RequestCode_READ_PHONE_STATE = 9998;
    public static final String START_RenviRelCardreader = "START_RenviRelCardreader";
    public static final String START_RenviRelManager = "START_RenviRelManager";
    public static final String START_RenviRelMiniManager = "START_RenviRelMiniManager";
    public static final String FinishDirectWrite = "FinishDirectWrite";
    public static final String SetFunctionText = "SetFunctionText";
    public static final String ClearFunctionText = "ClearFunctionText";
    public static final String ShowSubscription = "ShowSubscription";
    public static final String ShowWarningMessage = "ShowWarningMessage";

    /**
     * Three discovery messages: one for a discovered device, one for the start and one for the
     * finish.
     */
    public static final String DiscoveredBluetoothDevice = "DiscoveredBluetoothDevice";
    public static final String FinishDiscoveryBluetooth = "FinishDiscoveryBluetooth";
    public static final String StartDiscoveryBluetooth = "StartDiscoveryBluetooth";
    /**
     * Show and hide messages for two progress bars, each bar with its own settings message; the
     * names for the second bar carry a 2.
     */
    public static final String ProgressBarVisible = "ProgressBarVisible";
    public static final String ProgressBar2Visible = "ProgressBar2Visible";
    public static final String ProgressBar2InVisible = "ProgressBar2InVisible";
    public static final String ProgressBarInVisible = "ProgressBarInVisible";
    public static final String Progress2Settings = "Progress2Settings";
    public static final String Bluetooth_Start_Direct_Write = "Bluetooth_Start_Direct_Write";
    public static final String Bluetooth_Stop_Direct_Write = "Bluetooth_Stop_Direct_Write";
    /**
     * Device control messages; StopStartDevice is a single value, distinct from both StopDevices
     * and StartDevice.
     */
    public static final String StopDevices = "StopDevices";
    public static final String StopStartDevice = "StopStartDevice";
    public static final String StartDevice = "StartDevice";
    public static final String StartSetting = "StartSetting";
    /**
     * Firmware version messages, kept separate from the firmware change messages further down.
     */
    public static final String DownloadFirmWareVersion = "DownloadFirmWareVersion";
    public static final String DownloadFirmWareVersionNumber = "DownloadFirmWareVersionNumber";
    public static final String CheckingFirmWareNewVersion = "CheckingFirmWareNewVersion";
    /**
     * Driver card reading messages: start, report, ready and saving the driver's name.
     */
    public static final String ReadDriverCardReport = "ReadDriverCardReport";
    public static final String ReadDriverCardReady = "ReadDriverCardReady";
    public static final String StartDriverCardreading = "StartDriverCardreading";
    public static final String SaveDriversName = "SaveDriversName";
    public static final String ProgressSettings = "ProgressSettings";
    /**
     * Firmware change messages; StartChangeFrirmware and Startchangingfirmware are two different
     * strings, so a receiver must check for the one its sender uses.
     */
    public static final String StartChangeFrirmware = "StartChangeFrirmware";
    public static final String SetChangeFirmwareProgressbar = "SetChangeFirmwareProgressbar";
    public static final String SetChangeFirmwareWarning = "SetChangeFirmwareWarning";
    public static final String ChangingFirmwareOnDestroy = "ChangingFirmwareOnDestroy";
    public static final String Startchangingfirmware = "Startchangingfirmware";
    public static final String FrontEquipmentHasbeenconnected = "FrontEquipmentHasbeenconnected";
    public static final String MChangingFirmware = "MChangingFirmware";
    public static final String UpdateChangingStatement = "UpdateChangingStatement";
    /**
     * Vehicle unit read messages; the two StartVehiclereading_ variants are values distinct from
     * the plain StartVehiclereading.
     */
    public static final String GetFromInternetVehicleUnitLastReadDate = "GetFromInternetVehicleUnitLastReadDate";
    public static final String GetVehicleUnitLastReadDate = "GetVehicleUnitLastReadDate";
    public static final String StartVehiclereading = "StartVehiclereading";
    public static final String StartVehiclereading_From = "StartVehiclereading_From";
    public static final String StartVehiclereading_Automata_From = "StartVehiclereading_Automata_From";
    /**
     * Show and hide values come in pairs, one pair for each of the two reading buttons.
     */
    public static final String HideTachographReadingButton = "HideTachographReadingButton";
    public static final String ShowTachographReadingButton = "ShowTachographReadingButton";
    public static final String ShowCradReadingButton = "ShowCradReadingButton";
    public static final String HideCradReadingButton = "HideCradReadingButton";

}
