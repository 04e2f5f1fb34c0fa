package BravoNo.LBluetoothCommunication;

import CalleTec.LGlobalData;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CodepageConverter;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

public class LManageFrontBluetooth {

    public static Boolean TachographIsTooOld;
    static Context context;
    ReentrantLock tachographprocessesLock = new ReentrantLock();
    static BluetoothDevice mBlueToothDevice;
    BluetoothSocket mBlueToothSocket;
    static ReadBluetoothData readBluetoothData;
    public static boolean BluetoothCanWork;
    public static Boolean K_line_working_statement;
    public static CardStatements cardStatements;
    public CardStatements laststatement;
    public static LBluetoothmodule bluetoothmodule;
    Handler handler = null;
    ArrayList<LBluetoothDevicesStr> arrayForBlueToothDevice = null;
    private static LManageKLine manageKLine;
    private Boolean Destroyed;

    private TachographTimeEventStr getTachographTimeEvent(byte[] data) {
        if (data == null) {
            return null;
        }
        // Fewer than 10 bytes cannot hold the time, both slot status bytes and the duration, so
        // null is returned.
        if (data.length < 10) {
            return null;
        }
        TachographTimeEventStr result = new TachographTimeEventStr();

        result.tachographtime = SetCalendar(data);

        // Bytes 6 and 7 hold the status of slot 0 and slot 1. The event type is taken from the
        // byte of the slot matching DriverId. If DriverId matches neither slot, cardStatements and
        // driverEventType are not set here.
        if (result.DriverId.equals(LGlobalData.DriverIdInSlot0)) {
            result.cardStatements = IsDriverCardInserted(data[6], data[7]);
            result.driverEventType = getdriverEventType(data[6]);
        }
        if (result.DriverId.equals(LGlobalData.DriverIdInSlot1)) {
            result.cardStatements = IsDriverCardInserted(data[7], data[6]);
            result.driverEventType = getdriverEventType(data[7]);
        }

        result.offsetofrealtime = CAccessories.DatesSubtructNowInRealSec(result.tachographtime);
        myLog("result.offsetofrealtime  = " + MAccessories.SecToSec(result.offsetofrealtime));

        result.duration = GetDuration(data);
        return result;

    }

    private String GetDriverName(byte[] inputs) {


        if (inputs == null) {
            return "";
        }
        if (inputs.length < 4) {
            return "";
        }
        // The name field is split into two halves. For 36 bytes, length is 17: the last name is
        // copied from bytes 1 to 17, and the first name from bytes 17 to 33.
        int length = inputs.length / 2 - 1;
        byte[] _firstname = new byte[length];
        byte[] _lastname = new byte[length];

        System.arraycopy(inputs, 1, _lastname, 0, length);
        System.arraycopy(inputs, length, _firstname, 0, length);

        String firstname = CodepageConverter.TOSTRING(_firstname, 0, length, (byte) 1);
        String lastname = CodepageConverter.TOSTRING(_lastname, 0, length, (byte) 1);
        LGlobalData.DriverFirstName = firstname;
        LGlobalData.DriverLastName = lastname;
        myLog("DriverFirstName = " + LGlobalData.DriverFirstName + "  DriverLastName = " + LGlobalData.DriverLastName);
        // Returned as "first;last" and also stored in LGlobalData as a side effect.
        return firstname.concat(";").concat(lastname).trim();
    }

    private void Analise_Cardstatement(final CardStatements statement) {
        // A repeated statement is suppressed only when there is no handler. laststatement is
        // updated only once the module exists, so statements seen before then are sent again.
        if (statement.equals(laststatement)) {
            if (handler == null) {
                return;
            }
        }
        sendingmessagetohandler(CGlobalHandlerTypes.CardStatementInTachograph, statement);
        if (bluetoothmodule != null) {
            laststatement = statement;
        }
    }

    private void Analyse_AA(final byte[] data) {

        // Runs on its own thread so the caller is not held up by logging and time parsing.
        // K_line_working_statement is set asynchronously.
        new Thread(new Runnable() {
            public void run() {
                if (data.length < 7) {
                    return;
                }
                // Bytes 1 to 6 carry the time, and byte 0 carries the K-line flags.
                byte[] dataswithotheBytes = new byte[6];
                System.arraycopy(data, 1, dataswithotheBytes, 0, 6);
                myLog("Hpfaults", "AA time = " +
                        DatetoyyyyMMddHHmmss(SetCalendar(dataswithotheBytes)));
                // The K-line counts as working only when all four bits 0x78 of byte 0 are set. For
                // example, 0x7F is working and 0x70 is not.
                Byte B = (byte) (data[0] & (byte) 0x78);

                if (B.compareTo((byte) 0x78) == 0) {
                    myLog("Hpfaults", "Kline is working well");
                    K_line_working_statement = true;
                } else {
                    myLog("Hpfaults", "Kline isn't working");
                    K_line_working_statement = false;
                }
            }
        }).start();

    }

