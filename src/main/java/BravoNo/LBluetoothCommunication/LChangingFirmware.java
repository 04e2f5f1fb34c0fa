/*
 * Drives a firmware upload over the Bluetooth module entirely inside the constructor, which blocks
 * its thread until the run ends. It stops front-end direct writes and waits for that to finish. It
 * starts a listener thread that sets the shared Bootloadermode flag when the module queues a
 * bootloader message, then sends the switch-on command, clears flash, and streams the image in
 * 64-byte blocks whose index follows the counter echoed by the device. Progress and the outcome go
 * to the changing-firmware handler as messages, while restart and teardown requests go to the
 * front Bluetooth handler. The static ChangingFirmwareIsWorking flag makes a second construction
 * return at once while a run is in progress.
 */
package BravoNo.LBluetoothCommunication;

import CalleTec.LGlobalData;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;

import java.io.IOException;

public class LChangingFirmware {
    private static final byte[] SwitchOnBootloadermode = {'[', 'P', 0, ']'};
    public static final byte[] ClearFlash = {'[', 'R', 0, ']'};
    public static final byte[] SwitchOffBootloadermode = {'[', '_', 0, ']'};
    private static final byte[] ThereIsNotMoreData = {'[', 'Z', 0, ']'};

    /**
     * Static so it guards across instances; it is set just before the try and cleared in the
     * finally.
     */
    public static Boolean ChangingFirmwareIsWorking = false;

    LBluetoothmodule bluetoothmodule = null;

    /**
     * Written by the listener thread and read by the constructor's wait loop, so the two threads
     * share it through this static field.
     */
    public static Boolean Bootloadermode = false;

    byte[] FirmwareCode = null;
    GetBootloaderAutomaticAnswers getBootloaderAutomaticAnswers = null;

    Handler changingFirmwareHandler = null;
    Handler ManageFrontBluetootheHandler = null;

    /**
     * Read by OnDestroy to decide whether an abort message still has to be sent.
     */
    public Boolean ChangingFirmwareWasSuccessful = false;
    boolean debug = CGlobalDatas.Debug_version;
    String group = "ChangingFirmware";

    public LChangingFirmware(LBluetoothmodule bluetoothmodule, Handler changingfrimwareHandler,
                             Handler _ManageFrontBluetootheHandler, byte[] firmware) {
        // This early return sits outside the try, so the finally does not clear the flag that
        // belongs to the run already in progress.
        if (ChangingFirmwareIsWorking) return;
        ChangingFirmwareIsWorking = true;
        try {

            int lastpointer;


            myLogAlways("ChangingFirmware start");

            this.bluetoothmodule = bluetoothmodule;
            if (bluetoothmodule != null) {
                bluetoothmodule.oldversionfirmwareversion = true;
            }

            changingFirmwareHandler = changingfrimwareHandler;
            ManageFrontBluetootheHandler = _ManageFrontBluetootheHandler;

            int Progressbrvalue = 0;
            int repeatprocess = 10;
            int pointer = 0;
            int repeatagain;

            ChangingFirmwareWasSuccessful = false;

            if (firmware == null) {
                myLog("FirmwareCode == null");
                sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.FirmwareChangingAborted);
                return;
            }

            myLog("FirmwareCode length = " + firmware.length);

            // The image is copied so later changes to the caller's array cannot alter the blocks
            // being sent.
            FirmwareCode = new byte[firmware.length];
            System.arraycopy(firmware, 0, FirmwareCode, 0, firmware.length);


            if (bluetoothmodule == null) {
                sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.FirmwareChangingAborted);
                return;
            }

