package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;
import android.content.Context;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MReadtrepStrategy.MTrepsReadingStrategy;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * State shared by all instances is held in static fields. The nested thread handles the messages
 * that arrive through MStaticVariables.myBluetoothReadByteQueue.
 */
public class MManageBluetooth   {
    /**
     * A Boolean wrapper that the bootloader handler unboxes, so it must hold a value before the
     * first bootloader answer.
     */
    public static Boolean StartedChangingFirmwareVersion;
    /**
     * Unboxed in the bootloader handler. It guards MChangingFirmware so that it runs only once.
     */
    private static Boolean StartChangingFirmware;
    /**
     * Compared against 5 before it is incremented on each bootloader answer.
     */
    private static int NoInBootloaderMode;
    /**
     * Unboxed in the 0x6E handler, so it needs a value before the first status message.
     */
    private static Boolean CompanyCardIsInserted;
    public static byte VehicleManufacturerECUSoftwareNumberVersion;
    public static Boolean TachographIsTooOld;
    public static Boolean FinishDirectWrite;
    private static final byte[] ReadVersionNumber;
    private static final byte[] ReadNumberplate;
    private static final byte[] ReadVehicleId;
    private static final byte[] ReadDriver1ID;
    private static final byte[] ReadDriver2ID;
    private static final byte[] ReadDriverName1;
    public static final byte[] VehicleManufacturerECUSoftwareNumber;
    public static final byte[] VehicleManufacturerECUSoftwareVersionNumber;
    public static final byte[] OldEvents;
    public static final byte[] ClearOldEvents;
    private static final byte[] TachographStatus;
    private static String VehicleId;
    /**
     * Used to look up the version strings shown after a 0x98 answer.
     */
    static Context context;
    public static Boolean FrontTrepsWereRead;
    public static boolean BluetoothCanWork;
    private static MBluetoothmodule bluetoothmodule;
    static String DriverIdSlot0;
    static String DriverIdSlot1;
    static int NoReadBluetoothDataBlock;
    public static MCardStatements cardStatements;
    MTrepsReadingStrategy trepsReadingStrategy = null;

    String group;
     /**
      * Each array holds a single element, and index 0 is the current event for slot 0 or slot 1.
      * Several handlers replace the array or its element outright.
      */
     private MDynamicEventStr[] dynamicEventslot0, dynamicEventslot1;
    private MDriverEvent.CardStatementType lastcard_statement0;