    private void Analyse_AA_1(final byte[] data) {
        if (data == null) {
            return;
        }

        new Thread(new Runnable() {
                       public void run() {
                           myLog("Analyse_AA_1 data = " + CAccessories.byteArrayToHex(data));
                           Byte B = (byte) (data[0] & (byte) 0x78);

                           if (B.compareTo((byte) 0x78) == 0) {
                               myLog("Kline is working well 1");
                               K_line_working_statement = true;
                           } else {
                               myLog("Kline isn't working 1");
                               // Created lazily and kept in a static field, so all instances share
                               // one.
                               if (manageKLine == null) {
                                   manageKLine = new LManageKLine();
                               }
                               if (bluetoothmodule != null) {
                                   bluetoothmodule.WriteWithoutAnswer(manageKLine.SLineInitialisation());
                                   myLog("SLineInitialisation 1");
                                   // About 12 seconds pass here between the initialisation, the
                                   // stop command and the final flag. That is why this work runs
                                   // off the caller's thread.
                                   try {
                                       Thread.sleep(7000L);
                                   } catch (InterruptedException e) {
                                       e.printStackTrace();
                                   }
                                   bluetoothmodule.WriteWithoutAnswer(LGetFrontTrepsFromTachograph.StopCommunication);
                                   try {
                                       Thread.sleep(5000L);
                                   } catch (InterruptedException e) {
                                       e.printStackTrace();
                                   }
                               }
                               // The flag is set to false only after the retry sequence, so
                               // readers keep the previous value during the waits.
                               K_line_working_statement = false;
                           }
                       }
                   }
        ).start();

    }

    private String GetVersionNumber(byte[] data) {


        if (data == null) {

            return "";
        }
        // Only an exact 5-byte answer is parsed: one type byte and four version bytes.
        if (data.length != 5) {
            return "";
        }

        myLoge("GetVersionNumber = " + LAccessories.byteArrayToHex(data));
        // high nibble of the first byte selects the firmware family, low nibble its number
        int number = LAccessories.byteArrayToInt((byte) (data[0] & (byte) 0xF)) + 1;
        // Worked example: data[0] = 0xF4 gives family 0xF0 and number 4 + 1 = 5, so the type is
        // "front005". That value triggers the device switch below.
        myLog("data[0] & (byte) 0xF =" + LAccessories.byteArrayToHex((byte) (data[0] & (byte) 0xF0)));
        switch ((byte) (data[0] & (byte) 0xF0)) {
            case (byte) 0xB0:
                myLog("case (byte)0xB0:");
                LGlobalData.ActualFrimwareType = "back".concat(String.format("%03d", number));
                MSettings.FirmwareType = LGlobalData.ActualFrimwareType;
                CGlobalDatas.FirmwareType = LGlobalData.ActualFrimwareType;
                break;
            case (byte) 0xD0:
                myLog("  case (byte)0xD0:");
                LGlobalData.ActualFrimwareType = "download".concat(String.format("%03d", number));
                MSettings.FirmwareType = LGlobalData.ActualFrimwareType;
                CGlobalDatas.FirmwareType = LGlobalData.ActualFrimwareType;
                break;
            case (byte) 0xF0:
                myLog("case (byte)0xF0");
                LGlobalData.ActualFrimwareType = "front".concat(String.format("%03d", number));
                MSettings.FirmwareType = LGlobalData.ActualFrimwareType;
                CGlobalDatas.FirmwareType = LGlobalData.ActualFrimwareType;
                break;
            // For an unknown family, all five bytes are returned and the firmware type globals are
            // left as they were. Known families return bytes 1 to 4 only.
            default:
                myLog("default");
                return LAccessories.ByteArrayToHex(data[0]).replace(" ", ".")
                        .concat(LAccessories.ByteArrayToHex(data[1]).replace(" ", "."))
                        .concat(LAccessories.ByteArrayToHex(data[2]).replace(" ", "."))
                        .concat(LAccessories.ByteArrayToHex(data[3]).replace(" ", "."))
                        .concat(LAccessories.ByteArrayToHex(data[4]).replace(" ", "."));

        }
        // This fires only while the device is still plain front. Once it is switched to front005,
        // a repeated version answer does not send the message again.
        if ((CGlobalDatas.FirmwareType.toLowerCase().equals("front005"))&&(CGlobalDatas.device.equals(CDevice_types.front))) {
            CGlobalDatas.device = CDevice_types.front005;
            sendingmessagetohandler(CGlobalHandlerTypes.FirmwareWasChanged_to_005);

        }
        myLog(" LGlobalData.ActualFrimwareType = " + LGlobalData.ActualFrimwareType);

        return LAccessories.ByteArrayToHex(data[1]).replace(" ", ".")
                        .concat(LAccessories.ByteArrayToHex(data[2]).replace(" ", "."))
                        .concat(LAccessories.ByteArrayToHex(data[3]).replace(" ", "."))
                        .concat(LAccessories.ByteArrayToHex(data[4]).replace(" ", "."));
    }