            // Example: a 1000-byte image is rejected because 1000 % 64 = 40, while a 1024-byte
            // image passes as 16 blocks.
            if (FirmwareCode.length < 64 || FirmwareCode.length % 64 != 0) {
                myLogAlways("FirmwareCode length is not a whole number of 64-byte blocks");
                sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.FirmwareChangingAborted);
                return;
            }

            myLogAlways("Start ChangingFirmware process FirmwareCode.length = " + FirmwareCode.length);

            // Asks the front Bluetooth manager to stop direct writes, then polls its static
            // FinishDirectWrite flag every 200 ms with no timeout; the progress bar cycles 0..99
            // only as a busy indicator.
            sendingmessagetoManageFrontBluetootheHandler(CGlobalHandlerTypes.StopDirectWrite);

            while (!LManageFrontBluetooth.FinishDirectWrite) {
                try {
                    sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.SetFirmwareChangingProgressBar, Progressbrvalue, 100);

                    myLog("wait for FinishDirectWrite");
                    Thread.sleep(200);

                    Progressbrvalue++;
                    Progressbrvalue %= 100;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            myLog("StopDirectWrite");

            // Started before the switch-on command so that a bootloader message queued by the
            // module is already being watched for.
            getBootloaderAutomaticAnswers = new GetBootloaderAutomaticAnswers();
            getBootloaderAutomaticAnswers.start();

            int kerek = 64;
            // This is the number of whole 64-byte blocks. Images that are not a whole number of
            // blocks were rejected above, because CreateFirmwareDataMessage returns null for a
            // partial block.
            int ossz = FirmwareCode.length / kerek;

            // arg1 and arg2 carry the current value and its maximum, here 0 of ossz blocks.
            sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.SetFirmwareChangingProgressBar, 0, ossz);
            byte[] Answer = null;


            try {
                Progressbrvalue++;

                sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.SetFirmwareChangingProgressBar, Progressbrvalue, 100);

                myLog("wait for FinishDirectWrite");
                Thread.sleep(500);

            } catch (InterruptedException e) {
            }

            // Each pass sends the switch-on command up to 20 times, then tries ClearFlash once in
            // bootloader mode. A ClearFlash reply not starting with 'V' costs one of the 10
            // repeatprocess tries, and the next pass resends switch-on, whose wait then ends after
            // a single 10 ms tick because Bootloadermode is already true.
            while (true) {
                int i = 0;
                repeatagain = 20;
                Answer = null;

                while (repeatagain > 0) {

                    try {

                        Answer = bluetoothmodule.WriteWithAnswer(SwitchOnBootloadermode);
                        myLogAlways("Answer = " + LAccessories.byteArrayToHex(Answer));

                    } catch (IOException e) {
                        myLog("SwitchOnBootloadermode ioexception = " + e.getLocalizedMessage());
                    }
                    // wait up to about 5 seconds for the bootloader to answer
                    try {

                        i = 500;
                        do {
                            sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.SetFirmwareChangingProgressBar, 500 - i, 100);

                            Thread.sleep(10);

                            i--;
                        } while (!Bootloadermode && i > 0);
                    } catch (InterruptedException e) {
                        // An interrupt during the wait ends the constructor at once; the finally
                        // still clears ChangingFirmwareIsWorking.
                        return;

                    }
                    repeatagain--;

                    myLogAlways("repeatagain = " + repeatagain);

                    // Ends the retry loop as soon as the bootloader has answered.
                    if ((Bootloadermode) || (repeatagain <= 0)) {
                        repeatagain = 0;
                    }
                }

                myLogAlways("Bootloadermode = " + Bootloadermode.toString());
                if (Bootloadermode) {
                    myLogAlways(" bluetoothmodule.WriteWithtAnswer(ClearFlash)");

                    try {

                        Answer = bluetoothmodule.WriteWithAnswer(ClearFlash);

                        myLog("ClearFlash Answer = " + LAccessories.byteArrayToHex(Answer));
                    } catch (IOException e) {
                        myLog("ClearFlash ioexception = " + e.getLocalizedMessage());
                    }

                    try {
                        // The reply is examined only after this fixed 7 s pause; if ClearFlash
                        // threw, Answer still holds the switch-on reply.
                        Thread.sleep(7000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    // Only a reply starting with 'V' starts the transfer, and its bytes 2 and 3
                    // become the counter sent with block 0.
                    if ((Answer != null) && (Answer[0] == 'V')) {
                        byte[] MsgC;
                        pointer = 0;

                        repeatagain = 3;
                        lastpointer = -1;

                        MsgC = getMsgC(Answer);


                        // The device's reply counter, converted to an int, becomes the next block
                        // index, so the device decides which block goes next. Four equal counters
                        // in a row drop repeatagain from 3 to 0 and stop the loop; because
                        // lastpointer starts at -1, the first reply never counts as a repeat.
                        // Example: with ossz = 4 and replies converting to 1, 2, 3, 4, blocks 0 to
                        // 3 are sent, then CreateFirmwareDataMessage returns null for block 4 and
                        // pointer == ossz reports success.
                        while (true) {

                            sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.SetFirmwareChangingProgressBar, pointer, ossz);
                            byte[] Order = CreateFirmwareDataMessage(pointer, MsgC);
                            if (Order == null) {
                                myLogAlways("Order == null");
                                break;
                            }


                            try {
                                Answer = bluetoothmodule.WriteWithAnswer(Order);//try to send the following command. In case of unsuccessful operation, lets try to send the command again.
                                myLog("Answer = " + CAccessories.byteArrayToHex(Answer));

                            } catch (IOException e) {
                                myLog("Order ioexception = " + e.getLocalizedMessage());
                            }


                            // If the write threw, Answer still holds the previous reply, so the
                            // same counter is read again and counts as a repeat.
                            MsgC = getMsgC(Answer);

                            myLogAlways("MsgC = " + LAccessories.byteArrayToHex(MsgC));


                            int MsgC_int = LArrayFunctions.byteArrayToInt(MsgC);
                            if (MsgC_int == lastpointer) {
                                repeatagain--;

                            } else {
                                repeatagain = 3;

                            }

                            lastpointer = MsgC_int;
                            // A counter below the current index ends the transfer with pointer
                            // short of ossz, so the outcome below is reported as aborted.
                            if (MsgC_int >= pointer) {
                                pointer = lastpointer;
                            } else {
                                myLogAlways("pointer < lastpointer");
                                pointer = lastpointer;
                                break;
                            }


                            if (Order == null) break;
                            if (repeatagain <= 0) break;
                        }

                        // Reaching the repeat limit, or stopping before the last block, sends
                        // FirmwareChangingAborted; ending with pointer exactly equal to ossz sends
                        // FirmwareWasChanged.
                        if (repeatagain <= 0) {
                            ChangingFirmwareWasSuccessful = false;
                            sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.FirmwareChangingAborted);

                        } else {

                            if (pointer == ossz) {

                                ChangingFirmwareWasSuccessful = true;
                                sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.FirmwareWasChanged);
                            } else
                                sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.FirmwareChangingAborted);

                        }

                        try {

                            // Sent after both success and failure to mark the end of data; its
                            // reply is ignored.
                            bluetoothmodule.WriteWithAnswer(ThereIsNotMoreData);

                        } catch (IOException e) {
                            myLog("ThereIsNotMoreData ioexception = " + e.getLocalizedMessage());
                        }


                        // Zero forces the teardown branch below, so the transfer is attempted only
                        // once per construction.
                        repeatprocess = 0;
                    } else {
                        repeatprocess--;
                    }

                    myLogAlways("repeatprocess = " + repeatprocess);

                    // Teardown leaves bootloader mode, stops the listener, asks for a Bluetooth
                    // restart and then notifies the front manager, with 1 s pauses spacing these
                    // steps.
                    if (repeatprocess <= 0) {

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }

                        bluetoothmodule.WriteWithoutAnswer(SwitchOffBootloadermode);                //It is done independently of success.


                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }

                        if (getBootloaderAutomaticAnswers != null) {
                            getBootloaderAutomaticAnswers.interrupt();
                            getBootloaderAutomaticAnswers = null;
                        }

                        System.gc();
                        sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.ManageBluetoothShoulRestart);

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }

                        sendingmessagetoManageFrontBluetootheHandler(CGlobalHandlerTypes.ChangingFirmwareOnDestroy);

                        break;
                    }
                } else {
                    // Twenty switch-on attempts of about 5 s each with no bootloader message end
                    // the run as aborted, and the outer loop ends straight away.
                    myLogAlways("!LChangingFirmware.Bootloadermode");
                    sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.FirmwareChangingAborted);
                    break;

                }

            }
        } finally {
            ChangingFirmwareIsWorking = false;
        }
    }

    private byte[] IncrementMsgC(byte[] oldmsgc) {
        if(oldmsgc == null) return null;
        if(oldmsgc.length != 2) return null;


        byte last = oldmsgc[1];
        if(last == (byte)0xff)
        {
            oldmsgc[1] = 0;
            oldmsgc[0]++;
            return oldmsgc;

        }
        else
        {
            oldmsgc[1]++;
            return oldmsgc;
        }
    }

    /**
     * Builds the 71-byte frame '[' 'U' 'C', two counter bytes, the 64 image bytes from offset
     * pointer*64, a zero byte and ']'. The zero at index 69 is the array's default value and is
     * never written. Returns null once the block would run past the image: for example, pointer 16
     * on a 1024-byte image gives 17*64 = 1088 > 1024.
     */
    private byte[] CreateFirmwareDataMessage(int pointer,  byte[] MsgC) {

        if(FirmwareCode == null) return null;

        int datalength = 64;

        myLog("(pointer + 1) * 64 = " + ((pointer + 1) * datalength) + " MGlobalDriverData.FirmwareCode.length = " + FirmwareCode.length);

        if(((pointer+1) * datalength) > FirmwareCode.length) return null;

        int numberlength = MsgC.length;

        // A counter that is not exactly two bytes is replaced by zeros so the frame layout stays
        // fixed.
        if(numberlength != 2)  MsgC = new byte[] {0,0};




        int startbyte_size     = 3;
        int stopbyte_size      = 1;
        int datan_size         = 2;
        int CRC_zero_size      = 1; // zero byte before the stop byte

        int starpbyte_position = 0;
        int stopbyte_position  = starpbyte_position + startbyte_size + datan_size + datalength + CRC_zero_size;
        int firstdata_position  = starpbyte_position + startbyte_size + datan_size;

        int orderlength   = startbyte_size + datan_size + datalength + CRC_zero_size + stopbyte_size;




        byte[] startbytes = { '[', 'U', 'C'}; // '[', 'U', 'C', msgC1, msgC2, [data], 0, ']'
        byte[] stopbytes  = { ']' };

        byte[] order = new byte[orderlength];

        System.arraycopy(startbytes,  0, order, starpbyte_position, startbyte_size);
        System.arraycopy(MsgC, 0,   order, starpbyte_position + startbyte_size, datan_size);
        System.arraycopy(FirmwareCode, pointer * datalength, order,  firstdata_position, datalength);
        System.arraycopy(stopbytes,   0, order,  stopbyte_position, stopbyte_size);

        return order;
    }
    /**
     * Returns reply bytes 2 and 3 as the counter, or {0,0} when the reply is null or shorter than
     * four bytes; each call returns a new two-byte array.
     */
    private byte[] getMsgC(byte[] Input_array) {
        myLog("getMsgC answer = "+LAccessories.byteArrayToHex(Input_array) );

        byte[] Result = {0,0};

        try {
            if(Input_array == null)                                 return Result;
            if(Input_array.length < 4)                              return Result;

            System.arraycopy(Input_array, 2,   Result, 0, 2);

            myLog("getMsgC Result = "+LAccessories.byteArrayToHex(Result) );

        } catch (Exception e) {
        	LAccessories.myLogError(group,  "getMsgC Exception = "+e.getLocalizedMessage());
        }
        return Result;
    }

    /**
     * Sends an abort unless a success was recorded, then interrupts the listener and waits for it
     * before dropping the reference. The wait is at most 11 checks of 500 ms, about 5.5 s, because
     * i runs from 10 down to 0 and the break needs i < 0.
     */
    public void OnDestroy() {

        myLog("OnDestroy");

        if(!ChangingFirmwareWasSuccessful) {
            sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes.FirmwareChangingAborted);
        }

        if(getBootloaderAutomaticAnswers != null){
            getBootloaderAutomaticAnswers.interrupt();
            int i = 10;
            while(getBootloaderAutomaticAnswers.isAlive()) {
                if(i<0) break;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i--;
            }
            getBootloaderAutomaticAnswers = null;
        }
    }
    private void SetChangeFirmwareWarning(String Text) {
        final Intent intent = new Intent();  //Create the intent
        intent.setAction("SetChangeFirmwareWarning");

        intent.putExtra("text", Text);
        LGlobalData.context.sendBroadcast(intent);
    }

    /**
     * Each message carries the enum ordinal as what, and a null handler turns the send into a
     * no-op.
     */
    public void sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes types) {
        if(changingFirmwareHandler == null) return;

        myLog("sendingmessagetohandler = " +  types.name());

        Message message = Message.obtain(null, types.ordinal());
        message.what = types.ordinal();
        changingFirmwareHandler.sendMessage(message);
    }
    /**
     * In every call in this class, arg1 is the progress value and arg2 its maximum.
     */
    public void sendingmessagetochangingFirmwareHandler(CGlobalHandlerTypes types, int number1, int number2) {
        if(changingFirmwareHandler == null) return;

        myLog("sendingmessagetohandler = " +  types.name());

        Message message = Message.obtain(null, types.ordinal());
        message.what = types.ordinal();
        message.arg1 = number1;
        message.arg2 = number2;
        changingFirmwareHandler.sendMessage(message);
    }

    public void sendingmessagetoManageFrontBluetootheHandler(CGlobalHandlerTypes types) {
        if(ManageFrontBluetootheHandler == null) return;

        myLog("sendingmessagetohandler = " +  types.name());

        Message message = Message.obtain(null, types.ordinal());
        message.what = types.ordinal();
        ManageFrontBluetootheHandler.sendMessage(message);
    }

    private void myLoge(String text) {
        if(!debug) return;
        myLoge(group, text);
        LAccessories.myLog(group, text);
    }

    /**
     * Logs only when debug is set.
     */
    private void myLog(String text) {
        if(!debug) return;

        LAccessories.myLog(group, text);
    }
    private void myLoge(String group, String Text) {
        if(!debug) return;

        if(CGlobalDatas.Endversion) return;

        Log.e(group, Text);
    }
    private void myLog(String group, String Text) {
        if(!debug) return;

        LAccessories.myLog(group, Text);

        if( CGlobalDatas.Endversion) return;
        Log.e(group, Text);

    }

    /**
     * Logs through LAccessories regardless of debug, and also to Log.e unless Endversion is set.
     */
    private void myLogAlways(String Text) {

        LAccessories.myLog(group, Text);

        if( CGlobalDatas.Endversion) return;

        Log.e(group, Text);


    }


    /**
     * Drains the module's static BootloaderAutomaticAnswers queue every 10 ms. Each polled entry
     * is only logged and sets Bootloadermode, whatever its content.
     */
    class GetBootloaderAutomaticAnswers extends Thread {
        Boolean GetBootloaderAutomaticAnswersIsWorking = true;

        /**
         * The flag is needed because the sleep below swallows InterruptedException; clearing it
         * first lets the loop exit on its next check.
         */
        public void interrupt() {
            GetBootloaderAutomaticAnswersIsWorking = false;
            super.interrupt();
        }

        public void run() {
            myLogAlways("GetBootloaderAutomaticAnswers");


            while(true) {
                if((LBluetoothmodule.BootloaderAutomaticAnswers != null) &&
                        (LBluetoothmodule.BootloaderAutomaticAnswers.size() > 0)) {

                    byte[] answer = (byte[]) LBluetoothmodule.BootloaderAutomaticAnswers.poll();

                    myLogAlways("BootloaderAutomaticAnswers = "+LAccessories.byteArrayToHex(answer));
                    Bootloadermode = true;
                    myLog("LChangingFirmware.Bootloadermode"+Bootloadermode );
                }



                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                // Checked after the sleep, so the thread ends within about 10 ms of interrupt().
                if(!GetBootloaderAutomaticAnswersIsWorking) break;

            }
        }
    }
}