    /**
     * Sends the startup commands, then handles the received tachograph messages one at a time
     * until BluetoothCanWork is cleared.
     */
    class ReadBluetoothData extends Thread {
        @Override
        public void run() {
            super.run();
             try {
                 MAccessories.toast(MSettings.context, MSettings.context.getString(R.string.MBluetooth_is_connected));
                 myLog("start ReadBluetoothData");
                 // Reset at the start of each connection. Only a 0x1B answer sets it true again.
                 FinishDirectWrite = false;
              // The startup commands and the request queue are set up only when a module exists.
              // The read loop below runs either way.
              if(bluetoothmodule!=null){
                    // The fixed pauses put gaps between the startup writes, because none of these
                    // writes waits for a reply here.
                    bluetoothmodule.ClearBuffers();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // ignored
                    }
                    // Bootloader mode is switched off before the 0x8F frame and before any queued
                    // request is added.
                    bluetoothmodule.WriteWithoutAnswer(MChangingFirmware.SwitchOffBootloadermode);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // ignored
                    }
                     bluetoothmodule.WriteWithoutAnswer(CreatePeterFrame((byte) 0x8F));
                     try {
                         Thread.sleep(1000);
                     } catch (InterruptedException e) {
                         // ignored
                     }
                    // Old events are cleared only while the settings activity status is 1.
                    if (MSettings.StartSettingActivityStatus == 1) {
                        bluetoothmodule.WriteWithoutAnswer(MManageBluetooth.ClearOldEvents);
                    }
                    // A new queue replaces any earlier one, so orders left over from a previous
                    // connection are dropped. ConcurrentLinkedQueue is FIFO, so orders come out in
                    // the order they are added here.
                    MBluetoothmodule.OrdersToTachograph=new ConcurrentLinkedQueue<>();
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.ReadVersionNumber);
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.VehicleManufacturerECUSoftwareNumber);
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.VehicleManufacturerECUSoftwareVersionNumber);
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.ReadNumberplate);
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.ReadVehicleId);
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.ReadDriverName1);
                    MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.ReadDriver1ID);
                     MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.ReadDriver2ID);
                     MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.OldEvents);
                     MBluetoothmodule.OrdersToTachograph.add(MManageBluetooth.TachographStatus);
                     // Sent only after the queue has been filled.
                     Start_Direct_Write_Intent();
                 }

                // Set before the loop and cleared only by the 0x6A handler.
                MSettings.lockthestategy=true;
                // A new strategy is made for each run and destroyed when the loop ends.
                trepsReadingStrategy=new MTrepsReadingStrategy(bluetoothmodule);
                 MAccessories.deleteLog();
                 // remaining bootloader answers before a default version is assumed
                 int r=3;
                 // The outer loop keeps polling every 100 ms until BluetoothCanWork turns false.
                 // The inner loop drains everything queued at that moment.
                 while (BluetoothCanWork) {
                     if (MStaticVariables.myBluetoothReadByteQueue != null && MStaticVariables.myBluetoothReadByteQueue.size() > 0) {
                         myLog("myBluetoothReadByteQueue size = "+MStaticVariables.myBluetoothReadByteQueue.size() + " this.BluetoothCanWork = "+BluetoothCanWork);
                         if (MStaticVariables.myBluetoothReadByteQueue != null) {
                             // Any exception inside the drain loop is logged and ends this drain
                             // pass only. The outer loop then polls again.
                             while (true) {
                                 try {
                                    if (MStaticVariables.myBluetoothReadByteQueue.size() <= 0) {
                                        break;
                                    }
                                    test("run()");
                                    BluetoothIsWorkingIntent();
                                    // The strategy's task list is checked once for each message,
                                    // before that message is handled.
                                    if (trepsReadingStrategy != null) {
                                        myLog("Start  trepsReadingStrategy.CheckTaskList()");
                                        trepsReadingStrategy.CheckTaskList();
                                    }
                                     byte[] message = MStaticVariables.myBluetoothReadByteQueue.poll();
                                     // The payload is the message without its first two bytes: a
                                     // 6-byte message yields 4 data bytes, taken from message[2]
                                     // to message[5]. Every offset used in the cases below counts
                                     // from the start of data, not message.
                                     int datalenght = message.length - 2;
                                     byte[] data = new byte[datalenght];
                                     myLog("message = " + MAccessories.byteArrayToHex(message));
                                     // The phone time is taken at receipt, before any parsing, so
                                     // the 0x0B offset is measured against the moment the message
                                     // was taken off the queue.
                                     Calendar calendar = MAccessories.CalendarNowUTC();
                                     System.arraycopy(message, 2, data, 0, message.length - 2);
                                     myLog("data = " + MAccessories.byteArrayToHex(data) + " message = " + MAccessories.byteArrayToHex(message));
                                     // A message shorter than 3 bytes has no payload byte and is
                                     // skipped before dispatch. Continue returns to the drain
                                     // loop, so the next queued message is handled at once.
                                     if(message.length<3)continue;
                                     // Dispatch is on the first byte of the raw message.
                                     // Message[1] is never read by any case.
                                     switch (message[0]) {
                                         case (byte) 0x98:
                                             myLog("version VehicleManufacturerECUSoftwareNumber =" + MAccessories.byteArrayToHex(data));
                                             // Payloads of two bytes or fewer are ignored, and
                                             // TachographIsTooOld keeps its previous value.
                                             if (datalenght <= 2) {
                                                 break;
                                             }
                                             // data[1] is a signed byte. Values from 20 upward
                                             // count as a current tachograph. Raw values 0x80 to
                                             // 0xFF compare as negative, so they also take the
                                             // too-old branch.
                                             VehicleManufacturerECUSoftwareNumberVersion = data[1];
                                             VehicleManufacturerECUSoftwareNumberIntent(VehicleManufacturerECUSoftwareNumberVersion);
                                             if (VehicleManufacturerECUSoftwareNumberVersion < 20) {
                                                 myLog("old version");
                                                 MAccessories.toast(MManageBluetooth.context.getString(R.string.MThe_thachograph_is_too_old));
                                                 TachographIsTooOld = true;
                                                 break;
                                             }
                                             TachographIsTooOld = false;
                                             myLog("right version");
                                             MAccessories.toast(MManageBluetooth.context.getString(R.string.MThe_thachograph_is_right));
                                             break;
                                         case (byte) 0x99:
                                             myLog("version VehicleManufacturerECUSoftwareVersionNumber =" + MAccessories.byteArrayToHex(data));
                                             break;
                                         case (byte) 0x03:
                                         case (byte) 0x04:
                                             break;
                                         case (byte) 0x0A:
                                             myLog("DriverCardDr2 data =" + MAccessories.byteArrayToHex(data));
                                             break;
                                         case (byte) 0x0B:
                                             // Counts the time blocks received during this
                                             // connection.
                                             NoReadBluetoothDataBlock++;
                                             SetTachoGraphTimeIntent(SetCalendar(data));
                                             myLog("Date = " + DatetoyyyyMMddHHmmss(SetCalendar(data)));
                                             // The offset between the phone clock and the
                                             // tachograph clock is saved only when it differs from
                                             // the stored value. A tachograph clock that keeps the
                                             // same offset causes no repeated saves.
                                             if (MSettings.Offsetmobiletime != MAccessories.DatesSubtructInSec(calendar, SetCalendar(data))) {
                                                 MSettings.Offsetmobiletime = MAccessories.DatesSubtructInSec(calendar, SetCalendar(data));
                                                 SaveOffsettime(MSettings.Offsetmobiletime);
                                             }
                                             break;
                                         case (byte) 0x16:
                                             myLog("Driver1ID data =" + MAccessories.byteArrayToHex(data));
                                             myLog("DriverId1 = >" + GetDriverId(data) + "<");
                                             // Each 0x16 answer replaces slot 0 with a fresh
                                             // event, so any earlier slot 0 state is discarded.
                                             dynamicEventslot0 = new MDynamicEventStr[1];
                                             dynamicEventslot0[0] = new MDynamicEventStr();
                                             DriverIdSlot0 = GetDriverId(data);
                                             MSettings.DriverCradInSlot0 = DriverIdSlot0;
                                             dynamicEventslot0[0].driver_id = DriverIdSlot0;
                                             myLog("1.DriverIdSlot0 = " + DriverIdSlot0 + " DriverIdSlot1 = " + DriverIdSlot1);
                                             if (dynamicEventslot0[0].DynamicEventHasbeenStored == false) {
                                                 myLog("dynamicEventslot0 Complete time = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEventslot1[0].tachograph_time));
                                                 if (dynamicEventslot0[0].Complete(MSettings.DriverId)) {
                                                     // The slot 0 intent is sent only while no driver is
                                                     // set in the settings.
                                                     if (MSettings.DriverId.trim().equals("")) {
                                                         DriverCardInsertedTo0SlotIntent(dynamicEventslot0[0]);
                                                     }
                                                     DriverEventAdd(dynamicEventslot0[0]);
                                                     dynamicEventslot0[0].DynamicEventHasbeenStored = true;
                                                 }
                                             }
                                             if (MSettings.StartSettingActivityStatus == 1) {
                                                 myLog("Driver1ID in settings");
                                             }
                                             break;
                                         case (byte) 0x17:
                                             myLog("Driver2ID data =" + MAccessories.byteArrayToHex(data));
                                             myLog("DriverId2 = >" + GetDriverId(data) + "<");
                                             // Each 0x17 answer replaces slot 1 with a fresh event
                                             // in the same way.
                                             dynamicEventslot1 = new MDynamicEventStr[1];
                                             dynamicEventslot1[0] = new MDynamicEventStr();
                                             DriverIdSlot1 = GetDriverId(data);
                                             MSettings.DriverCardInSlot1 = DriverIdSlot1;
                                             dynamicEventslot1[0].driver_id = DriverIdSlot1;
                                             myLog("2. DriverIdSlot0 = " + DriverIdSlot0 + " DriverIdSlot1 = " + MSettings.DriverCardInSlot1);
                                             if (dynamicEventslot0[0].DynamicEventHasbeenStored == false && dynamicEventslot1[0] != null) {
                                                 if (dynamicEventslot1[0].Complete(MSettings.DriverId)) {
                                                     DriverEventAdd(dynamicEventslot1[0]);
                                                     dynamicEventslot1[0].DynamicEventHasbeenStored = true;
                                                 }
                                             }
                                             if (MSettings.StartSettingActivityStatus == 1) {
                                                 myLog("Driver2ID in settings");
                                             }
                                             break;
                                         case (byte) 0x90://Vehicle Indentification Number
                                             // The payload bytes are decoded with the platform
                                             // default charset and used as they are, with no
                                             // trimming.
                                             VehicleId = new String(data);
                                             MSettings.VehicleId = VehicleId;
                                             GetVehicleUnitLastReadDateFromDataBase();
                                             myLog("VehicleId = " + VehicleId + " Vehicle Indentification number data =" + MAccessories.byteArrayToHex(data));
                                             break;
                                         case (byte) 0xAA:
                                             myLog("0xAA =" + MAccessories.byteArrayToHex(data));
                                             Analyse_AA(data);
                                             break;
                                         case (byte) 0xBB:
                                             MSettings.BluetoothModuleSoftwareVersionNumber = GetVersionNumber(data);
                                             myLog("BluetoothModuleSoftwareVersion = " + MSettings.BluetoothModuleSoftwareVersionNumber + " MSettings.Numberplate = " + MSettings.Numberplate);
                                             MAccessories.myLog("MManageBluetooth", "BluetoothModuleSoftwareVersion = " + MSettings.BluetoothModuleSoftwareVersionNumber + " MSettings.Numberplate = " + MSettings.Numberplate);
                                             // Makes sure both slot entries exist after a version
                                             // answer, so later handlers can use index 0.
                                             if (dynamicEventslot1[0] == null) {
                                                 dynamicEventslot1[0] = new MDynamicEventStr();
                                             }
                                             if (dynamicEventslot0[0] == null) {
                                                 dynamicEventslot0[0] = new MDynamicEventStr();
                                             }
                                             break;
                                         case (byte) 0x07:
                                             myLog("DriverCardDr1 data =" + MAccessories.byteArrayToHex(data));
                                             break;
                                         case (byte) 0x1B:
                                             FinishDirectWrite = true;
                                             // Every 0x1B answer queues another OldEvents request,
                                             // so the old-events read repeats for as long as 0x1B
                                             // answers keep arriving.
                                             bluetoothmodule.WriteWithoutAnswer(MManageBluetooth.OldEvents);
                                             Analyse_1B(data);
                                             // The card statement comes from the 4th and 3rd bytes
                                             // counted from the end of the payload. With a 10-byte
                                             // payload these are data[6] and data[7], the same
                                             // offsets the 0x6E handler uses for the two slots.
                                             cardStatements = IsDriverCardInserted(data[datalenght - 4], data[datalenght - 3]);
                                             Analise_Cardstatement(cardStatements);
                                             break;
                                         case (byte) 0x27://Duration
                                             myLog("read duration = " + MAccessories.byteArrayToHex(data) + " duration = " + GetDuration(data));
                                             break;
                                         case (byte) 0x46:
                                             dynamicEventslot0[0] = new MDynamicEventStr();
                                             dynamicEventslot0[0].driver_id = DriverIdSlot0;
                                             dynamicEventslot0[0].Numberplate = MSettings.Numberplate;
                                             dynamicEventslot1[0] = new MDynamicEventStr();
                                             // Chained assignment gives both slots the same
                                             // Calendar object. Changing the time through one slot
                                             // changes it for the other.
                                             dynamicEventslot0[0].tachograph_time = dynamicEventslot1[0].tachograph_time = SetCalendar(data);
                                             dynamicEventslot1[0].driver_id = DriverIdSlot1;
                                             dynamicEventslot1[0].Numberplate = MSettings.Numberplate;
                                             if (dynamicEventslot0[0].Complete(MSettings.DriverId)) {
                                                 myLog("dynamicEventslot0 Complete time = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEventslot1[0].tachograph_time));
                                                 dynamicEventslot0[0].slot_number = 0;
                                                 DriverCardInsertedTo0SlotIntent(dynamicEventslot0[0]);
                                                 DriverEventAdd(dynamicEventslot0[0]);
                                             } else {
                                                 myLog("dynamicEventslot0 not Complete MSettings.DriverId = " + MSettings.DriverId);
                                             }
                                             if (dynamicEventslot1[0].Complete(MSettings.DriverId)) {
                                                 dynamicEventslot1[0].slot_number = 1;
                                                 myLog("dynamicEventslot1 Complete");
                                                 DriverEventAdd(dynamicEventslot1[0]);
                                             } else {
                                                 myLog("dynamicEventslot1 not Complete MSettings.DriverId = " + MSettings.DriverId);
                                             }
                                             myLog("Out Of Scope data =" + DatetoyyyyMMddHHmmss(SetCalendar(data)));
                                             // The out-of-scope state is taken from data[6]. The
                                             // two adds after it run whether or not Complete
                                             // succeeded above.
                                             getOutOfScopeStatement(dynamicEventslot0, dynamicEventslot1, data[6]);
                                             DriverEventAdd(dynamicEventslot0[0]);
                                             DriverEventAdd(dynamicEventslot1[0]);
                                             LogDynamicEvent("Out Of Scope");
                                             break;
                                         case (byte) 0x6A:
                                             myLog("0x6A data =" + MAccessories.byteArrayToHex(data));
                                             myLog("Setting.DriverId = " + MSettings.DriverId);
                                             // A 0x6A answer can arrive before any driver ID
                                             // message, so the slot arrays and their entries are
                                             // created here when missing.
                                             if (dynamicEventslot0 == null) {
                                                 dynamicEventslot0 = new MDynamicEventStr[1];
                                             }
                                             if (dynamicEventslot0[0] == null) {
                                                 dynamicEventslot0[0] = new MDynamicEventStr();
                                             }
                                             if (dynamicEventslot1 == null) {
                                                 dynamicEventslot1 = new MDynamicEventStr[1];
                                             }
                                             if (dynamicEventslot1[0] == null) {
                                                 dynamicEventslot1[0] = new MDynamicEventStr();
                                             }
                                             // Slot 0 is read from data[0] and slot 1 from
                                             // data[1].
                                             GetStatementofDriver(dynamicEventslot0, 0, data[0]);
                                             GetStatementofDriver(dynamicEventslot1, 1, data[1]);
                                             MManageBluetooth.this.LogDynamicEvent("actual statement 0 =", MManageBluetooth.this.dynamicEventslot0[0]);
                                             MManageBluetooth.this.LogDynamicEvent("actual statement 1 =", MManageBluetooth.this.dynamicEventslot1[0]);
                                             myLog("MSettings.DriverId = " + MSettings.DriverId);
                                             if (dynamicEventslot0[0] != null) {
                                                 if (dynamicEventslot0[0].driver_activity != null) {
                                                     if (dynamicEventslot0[0].driver_activity.equals(MDriverEvent.DriverEventType.Null)) {
                                                         DriverIdSlot0 = dynamicEventslot0[0].driver_id;
                                                         dynamicEventslot0[0].driver_activity = dynamicEventslot0[0].driver_activity;
                                                         dynamicEventslot0[0].card_statement = dynamicEventslot0[0].card_statement;
                                                         dynamicEventslot0[0].staff = dynamicEventslot0[0].staff;
                                                         myLog("DriverIdSlot0 = " + DriverIdSlot0);
                                                     }
                                                 }
                                             }
                                             if (dynamicEventslot1[0] != null) {
                                                 if (dynamicEventslot1[0].driver_activity != null) {
                                                     if (dynamicEventslot1[0].driver_activity.equals(MDriverEvent.DriverEventType.Null)) {
                                                         dynamicEventslot1[0].driver_activity = dynamicEventslot1[0].driver_activity;
                                                         dynamicEventslot1[0].card_statement = dynamicEventslot1[0].card_statement;
                                                         dynamicEventslot1[0].staff = dynamicEventslot1[0].staff;
                                                         DriverIdSlot1 = dynamicEventslot1[0].driver_id;
                                                         myLog("DriverIdSlot1 = " + DriverIdSlot1);
                                                     }
                                                 }
                                             }
                                             // Staff (two-driver) mode is set only when both slots
                                             // report Inserted. Any other combination clears the
                                             // flag on both slots.
                                             if (dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.Inserted) && dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.Inserted)) {
                                                 dynamicEventslot0[0].staff = dynamicEventslot1[0].staff = true;
                                                 DrivingInStaff();
                                             } else {
                                                 dynamicEventslot0[0].staff = dynamicEventslot1[0].staff = false;
                                             }
                                             // This releases the lock set before the loop started.
                                             // 0x6A is the only message that clears it.
                                             MSettings.lockthestategy = false;
                                             myLog("end of 6A");
                                             MManageBluetooth.this.LogDynamicEvent("dynamicEventslot0 0 =", dynamicEventslot0[0]);
                                             MManageBluetooth.this.LogDynamicEvent("dynamicEventslot1 1 =", dynamicEventslot1[0]);
                                             myLog("DriverId = " + MSettings.DriverId + " DriverCradInSlot0 = " + MSettings.DriverCradInSlot0 + " DriverCardInSlot1 = " + MSettings.DriverCardInSlot1);
                                             if (MSettings.DriverId.trim().equals("")) {
                                                 DriverCardInsertedTo0SlotIntent(dynamicEventslot0[0]);
                                             }
                                             // For 0x6A the slot statements are the first two
                                             // payload bytes: data[0] for slot 0 and data[1] for
                                             // slot 1.
                                             cardStatements = IsDriverCardInserted(data[0], data[1]);
                                             Analise_Cardstatement(cardStatements);
                                             break;
                                         case (byte) 0x6E:
                                             boolean slot0 = false, slot1 = false;
                                             FrontTrepsWereRead = false;
                                             dynamicEventslot0[0] = new MDynamicEventStr();
                                             dynamicEventslot1[0] = new MDynamicEventStr();
                                             if (MSettings.DriverCradInSlot0.equals("") == false) {
                                                 dynamicEventslot0[0].driver_id = MSettings.DriverCradInSlot0;
                                             }
                                             if (MSettings.DriverCardInSlot1.equals("") == false) {
                                                 dynamicEventslot1[0].driver_id = MSettings.DriverCardInSlot1;
                                             }
                                             // Both slots share one Calendar instance here, as in
                                             // the 0x46 handler.
                                             dynamicEventslot0[0].tachograph_time = dynamicEventslot1[0].tachograph_time = SetCalendar(data);
                                             myLog("Event data date =" + DatetoyyyyMMddHHmmss(dynamicEventslot0[0].tachograph_time));
                                             GetStatementofDriver(dynamicEventslot0, 0, data[6]);
                                             // A slot counts as newly inserted only when no card
                                             // ID was remembered for it before this message and
                                             // the tachograph now reports Inserted.
                                             if (MSettings.DriverCradInSlot0.equals("")) {
                                                 if (dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.Inserted)) {
                                                     slot0 = true;
                                                 }
                                             }
                                             if (MSettings.DriverCardInSlot1.equals("")) {
                                                 if (dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.Inserted)) {
                                                     slot1 = true;
                                                 }
                                             }
                                             GetStatementofDriver(dynamicEventslot1, 1, data[7]);
                                             myLog("0x6E data = " + MAccessories.byteArrayToHex(data));
                                             getKm(dynamicEventslot0, dynamicEventslot1, data, 8);
                                             // The numberplate runs from data[13] to the end of
                                             // the payload. A 20-byte payload gives 7 plate bytes.
                                             // Dashes and spaces are removed, so "AB-12 3" becomes
                                             // "AB123". Bytes 8 to 12 sit between the slot bytes
                                             // and the plate and are passed to getKm with offset
                                             // 8.
                                             byte[] numberplate = new byte[data.length - 13];
                                             System.arraycopy(data, 13, numberplate, 0, numberplate.length);
                                             String s = (new String(numberplate)).replace("-", "").replace(" ", "");
                                             dynamicEventslot0[0].Numberplate = dynamicEventslot1[0].Numberplate = s;
                                             // Removal is recognised by a remembered ID plus a
                                             // NotInserted status. The IDs are cleared further
                                             // down, so this check must stay ahead of that
                                             // clearing.
                                             if (dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.NotInserted)) {
                                                 if (!MSettings.DriverCradInSlot0.equals("")) {
                                                     MAccessories.toast(MSettings.context, MSettings.context.getString(R.string.MDrivercard_Has_been_remove));
                                                     dynamicEventslot0[0].driver_activity = MDriverEvent.DriverEventType.CardRemoving;
                                                     if (MGlobalDriverData.event != null) {
                                                         // If the card left in the other slot belongs to the
                                                         // app's driver and the current global event is a
                                                         // staff event, slot 0 is handed over through
                                                         // ReceiveSlot0ViaFront(false).
                                                         if (dynamicEventslot1[0].driver_id.equals(MSettings.DriverId)) {
                                                             if (MGlobalDriverData.event.staff) {
                                                                 myLog("MGlobalDriverData.event.staff");
                                                                 ReceiveSlot0ViaFront(false);
                                                             }
                                                         }
                                                     }
                                                 }
                                             }
                                             if (dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.NotInserted)) {
                                                 if (MSettings.DriverCardInSlot1.equals("") == false) {
                                                     myLog("1. Second Drivercard is removed");
                                                     dynamicEventslot1[0].driver_activity = MDriverEvent.DriverEventType.CardRemoving;
                                                     if (MGlobalDriverData.event != null) {
                                                         if (dynamicEventslot0[0].driver_id.equals(MSettings.DriverId)) {
                                                             if (MGlobalDriverData.event.staff) {
                                                                 myLog("MGlobalDriverData.event.staff 2 ");
                                                                 ReceiveSlot0ViaFront(false);
                                                             }
                                                         }
                                                     }
                                                 }
                                             }
                                             // The same two-card staff rule as in the 0x6A
                                             // handler.
                                             if (dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.Inserted) && dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.Inserted)) {
                                                 dynamicEventslot0[0].staff = dynamicEventslot1[0].staff = true;
                                                 DrivingInStaff();
                                             } else {
                                                 dynamicEventslot0[0].staff = dynamicEventslot1[0].staff = false;
                                             }
                                             myLog("lastcard_statement0 = " + MManageBluetooth.this.lastcard_statement0.name());
                                             if (slot0) {
                                                 MAccessories.toast(MSettings.context, MSettings.context.getString(R.string.MDriverCard_has_been_inserted));
                                                 dynamicEventslot0[0].driver_activity = MDriverEvent.DriverEventType.CardInsertation;
                                                 // The event is stored with CardInsertation, and the
                                                 // activity held before the store is then put back.
                                                 // After that, the reading strategy is told the
                                                 // driver card must be read.
                                                 if (dynamicEventslot0[0].driver_id.equals(MSettings.DriverId) == true) {
                                                     MDriverEvent.DriverEventType actual_driver_activity = dynamicEventslot0[0].driver_activity;
                                                     dynamicEventslot0[0].driver_activity = MDriverEvent.DriverEventType.CardInsertation;
                                                     DriverEventAdd(dynamicEventslot0[0]);
                                                     dynamicEventslot0[0].driver_activity = actual_driver_activity;
                                                     myLog("ki kell olvasni a kártyát");
                                                     trepsReadingStrategy.Set_DriverCard_has_to_be_read();
                                                 }
                                             }
                                             if (slot1) {
                                                 myLog("Second Drivercard is Inserted");
                                                 dynamicEventslot1[0].driver_activity = MDriverEvent.DriverEventType.CardInsertation;
                                             }
                                             if (dynamicEventslot0[0].Complete(MSettings.DriverId)) {
                                                 myLog("dynamicEventslot0 Complete time = " + MAccessories.DatetoyyyyMMddHHmmss(dynamicEventslot1[0].tachograph_time));
                                                 DriverCardInsertedTo0SlotIntent(dynamicEventslot0[0]);
                                                 DriverEventAdd(dynamicEventslot0[0]);
                                                 dynamicEventslot0[0].DynamicEventHasbeenStored = true;
                                             } else {
                                                 myLog("dynamicEventslot0 not Complete MSettings.DriverId = " + MSettings.DriverId);
                                             }
                                             if (dynamicEventslot1[0].Complete(MSettings.DriverId)) {
                                                 myLog("dynamicEventslot1 Complete");
                                                 MAccessories.toast(MSettings.context, MSettings.context.getString(R.string.MDriverCard_has_been_inserted));
                                                 DriverEventAdd(dynamicEventslot1[0]);
                                                 dynamicEventslot1[0].DynamicEventHasbeenStored = true;
                                             } else {
                                                 myLog("dynamicEventslot1 not Complete MSettings.DriverId = " + MSettings.DriverId);
                                             }
                                             // The remembered IDs are cleared only after the
                                             // removal checks and events above have used them.
                                             // Moving this block earlier would stop removals from
                                             // being reported.
                                             if (dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.NotInserted)) {
                                                 MAccessories.toast(MSettings.context, MSettings.context.getString(R.string.MDrivercard_Has_been_removed));
                                                 myLog("Drivercard is removed");
                                                 DriverIdSlot0 = "";
                                                 MSettings.DriverCradInSlot0 = "";
                                             }
                                             if (dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.NotInserted)) {
                                                 if (!MSettings.DriverCardInSlot1.equals("")) {
                                                     DriverIdSlot1 = "";
                                                     MSettings.DriverCardInSlot1 = "";
                                                     // After the second card is removed, the app driver's
                                                     // card is still in slot 0 only when DriverId matches
                                                     // the slot 0 ID. Only in that case is slot 0 marked
                                                     // as the dedicated card.
                                                     if (MSettings.DriverId.equals(MSettings.DriverCradInSlot0)) {
                                                         myLog("Second Drivercard is removed");
                                                         DedicatedCardIsSlot0();
                                                     }
                                                 }
                                             }
                                             // CompanyCardIsInserted latches the company card
                                             // state. CompanyCardHasBeenInserted fires only on the
                                             // change from not inserted to inserted, and both
                                             // directions are ignored while VehicleId is blank.
                                             if ((dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.CompanyCardInserted) || dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.CompanyCardInserted))
                                                     && !CompanyCardIsInserted && !VehicleId.trim().equals("")) {
                                                 myLog("CompanyCard Is inserted");
                                                 CompanyCardIsInserted = true;
                                                 CompanyCardHasBeenInserted(VehicleId);
                                             } else if (!dynamicEventslot0[0].card_statement.equals(MDriverEvent.CardStatementType.CompanyCardInserted)
                                                     && !dynamicEventslot1[0].card_statement.equals(MDriverEvent.CardStatementType.CompanyCardInserted)
                                                     && CompanyCardIsInserted && !VehicleId.trim().equals("")) {
                                                 myLog("CompanyCard Is removed");
                                                 CompanyCardIsInserted = false;
                                             }

                                             DriverCardInsertedTo0SlotIntent(dynamicEventslot0[0]);
                                             myLog("x. NumberPlate = " + s);
                                             LogDynamicEvent("dynamicEventslot0 0 =", dynamicEventslot0[0]);
                                             LogDynamicEvent("dynamicEventslot1 1 =", dynamicEventslot1[0]);
                                             myLog("end of 6E");
                                             // Every 0x6E status message resets this settings
                                             // flag.
                                             MSettings.SameFirsteventInCDDDFile = false;
                                             // The card statement is computed from the same two
                                             // slot bytes, data[6] and data[7], that were used
                                             // above.
                                             cardStatements = IsDriverCardInserted(data[6], data[7]);
                                             Analise_Cardstatement(cardStatements);
                                             break;
                                         case (byte) 0x7E:
                                             myLog("Numberplate data =" + MAccessories.byteArrayToHex(data));
                                             // The first payload byte is not part of the plate.
                                             // Dots, dashes and spaces are removed after trimming,
                                             // so " AB.12-3 " becomes "AB123".
                                             byte[] chardata = new byte[data.length - 1];
                                             System.arraycopy(data, 1, chardata, 0, chardata.length);
                                             // Switch cases share one scope in Java, so s is the
                                             // variable declared in the 0x6E case and is assigned
                                             // fresh here.
                                             s = new String(chardata);
                                             myLog("1. NumberPlate = " + s);
                                             if (dynamicEventslot0[0] == null) {
                                                 dynamicEventslot0[0] = new MDynamicEventStr();
                                             }
                                             if (dynamicEventslot1[0] == null) {
                                                 dynamicEventslot1[0] = new MDynamicEventStr();
                                             }

                                             dynamicEventslot0[0].Numberplate = dynamicEventslot1[0].Numberplate = s.trim().replace(".", "").replace("-", "").replace(" ", "");
                                             // The cleaned plate is copied to the settings so
                                             // later events can take it from
                                             // MSettings.Numberplate.
                                             MSettings.Numberplate = dynamicEventslot0[0].Numberplate;
                                             myLog("2. NumberPlate = " + dynamicEventslot0[0].Numberplate);
                                             LogDynamicEvent("Numberplate");
                                             break;
                                         case (byte) 0x31:
                                             myLoge("Driver1Name data =" + GetDriverName(data));
                                             if (MSettings.StartSettingActivityStatus == 1) {
                                                 myLog("Driver1Name in settings");
                                             }
                                             break;
                                         case (byte) 0x32:
                                             myLoge("Driver2Name data =" + GetDriverName(data));
                                             if (MSettings.StartSettingActivityStatus == 1) {
                                                 myLog("Driver2Name in settings");
                                             }
                                             break;
                                         case (byte) 0x30:
                                         case (byte) 0x33:
                                             break;
                                         case (byte) 0xDE:
                                         case (byte) 0x50:
                                         case (byte) 0x51:
                                         case (byte) 0x52:
                                         case (byte) 0x53:
                                         case (byte) 0x54:
                                         case (byte) 0x55:
                                         case (byte) 0x56:
                                         case (byte) 0x57:
                                         case (byte) 0x58:
                                         case (byte) 0x59:
                                         case (byte) 0x5A:
                                             // NoInBootloaderMode counts bootloader answers. The
                                             // firmware check starts once at least five earlier
                                             // answers were counted. CheckNewFirmwareVersion and
                                             // MChangingFirmware each run only once, guarded by
                                             // their flags.
                                             myLog("Bootloader mode = " + NoInBootloaderMode + " Checked_device_firmware_version = " + MSettings.Checked_device_firmware_version);
                                             if (NoInBootloaderMode >= 5) {
                                                 if (!StartedChangingFirmwareVersion) CheckNewFirmwareVersion();
                                                 StartedChangingFirmwareVersion = true;
                                                 myLog("MSettings.Downloaded_firmware_version = " + MSettings.Downloaded_firmware_version + " MSettings.BluetoothModuleSoftwareVersionNumber = " + MSettings.BluetoothModuleSoftwareVersionNumber + " comapre = " + MSettings.Downloaded_firmware_version.compareToIgnoreCase(MSettings.BluetoothModuleSoftwareVersionNumber));
                                                 // compareToIgnoreCase compares the strings character
                                                 // by character, not as numbers. "9.0" against "16."
                                                 // is positive because '9' sorts after '1', so it
                                                 // counts as newer or equal.
                                                 if (MSettings.Downloaded_firmware_version.compareToIgnoreCase(MSettings.BluetoothModuleSoftwareVersionNumber) >= 0) {
                                                     myLog("start changing firmware in bootloaderm mode");
                                                     if (!StartChangingFirmware)
                                                         MChangingFirmware();
                                                     StartChangingFirmware = true;
                                                 }
                                             }
                                             NoInBootloaderMode++;
                                             // The switch-off command is sent again only when
                                             // MChangingFirmware is not holding the module in
                                             // bootloader mode.
                                             if (MChangingFirmware.Bootloadermode == false) {
                                                 myLog("SwitchOffBootloadermode");
                                                 bluetoothmodule.WriteWithoutAnswer(MChangingFirmware.SwitchOffBootloadermode);
                                             }
                                             // This 2-second pause blocks the whole drain loop, so
                                             // queued messages wait behind every bootloader
                                             // answer.
                                             try {
                                                 Thread.sleep(2000);
                                             } catch (InterruptedException e) {
                                                 e.printStackTrace();
                                             }
                                             // Once any module version is known, the countdown
                                             // below is skipped.
                                             if (MSettings.BluetoothModuleSoftwareVersionNumber.trim().equals("") == false)
                                                 break;
                                             myLog("Bootlader is working, the system isn't working so I have to change program");
                                             // After r answers with no version reported, "16." is
                                             // used as the module version. From then on the
                                             // version is no longer blank, and the check above
                                             // ends the countdown.
                                             r--;
                                             if (r <= 0) {
                                                 MSettings.BluetoothModuleSoftwareVersionNumber = "16.";
                                             }
                                             break;
                                         default:
                                             myLog("unknown message = " + MAccessories.byteArrayToHex(message, 1) + ".  " + MAccessories.byteArrayToHex(data));
                                             break;
                                     }
                                 }catch (Exception e){
                                     myLogError("ReadBluetoothData exception = " + e.getMessage());
                                     break;
                                 }
                             }
                         }
                     }
                     try {
                         Thread.sleep(100);
                     } catch (InterruptedException e) {
                         // ignored
                     }
                 }
                 // Cleanup runs only after a normal exit from the loop. An exception caught below
                 // skips OnDestroy.
                 if (trepsReadingStrategy != null) {
                     trepsReadingStrategy.OnDestroy();
                 }
                 trepsReadingStrategy = null;
                 System.gc();
                 myLog("readBluetoothData finsh");
             }catch (Exception ex){
                 // Logged under the group tag, and the thread then ends.
                 MAccessories.myLogError(MManageBluetooth.this.group, "Run = " + ex.getMessage());
             }


        }
    }

}