    private String GetDriverId(byte[] data) {
        if (data == null) {
            return "";
        }
        if (data.length <= 3) {
            return "";
        }
        // Three leading and two trailing bytes are dropped. For 20 bytes the id is bytes 3 to 17,
        // which is 15 bytes.
        int length = data.length - 3 - 2;
        byte[] newdata = new byte[length];
        System.arraycopy(data, 3, newdata, 0, length);
        byte[] compubytes = new byte[length];
        Arrays.fill(compubytes, (byte) 0xFF);
        // An id field filled entirely with 0xFF means no id, and is returned as "".
        if (Arrays.equals(newdata, compubytes)) {
            return "";
        }
        return new String(newdata).trim();
    }

    private CardStatements IsDriverCardInserted(byte statement, byte statement2) {
        myLog("statement = " + LAccessories.byteArrayToHex(statement) + " statement2 = "
                + LAccessories.byteArrayToHex(statement2));
        int count = 0;
        int count_companycard = 0;
        // Bits 0x30 of each slot byte: 0x10 counts as a driver card, while 0x20 and 0x30 count as
        // a company card. Bit 0x40 adds a company card as well.
        switch (statement & (byte) 0x30) {
            case 48:
                count_companycard++;
                break;
            case 32:
                count_companycard++;
                break;
            case 16:
                count++;
                break;
            default:
                break;
        }

        switch (statement2 & (byte) 0x30) {
            case 48:
                count_companycard++;
                break;
            case 32:
                count_companycard++;
                break;
            case 16:
                count++;
                break;
            default:
                break;
        }
        if ((statement & (byte) 0x40) == (byte) 0x40) {
            count_companycard++;
        }
        if ((statement2 & (byte) 0x40) == (byte) 0x40) {
            count_companycard++;
        }
        // The result depends only on the two counts, so swapping the argument order gives the same
        // answer. The checks use == 1, so two company-card hits fall through to the driver-only or
        // noinserted results.
        if (count >= 2) {
            return CardStatements.twocardsinserted;
        }
        if ((count_companycard == 1) && (count == 1)) {

            return CardStatements.onecardandcompanycardinserted;
        }
        if (count_companycard == 1) {
            return CardStatements.companycardinserted;

        }
        if (count == 1) {
            return CardStatements.onecardinserted;
        }
        return CardStatements.noinserted;
    }

    private long getKm(byte[] data) {
        int offset;
        int len = 4;
        // A bare 4-byte counter is read from offset 0; a frame of 11 or more bytes has it at
        // offset 7. Any other length returns -1.
        if (data.length < 11) {
            if (data.length == 4) {
                offset = 0;
            } else {
                return -1;
            }
        } else {
            offset = 7;
        }
        byte[] km = new byte[len];
        System.arraycopy(data, offset, km, 0, len);

        // The raw counter is multiplied by 5 in byteArrayToInt. getKm logs the result divided by
        // 1000, so 1280 is logged as 1.28.
        long Km = byteArrayToInt(km);
        myLog("Km = " + (double) Km / 1000.0);
        return Km;
    }

    public long byteArrayToInt(byte[] b) {
        myLog("byteArrayToInt = " + LAccessories.byteArrayToHex(b));
        int n = 4;
        long value = 0;
        for (int i = 0; i < n; i++) {
            int l = (b[i] & 0x00FF);
            // Big-endian: the first byte is the most significant. Example: 00 00 01 00 gives 256,
            // and the returned value is 256 * 5 = 1280.
            value += (l << (8 * (n - 1 - i)));
        }
        return value * 5;
    }

