/*
 * Runs a framed byte protocol with a device over one input and one output stream. ReadThread
 * appends raw input to the static PipeRecvBuf. UnderstandingReceivedMessageThread cuts complete
 * 0x5B…0x5D frames from its front, strips the frame bytes and routes each message by its first
 * byte into static queues, waking waiting writers through notify on this object's monitor. The
 * Write family sends commands and then waits on that monitor, or polls a queue, for the matching
 * answer, while a broadcast receiver starts or stops a thread that drains OrdersToTachograph
 * through Direct_Write. The constructor starts both reader threads and registers the receiver, and
 * OnDestroy unregisters it, stops the threads and closes the streams; read failures and "socket
 * closed" write failures are reported with the TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES broadcast.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCommunicationFault.MCommunicationErrorCode;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Nearly all buffers, queues and busy flags are static, so every instance shares them and they
 * keep their contents after OnDestroy until ClearBuffers runs; the streams, threads, answer flags
 * and the monitor used by the wait methods belong to one instance.
 */
public class MBluetoothmodule {

    /**
     * Static pattern that Write skips like a keep-alive answer. Write overwrites its fourth byte
     * with the fourth byte of each command it sends, so the skipped pattern follows the most
     * recent command, for every instance at once.
     */
    static byte[] VUWaitForRealAnswer={(byte) 0x48, (byte) 0x03, (byte) 0x7f, (byte) 0x31, (byte) 0x78};
    /**
     * Set after every chunk ReadThread appends and cleared when the dispatcher takes a frame;
     * apart from that it only appears in log text.
     */
    private static boolean isDataComing=false;
    private static byte[] ReceivedDataFifo=null;

