/*
 * Runs a complete firmware upload through an MBluetoothmodule inside the constructor, blocking the
 * calling thread until it ends. A helper thread drains MBluetoothmodule.BootloaderAutomaticAnswers
 * and raises the static Bootloadermode flag, which the constructor polls after asking the device
 * to enter bootloader mode. The constructor then clears flash and streams
 * MGlobalDriverData.FirmwareCode in 64-byte frames; each answer supplies the next counter and
 * chunk index. It then signals end of data and leaves bootloader mode. Progress goes out as
 * broadcasts and toasts through MSettings.context, and OnDestroy stops the helper thread and
 * clears MManageBluetooth.StartedChangingFirmwareVersion.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.content.Intent;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mddd_manages.MCreateDriverEventList;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class MChangingFirmware {
    /**
     * Fixed four-byte command frames, each a 0x5B opener, a command byte, a zero and a 0x5D
     * closer; the data frames built in CreateFirmwareDataMessage use the same opener and closer.
     */
    private static final byte[] SwitchOnBootloadermode = {0x5B,0x50,0x00,0x5D};
    private static final byte[] ClearFlash = {0x5B,0x52,0x00,0x5D};
    public static final byte[] SwitchOffBootloadermode = {0x5B,0x5F,0x00,0x5D};
    private static final byte[] ThereIsNotMoreData = {0x5B,0x5a,0x00,0x5D};

    MBluetoothmodule bluetoothmodule = null;
    GetBootloaderAutomaticAnswers getBootloaderAutomaticAnswers = null;
    Boolean ChangingFirmwareIsWorking = false;
    /**
     * Static, and set only by the helper thread once any bootloader answer arrives; the
     * constructor's wait loop reads it, and nothing in this class sets it back to false.
     */
    public static Boolean Bootloadermode = false;

    /**
     * Every logging helper below returns at once while this is false.
     */
    boolean debug = false;
    String group="MChangingFirmware";

    public MChangingFirmware(MBluetoothmodule bluetoothmodule){
        this.bluetoothmodule = bluetoothmodule;
        myLog("Start MChangingFirmware process");
        MAccessories.toast(MSettings.context.getString( R.string.MStart_ChangingFirmware_process) );

        // Direct writes are stopped by broadcast and the helper thread is started, then a fixed 5
        // s pause precedes the first bootloader command.
        Bluetooth_Stop_Direct_Write();
        getBootloaderAutomaticAnswers = new GetBootloaderAutomaticAnswers();
        getBootloaderAutomaticAnswers.start();
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {

        }

        byte[] ansver = bluetoothmodule.WriteWithtAnswer(SwitchOnBootloadermode);
        myLog("Answer = " + MAccessories.byteArrayToHex(ansver));
        // Waits at most 500 × 10 ms = 5 s for the helper thread to report any answer; running out
        // only changes the log line, and the upload carries on either way.
        int AnswerTry = 500;
        do{
            // Bootloadermod vizsgálása
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            AnswerTry--;
        }while(!Bootloadermode && AnswerTry>0);
        if(AnswerTry>0) myLog("Bootloadermode");
        else myLog("not Bootloadermode");

        // Statement 1 is published whether or not bootloader mode was seen.
        UpdateChangingStatement(1);
        myLog("BootloaderStatement = " + MSettings.BootloaderStatement);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        ansver = bluetoothmodule.WriteWithtAnswer(ClearFlash);
        myLog("ClearFlash Answer = "+ MAccessories.byteArrayToHex(ansver));
        // The transfer runs only when the clear-flash answer exists and starts with 0x56;
        // otherwise control goes straight to leaving bootloader mode and still ends with the ready
        // toast.
        if (ansver != null && ansver[0] == 0x56) {
            UpdateChangingStatement(2);
            //Minden 64 byte-onként adatot küldünk és veszünk
            int pointer = 0;
            // The first frame's counter is bytes 2 and 3 of the clear-flash answer.
            byte[] msgc = getMsgC(ansver);
            myLog("MGlobalDriverData.FirmwareCode.length = " + MGlobalDriverData.FirmwareCode.length);
            // Each round sends chunk pointer, then uses answer bytes 2–3 both as the next frame
            // counter and, converted to int, as the next chunk index. An equal index resends the
            // same chunk; a smaller one, an answer that is not 4 bytes, or a null frame ends the
            // loop.
            do{
                byte[] order = CreateFirmwareDataMessage(pointer,msgc);
                myLog("pointer = " + pointer + " Order = "+ MAccessories.byteArrayToHex(order));
                if(order ==null) break;
                ansver = bluetoothmodule.WriteWithtAnswer(order);
                if(ansver == null || ansver.length != 4) break;
                msgc = getMsgC(ansver);
                int newpointer = MAccessories.byteArrayToInt(msgc);
                if(newpointer <pointer) break;
                // The toast shows only for indices divisible by 10, e.g. 10, 20, 30.
                if (newpointer %10 == 0) MAccessories.toast(MSettings.context.getString(R.string.MChanging_firmware).concat("  = ").concat(String.valueOf(newpointer)));
                pointer = newpointer;
                if(order ==null) break;
            }while(true);

            // End-of-data and statement 3 follow any loop exit, including one caused by a missing
            // or short answer.
            bluetoothmodule.WriteWithtAnswer(ThereIsNotMoreData);
            UpdateChangingStatement(3);
        }

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        myLog("SwitchOffBootloadermode");

        bluetoothmodule.WriteWithoutAnswer(SwitchOffBootloadermode);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        // Stops the helper thread before the completion broadcast; OnDestroy repeats this and
        // copes with the field already being null.
        if(getBootloaderAutomaticAnswers !=null){
            getBootloaderAutomaticAnswers.interrupt();
            getBootloaderAutomaticAnswers = null;
        }
        System.gc();

        MAccessories.toast(MSettings.context.getString(R.string.MFirmware_changing_is_ready) );
        ChangingFirmwareOnDestroy();
    }

    /**
     * Frame layout, 71 bytes: 0x5B 0x55 0x43, two counter bytes at 3–4, 64 firmware bytes at 5–68,
     * a zero at 69 and 0x5D at 70. Only whole chunks are framed: with a 200-byte image, pointers
     * 0–2 cover bytes 0–191 and pointer 3 gives (3+1)*64 = 256 > 200, so null ends the transfer.
     */
    private byte[] CreateFirmwareDataMessage(int pointer,byte[] msgc){
        if(MGlobalDriverData.FirmwareCode == null) return null;
        myLog("(pointer + 1) * 64 = " + ((pointer +1)*64) + " MGlobalDriverData.FirmwareCode.length = " + MGlobalDriverData.FirmwareCode.length);
        //Ha nagyobb mint a hossz, mert ezen már nem tudunk mit küldeni
        if( (pointer +1)*64 >MGlobalDriverData.FirmwareCode.length) return null;

        // A counter of any other length is replaced by {0,0} so the copy at offset 3 fills exactly
        // the two counter bytes.
        if (msgc.length != 2) msgc = new byte[]{0,0};

        byte[] msg = {0x5B,0x55,0x43};
        byte[] msg3 = {0x5D};
        byte[] msg2 = new byte[1+3+2 +64+1];
        System.arraycopy(msg,0, msg2,0, 3);
        System.arraycopy(msgc,0, msg2,3, msgc.length);

        System.arraycopy(MGlobalDriverData.FirmwareCode,pointer*64, msg2,5, 64);
        System.arraycopy(msg3,0, msg2,msg2.length-1, 1);

        return msg2;
    }

    /**
     * Treats the two bytes as a big-endian counter: {0x00,0xFF} becomes {0x01,0x00} and
     * {0x12,0x34} becomes {0x12,0x35}; the array is changed in place and returned, and a high byte
     * of 0xFF wraps to 0x00. Null or non-two-byte input gives null.
     */
    private byte[] IncrementMsgC(byte[] msgc){
        if(msgc == null) return null;
        if(msgc.length != 2) return null;
        if(msgc[1]==(byte) 0xff){
            msgc[1] = 0x00;
            msgc[0] += 0x01;
        }else{
            msgc[1] += 0x01;
        }
        return msgc;
    }

    /**
     * Never returns null: a 4-byte response yields its bytes 2 and 3, and anything else, including
     * null, yields {0,0}.
     */
    private byte[] getMsgC(byte[] Response){
        myLog("getMsgC answer = " + MAccessories.byteArrayToHex(Response));
        byte[] ReturnResult = {0,0};
        try{
            if(Response != null){
                if( Response.length == 4){
                    System.arraycopy(Response, 2, ReturnResult, 0, 2);
                    myLog("getMsgC Result = " + MAccessories.byteArrayToHex(ReturnResult));
                    return ReturnResult;
                }
            }
        }catch (Exception exception){
            MAccessories.myLogError(group,"getMsgC Exception = " + exception.getLocalizedMessage());
        }
        return ReturnResult;
    }

    /**
     * For the owner's teardown; the constructor itself only broadcasts ChangingFirmwareOnDestroy
     * and does not call this.
     */
    public void OnDestroy() {
        if(getBootloaderAutomaticAnswers !=null){
            getBootloaderAutomaticAnswers.interrupt();
            getBootloaderAutomaticAnswers = null;
        }
        MManageBluetooth.StartedChangingFirmwareVersion = false;
    }

    private void Bluetooth_Stop_Direct_Write(){
        // Mivel elinditotta a firmware valtast, ezert meg kel allitsam a direct irast
        myLog("Bluetooth_Stop_Direct_Write");
        Intent intent = new Intent("Bluetooth_Stop_Direct_Write");
        MSettings.context.sendBroadcast(intent);
    }
    private void ChangingFirmwareOnDestroy(){
        myLog("ChangingFirmwareOnDestroy");
        Intent intent = new Intent("ChangingFirmwareOnDestroy");
        MSettings.context.sendBroadcast(intent);
    }

    /**
     * The shared MSettings.BootloaderStatement is written before the broadcast, so a receiver
     * reading MSettings sees the same value as the Statement extra.
     */
    private void UpdateChangingStatement(int statement){
        // Frissitem az allapotot
        MSettings.BootloaderStatement = statement;
        myLog("UpdateChangingStatement");
        Intent intent = new Intent("UpdateChangingStatement");
        intent.putExtra("Statement",statement);
        MSettings.context.sendBroadcast(intent);
    }

    /**
     * Sends the text both to the two-argument logcat helper and to MAccessories.myLog under this
     * class's group tag.
     */
    private void myLoge(String text){
        if(!debug) return;
        myLoge(group,text);
        MAccessories.myLog(group, text);
    }

    private void myLog(String text){
        if(!debug) return;
        myLog("MChangingFirmware",text);
    }

    private void myLoge(String header,MCreateDriverEventList createDriverEventList){
        if(!debug) return;
        if(createDriverEventList==null){
            myLoge(header + " = üres");
        }else{
            header.concat(" VehicleIdentificationNumber = ").concat(createDriverEventList.VehicleIdentificationNumber).concat(" NumberPlate= ").concat(createDriverEventList.NumberPlate).concat(" DriverId= "). concat(createDriverEventList.DriverId);

            if(createDriverEventList.DynamicEvents !=null){

                for (int ii = 0; ii < createDriverEventList.DynamicEvents.size(); ii++) {
                    MDriverEvent de = (MDriverEvent) createDriverEventList.DynamicEvents.get(ii);
                    header.concat(" index = ").concat(Integer.toString(ii)).concat(" time =").concat(MAccessories.DatetoyyyyMMddHHmmss(de.time)).concat(" card_statement = ").concat(de.card_statement.name()).concat(" type = " ).concat(de.type.name()).concat(" staff = ").concat(de.staff.name()).concat( " slot_number = ").concat(String.valueOf(de.slot_number));
                }
            }
        }
    }

    /**
     * Joins the event's fields into one line and passes it to myLog(String), so it is logged under
     * the fixed MChangingFirmware tag.
     */
    private void myLog(String header,MDynamicEventStr de){
        if(!debug) return;
        myLog(header.
                concat(" time =").concat(MAccessories.DatetoyyyyMMddHHmmss(de.tachograph_time)).
                concat(" card_statement = ").concat(de.card_statement.name()).
                concat(" type = " ).concat(String.valueOf(de.driver_type)).
                concat(" staff = ").concat(de.staff.toString()).
                concat(" driver_activity = ").concat( de.driver_activity.name()).
                concat( " slot_number = ").concat(String.valueOf(de.slot_number)).
                concat( " driver_id = " ).concat(String.valueOf(de.driver_id)).
                concat(" Odometer = " ).concat(String.valueOf( de.Odometer)).
                concat(" Numberplate = " ).concat(String.valueOf( de.Numberplate))
        );
    }

    private void myLoge(String group,String debugtext){
        if(!debug) return;
        Log.e(group, debugtext);
    }

    /**
     * Writes at logcat error level and also to MAccessories.myLog.
     */
    private void myLog(String group,String debugtext){
        if(!debug) return;
        Log.e(group, debugtext);
        MAccessories.myLog(group, debugtext);
    }



    // Ez a class felelos azert, hogy automatice feldolgozza a bootloadertol erkezett valaszokat
    class GetBootloaderAutomaticAnswers extends Thread{

        Boolean GetBootloaderAutomaticAnswersIsWorking = true;
        /**
         * Clears the loop flag before interrupting, so a sleep cut short by the interrupt, whose
         * exception run swallows, still ends the loop at its next check.
         */
        @Override
        public void interrupt() {
            GetBootloaderAutomaticAnswersIsWorking = false;
            super.interrupt();
        }

        /**
         * Polls the shared queue every 10 ms and discards each answer after logging it; receiving
         * any answer at all is what sets Bootloadermode.
         */
        public void run() {
            do{
                if(MBluetoothmodule.BootloaderAutomaticAnswers != null) {
                    if(MBluetoothmodule.BootloaderAutomaticAnswers.size()>0){
                        byte[] response = (byte[]) MBluetoothmodule.BootloaderAutomaticAnswers.poll();
                        myLog("BootloaderAutomaticAnswers = "+MAccessories.byteArrayToHex(response));
                        Bootloadermode = true;
                      }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }while(GetBootloaderAutomaticAnswersIsWorking);
        }
    }

}