    public void onDestroy() {
        myLog("MelsaTec ondestroy");
        Destroyed = true;
        HideCradReadingButton();
        HideTachographReadingButton();
        if (readBluetoothData != null) {
            readBluetoothData.interrupt();
            int i = 10;
            // Waits at most 11 rounds of 500 ms (about 5.5 s) for the reader to stop. An interrupt
            // during the wait ends it early.
            while ((readBluetoothData.isAlive()) && (i >= 0)) {
                try {
                    myLog("readBluetoothData.isAlive");
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
                i--;
            }
            readBluetoothData = null;
            myLog("readBluetoothData = null;");
        }
        BluetoothCanWork = false;

        cardStatements = CardStatements.noinserted;
        // The reader thread is stopped before the module and socket are torn down.
        if (bluetoothmodule != null) {
            myLog("bluetoothmodule.OnDestroy()");
            bluetoothmodule.OnDestroy();
        }
        bluetoothmodule = null;

        try {
            if (mBlueToothSocket != null) {
                mBlueToothSocket.close();
            }
        } catch (IOException e) {
            myLog("mBlueToothSocket.close() Exception=" + e.getMessage());
        }
        changingFirmwareThreadDestroy();

        mBlueToothSocket = null;
        arrayForBlueToothDevice = null;
        mBlueToothDevice = null;
        System.gc();
    }

    private void changingFirmwareThreadDestroy() {
        try {
            myLog("x changingFirmwareThreadDestroy");
            if (changingFirmwareThread == null) {
                myLog("changingFirmwareThread==null");
                return;
            }
            if (changingFirmwareThread.changingFirmware != null) {
                myLog("changingFirmwareThread.changingFirmware!=null");
                // The outcome is reported before OnDestroy, while ChangingFirmwareWasSuccessful
                // can still be read.
                if (!changingFirmwareThread.changingFirmware.ChangingFirmwareWasSuccessful) {
                    sendingmessagetohandler(CGlobalHandlerTypes.FirmwareChangingAborted);
                } else {
                    sendingmessagetohandler(CGlobalHandlerTypes.FirmwareWasChanged);
                }
                changingFirmwareThread.changingFirmware.OnDestroy();

            } else {
                myLog("changingFirmwareThread.changingFirmware==null");
            }
            myLog("changingFirmwareThread.interrupt();");
            changingFirmwareThread.interrupt();
            int i = 10;
            while ((changingFirmwareThread.isAlive()) && (i >= 0)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i--;
            }
            changingFirmwareThread = null;
            if (tachographprocessesLock.isLocked()) {
                // Replaced rather than unlocked, because ReentrantLock.unlock from a thread that
                // does not hold it throws IllegalMonitorStateException. The lock is taken by
                // whichever thread started the process.
                tachographprocessesLock = new ReentrantLock();
            }
            myLog("OnDestroy tachographprocessesLock.unlock(); ");
        } catch (Exception e) {

        }
    }

    private void BluetoothDiscoveryIsFinishedIntent() {
        Intent intent = new Intent();
        intent.setAction("FinishDiscoveryBluetooth");
        context.sendBroadcast(intent);
    }

    public static Boolean LockDestroyBluetoothModuleAndRestart;
    public void DestroyBluetoothModuleAndRestart() {

        cardStatements = CardStatements.waitforfrontdevice;
        WaitForCardReader();
        myLog("DestroyBluetoothModuleAndRestart");
        synchronized (LockDestroyBluetoothModuleAndRestart) {
            // The flag makes a second call return at once while a restart is in progress. The flag
            // is cleared on both the normal and the exception path.
            if (LockDestroyBluetoothModuleAndRestart){
                return;
            }
            else {
                LockDestroyBluetoothModuleAndRestart = true;
            }
            LGlobalData.BluetoothCommunicationIsWorking = false;
            try {
                if (readBluetoothData != null) {
                    readBluetoothData.interrupt();
                    readBluetoothData = null;
                }
                if (timerThread != null) {
                    timerThread.interrupt();
                    timerThread = null;
                }
                if (tachographprocessesLock.isLocked()) {
                    // Same as in changingFirmwareThreadDestroy: a fresh lock frees the tachograph
                    // for new processes without needing the owning thread.
                    tachographprocessesLock = new ReentrantLock();
                }
                myLog("tachographprocessesLock.unlock(); ");
                if (bluetoothmodule != null) {
                    myLog("bluetoothmodule.OnDestroy()");
                    bluetoothmodule.OnDestroy();
                    bluetoothmodule = null;
                }
                BluetoothCanWork = false;
                cardStatements = CardStatements.noinserted;

                if (mBlueToothSocket != null) {
                    try {
                        mBlueToothSocket.close();
                    } catch (Exception e) {

                    }
                    mBlueToothSocket = null;
                }
                if (mBlueToothDevice != null) {

                    mBlueToothDevice = null;
                }
                // A new timer thread is started so detection begins again after the teardown.
                timerThread = new TimerThread();
                timerThread.start();
                LockDestroyBluetoothModuleAndRestart = false;
            } catch (Exception e) {
                LockDestroyBluetoothModuleAndRestart = false;
                DestroyBluetoothModuleAndRestart();
            }
            System.gc();
            sendingmessagetohandler(CGlobalHandlerTypes.WaitForCardReader);
        }
    }

    TimerThread timerThread;

    public void StopreadBluetoothData() {
        try {
            if (timerThread != null) {
                myLog(" timerThread.interrupt();");
                timerThread.interrupt();
                int i = 10;
                // Waits at most 11 rounds of 100 ms (about 1.1 s) per thread before dropping the
                // reference.
                while ((timerThread.isAlive()) && (i >= 0)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i--;
                }
                timerThread = null;
            }
        } catch (Exception e) {
        }

        if (readBluetoothData != null) {
            myLog(" readBluetoothData.interrupt()");
            readBluetoothData.interrupt();
            int i = 10;
            while ((readBluetoothData.isAlive()) && (i >= 0)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i--;
            }
            readBluetoothData = null;
        }
    }

    ChangingFirmwareThread changingFirmwareThread = null;

    public void changingfirmware(byte[] firmware) {
        // Only one tachograph process runs at a time. A busy lock is reported through the handler
        // instead of waiting.
        if (tachographprocessesLock.isLocked()) {
            sendingmessagetohandler(CGlobalHandlerTypes.Tachographprocess_Busy);
            myLog("changingfirmware tachographprocesses is busy");
            return;
        }
        tachographprocessesLock.lock();
        // Any previous firmware thread is reported and stopped before the new one starts.
        changingFirmwareThreadDestroy();
        changingFirmwareThread = new ChangingFirmwareThread(firmware);
        changingFirmwareThread.start();

    }

    public void ReceiveAnySlotViaFront(Boolean Live) {
        if (tachographprocessesLock.isLocked()) {
            sendingmessagetohandler(CGlobalHandlerTypes.Tachographprocess_Busy);
            myLog("tachographprocesses is busy");
            return;
        }
        // The lock is taken before the checks below, and the refusals return without releasing it.
        // It stays held until changingFirmwareThreadDestroy or DestroyBluetoothModuleAndRestart
        // replaces it.
        tachographprocessesLock.lock();

        myLog("ReceiveAnySlotViaFront");
        if (bluetoothmodule == null) {
            myLog("bluetoothmodule == null");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading,
                    context.getString(R.string.LThe_bluetooth_doesn_t_work));
            return;
        }
        // These refusals apply only while the K-line is reported working. With the K-line down,
        // reading goes ahead whatever the card statement.
        if (cardStatements.equals(CardStatements.twocardsinserted) && K_line_working_statement) {
            myLog("Stop cardreading because there are staff");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading,
                    context.getString(R.string.LPlease_remove_second_card));
            return;
        }

        if (cardStatements.equals(CardStatements.noinserted) && K_line_working_statement) {
            myLog("Please insert driver card.");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading,
                    context.getString(R.string.LPlease_insert_a_driver_card));
            return;
        }
        // An old tachograph needs a driver card together with a company card. Any other statement
        // is refused.
        if (TachographIsTooOld && !(cardStatements.equals(CardStatements.onecardandcompanycardinserted)) && K_line_working_statement) {
            myLog("TachographIsTooOld");
            sendingmessagetohandler(CGlobalHandlerTypes.RefuseTachographReading,
                    context.getString(R.string.LPlease_insert_company_card));
            return;
        }
        sendingmessagetohandler(CGlobalHandlerTypes.InformationAboutTachographReadingProcess,
                context.getString(R.string.LDriver_card_is_reading));

            myLog("Drviver card is being read");

    }

}