    private final InputStream mInStream;
    private final OutputStream mOutStream;
    /**
     * Static busy flag that makes six-argument Write calls take turns: a caller waits until it is
     * false, sets it, and every return path, including the retry path, sets it back to false.
     */
    private static boolean WriteIsWorking=false;
    /**
     * Static busy flag for Direct_Write, which polls it every 200 ms before sending and clears it
     * after the answer wait; start_Direct_Write also waits on it before each order.
     */
    private static boolean DirectWriteIsWorking=false;
    public static boolean Bootloaderisworking=false;
    /**
     * Only an IOException whose message is exactly this text triggers the collapse broadcast or,
     * in Direct_Write, the rethrow; other write errors are only logged.
     */
    private final String socket_closed="socket closed";
    /**
     * Returned by GetReceivedDataFromFifo when a frame's length byte claims more data than is
     * buffered. After RemovePeterFrame drops its first and last byte it equals
     * FaultLegnthDataWithouFrame, and because it then starts with 0x48 it lands in the answer
     * queue, where Write recognises it.
     */
    private final byte[] FaultLegnthData={(byte) 0x5B, (byte) 0x48, (byte) 0x05, (byte) 0x71, (byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF, (byte) 0x5D};
    private final byte[] FaultLegnthDataWithouFrame={(byte) 0x48, (byte) 0x05, (byte) 0x71, (byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF};

    private ReadThread mreadThread=null;
    private Direct_Write_Thread direct_write_thread=null;
    private UnderstandingReceivedMessageThread understandingReceivedMessageThread=null;
    /**
     * Static receive buffer: ReadThread appends each chunk at the end and GetReceivedDataFromFifo
     * cuts frames off the front by replacing the array, so null stands for empty. Changes go
     * through the LockPipeRecvBuf flag, with PipeRecvBufLock held around the array swaps.
     */
    static byte[] PipeRecvBuf=null;
    private static final Object PipeRecvBufLock=new Object();
    /**
     * Busy flag around PipeRecvBuf: a thread sleeps in 100 ms steps until it is false, sets it,
     * works on the buffer and clears it again on each exit.
     */
    static Boolean LockPipeRecvBuf=false;
    /**
     * Keeps ReadThread looping and, together with buffered data, keeps the dispatcher's inner loop
     * running. Cleared by OnDestroy, ReadThread.interrupt and any read error.
     */
    private boolean isCanRead=false;
    private boolean isRecvApdu=false;
    /**
     * True from the moment a Direct_Write_Thread is constructed until its run ends or it is
     * interrupted. The receiver ignores start requests while it is set, and start_Direct_Write
     * checks it before each order and while waiting, returning as soon as it turns false.
     */
    private static Boolean dicerwriteisworking=false;
    /**
     * Orders are byte arrays; each is peeked, sent and only then polled, so the order in progress
     * stays at the head until it succeeds or its attempts fail.
     */
    public static ConcurrentLinkedQueue OrdersToTachograph=null;
    /**
     * These answer queues are created on first use by the dispatcher and set to null by
     * ClearBuffers, so readers check for null before polling.
     */
    public static ConcurrentLinkedQueue DirectAnswers=null;
    public static ConcurrentLinkedQueue SpecialAnswers=null;
    public static ConcurrentLinkedQueue WaitedAnswer=null;
    public static ConcurrentLinkedQueue BootloaderAutomaticAnswers=null;
    /**
     * Set by the notify methods or the dispatcher when an answer of that kind arrives, and cleared
     * by the writer right after it sends.
     */
    private boolean isAnswerComing=false;
    private boolean isSpecialAnswerComing=false;
    private boolean isDirectAnswerComing=false;
    private boolean isWaitedrComing=false;
    /**
     * Second pattern that Write skips while waiting for the real answer; when the raw buffer holds
     * exactly this pattern Write also calls StopStartWatchdog.
     */
    private final byte[] TesterPresent={(byte) 0x48, (byte) 0x03, (byte) 0x7f, (byte) 0x3E, (byte) 0x12};


    /**
     * Used for every broadcast this class sends; the receiver itself is registered on
     * MSettings.context.
     */
    private Context context=null;
    /**
     * The streams are assigned before the threads start because ReadThread reads mInStream as soon
     * as it runs.
     */
    public MBluetoothmodule(Context context0,InputStream mInStream0,OutputStream mOutStream0) {
        myLog("MBluetoothmodule");
        context=context0;

        mInStream=mInStream0;
        mOutStream=mOutStream0;
        pipePointer=0;

        // Must be true before ReadThread starts, or its loop ends at once and the dispatcher's
        // inner loop has nothing to keep it going.
        isCanRead=true;
        mreadThread = new ReadThread();
        mreadThread.start();

        understandingReceivedMessageThread=new UnderstandingReceivedMessageThread();
        understandingReceivedMessageThread.start();

        // These two actions start and stop the direct-write thread through the Start_Direct_Write
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("Bluetooth_Start_Direct_Write");
        filter.addAction("Bluetooth_Stop_Direct_Write");
        // From API level TIRAMISU the receiver is registered with RECEIVER_NOT_EXPORTED so only
        // the app's own broadcasts reach it; on older levels a broadcaster must instead hold the
        // permission named after the package. No handler is given, so onReceive runs on the main
        // thread.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) MSettings.context.registerReceiver(Start_Direct_Write, filter, Context.RECEIVER_NOT_EXPORTED);
        else MSettings.context.registerReceiver(Start_Direct_Write, filter, MSettings.context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

    }






    /**
     * Tears down in order: receiver, reader flag, threads, then streams. The static buffers and
     * queues are left as they are; ClearBuffers empties them separately.
     */
    public  void OnDestroy(){

        myLog("OnDestroy");
        // Removing the receiver first keeps it from starting a new direct-write thread during
        // teardown; an exception, such as when it was never registered, is ignored.
        try {
            MSettings.context.unregisterReceiver(Start_Direct_Write);
        }
        catch (Exception exc){

        }
        // ReadThread checks this only between reads, so a read already blocked returns only when
        // data arrives or the stream fails, for example when it is closed below.
        isCanRead=false;
        if(mreadThread!=null){
            mreadThread.interrupt();
        }

        if(direct_write_thread!=null){
            direct_write_thread.interrupt();

            direct_write_thread=null;
        }



        dicerwriteisworking=false;


        mreadThread=null;

        if(understandingReceivedMessageThread!=null) {
            understandingReceivedMessageThread.interrupt();
        }
        understandingReceivedMessageThread=null;

        // Close errors are ignored so teardown always runs to the end.
        if(mInStream!=null)
            try {
                mInStream.close();
            } catch (IOException e) {

            }

        if(mOutStream!=null)
            try {
                mOutStream.close();
            } catch (IOException e) {

            }
        System.gc();
    }

    /**
     * Only sets the flag and does not call notify, so nothing waiting on the monitor wakes for raw
     * data; waiters are woken by the answer notifications below.
     */
    synchronized void notifyDataComing(){

        isDataComing=true;
    }
    /**
     * notify wakes a single thread waiting on this object's monitor, which may sit in any of the
     * wait methods; each wait method also wakes when its own time slice ends, so a waiter that
     * misses the notify still sees the flag or queue within one slice.
     */
    synchronized void notifyAnswerComing(){

        isAnswerComing=true;
        notify();
    }

    synchronized void notifyDirectAnswerComing(){

        isDirectAnswerComing=true;
        notify();
    }

    synchronized void notifySpecialAnswerComing(){

        isSpecialAnswerComing=true;
        notify();
    }
    /**
     * Set by Direct_Write after sending; while it is true the dispatcher copies every incoming
     * message into DirectAnswers in addition to its normal routing. Cleared on a match or a
     * timeout.
     */
    private boolean WaitForDirectAnswerComing=false;


    /**
     * Looks for an answer whose first byte equals waitedanswer, taking one answer from
     * DirectAnswers at each check; an answer that does not match is dropped, not put back. The
     * loop runs 100 slices of miller/100 ms, so Direct_Write's 5000 gives 50 ms slices and about 5
     * seconds in all; wait releases the monitor so the dispatcher can call
     * notifyDirectAnswerComing meanwhile.
     */
    synchronized Boolean waitForDirectAnswerComing(long miller,byte waitedanswer){
        myLog("waitForAnswerComing miller=" + miller + " 1. this.isDataComing="+ isDataComing);


        if(isDirectAnswerComing){
            if(DirectAnswers !=null){
                if(DirectAnswers.size()>0) {
                    byte[] answer=(byte[])DirectAnswers.poll();
                    // Before waiting, an answer needs at least 4 bytes to count; inside the loop 2
                    // are enough.
                    if(answer.length >=4) {
                        if (waitedanswer == answer[0]) {
                            WaitForDirectAnswerComing = false;
                            return true;
                        }
                    }
                }
            }
            isDirectAnswerComing=false;
        }


        for(int i = 100; i > 0; i--) {


            try {
                // Integer division: a miller below 100 gives wait(0), which in Java has no timeout
                // and returns only on notify or interrupt. An interrupt is only logged and the
                // loop goes on.
                wait(Long.valueOf(miller) / 100);
            }catch(InterruptedException e) {
                MAccessories.myLogError(group,"waitForDirectAnswerComing InterruptedException var7 = " + e.getLocalizedMessage());
            }

            if(i%10==0)
                myLog(i+". step wait for directanswer");

            if(DirectAnswers !=null){
                if(DirectAnswers.size()>0) {
                    byte[] answer=(byte[])DirectAnswers.poll();
                    myLog("2. DirectAnswers = " + MAccessories.byteArrayToHex(answer)+" waitedanswer = "+MAccessories.byteArrayToHex(waitedanswer));
                    if(answer.length >=2) {
                        if (Byte.compare(waitedanswer, answer[0]) == 0) {
                            myLog("Rigth direct answer = " + MAccessories.byteArrayToHex(answer) + " waitedanswer = " + MAccessories.byteArrayToHex(waitedanswer));
                            WaitForDirectAnswerComing = false;
                            return true;
                        }
                    }
                }
            }

            // The flag is reset after every slice; the queue, not the flag, decides the result.
            isDirectAnswerComing=false;
        }
        WaitForDirectAnswerComing=false;
        myLog("waitForDirectAnswerComing timeout");
        return false;
    }

    // Returns 0 when a special answer is queued, 61444 on timeout.
    synchronized int waitForSpecialAnswerComing(long miller){
        // Only checks that SpecialAnswers is non-empty and leaves taking the answer to the caller.
        // The queue is looked at only while the flag is set; with a timeout of 3000 the 300 slices
        // last 10 ms each.
        myLog("waitForSpecialAnswerComing miller=" + miller + " 1. this.isDataComing="+ isDataComing);



        if(isSpecialAnswerComing){ //már a legelején jött válasz

            if(SpecialAnswers !=null){
                if(SpecialAnswers.size()>0) {
                    myLog("1. SpecialAnswers != null && SpecialAnswers.size() > 0)");
                    return 0;
                }
            }
            // A set flag with an empty or null queue is cleared so the method waits for a new
            // notification.
            isSpecialAnswerComing=false;
        }

        for(int i = 300; i > 0; i--) {

            try {
                wait(Long.valueOf(miller) / 300);
            }catch(InterruptedException e) {
                MAccessories.myLogError(group,"waitForSpecialAnswerComing InterruptedException var7 = " + e.getLocalizedMessage());
            }

            if(isSpecialAnswerComing){//várás közben jött a válasz

                if(SpecialAnswers !=null){
                    if(SpecialAnswers.size()>0) {
                        myLog("2. SpecialAnswers != null && SpecialAnswers.size() > 0)");
                        return 0;
                    }
                }
                isSpecialAnswerComing=false;
            }
        }

        myLog("SpecialAnswers timeout");
        return 61444;
    }

    // Returns 0 when an answer arrived, 61444 on timeout.
    synchronized int waitForAnswerComing(long miller){
        // A flag left set from earlier returns 0 at once and is cleared here. Inside the loop a
        // set flag returns 0 but stays set, so the next call returns at once and clears it. Only
        // notifyAnswerComing sets it, and Write clears it after each send.
        if(isAnswerComing){
            myLog("waitForDataComing this.isDataComing 1.");
            isAnswerComing=false;
            return 0;
        }
            myLog("waitForAnswerComing miller=" + miller + " this.isDataComing="+ isDataComing);

            // 300 slices of miller/300 ms: a timeout of 3000 waits in 10 ms slices.
            for(int i = 300; i > 0; i--) {

                    try {
                        wait(Long.valueOf(miller) / 300);
                    }catch(InterruptedException e) {
                        MAccessories.myLogError(group,"waitForAnswerComing InterruptedException var7 = " + e.getLocalizedMessage());
                    }
                    if(isAnswerComing){
                        myLog("waitForDataComing this.isDataComing 2.");
                        return 0;
                    }
            }

        myLog("waitForAnswerComing timeout");
        return 61444;

    }

    /**
     * Drops the receive buffer and the answer queues by setting them to null; the dispatcher
     * creates each queue again when the next matching message arrives. myBluetoothAnswerByteQueue
     * is left as it is, and PipeRecvBuf is nulled without taking LockPipeRecvBuf.
     */
    public void ClearBuffers(){
        PipeRecvBuf=null;

        DirectAnswers=null;
        MStaticVariables.DataDownloadAnswers=null;
        BootloaderAutomaticAnswers=null;
        WaitedAnswer=null;
        SpecialAnswers=null;
        MStaticVariables.myBluetoothReadByteQueue=null;
    }

    /**
     * Sends the queued orders one by one until the queue is empty or dicerwriteisworking turns
     * false; a stop leaves the current order at the head for the next run. An IOException, which
     * Direct_Write throws only for a closed socket, ends the run with the collapse broadcast.
     */
    private void start_Direct_Write(){
        if(OrdersToTachograph==null)
            return;
        try {
            while (OrdersToTachograph.size()>0){


                if(!dicerwriteisworking)
                    return;

                byte[] todirectwrite=(byte[])OrdersToTachograph.peek();

                myLog("Start_Direct_Write = " + MAccessories.byteArrayToHex(todirectwrite));

                while (DirectWriteIsWorking){

                    if(!dicerwriteisworking)
                        return;


                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {

                    }
                }


                // The do-while decrements before sending, so 4 allows four sends (4→3, 3→2, 2→1,
                // 1→0); the loop ends at 0 or as soon as a send is answered.
                int beforesnd=4;

                // Null orders and orders shorter than 4 bytes are not sent but are still polled
                // below.
                if(todirectwrite!=null)
                    if(todirectwrite.length >=4)
                        do {

                            beforesnd--;
                            // The order's second byte is the expected first byte of the unframed
                            // answer.
                            if (Direct_Write(todirectwrite, todirectwrite[1])) {
                                        break;
                            }
                        }while (beforesnd>0);


                // Removed after a success or after the fourth failed attempt alike.
                OrdersToTachograph.poll();

            }

        }

        catch (IOException e) {
            Intent messageIntent = new Intent();
            messageIntent.setAction("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
            messageIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(MCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
            context.sendBroadcast(messageIntent);
        }
    }

    class Direct_Write_Thread extends Thread
    {
        /**
         * The flag is set in the constructor, not only in run, so a second start broadcast
         * arriving before run begins is already ignored.
         */
        Direct_Write_Thread(){
            dicerwriteisworking=true;


        }


        /**
         * Clears the flag before interrupting because start_Direct_Write stops by checking that
         * flag; its sleeps swallow the interrupt itself.
         */
        public void interrupt(){
            dicerwriteisworking=false;

            super.interrupt();
        }


        public void run()
        {
            try {
                dicerwriteisworking = true;

                start_Direct_Write();

                // start_Direct_Write returns normally when stopped, when the queue is empty or
                // null and after a socket failure, so FinishDirectWrite is broadcast in each of
                // those cases.
                FinishDirectWrite();
                dicerwriteisworking = false;

            }
            catch (Exception exc){
                MAccessories.myLogError(group, "Direct_Write_Thread Exception = "+exc.getLocalizedMessage());

            }
        }

    }


    /**
     * Announces the end of a direct-write run with the action FinishDirectWrite and no extras.
     */
    private void FinishDirectWrite(){
        myLog("FinishDirectWrite");
        Intent messageIntent = new Intent();
        messageIntent.setAction("FinishDirectWrite");
        context.sendBroadcast(messageIntent);
    }

    /**
     * Writes an acknowledgement frame built by the dispatcher and returns without waiting for any
     * answer; it runs on the dispatcher thread and does not take the mOutStream monitor.
     */
    private void Acknowledge_Write(byte[] writeDataBuff) {

        if(mOutStream==null)
            return ;

        try
        {
            mOutStream.write(writeDataBuff, 0, writeDataBuff.length);

            mOutStream.flush();



            myLog("Acknowledge_Write = " + MAccessories.byteArrayToHex(writeDataBuff));

        } catch (IOException e) {
            if(e.getMessage().equals(socket_closed)){
                Intent messageIntent = new Intent();
                messageIntent.setAction("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
                messageIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(MCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
                context.sendBroadcast(messageIntent);
            }
            MAccessories.myLogError(group, "Acknowledge_Write iOException = " + e.getMessage());


        }

    }
    /**
     * On a start request it does nothing while a run is active; otherwise it interrupts any
     * earlier thread object and starts a fresh Direct_Write_Thread. A stop request interrupts the
     * running thread, whose interrupt clears dicerwriteisworking so start_Direct_Write returns at
     * its next check.
     */
    private final BroadcastReceiver Start_Direct_Write = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("Bluetooth_Start_Direct_Write")) {
                if (dicerwriteisworking)
                    return;
                if (direct_write_thread != null) {
                    direct_write_thread.interrupt();
                    direct_write_thread = null;
                    System.gc();
                }

                    direct_write_thread = new Direct_Write_Thread();
                    direct_write_thread.start();
            }
            else if (action.equals("Bluetooth_Stop_Direct_Write")) {
                if (direct_write_thread != null) {
                    direct_write_thread.interrupt();
                    direct_write_thread = null;
                    System.gc();
                }
            }
        }

    };

    /**
     * Sends one order and waits up to 5 seconds for an answer whose first byte is waitedanswer. An
     * order equal to MManageBluetooth.OldEvents is sent with WriteWithoutAnswer instead, and its
     * result is returned without any wait. A closed socket is rethrown as an IOException carrying
     * the mBlueToothSocket_was_broken code; any other write error returns false so
     * start_Direct_Write can try again.
     */
    private boolean Direct_Write(byte[] writeDataBuff,byte waitedanswer) throws IOException {

        if (Arrays.equals(writeDataBuff, MManageBluetooth.OldEvents)) {


            return WriteWithoutAnswer(writeDataBuff);
        }



        // Waits in 200 ms steps for any other Direct_Write to finish its answer wait.
        while (DirectWriteIsWorking) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {

            }
        }

        DirectWriteIsWorking=true;

        if(mOutStream==null){
            WriteIsWorking=false;
            return false;
        }

        try
        {

            mOutStream.write(writeDataBuff, 0, writeDataBuff.length);
            // Set right after the bytes are written so the dispatcher starts copying messages into
            // DirectAnswers for matching; clearing isDirectAnswerComing drops a signal left from
            // an earlier order.
            isDirectAnswerComing=false;
            WaitForDirectAnswerComing=true;

            mOutStream.flush();
            myLog( "Direct_Write = " + MAccessories.byteArrayToHex(writeDataBuff));

        } catch (IOException e) {
            if(e.getMessage().equals(socket_closed)){
                DirectWriteIsWorking=false;
                throw new IOException(String.valueOf(MCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
            }
            MAccessories.myLogError(group, "Direct_Write iOException = " + e.getMessage());
            DirectWriteIsWorking=false;
            return false;

        }


        // DirectWriteIsWorking stays true for the whole wait and is cleared only afterwards, so
        // the next order waits until this answer is in or timed out.
        Boolean retval= waitForDirectAnswerComing(5000,waitedanswer);



        DirectWriteIsWorking=false;
        return retval;
    }


    /**
     * Sends bytes and returns without waiting: true when written, false on a write error, and true
     * for a null buffer since there is nothing to send. It holds the mOutStream monitor, shared
     * with WriteWithtAnswer, DataDownloadWrite and single-argument Write, so one of these writes
     * finishes before another begins.
     */
    public Boolean WriteWithoutAnswer(byte[] writeDataBuff) {

        if(writeDataBuff==null)
                return true;

        myLog( "WriteWithoutAnswer writeDataBuff = " + MAccessories.byteArrayToHex(writeDataBuff));
        synchronized (mOutStream) {

            if (mOutStream == null)
                return false;

            try {

                mOutStream.write(writeDataBuff, 0, writeDataBuff.length);
                isSpecialAnswerComing = false;

                mOutStream.flush();
                myLog("WriteWithoutAnswer = " + MAccessories.byteArrayToHex(writeDataBuff));

            } catch (IOException e) {
                if (e.getMessage().equals(socket_closed)) {
                    Intent messageIntent = new Intent();
                    messageIntent.setAction("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
                    messageIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(MCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
                    context.sendBroadcast(messageIntent);
                }

                MAccessories.myLogError(group, "WriteWithoutAnswer iOException = " + e.getMessage());

                return false;

            }
            return true;
        }
    }


    /**
     * Sends bytes, then polls every 50 ms for up to 200 rounds, about 10 seconds whatever
     * MSettings.BluetoothTimeOut is, for the dispatcher to set isWaitedrComing and queue a message
     * into WaitedAnswer. It returns the head of that queue, or null on timeout, a null buffer or a
     * write error. The polling runs outside the mOutStream monitor, so other writes can go out
     * while it waits.
     */
    public byte[] WriteWithtAnswer(byte[] writeDataBuff) {

        if(writeDataBuff==null)
            return null;
        synchronized (mOutStream) {

            if (mOutStream == null) {
                MAccessories.myLogError(group, "WriteWithtAnswer this.mOutStream == null");
                return null;
            }

            try {

                mOutStream.write(writeDataBuff, 0, writeDataBuff.length);
                isWaitedrComing = false;
                // Set to null so only messages routed after this send are returned; the dispatcher
                // recreates it for messages starting with 0x27, 0x28 or 0x50 to 0x5F other than
                // 0x51.
                WaitedAnswer = null;

                mOutStream.flush();
                myLog("WriteWithtAnswer = " + MAccessories.byteArrayToHex(writeDataBuff));

            } catch (IOException e) {
                if (e.getMessage().equals(socket_closed)) {
                    Intent messageIntent = new Intent();
                    messageIntent.setAction("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
                    messageIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(MCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
                    context.sendBroadcast(messageIntent);
                }
                MAccessories.myLogError(group, "WriteWithoutAnswer iOException = " + e.getMessage());

                return null;

            }
        }

        for (int i = 200; i > 0; i--) {
            if (isWaitedrComing) {
                if (WaitedAnswer != null) {
                    return (byte[]) WaitedAnswer.poll();
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {

            }
        }

        return null;
    }



    /**
     * Sends a request without waiting. Before writing it empties the receive buffer and
     * DataDownloadAnswers, so the messages starting with 0x88 or 0xD0 that the dispatcher queues
     * there afterwards follow this request; this method does not read them.
     */
    public Boolean DataDownloadWrite(byte[] writeDataBuff) {

        myLog( "DataDownloadWrite writeDataBuff = " + MAccessories.byteArrayToHex(writeDataBuff));
        synchronized (mOutStream) {

            if (mOutStream == null)
                return false;


            try {

                // Emptying PipeRecvBuf also discards any partial frame still being received.
                PipeRecvBuf=null;
                MStaticVariables.DataDownloadAnswers = null;
                System.gc();


                mOutStream.write(writeDataBuff, 0, writeDataBuff.length);
                isSpecialAnswerComing = false;

                mOutStream.flush();
                myLog("DataDownloadWrite = " + MAccessories.byteArrayToHex(writeDataBuff));

            } catch (IOException e) {
                if (e.getMessage().equals(socket_closed)) {
                    Intent messageIntent = new Intent();
                    messageIntent.setAction("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
                    messageIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(MCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
                    context.sendBroadcast(messageIntent);
                }

                MAccessories.myLogError(group, "DataDownloadWrite iOException = " + e.getMessage());

                return false;

            }
            return true;
        }
    }
    /**
     * Sends a special request and returns one SpecialAnswers message, or null on timeout or write
     * error. Answers already queued are taken first, since the queue is not emptied before
     * sending, and taking the last one sets the queue to null so the next call waits for a fresh
     * message. The method holds this object's monitor, but wait inside waitForSpecialAnswerComing
     * releases it fully, so the dispatcher can still call notifySpecialAnswerComing.
     */
    public synchronized  byte[] Write(byte[] writeDataBuff) {

        byte[] answer=null;

        synchronized (mOutStream) {

            if (mOutStream == null)
                return null;

            try {

                mOutStream.write(writeDataBuff, 0, writeDataBuff.length);
                isSpecialAnswerComing = false;

                mOutStream.flush();
                myLog("Special write = " + MAccessories.byteArrayToHex(writeDataBuff));

            } catch (IOException e) {
                if (e.getMessage().equals(socket_closed)) {
                    Intent messageIntent = new Intent();
                    messageIntent.setAction("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
                    messageIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(MCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
                    context.sendBroadcast(messageIntent);
                }

                MAccessories.myLogError(group, "Special write iOException = " + e.getMessage());

                return null;

            }
        }

        for (; ; ) {

            if (SpecialAnswers != null) {
                answer = (byte[]) SpecialAnswers.poll();
                if (SpecialAnswers.size() == 0)
                    SpecialAnswers = null;
                break;
            } else {

                // A 0 result means the queue is non-empty, so the next pass of the loop takes its
                // head.
                int myret = waitForSpecialAnswerComing(MSettings.BluetoothTimeOut);
                if (myret == 61444) {
                    answer=null;

                    break;

                }

            }
        }

        return answer;
    }

    public synchronized byte[] Write(byte[] writeDataBuff,byte[] readDataBuff,Boolean nottestread,int[] errorvalue){


        // Same as the five-argument form with no error_code array.
        return  Write(writeDataBuff, readDataBuff, null, nottestread, errorvalue);

    }

    public synchronized  byte[] Write(byte[] writeDataBuff,byte[] readDataBuff,byte[] error_code,Boolean nottestread,int[] errorvalue){
        // Defaults to three attempts, each waiting longer than the last.
        return  Write(writeDataBuff, readDataBuff, error_code, nottestread, errorvalue, 3);
    }
    /**
     * Sends a command and returns the payload of the matching answer, reporting the outcome in
     * errorvalue[0] and, when given, byte 6 of the answer in error_code[0]. Null is returned both
     * for answers without payload and for failures, so callers read errorvalue to tell them apart.
     * A timeout re-sends the whole command with one attempt fewer until attempts reaches 1, and
     * queued messages that fail the header check are dropped while the wait goes on.
     */
    public byte[] Write(byte[] writeDataBuff,byte[] readDataBuff,byte[] error_code,Boolean nottestread,int[] errorvalue,int attempts) {

        // The wait gives up the monitor that the synchronized overloads hold, so the running
        // Write can take it back after its own waits and clear the flag.
        while (WriteIsWorking){
            try {
                synchronized (this) {
                    wait(200);
                }
            } catch (InterruptedException e) {

            }
        }
        // Every return below clears the flag again; the retry path clears it before recursing so
        // the nested call gets past the wait above.
        WriteIsWorking=true;

        try {
            if (errorvalue != null)
                errorvalue[0] = MCommunicationErrorCode.RESULT_OK.getCode();

            // Updates the static keep-alive pattern for this command; shorter commands leave the
            // previous byte in place.
            if(writeDataBuff.length >=4)
            VUWaitForRealAnswer[3]=writeDataBuff[3];

            if (mOutStream == null) {
                if (errorvalue != null)
                errorvalue[0] = MCommunicationErrorCode.OutputStream_Is_Not_Opened_WRITE.getCode();
                WriteIsWorking=false;
                return null;
            }

            // Expected answer header: the command bytes with 0x40 added to the service id
            byte[] readDataBuff_Answer=null;
            if(readDataBuff!=null)
                readDataBuff_Answer= new byte[readDataBuff.length ];

            // readDataBuff may be at most writeDataBuff.length - 3 long, or arraycopy throws,
            // which the IOException handler below does not catch. Example: writeDataBuff bytes 3
            // to 6 of 22 F1 90 00 with a 4-byte readDataBuff give the header 62 F1 90 00; the
            // addition wraps within a byte, so C0 becomes 00.
            if(writeDataBuff.length >=8 && readDataBuff_Answer!=null) {
                System.arraycopy(writeDataBuff, 3, readDataBuff_Answer, 0, readDataBuff_Answer.length);
                readDataBuff_Answer[0]+=0x40;
            }

            mOutStream.write(writeDataBuff, 0, writeDataBuff.length);
            isAnswerComing=false;
            // Created here when missing, since the dispatcher adds to it without a null check, and
            // cleared so answers left from earlier commands are not taken for this one.
            if (MStaticVariables.myBluetoothAnswerByteQueue == null)
                MStaticVariables.myBluetoothAnswerByteQueue = new ConcurrentLinkedQueue();
            MStaticVariables.myBluetoothAnswerByteQueue.clear();
            // -1 marks that no status has been read; it becomes 0 for a 5-byte answer or byte 6 of
            // a longer one.
            if (error_code != null)
                error_code[0] = -1;

            mOutStream.flush();
            myLog("Write write = " + MAccessories.byteArrayToHex(writeDataBuff));

            // With nowhere to report a result, the command is sent without waiting.
            if (readDataBuff_Answer==null && error_code==null && errorvalue==null){
                WriteIsWorking=false;
                return null;
            }


            int myret;
            do {

                // The flag and a non-empty queue are both needed; otherwise the loop goes straight
                // to the wait below.
                if (isAnswerComing && MStaticVariables.myBluetoothAnswerByteQueue.size() > 0) {
                    byte[] queuedAnswer = (byte[]) MStaticVariables.myBluetoothAnswerByteQueue.poll();

                    // Keep-alive answers are skipped while waiting for the real one
                    if (!Arrays.equals(queuedAnswer, VUWaitForRealAnswer) && !Arrays.equals(queuedAnswer, TesterPresent)) {

                        // This is FaultLegnthData after the dispatcher strips its frame bytes,
                        // produced when a length byte claimed more data than was received.
                        if (Arrays.equals(queuedAnswer, FaultLegnthDataWithouFrame)) {
                            if (errorvalue != null)
                                errorvalue[0] = MCommunicationErrorCode.Answer_data_length_shorter_than_signed.getCode();
                            WriteIsWorking=false;
                            return null;
                        }

                        if (queuedAnswer != null && queuedAnswer.length < 2) {
                            if (errorvalue != null)
                                errorvalue[0] = MCommunicationErrorCode.Answer_is_too_short.getCode();
                            WriteIsWorking=false;
                            return null;
                        }

                        if (queuedAnswer != null) {

                            // The second byte is the length of the rest of the message. Example: a
                            // 7-byte answer whose second byte is 5 passes, since 5 + 2 = 7; the
                            // same byte in an 8-byte answer gives Answer_data_size_is_fault.
                            byte[] lengtharr = {(byte) 0x00, queuedAnswer[1]};

                            int datalength = byteArrayToInt(lengtharr);
                            if(datalength+2 != queuedAnswer.length){
                                if (errorvalue != null)
                                    errorvalue[0] = MCommunicationErrorCode.Answer_data_size_is_fault.getCode();
                                WriteIsWorking = false;
                                return null;
                            }

                            // A 5-byte answer with 3 data bytes, when an expected header exists,
                            // has its bytes 2 to 4 copied into readDataBuff and ends with null and
                            // RESULT_OK, so the caller finds the answer in readDataBuff.
                            if(readDataBuff_Answer!=null)
                                if(queuedAnswer.length==5)
                                    if(datalength==3){
                                        System.arraycopy(queuedAnswer,2,readDataBuff,0,3);
                                        if(error_code!=null)
                                            error_code[0] = 0;
                                        if (errorvalue != null)
                                            errorvalue[0] = MCommunicationErrorCode.RESULT_OK.getCode();
                                        WriteIsWorking = false;
                                        return null;
                                    }

                            if (queuedAnswer.length < 6) {
                                if (errorvalue != null)
                                    errorvalue[0] = MCommunicationErrorCode.There_is_not_tachograph_header.getCode();
                                WriteIsWorking = false;
                                return null;
                            }

                            // Only a 4-byte readDataBuff is filled, from answer bytes 2 to 5;
                            // other lengths are compared as the caller filled them.
                            if (readDataBuff != null) {
                                if (readDataBuff.length == 4) {

                                    System.arraycopy(queuedAnswer, 2, readDataBuff, 0, readDataBuff.length);
                                }
                            }

                            // When readDataBuff is null, readDataBuff_Answer is null too and
                            // Arrays.equals(null, null) is true, so the check passes. A message
                            // failing the check without nottestread is dropped and the loop waits
                            // again.
                            if (Arrays.equals(readDataBuff, readDataBuff_Answer) || nottestread) {

                                // Messages whose third byte is 0x76 carry the payload from byte 6.
                                // Example: second byte 10, so 12 bytes in all; datalength becomes
                                // 6 and bytes 6 to 11 are returned.
                                if (queuedAnswer[2] == (byte) 0x76 && datalength >4) {

                                    datalength-=4;
                                    byte ret[] = new byte[datalength];

                                    System.arraycopy(queuedAnswer, 6, ret, 0, datalength);

                                    if (errorvalue != null)
                                        errorvalue[0] = MCommunicationErrorCode.RESULT_OK.getCode();

                                    WriteIsWorking = false;
                                    return ret;
                                }

                                // Answers of 6 bytes are a success without payload.
                                if (queuedAnswer.length < 7) {
                                    if (errorvalue != null)
                                        errorvalue[0] = MCommunicationErrorCode.RESULT_OK.getCode();
                                    WriteIsWorking = false;
                                    return null;
                                }

                                // Byte 6 is copied only into an error_code array of exactly one
                                // element.
                                if(error_code!=null)
                                if(error_code.length==1) {
                                    error_code[0] = queuedAnswer[6];
                                }

                                if (queuedAnswer.length < 8) {
                                    if (errorvalue != null)
                                        errorvalue[0] = MCommunicationErrorCode.RESULT_OK.getCode();
                                    WriteIsWorking = false;
                                    return null;
                                }

                                // The payload is everything after byte 6. Example: a 10-byte
                                // answer returns its bytes 7 to 9.
                                datalength = queuedAnswer.length - 7;
                                byte backarr[] = new byte[datalength];
                                System.arraycopy(queuedAnswer, 7, backarr, 0, datalength);

                                if (errorvalue != null)
                                    errorvalue[0] = MCommunicationErrorCode.RESULT_OK.getCode();
                                WriteIsWorking=false;
                                return backarr;
                            }
                        }
                    }
                }

                // The wait grows as attempts fall: one BluetoothTimeOut with attempts 3, two with
                // 2, three with 1; the factor 4 - attempts is positive only while attempts is
                // below 4. The loop ends only on a timeout with an empty answer queue and no
                // keep-alive pattern in the raw buffer.
                myret = waitForAnswerComing(Long.valueOf(MSettings.BluetoothTimeOut)  * Long.valueOf(4-attempts));

                // A keep-alive pattern in the raw buffer calls StopStartWatchdog and, through the
                // loop condition, keeps the loop going.
                if (Arrays.equals(PipeRecvBuf, TesterPresent) || Arrays.equals(PipeRecvBuf, VUWaitForRealAnswer))
                    MGetTrepsFromTachograph.StopStartWatchdog();

            } while (myret != 61444 || MStaticVariables.myBluetoothAnswerByteQueue.size() != 0
                    || Arrays.equals(PipeRecvBuf, TesterPresent) || Arrays.equals(PipeRecvBuf, VUWaitForRealAnswer));


            // Reaching here means the last wait timed out with nothing queued. Example with
            // attempts 3: three sends with waits of 1, 2 and 3 timeouts, then Result_Time_Out.
            if(myret == 61444 && attempts - 1 > 0) {
                WriteIsWorking=false;

                return Write(writeDataBuff,readDataBuff,error_code,nottestread,errorvalue,attempts-1);
            }

            if (errorvalue != null)
                errorvalue[0] = MCommunicationErrorCode.Result_Time_Out.getCode();
            WriteIsWorking=false;

            return null;
        } catch (IOException e) {
            // Only the "socket closed" message broadcasts; errorvalue is set only when it has
            // exactly one element.
            if(e.getMessage().equals(socket_closed)) {
                Intent messageIntent = new Intent();
                messageIntent.setAction("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
                messageIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(MCommunicationErrorCode.mBlueToothSocket_was_broken.getCode()));
                context.sendBroadcast(messageIntent);
            }
            myLog("Bluetooth Write is wrong");
            MAccessories.myLogError(group, "end Write 2 = "  + e.getMessage() + " getLocalizedMessage = " + e.getLocalizedMessage());
            if(errorvalue!=null)
                if(errorvalue.length==1) {
                    errorvalue[0] = MCommunicationErrorCode.RESULT_ERROR_WRITE.getCode();
                }
            WriteIsWorking=false;
            return null;
        }




    }

    private int pipePointer=0;

    /**
     * Log tag for every message of this class.
     */
    String group="MBluetoothmodule";
    /**
     * While false, myLog and myLoge return at once, though their arguments, including hex dumps,
     * are still built; myLogError and direct MAccessories.myLog calls do not pass through them.
     */
    Boolean debug=false;
    /**
     * Waits for an entry in myBluetoothEchoByteQueue and returns true when its third byte equals
     * waitedecho; a null, short or different entry gives false. It returns false on a timeout only
     * when that queue is empty; otherwise it keeps waiting in BluetoothTimeOut steps.
     */
    private Boolean GetEcho(byte waitedecho) {
        for (;;) {
            if (isAnswerComing && MStaticVariables.myBluetoothEchoByteQueue.size() > 0) {
                byte[] back = (byte[]) MStaticVariables.myBluetoothEchoByteQueue.poll();

                if (back == null || back.length < 3 || back[2] != waitedecho)
                    return false;
                return true;
            }
            int myret=waitForAnswerComing((long) MSettings.BluetoothTimeOut);
            if(myret== 61444)
                if(MStaticVariables.myBluetoothEchoByteQueue.size()==0){
                    return false;
                }

        }

    }


    /**
     * True when at least 4 bytes are buffered, the size of the smallest frame: 0x5B, one byte, a
     * zero length byte and 0x5D.
     */
    private Boolean IsThereReceivedDataInFifo(){
        while (LockPipeRecvBuf) {

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }

        }

        LockPipeRecvBuf=true;

        Boolean retval= !(PipeRecvBuf == null);
        if(PipeRecvBuf != null){

            retval=PipeRecvBuf.length >= 4;

        }

        LockPipeRecvBuf=false;

        return retval;
    }


    class UnderstandingReceivedMessageThread extends Thread
    {

        /**
         * Cleared by interrupt to end the outer loop; the inner loop still finishes its current
         * pass.
         */
        Boolean UnderstandingReceivedCanWork=true;

        public void interrupt(){
            myLog("UnderstandingReceivedMessageThread interrupt");
            UnderstandingReceivedCanWork=false;

            super.interrupt();
        }

        public void run()
        {
            while (UnderstandingReceivedCanWork) {
                try {

                    // Keeps working after ReadThread stops until the buffered data is used up.
                    while (isCanRead|| IsThereReceivedDataInFifo()) {

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {

                            }

                        // When 4 or more bytes are buffered but no complete frame,
                        // GetReceivedDataFromFifo returns null and this loop tries again at once
                        // until ReadThread appends the rest.
                        while (IsThereReceivedDataInFifo()) {
                                myLog( "4. LockPipeRecvBuf = "+LockPipeRecvBuf.toString()+"  MBluetoothmodule.isDataComing = " + isDataComing);
                                myLog( "1. Finish waiting  PipeRecvPointer= " + PipeRecvPointer + " PipeReadPointer = " + PipeReadPointer);
                                if (PipeRecvBuf != null)
                                    if (PipeRecvBuf.length >= 4) {
                                        myLog( "2. Finish waiting  PipeRecvPointer= " + PipeRecvPointer + " PipeReadPointer = " + PipeReadPointer);


                                        byte[] receiveddata = GetReceivedDataFromFifo();
                                        myLog( "receiveddata = " + MAccessories.byteArrayToHex(receiveddata));

                                        isDataComing = false;

                                        // Drops the first and last byte. Example: 5B 48 02 AA BB
                                        // 5D becomes 48 02 AA BB, so realdata[0] is the byte after
                                        // 0x5B.
                                        byte[] realdata = RemovePeterFrame(receiveddata);
                                        if(realdata!=null) {

                                            // A copy for a waiting Direct_Write; the message is
                                            // still routed below.
                                            if(WaitForDirectAnswerComing){
                                                if (DirectAnswers == null)
                                                    DirectAnswers = new ConcurrentLinkedQueue();
                                                DirectAnswers.add(realdata);
                                                myLog("MBluetoothmodule UnderstandingReceivedMessageThread", "DirectAnswers  válasza = " + MAccessories.byteArrayToHex(realdata));

                                                notifyDirectAnswerComing();
                                            }

                                            // At most one of these branches handles each message;
                                            // the push to myBluetoothReadByteQueue further down
                                            // comes on top.
                                            if (realdata[0] == (byte) 0x88 || realdata[0] == (byte) 0xD0) {//front letöltés válasza (datadownload)
                                                myLog("front letöltési válasz (datadownload)  = " + MAccessories.byteArrayToHex(realdata));

                                                if(MStaticVariables.DataDownloadAnswers==null)
                                                    MStaticVariables.DataDownloadAnswers=new ConcurrentLinkedQueue();

                                                MStaticVariables.DataDownloadAnswers.add(realdata);
                                                if(MStaticVariables.DataDownloadAnswers!=null)
                                                    myLog(" MStaticVariables.DataDownloadAnswers size = "+MStaticVariables.DataDownloadAnswers.size());

                                            } else if (realdata[0] == (byte) 0x27 || realdata[0] == (byte) 0x28 || (realdata[0] & 0xF0) == (byte) 0x50) {//boot loader válaszok

                                                // The test (b & 0xF0) == 0x50 above takes 0x50 to
                                                // 0x5F; 0x51 goes to BootloaderAutomaticAnswers, and
                                                // the others, with 0x27 and 0x28, go to WaitedAnswer
                                                // for WriteWithtAnswer.
                                                if(realdata[0] == (byte) 0x51) {
                                                    if (BootloaderAutomaticAnswers == null)
                                                        BootloaderAutomaticAnswers = new ConcurrentLinkedQueue();
                                                    BootloaderAutomaticAnswers.add(realdata);
                                                    myLog("BootloaderAutomaticAnswers  = " + MAccessories.byteArrayToHex(realdata));
                                                }
                                                else {
                                                    if (WaitedAnswer == null)
                                                        WaitedAnswer = new ConcurrentLinkedQueue();
                                                    isWaitedrComing = true;
                                                    WaitedAnswer.add(realdata);
                                                    myLog("kérés echo válasza  = " + MAccessories.byteArrayToHex(realdata));
                                                }

                                            } else if (realdata[0] == (byte) 0xC0) {
                                                // Only logged here; the message still reaches
                                                // myBluetoothReadByteQueue below.
                                                myLog("kérés echo válasza  = " + MAccessories.byteArrayToHex(realdata));

                                            } else if (realdata[0] == (byte) 0x48) {
                                                myLog("kérdésre érkezett válasz = " + MAccessories.byteArrayToHex(realdata));
                                                // Write creates this queue and it is not created
                                                // here, so while it is null the add throws, the
                                                // outer catch logs it and the message goes no
                                                // further.
                                                MStaticVariables.myBluetoothAnswerByteQueue.add(realdata);
                                                notifyAnswerComing();
                                            } else if (realdata[0] == (byte) 0x42 || realdata[0] == (byte) 0x4E) {
                                                myLog("Speciális kérésre érkezett válasz = " + MAccessories.byteArrayToHex(realdata));

                                                if (SpecialAnswers == null)
                                                    SpecialAnswers = new ConcurrentLinkedQueue();
                                                SpecialAnswers.add(realdata);
                                                notifySpecialAnswerComing();


                                            } else if (realdata[0] == (byte) 0x76) {//memoriából érkezett adat
                                                myLog("memóriából érkező adat ami visszaigazolásra vár = " + MAccessories.byteArrayToHex(realdata));
                                                // Answered at once with a 5-byte frame carrying byte
                                                // 2 of the message, then the first three bytes are
                                                // cut off. Example: 76 05 07 A1 A2 gives the frame
                                                // 5B 77 01 07 5D and leaves A1 A2.
                                                byte[] Acknowledge = CreateAcknowledge(realdata);
                                                Acknowledge_Write(Acknowledge);
                                                myLog("Acknowledge = " + MAccessories.byteArrayToHex(Acknowledge));


                                                realdata = RemovePeterAcknowledgeFrame(realdata);

                                                myLog("realdata = " + MAccessories.byteArrayToHex(realdata));

                                            }

                                            // Every message except those starting with 0x88 is
                                            // also queued in myBluetoothReadByteQueue, including
                                            // those already routed above; for 0x76 messages the
                                            // test applies to the trimmed bytes.
                                            if (realdata[0] != (byte) 0x88) {
                                                try {
                                                    // The log text reads the queue size, which throws
                                                    // while the queue is null; the separate try blocks
                                                    // keep that from skipping the add below, which
                                                    // recreates the queue.
                                                    myLog("1.automata üzenet = " + MAccessories.byteArrayToHex(realdata) + " myBluetoothReadByteQueue.size() =" + MStaticVariables.myBluetoothReadByteQueue.size());

                                                    if(realdata[0]!=0x0b) {
                                                        // This goes to MAccessories.myLog directly, outside
                                                        // the debug switch, and skips messages starting with
                                                        // 0x0b.
                                                        MAccessories.myLog("MBluetoothmodule UnderstandingReceivedMessageThread", "automata üzenet = " + MAccessories.byteArrayToHex(realdata));
                                                        myLog("automata üzenet = " + MAccessories.byteArrayToHex(realdata));
                                                    }
                                                } catch (Exception e) {
                                                    myLog("UnderstandingReceivedMessageThread 1. exception = " + e.getMessage());
                                                }
                                                try {

                                                    if (MStaticVariables.myBluetoothReadByteQueue == null)
                                                        MStaticVariables.myBluetoothReadByteQueue = new ConcurrentLinkedQueue();

                                                    MStaticVariables.myBluetoothReadByteQueue.add(realdata);
                                                    myLog("2.automata üzenet = " + MAccessories.byteArrayToHex(realdata) + " myBluetoothReadByteQueue.size() =" + MStaticVariables.myBluetoothReadByteQueue.size());

                                                } catch (Exception e) {
                                                    myLog("UnderstandingReceivedMessageThread 2. exception = " + e.getMessage());
                                                }
                                            }
                                        }

                                }
                        }

                    }
                } catch (Exception e) {

                    // Any failure while handling a message is logged and the outer loop starts
                    // again.
                    MAccessories.myLogError(group, "UnderstandingReceivedMessageThread run exception = " + e.getMessage());
                }
            }
            myLog("End of UnderstandingReceivedMessageThread UnderstandingReceivedCanWork = "+UnderstandingReceivedCanWork.toString());
        }

        /**
         * realdata must hold at least 3 bytes; only the fourth byte of the template is filled in.
         */
        private byte[] CreateAcknowledge(byte[] realdata){
            byte[] ret={(byte) 0x5B, (byte) 0x77, (byte) 0x01, (byte) 0x00, (byte) 0x5D};

            ret[3]=realdata[2];

            return ret;
        }

        /**
         * Drops the first three bytes; fewer than 4 bytes give null. Example: 6 bytes give 3.
         */
        private byte[] RemovePeterAcknowledgeFrame(byte[] realdata){

            if(realdata==null)
                return null;

            if(realdata.length < 4)
                return null;

            try {
                byte[] ret=new byte[realdata.length-3];
                System.arraycopy(realdata, 3, ret, 0, ret.length);
                return ret;
            }
            catch (Exception exc){
                return null;
            }

        }

        /**
         * Fewer than 4 bytes cannot be a frame and give null; otherwise both end bytes go, so 6
         * bytes give 4.
         */
        private byte[] RemovePeterFrame(byte[] received_data){

            if(received_data==null)
                return null;

            if(received_data.length < 4)
                return null;


            try {
                byte[] ret=new byte[received_data.length-2];
                System.arraycopy(received_data, 1, ret, 0, ret.length);
                return ret;
            }
            catch (Exception exc){
                MAccessories.myLogError(group, "RemovePeterFrame Exception = " + exc.getLocalizedMessage());
                return null;
            }

        }





        // Takes the first complete [5B]...[5D] frame out of the receive buffer
        private byte[] GetReceivedDataFromFifo() {

            // Checked before taking the flag so an empty or short buffer returns null without
            // waiting.
            if(PipeRecvBuf==null)
                return null;

            if(PipeRecvBuf.length < 4)
                return null;

            while (LockPipeRecvBuf) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }

            }

            LockPipeRecvBuf = true;


            // The last index where a 4-byte frame can still start: a 10-byte buffer gives 6.
            int lastStartPos=PipeRecvBuf.length-4;

            try {
                // A buffer that starts with 0x5B, ends with 0x5D and declares in byte 2 more data
                // than it holds is discarded whole and reported as FaultLegnthData. Example: 5B 48
                // 09 AA BB 5D needs 9 + 4 = 13 bytes but has 6.
                if(PipeRecvBuf[0] == (byte) 0x5B)
                if (byteArrayToInt(PipeRecvBuf[2]) + 4 > PipeRecvBuf.length)
                    if (PipeRecvBuf[PipeRecvBuf.length - 1] == (byte) 0x5D) {




                        RemoveFromPipeRecvBuf(PipeRecvBuf.length - 1);

                        LockPipeRecvBuf = false;
                        return FaultLegnthData;
                    }
            }
            catch ( Exception exc){
                // Any exception in that test also empties the buffer and reports the same frame.
                MAccessories.myLogError(group, "GetReceivedDataFromFifo Exception = " + exc.getLocalizedMessage());

                RemoveFromPipeRecvBuf(PipeRecvBuf.length - 1);

                LockPipeRecvBuf = false;
                return FaultLegnthData;
            }




            // Bytes before the first frame start are scanned past and removed together with the
            // frame; a 0x5B without 0x5D at its declared end is skipped and the scan goes on.
            for(int sz=0;sz<=lastStartPos;sz++){


                if(PipeRecvBuf.length < sz + 1 ) {
                    LockPipeRecvBuf = false;
                    return null;
                }

                if(PipeRecvBuf.length < sz + 2 ) {
                    LockPipeRecvBuf = false;
                    return null;
                }

                // 0x88 frames carry a two byte length
                if (sz + 1 < PipeRecvBuf.length && (PipeRecvBuf[sz] & 0xFF) == 0x5B  &&  (PipeRecvBuf[sz+1] & 0xFF) == 0x88){

                    int frameDataLength;
                   byte[] bblength={PipeRecvBuf[sz + 2],PipeRecvBuf[sz + 3]};
                    frameDataLength=byteArrayToInt(bblength);



                    // An 0x88 frame is 0x5B, 0x88, two length bytes, frameDataLength data bytes and 0x5D, so
                    // frameDataLength+5 bytes in all. For frameDataLength 258 (0x01 0x02) that is 263 bytes, with 0x5D at
                    // sz+262. When fewer bytes are held, the scan stops and waits for more data
                    // instead of looking past this frame.
                    if(PipeRecvBuf.length < sz + 5 + frameDataLength) {
                        LockPipeRecvBuf = false;
                        return null;
                    }
                    // Removal runs through the 0x5D at sz + frameDataLength + 4, so the frame and
                    // anything before it leave the buffer.
                    if (PipeRecvBuf[sz + 4+frameDataLength] == (byte) 0x5D) {
                        byte[] ret = new byte[frameDataLength + 5];
                        System.arraycopy(PipeRecvBuf, sz, ret, 0, frameDataLength + 5);

                        synchronized (PipeRecvBuf) {
                            RemoveFromPipeRecvBuf(sz + frameDataLength + 4);
                        }
                        LockPipeRecvBuf = false;
                        return ret;
                    }
                }
                else if (PipeRecvBuf[sz] == (byte) 0x5B) {


                    // A short frame is 0x5B, one byte, a length byte L, L data bytes and 0x5D: L +
                    // 4 bytes with 0x5D at sz + 3 + L. Example: 5B 48 02 AA BB 5D has L 2 and ends
                    // at sz + 5. When the declared end lies beyond the buffer the scan stops and
                    // waits for more data.
                    if( byteArrayToInt(PipeRecvBuf[sz + 2]) + sz + 4 > PipeRecvBuf.length) {
                        LockPipeRecvBuf = false;
                        return null;
                    }
                    if (PipeRecvBuf[sz + 3 + byteArrayToInt(PipeRecvBuf[sz + 2])] == (byte) 0x5D) {
                        byte[] ret = new byte[byteArrayToInt(PipeRecvBuf[sz + 2]) + 4];
                        System.arraycopy(PipeRecvBuf, sz, ret, 0, ret.length);

                        synchronized (PipeRecvBuf) {
                            RemoveFromPipeRecvBuf(sz + 3 + byteArrayToInt(PipeRecvBuf[sz + 2]));
                        }
                        LockPipeRecvBuf = false;
                        return ret;
                    }
                }


            }


            // No complete frame at any start position.
            LockPipeRecvBuf = false;

            return null;
        }

        /**
         * Drops bytes 0 to destpos inclusive; reaching the end sets the buffer to null. Example: a
         * 10-byte buffer with destpos 5 keeps bytes 6 to 9. Errors are only logged.
         */
        private void RemoveFromPipeRecvBuf(int destpos){

            try{
                synchronized (PipeRecvBufLock) {
                if(PipeRecvBuf==null)
                    return;
                if(destpos+1>=PipeRecvBuf.length) {
                    PipeRecvBuf=null;
                    return;
                }

                byte[] back = new byte[PipeRecvBuf.length - destpos-1];
                System.arraycopy(PipeRecvBuf, destpos + 1, back, 0, back.length);
                PipeRecvBuf = new byte[back.length];

                System.arraycopy(back, 0, PipeRecvBuf, 0, back.length);
                }
            }
            catch (Exception exc){

                MAccessories.myLogError(group, "RemoveFromPipeRecvBuf Exception = " + exc.getMessage());
            }

        }




    }


    /**
     * Unsigned value of one byte: 0xF0 gives 240 instead of -16.
     */
    private int byteArrayToInt(byte b) {
        byte[] bs =  {b};
        return byteArrayToInt(bs);
    }


    // One byte: unsigned value; otherwise the first two bytes as an unsigned big-endian value
    private int byteArrayToInt(byte[] b) {
        // A null array gives 0; an empty one reaches b[0] and throws
        // ArrayIndexOutOfBoundsException.
        if(b==null)
            return 0;

        if(b.length ==1)
            return   b[0] & 0xff;
        // Example: 00 FF gives 255 and FF 00 gives 65280.
        return   (b[0] & 0xff) << 8 | (b[1] & 0xff);
    }



    private int PipeRecvPointer=0;
    private int PipeReadPointer=0;


    /**
     * Both myLoge forms do nothing unless debug is on, and the two-argument form also stays silent
     * when CGlobalDatas.Endversion is set.
     */
    private void myLoge(String msg){
        if(!debug)
            return;
        myLoge(group,msg);
    }
    private void myLoge(String groups,String msg){
        if(!debug)
            return;
        if(CGlobalDatas.Endversion)
            return;

        Log.e(groups,msg);
    }

    /**
     * With debug on, each message goes to MAccessories.myLog and, unless CGlobalDatas.Endversion
     * is set, also to Log.e.
     */
    private void myLog(String msg){
        if(!debug)
            return;
        MAccessories.myLog(group,msg);
        if(CGlobalDatas.Endversion)
            return;

        myLoge(group,msg);
    }
    private void myLog(String groups,String msg){
        if(!debug)
            return;
        MAccessories.myLog(groups,msg);
        if(CGlobalDatas.Endversion)
            return;

        myLoge(groups,msg);
    }




    class ReadThread extends Thread {
        ReadThread (){

        }


        public void run() {
            // One 1024-byte buffer is reused for every read, so each chunk is copied out before it
            // is added.
            byte[] apdubuffer = new byte[1024];
            int apdubufferlength = 0;

            while (isCanRead) {
                try {
                    try {

                        // Blocks until data arrives. At end of stream read returns -1, the array
                        // size below becomes negative, and the thread ends with the same broadcast
                        // as for a read error.
                        apdubufferlength = mInStream.read(apdubuffer);
                        myLog("Phisical read = " + MAccessories.byteArrayToHex(apdubuffer,apdubufferlength));
                    }
                    catch (IOException err) {

                        MAccessories.myLogError(group, "ReadThread ioexception = " + err.getMessage() + " " + err.getLocalizedMessage());


                        // A read error stops this loop for good and reports
                        // Bluetoothmodule_read_process_was_broken; the dispatcher goes on until
                        // the buffered data is used up.
                        isCanRead = false;
                        Intent messageIntent = new Intent();
                        messageIntent.setAction("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
                        messageIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(MCommunicationErrorCode.Bluetoothmodule_read_process_was_broken.getCode()));
                        context.sendBroadcast(messageIntent);
                        break;
                    }

                    if (apdubufferlength > 1)
                        myLog(
                                "read bluetooth data = " + MAccessories.byteArrayToHex(apdubuffer,apdubufferlength));

                    byte[] newpowderarray=new byte[apdubufferlength];
                    System.arraycopy(apdubuffer, 0, newpowderarray, 0, newpowderarray.length);

                    // A zero-byte read adds nothing, since bytesconcat then returns the buffer
                    // unchanged.
                    AddReaddataToPipeRecvBuf(newpowderarray);
                    notifyDataComing();
                } catch (Exception err2) {
                    MAccessories.myLogError(group, "ReadThread Reader:IOException var2=" + err2.getMessage() +
                            " " + err2.getLocalizedMessage() +
                            " CardReaderBluetoothConnect.this.isRecvApdu=" + isRecvApdu);

                    isCanRead = false;
                    Intent messageIntent = new Intent();
                    messageIntent.setAction("TACHOGRAPH_BLUETOOTH_SYSTEM_COLLAPSES");
                    messageIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(MCommunicationErrorCode.Bluetoothmodule_read_process_was_broken.getCode()));
                    context.sendBroadcast(messageIntent);
                }
            }

            myLog("read thread end");

        }

        /**
         * When the buffer is null the chunk becomes the buffer directly, without the busy flag;
         * otherwise the flag is taken and the joined array is swapped in under PipeRecvBufLock.
         */
        private void AddReaddataToPipeRecvBuf(byte[] data){

            if(data==null)
                return;

            myLog("MBluetoothmodule AddReaddataToPipeRecvBuf before = " + MAccessories.byteArrayToHex(PipeRecvBuf));

            if(PipeRecvBuf==null) {
                PipeRecvBuf  =bytesconcat(null,data);
                myLog("AddReaddataToPipeRecvBuf after = " + MAccessories.byteArrayToHex(PipeRecvBuf));
                return;
            }

            while (LockPipeRecvBuf) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
            }
            LockPipeRecvBuf = true;
            synchronized (PipeRecvBufLock) {
                PipeRecvBuf = bytesconcat(PipeRecvBuf, data);
            }

            LockPipeRecvBuf = false;

            myLog("MBluetoothmodule AddReaddataToPipeRecvBuf after = " + MAccessories.byteArrayToHex(PipeRecvBuf));



        }

        /**
         * Returns one argument itself when the other is null or empty, so no copy is made then;
         * otherwise a new array holding both, so 3 and 2 bytes give 5. With null and an empty
         * array it returns null.
         */
        private byte[] bytesconcat(byte[] source,byte[] source2){
            if(source2==null)
                return source;
            if(source2.length==0)
                return source;

            if(source==null)
                return source2;
            if(source.length==0)
                return source2;

            byte[] back = new byte[source.length + source2.length];
            System.arraycopy(source, 0, back, 0, source.length);
            System.arraycopy(source2, 0, back, source.length, source2.length);
            return back;

        }

        /**
         * Clears the flag first; the loop sees it only after the current read returns.
         */
        public void interrupt(){
            isCanRead=false;
            super.interrupt();
        }

    }




}
