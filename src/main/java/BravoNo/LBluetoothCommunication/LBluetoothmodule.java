/*
 * Runs a framed byte protocol over a pair of Bluetooth socket streams. Outgoing frames are
 * XOR-scrambled with an optional key and written. A read thread unscrambles incoming bytes into a
 * shared buffer, cuts complete frames out of it and routes each one by its type byte into static
 * queues and semaphores. Request methods (WriteWithAnswer, the Write overloads and the
 * memory-download calls) write a frame, then block on a semaphore until the router has queued a
 * reply or a timeout passes. Status changes are posted to the Handler given at construction, and
 * the queues and locks are static, so every instance shares them.
 */
package BravoNo.LBluetoothCommunication;

import BravoNo.LCommunicationFault.LCommunicationErrorCode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LBluetoothmodule {

    /**
     * Template of an interim reply. Write overwrites byte 3 with byte 3 of each command, so its
     * filter skips only interim replies for the service being sent. Being static, the patched
     * value is shared by all instances.
     */
    static byte[] VUWaitForRealAnswer = {(byte) 0x48, (byte) 0x03, (byte) 0x7F, (byte) 0x31, (byte) 0x78};
    private static final byte[] ReceivedDataFifo = null;
    private final boolean isRecvApdu;
    private static final boolean DirectWriteIsWorking = false;
    /**
     * Attempt count that WriteWithAnswer starts from, and returns to whenever a reply asks it to
     * keep waiting.
     */
    final int Repeat = 3;
    public static boolean Bootloaderisworking = false;
    /**
     * Busy flag that Write spins on in 200 ms sleeps, on top of its synchronized modifier; each
     * exit path of Write clears it.
     */
    private static boolean WriteIsWorking = false;
    private int pipePointer;
    /**
     * Unscrambled received bytes not yet cut into frames. The read thread appends to it and
     * GetReceivedDataFromFifo shrinks it, both under LockPipeRecvBuf.
     */
    static byte[] PipeRecvBuf = null;
    private final int PipeRecvPointer;
    private final int PipeReadPointer;
    static ReentrantLock LockPipeRecvBuf = new ReentrantLock();
    /**
     * Serializes WriteWithAnswer with the old-firmware branches of WriteWithoutAnswer and
     * WriteWithoutAnswerCheck_K_Line, so a plain write never lands between a request and its
     * awaited reply.
     */
    static ReentrantLock LockWriteWithtAnswer = new ReentrantLock();
    /**
     * Taken by the helper threads of the memory download, so storing a block and reporting the end
     * of the download don't overlap.
     */
    static ReentrantLock MemorydownloadLock = new ReentrantLock();
    /**
     * Held from ReadMemoryWithacknowledge until the download ends. It is released by being
     * replaced with a new lock, because ReentrantLock.unlock throws when the calling thread
     * doesn't hold the lock, and the end of the download is seen on a parser thread.
     */
    static ReentrantLock MemorydownloadcommandLock = new ReentrantLock();
    /**
     * True while a Direct_Write_Thread exists; Bluetooth_Start_Direct_Write returns at once while
     * it is set.
     */
    private static Boolean dicerwriteisworking = false;
    // byte queues
    public static ConcurrentLinkedQueue OrdersToTachograph = null;
    /**
     * The router fills this only while some thread is queued on DirectAnswerCommingSemaphore.
     */
    public static ConcurrentLinkedQueue DirectAnswers = null;
    public static ConcurrentLinkedQueue SpecialAnswers = null;
    /**
     * While WriteWithAnswer waits, every routed message lands here; it is reset to null before
     * each request.
     */
    public static ConcurrentLinkedQueue WaitedAnswer = null;
    public static ConcurrentLinkedQueue WaitedWithoutAnswer = null;
    public static ConcurrentLinkedQueue BootloaderAutomaticAnswers = null;
    /**
     * Memory block payloads (the bytes from index 5 of each block message after its frame bytes
     * are removed), in arrival order.
     */
    public static ConcurrentLinkedQueue readMemoryData = null;
    /**
     * Set by WriteWithAnswer for its whole wait, so the router also queues replies that arrive
     * before the semaphore wait begins.
     */
    private Boolean waitanswer;
    private static final byte[] readmemeorywithacknowledge = {(byte) 0x5B, (byte) 0x8D, (byte) 0x00, (byte) 0x5D};
    /**
     * Block acknowledge template; ReadMemoryacknowledge overwrites bytes 3 and 4 with the block
     * number.
     */
    private static final byte[] readmemeoryacknowledge = {(byte) 0x5B, (byte) 0x87, (byte) 0x02, (byte) 0x00, (byte) 0x00, (byte) 0x5D};
    public static Boolean debug = true;
    private final byte baseencrypts = (byte) 0xD6;
    private byte[] encrytsarray = null;
    /**
     * Returned by GetReceivedDataFromFifo in place of a truncated frame. Once RemovePeterFrame
     * strips its first and last byte it equals FaultLegnthDataWithouFrame, and because it then
     * starts with 0x48 it reaches Write through the answer queue, where it is turned into a length
     * error code.
     */
    private final byte[] FaultLegnthData = {(byte) 0x5B, (byte) 0x48, (byte) 0x05, (byte) 0x71, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0x5D};
    private final byte[] FaultLegnthDataWithouFrame = {(byte) 0x48, (byte) 0x05, (byte) 0x71, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
    /**
     * Replies equal to this are skipped by Write while it waits for the real answer.
     */
    private final byte[] TesterPresent = {(byte) 0x48, (byte) 0x03, (byte) 0x7F, (byte) 0x3E, (byte) 0x12};
    /**
     * Block number of the last stored memory block. A block with the same number is acknowledged
     * again but not stored twice; the field is cleared when a new download starts.
     */
    private byte[] blockidentity = null;
    private ReadThread mreadThread = null;
    private Direct_Write_Thread direct_write_thread = null;
    /**
     * Loop condition of ReadThread, cleared by OnDestroy, ReadThread.interrupt and read errors.
     */
    private boolean isCanRead = false;
    private Context context = null;
    private Handler ManageFrontBluetoothhandler = null;
    /**
     * The router releases this for each message starting with 0x1B, but only while a thread is
     * queued on it.
     */
    public Semaphore DonwloadTachographIndirectlySemaphore = new Semaphore(0);
    /**
     * Wakes WriteWithAnswer. The router releases it only when a thread is blocked on it, so
     * permits don't pile up between requests.
     */
    private final Semaphore semaphore = new Semaphore(0);
    /**
     * Wakes Write when a 0x48 reply is queued; Write drains it before each request so that a stale
     * permit can't end the next wait early.
     */
    private final Semaphore AnswerCommingSemaphore = new Semaphore(0);
    private final Semaphore SpecialAnswerCommingSemaphore = new Semaphore(0);
    private final Semaphore DirectAnswerCommingSemaphore = new Semaphore(0);
    /**
     * Parser threads synchronize on this object, so frames are cut and routed one at a time and in
     * buffer order.
     */
    private final Object ReceivedMessageLock = new Object();
    /**
     * Chooses the write path. Old firmware gets plain writes and up to Repeat waits per request;
     * newer firmware sends every write through WriteWithAnswer with a single wait. The router
     * clears it on a 0xda message.
     */
    public Boolean oldversionfirmwareversion = true;
    private Handler BluetoothmoduleHandler = null;
    private final InputStream mInStream;
    private final OutputStream mOutStream;
    String group = "Bluetoothmodule";

    /**
     * The locks are static but are recreated here, which also drops any lock state left by an
     * earlier instance. Handlers are created on the calling thread, and Android's Handler
     * constructor without a Looper argument needs that thread to have a Looper. The read thread is
     * started last, once the streams and the key are in place.
     */
    public LBluetoothmodule(Context context, InputStream socketInputStream, OutputStream socketOutputStream, Handler handl, byte[] encryptmesseges, Boolean isolderfirmwareversion) {
        myLogAlways("LBluetoothmodule");
        oldversionfirmwareversion = isolderfirmwareversion;
        this.context = context;
        mInStream = socketInputStream;
        mOutStream = socketOutputStream;
        this.pipePointer = 0;
        this.PipeRecvPointer = 0;
        this.PipeReadPointer = 0;
        this.isRecvApdu = false;
        this.ManageFrontBluetoothhandler = handl;
        this.waitanswer = false;
        LockPipeRecvBuf = new ReentrantLock();
        LockWriteWithtAnswer = new ReentrantLock();
        MemorydownloadLock = new ReentrantLock();
        MemorydownloadcommandLock = new ReentrantLock();
        createHandler_for_activity();
        // The key is copied, so later changes to the caller's array don't affect scrambling;
        // without a key, encryptsarrays passes data through unchanged.
        if (encryptmesseges != null) {
            encrytsarray = new byte[encryptmesseges.length];
            encrytsarray = Arrays.copyOf(encryptmesseges, encryptmesseges.length);
        }

        pipePointer = 0;

        isCanRead = true;
        mreadThread = new ReadThread();
        mreadThread.start();
    }

    public void setversionfirmwareversion(Boolean isolder) {
        this.oldversionfirmwareversion = isolder;
    }

    /**
     * Clears the queues, stops both threads, closes the streams and drops the UI handler's pending
     * messages. Closing the input stream makes a read thread blocked in read throw, which is what
     * ends it, because an interrupt doesn't unblock stream I/O.
     */
    public void OnDestroy() {
        myLogAlways("LBluetoothmodule OnDestroy");
        ClearBuffers();
        this.isCanRead = false;
        if (mreadThread != null) {
            mreadThread.interrupt();
        }
        if (direct_write_thread != null) {
            direct_write_thread.interrupt();
            direct_write_thread = null;
        }
        dicerwriteisworking = false;
        mreadThread = null;

        if (mInStream != null) {
            try {
                mInStream.close();
            } catch (IOException ignored) {
            }
        }
        if (mOutStream != null) {
            try {
                mOutStream.close();
            } catch (IOException ignored) {
            }
        }
        if (ManageFrontBluetoothhandler != null) {
            ManageFrontBluetoothhandler.removeCallbacksAndMessages(null);
        }
        ManageFrontBluetoothhandler = null;
        System.gc();
    }

    /**
     * Sets the shared queues to null rather than clearing them; the router recreates each one on
     * its next message. myBluetoothAnswerByteQueue and readMemoryData are left as they are.
     */
    public void ClearBuffers() {
        PipeRecvBuf = null;
        DirectAnswers = null;
        LStaticVariables.DataDownloadAnswers = null;
        BootloaderAutomaticAnswers = null;
        WaitedAnswer = null;
        SpecialAnswers = null;
        LStaticVariables.myBluetoothReadByteQueue = null;
        myLog("ClearBuffers myBluetoothReadByteQueue");
    }

    /**
     * Returns at once while a direct write thread is running. Otherwise it waits a second, then
     * replaces any old thread object with a new thread that drains OrdersToTachograph.
     */
    public void Bluetooth_Start_Direct_Write() {
        if (dicerwriteisworking) return;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        myLog("Direct_Write", "Bluetooth_Start_Direct_Write");
        if (direct_write_thread != null) {
            direct_write_thread.interrupt();
            direct_write_thread = null;
            System.gc();
        }
        direct_write_thread = new Direct_Write_Thread();
        direct_write_thread.start();
    }

    /**
     * Interrupts the thread and checks isAlive at most five times, 500 ms apart, so it waits about
     * 2.5 s at most before dropping the reference and clearing the busy flag; exceptions are
     * swallowed.
     */
    public void Stop_Direct_Write() {
        try {
            myLog("Stop_Direct_Write");
            if (direct_write_thread != null) {
                direct_write_thread.interrupt();
                int waitsLeft = 5;
                while (direct_write_thread.isAlive() && waitsLeft > 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (direct_write_thread == null) break;
                    waitsLeft--;
                }
                direct_write_thread = null;
                dicerwriteisworking = false;
                System.gc();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns one input itself, not a copy, when the other is null or empty, and null when both
     * are null. Example: {1,2} and {3} give a new array {1,2,3}.
     */
    public static byte[] concatbytearrays(byte[] first, byte[] second) {
        if (first == null) return second;
        if (first.length == 0) return second;
        if (second == null) return first;
        if (second.length == 0) return first;
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    // resets the memory download command lock
    public void MemorydownloadcommandunLock() {
        // Replacing the lock works from any thread; when the lock is free, nothing happens and no
        // message is sent.
        if (MemorydownloadcommandLock.isLocked()) {
            MemorydownloadcommandLock = new ReentrantLock();
            sendmessagetohandler(CGlobalHandlerTypes.tachographprocessesUnLock);
            myLog("MemorydownloadcommandLock is unlocked by directly");
        }
    }

    /**
     * Takes the download command lock (waiting up to 10 s) and keeps it after returning. The lock
     * is given up when the download ends (a 0x8A message in UnderstandingReceivedMessage), when
     * the request gets no answer or an answer starting 8A 00, or when an exception occurs. If the
     * lock stays busy, the request isn't sent.
     */
    public void ReadMemoryWithacknowledge() {
        myLog("start downloading memory");
        byte[] Answer;
        try {
            if (MemorydownloadcommandLock.tryLock(10, TimeUnit.SECONDS)) {
                myLog("MemorydownloadcommendLock is locking");
                blockidentity = null;
                // a new read starts at block 0: blocks left by a read that broke off are dropped
                readMemoryData = null;
                // Answer is the reply with its frame bytes removed, exactly as the router queued
                // it.
                Answer = WriteWithAnswer(readmemeorywithacknowledge);
                myLog("readmemeorywithacknowledge Answer = " + CAccessories.byteArrayToHex(Answer));
                if (Answer == null || (Answer.length >= 2 && Answer[0] == (byte) 0x8A && Answer[1] == 0x00)) {
                    if (MemorydownloadcommandLock.isLocked()) {
                        MemorydownloadcommandLock = new ReentrantLock();
                        sendmessagetohandler(CGlobalHandlerTypes.tachographprocessesUnLock);
                        myLog("MemorydownloadcommandLock is unlocked");
                    }
                }
            } else
                myLog("MemorydownloadcommandLock is locked");
        } catch (Exception e) {
            myLogAlways("ReadMemoryWithacknowledge exception" + e.getMessage());
            // The lock is only reset here if this thread took it; if tryLock itself failed,
            // nothing is reset.
            if (MemorydownloadcommandLock.isHeldByCurrentThread()) {
                MemorydownloadcommandLock = new ReentrantLock();
                sendmessagetohandler(CGlobalHandlerTypes.tachographprocessesUnLock);
            }
        }

    }

    /**
     * Acknowledges a memory block by patching its number into a copy of the template, then reports
     * the block number to the UI handler as arg1.
     */
    public void ReadMemoryacknowledge(byte high, byte low) {
        byte[] acknowledge = Arrays.copyOf(readmemeoryacknowledge, readmemeoryacknowledge.length);
        acknowledge[3] = high;
        acknowledge[4] = low;
        PhysicalWrite(acknowledge);
        int blocknummber = LArrayFunctions.byteArrayToInt(high, low);
        sendmessagetohandler(CGlobalHandlerTypes.MemoryDownloading, blocknummber);
    }

    private void Acknowledge_Write(byte[] writebuffer) {
        PhysicalWrite(writebuffer);
    }

    /**
     * Scrambles a copy of the buffer, writes and flushes it, and logs the unscrambled bytes. An
     * IOException isn't passed to the caller; a restart request goes to the handler instead. Does
     * nothing when there is no output stream.
     */
    private void PhysicalWrite(byte[] outprocessbuffer) {
        if (mOutStream == null) return;
        try {
            byte[] encryptedbuffer = encryptsarrays(outprocessbuffer);
            mOutStream.write(encryptedbuffer, 0, encryptedbuffer.length);
            mOutStream.flush();

            myLog(group.concat("physicalx"), "PhysicalWrite = " + LAccessories.byteArrayToHex(outprocessbuffer));
        } catch (IOException e) {
            sendmessagetohandler(CGlobalHandlerTypes.Bluetoothmodule_Should_Restart);
            LAccessories.myLogError(group, "Acknowledge_Write iOException = " + e.getMessage());
        }
    }

    /**
     * Acts only when the K-Line state is yes and the buffer is non-null, and returns true on every
     * path. Old firmware gets a direct write under LockWriteWithtAnswer, skipped if the lock isn't
     * free within 10 s; newer firmware gets a full WriteWithAnswer whose reply is discarded.
     */
    public Boolean WriteWithoutAnswerCheck_K_Line(byte[] writeBuffer) {
        Boolean returnflag = true;
        if (!CGlobalDatas.K_Line_Statement.equals(TriState.yes))
            return returnflag;
        if (writeBuffer == null) return returnflag;
        if (oldversionfirmwareversion) {
            try {
                if (LockWriteWithtAnswer.tryLock(10, TimeUnit.SECONDS)) {
                    try {
                        PhysicalWrite(writeBuffer);

                    } finally {
                        LockWriteWithtAnswer.unlock();
                    }
                }
            } catch (InterruptedException e) {
                myLog("WriteWithoutAnswerCheck_K_Line Lock InterruptedException = " + e.getLocalizedMessage());
            }
        } else {
            try {
                WriteWithAnswer(writeBuffer);
            } catch (IOException e) {
                myLog("WriteWithoutAnswerCheck_K_Line ioexception = " + e.getLocalizedMessage());
            }
        }
        return returnflag;
    }

    /**
     * Same paths as WriteWithoutAnswerCheck_K_Line but without the K-Line condition; an
     * IOException from WriteWithAnswer is swallowed.
     */
    public Boolean WriteWithoutAnswer(byte[] writeBuffer) {
        Boolean returnflag = true;
        if (writeBuffer == null) return returnflag;
        if (writeBuffer == null) return returnflag;
        if (oldversionfirmwareversion) {
            try {
                if (LockWriteWithtAnswer.tryLock(10, TimeUnit.SECONDS)) {
                    try {
                        if (mOutStream == null) return returnflag;
                        PhysicalWrite(writeBuffer);

                    } finally {
                        LockWriteWithtAnswer.unlock();
                    }
                }
            } catch (InterruptedException e) {
                myLog("WriteWithoutAnswer Lock InterruptedException = " + e.getLocalizedMessage());
            }
        } else {
            try {
                WriteWithAnswer(writeBuffer);
            } catch (IOException e) {

            }
        }
        return returnflag;
    }

    /**
     * Writes one request and waits for the router to queue a reply in WaitedAnswer. Returns null
     * for null input or input shorter than two bytes, when the lock isn't free within 60 s, or
     * when no reply comes; otherwise returns the last reply polled, without its frame bytes.
     */
    public byte[] WriteWithAnswer(byte[] writeDataBuff) throws IOException {

        if (writeDataBuff == null) return null;
        if (writeDataBuff.length < 2) return null;
        int repeat = Repeat;
        byte[] Answer = null;
        int timeout = 8;
        try {
            if (LockWriteWithtAnswer.tryLock(60, TimeUnit.SECONDS)) {
                try {

                    myLog(group.concat("physical"), "lock WriteWithAnswer");
                    myLog(group.concat("physical"), "WriteWithtAnswer writeDataBuff = " + CAccessories.byteArrayToHex(writeDataBuff));
                    // Unparsed bytes and old replies are dropped before writing, so a late reply
                    // to an earlier request isn't taken for this one.
                    clearPipeRecvBuf();
                    waitanswer = true;
                    WaitedAnswer = null;
                    PhysicalWrite(writeDataBuff);

                    myLog(group.concat("physical"), "WriteWithtAnswer = " + LAccessories.byteArrayToHex(writeDataBuff));

                    if (WaitedAnswer == null) myLog(group.concat("physical"), "WaitedAnswer==null");

                    // With newer firmware repeat drops to -1 after the first pass, so there is a
                    // single wait of at most 8 s; with old firmware there are up to three waits.
                    if (!oldversionfirmwareversion) repeat = 0;
                    do {

                        // Waits only while nothing is queued, so a reply that arrived before the
                        // wait is picked up at once. The result of tryAcquire is ignored; the
                        // queue check below decides.
                        if (WaitedAnswer == null || WaitedAnswer.size() == 0)
                            try {
                                semaphore.tryAcquire(timeout, TimeUnit.SECONDS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }


                        myLog(group.concat("physical"), "WriteWithtAnswer semaphore writeDataBuff = " + CAccessories.byteArrayToHex(writeDataBuff));
                        if (WaitedAnswer != null && WaitedAnswer.size() != 0) {

                            Answer = (byte[]) WaitedAnswer.poll();

                            myLog(group.concat("physical"), "Answer = " + CAccessories.byteArrayToHex(Answer));

                            // An unclassified reply (PA null) is kept as Answer but the loop goes
                            // on, so a later reply can replace it.
                            PeterAnswer PA = PeterAnswer.getvalue(Answer);

                            if (PA != null) {

                                // A reply matching the pending template restarts the countdown
                                // with a 10 s wait; foreign restarts it with the current timeout.
                                // non ends the loop with this reply, and any other class ends the
                                // call with an IOException whose message joins the class names
                                // from getvaules.
                                if (!CheckPendingAnswer(Answer)) {
                                    if (PA.equals(PeterAnswer.non)) {
                                        break;
                                    }
                                    myLog("WriteWithoutAnswer Answer = " + CAccessories.byteArrayToHex(Answer));

                                    myLog("PeterAnswer = " + PA.name());

                                    if (PA.equals(PeterAnswer.varj)) {
                                        // the device asks for more time: restart the waiting with a longer timeout
                                        repeat = Repeat;
                                        timeout = 10;
                                    } else if (PA.equals(PeterAnswer.foreign)) {
                                        repeat = Repeat;
                                    } else {
                                        myLog("Peter else");
                                        PeterAnswer[] valuesValue = PeterAnswer.getvaules(Answer);
                                        String exceptionstring = "";
                                        if (valuesValue != null) {
                                            for (int pe = 0; pe < valuesValue.length; pe++) {
                                                if (valuesValue[pe] != null) {
                                                    exceptionstring += valuesValue[pe].name();
                                                }
                                            }
                                        }
                                        throw new IOException(exceptionstring);
                                    }
                                } else {
                                    myLog("pending Answer equals = " + CAccessories.byteArrayToHex(Answer));
                                    repeat = Repeat;
                                    timeout = 10;
                                }
                            }
                        }

                        // Trace for old firmware with no reply: repeat goes 3 → 2 → 1 → 0, giving
                        // three waits of 8 s, about 24 s in all, before null is returned.
                        repeat--;
                        myLog(group.concat("physical"), "WriteWithAnswer repeat = " + String.valueOf(repeat) + " timeout = " + String.valueOf(timeout));

                        if (!(repeat > 0)) {
                            myLog(group.concat("physical"), "end WriteWithAnswer process");
                            break;
                        }
                    } while (true);

                } finally {
                    // The flag is cleared on the IOException path too, so the router stops
                    // queueing into WaitedAnswer. isLocked reports a lock held by any thread; an
                    // unlock by a thread that doesn't hold it throws, and that exception is
                    // swallowed.
                    waitanswer = false;
                    try {
                        if (LockWriteWithtAnswer.isLocked()) LockWriteWithtAnswer.unlock();
                    } catch (Exception ignored) {

                    }
                }
            } else
                myLog("unsucceed lock");
        } catch (InterruptedException e) {
            myLog("WriteWithAnswer Lock InterruptedException = " + e.getLocalizedMessage());
        }
        if (Answer == null)
            myLog("Bluetoothmodule_Should_Restart WriteWithAnswer writeDataBuff = " + CAccessories.byteArrayToHex(writeDataBuff) + " Answer = " + CAccessories.byteArrayToHex(Answer));
        return Answer;
    }

    /**
     * Compares the reply with the shared pending-frame template, treating bytes 8 and 10 as
     * don't-care by first copying the reply's bytes into the template. The template array belongs
     * to LGetFrontTrepsFromTachograph and is changed in place. Returns false for null or for a
     * length that differs from the template's.
     */
    private Boolean CheckPendingAnswer(byte[] answerPeter) {
        Boolean returnB = false;
        if (answerPeter == null) return returnB;
        if (answerPeter.length != LGetFrontTrepsFromTachograph.WaitingForAnswer_with_Peter_frame.length)
            return returnB;
        LGetFrontTrepsFromTachograph.WaitingForAnswer_with_Peter_frame[8] = answerPeter[8];
        LGetFrontTrepsFromTachograph.WaitingForAnswer_with_Peter_frame[10] = answerPeter[10];
        return Arrays.equals(answerPeter, LGetFrontTrepsFromTachograph.WaitingForAnswer_with_Peter_frame);
    }


    /**
     * Passes its second argument on as orginaldata and null as statusword.
     */
    public synchronized byte[] Write(byte[] command, byte[] statusword, Boolean validate, int[] errorcode) {
        return Write(command, statusword, null, validate, errorcode);
    }

    /**
     * Defaults to three attempts.
     */
    public synchronized byte[] Write(byte[] command, byte[] orginaldata, byte[] statusword, Boolean validate, int[] errorcode) {
        return Write(command, orginaldata, statusword, validate, errorcode, 3);
    }

    /**
     * Sends a command and waits for a 0x48 reply from the answer queue, returning payload bytes or
     * null and reporting the outcome in errorcode[0]. If orginaldata, statusword and errorcode are
     * all null, the command is written and null returned without waiting.
     */
    public synchronized byte[] Write(byte[] command, byte[] orginaldata, byte[] statusword, Boolean validate, int[] errorcode, int repeat) {
        try {
            while (WriteIsWorking) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            WriteIsWorking = true;
            if (errorcode != null) errorcode[0] = LCommunicationErrorCode.RESULT_OK.getCode();
            if (command.length >= 4)
                VUWaitForRealAnswer[3] = command[3];
            if (mOutStream == null) {
                if (errorcode != null)
                    errorcode[0] = LCommunicationErrorCode.OutputStream_Is_Not_Opened_WRITE.getCode();
                WriteIsWorking = false;
                return null;
            }
            byte[] checkbytes;
            // checkbytes holds the expected echo: orginaldata.length bytes of the command from
            // index 3, with 0x40 added to the first. Example: command byte 3 = 0x22 gives 0x62. It
            // is filled only when the command has at least 8 bytes; otherwise it stays all zero.
            if (orginaldata != null) {
                checkbytes = new byte[orginaldata.length];
            } else checkbytes = null;
            if (command.length >= 8 && checkbytes != null) {
                System.arraycopy(command, 3, checkbytes, 0, checkbytes.length);
                checkbytes[0] += 0x40;
            }

            // The queue and the permits are reset before writing, so only replies to this command
            // are read.
            if (LStaticVariables.myBluetoothAnswerByteQueue == null)
                LStaticVariables.myBluetoothAnswerByteQueue = new ConcurrentLinkedQueue<byte[]>();
            AnswerCommingSemaphore.drainPermits();
            LStaticVariables.myBluetoothAnswerByteQueue.clear();
            // 0xFF marks that no status has been received; it stays unless a reply sets it.
            if (statusword != null) statusword[0] = (byte) 0xFF;
            PhysicalWrite(command);
            if (orginaldata != null || statusword != null || errorcode != null) {
                byte[] readed = null;

                // Each pass waits up to 20 s for a permit, and an empty queue afterwards means a
                // timeout and ends the loop. Interim and tester-present replies are skipped and
                // the wait starts again. errorcode[0] is written below without a null check, so
                // errorcode must be a one-element array here.
                while (true) {
                    AnswerCommingSemaphore.tryAcquire(20, TimeUnit.SECONDS);
                    if (LStaticVariables.myBluetoothAnswerByteQueue.size() <= 0) break;
                    readed = (byte[]) LStaticVariables.myBluetoothAnswerByteQueue.poll();
                    if (!Arrays.equals(readed, VUWaitForRealAnswer) && !Arrays.equals(readed, TesterPresent)) {


                        if (Arrays.equals(readed, FaultLegnthDataWithouFrame)) {
                            errorcode[0] = LCommunicationErrorCode.Answer_data_length_shorter_than_signed.getCode();
                            WriteIsWorking = false;
                            return null;

                        }

                        if (readed != null && readed.length < 2) {
                            errorcode[0] = LCommunicationErrorCode.Answer_is_too_short.getCode();
                            WriteIsWorking = false;
                            return null;
                        }

                        if (readed != null) {
                            // Byte 1 is the length of what follows it. Example: a 7-byte reply 48
                            // 05 … passes because 5 + 2 = 7.
                            int datalgglength = LBluetoothmodule.this.byteArrayToInt(new byte[]{(byte) 0x00, readed[1]});
                            if (datalgglength + 2 != readed.length) {
                                errorcode[0] = LCommunicationErrorCode.Answer_data_size_is_fault.getCode();
                                WriteIsWorking = false;
                                return null;
                            }
                            // A 5-byte reply with length 3 is a short reply: its last 3 bytes go
                            // into orginaldata, statusword becomes 0, and null is returned with
                            // RESULT_OK.
                            if (orginaldata != null && readed.length == 5 && datalgglength == 3) {
                                System.arraycopy(readed, 2, orginaldata, 0, 3);
                                if (statusword != null) statusword[0] = 0;
                                errorcode[0] = LCommunicationErrorCode.RESULT_OK.getCode();
                                WriteIsWorking = false;
                                return null;
                            }

                            if (readed.length < 6) {
                                errorcode[0] = LCommunicationErrorCode.There_is_not_tachograph_header.getCode();
                                WriteIsWorking = false;
                                return null;
                            }
                            // A 4-byte orginaldata receives reply bytes 2 to 5 and is then
                            // compared with checkbytes.
                            if (orginaldata != null && orginaldata.length == 4)
                                System.arraycopy(readed, 2, orginaldata, 0, orginaldata.length);
                            // The reply is used if it echoes the expected bytes or if validate is
                            // set; otherwise the loop waits for another reply.
                            if (Arrays.equals(orginaldata, checkbytes) || validate) {
                                // When byte 2 is 0x76, the data starts at index 6 and is length
                                // minus 4 bytes long; example: length 6 (an 8-byte reply) yields
                                // reply bytes 6 and 7. Other replies give byte 6 as the status
                                // word and the bytes from index 7 as data; replies too short for
                                // either yield null with RESULT_OK.
                                if (readed[2] == 0x76 && datalgglength > 4) {
                                    byte[] readdata = new byte[datalgglength - 4];
                                    System.arraycopy(readed, 6, readdata, 0, readdata.length);
                                    errorcode[0] = LCommunicationErrorCode.RESULT_OK.getCode();
                                    WriteIsWorking = false;
                                    return readdata;
                                } else {
                                    if (readed.length < 7) {
                                        errorcode[0] = LCommunicationErrorCode.RESULT_OK.getCode();
                                        WriteIsWorking = false;
                                        return null;
                                    }

                                    if (statusword != null && statusword.length == 1)
                                        statusword[0] = readed[6];

                                    if (readed.length < 8) {
                                        errorcode[0] = LCommunicationErrorCode.RESULT_OK.getCode();
                                        WriteIsWorking = false;
                                        return null;
                                    }

                                    byte[] readdata = new byte[readed.length - 7];
                                    System.arraycopy(readed, 7, readdata, 0, readdata.length);

                                    errorcode[0] = LCommunicationErrorCode.RESULT_OK.getCode();
                                    WriteIsWorking = false;
                                    return readdata;
                                }
                            }
                        }
                    }
                }

                // On a timeout the call repeats itself with one attempt fewer, so the default 3
                // gives three sends before Result_Time_Out. The busy flag is cleared first, or the
                // recursive call would spin on it forever; the synchronized monitor is reentrant,
                // so the recursion doesn't block.
                repeat--;


                if ((repeat > 0)) {
                    WriteIsWorking = false;
                    return Write(command, orginaldata, statusword, validate, errorcode, repeat);
                }


                errorcode[0] = LCommunicationErrorCode.Result_Time_Out.getCode();
                WriteIsWorking = false;
                return null;
            }
            WriteIsWorking = false;
            return null;
        } catch (Exception e) {

            // Any exception ends with RESULT_ERROR_WRITE and a restart request to the handler.
            LAccessories.myLogError(group, "Bluetooth Write is wrong");

            LAccessories.myLogError(group, "end Write 2 = " + e.getMessage() + " getLocalizedMessage = " + e.getLocalizedMessage());

            if (errorcode != null && errorcode.length == 1)
                errorcode[0] = LCommunicationErrorCode.RESULT_ERROR_WRITE.getCode();

            WriteIsWorking = false;
            sendmessagetohandler(CGlobalHandlerTypes.Bluetoothmodule_Should_Restart);
            return null;
        }
    }


    private void clearPipeRecvBuf() {
        try {
            // If the buffer lock isn't free within 20 s, the old bytes stay.
            if (LockPipeRecvBuf.tryLock(20, TimeUnit.SECONDS)) {

                try {
                    PipeRecvBuf = null;
                } finally {
                    LockPipeRecvBuf.unlock();
                }
            }
        } catch (InterruptedException e) {

            myLog("LockPipeRecvBuf is unsucceed InterruptedException = " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads up to 16384 bytes per call, unscrambles them with the same XOR (applying it twice
     * restores the bytes), appends them to PipeRecvBuf and starts a short parser thread for each
     * read. A read error, or end of stream (read returns -1, so allocating the copy throws), stops
     * the loop and asks for a restart.
     */
    class ReadThread extends Thread {
        byte[] readBuffer = new byte[16384];
        int lastReadLength = 0;

        @Override
        public void run() {
            while (isCanRead) {
                try {
                    try {
                        lastReadLength = mInStream.read(readBuffer);
                    } catch (IOException ex) {
                        LAccessories.myLogError(group, "ReadThread ioexception = " + ex.getMessage() + " " + ex.getLocalizedMessage());
                        isCanRead = false;
                        sendmessagetohandler(CGlobalHandlerTypes.Bluetoothmodule_Should_Restart);
                        return;
                    }

                    byte[] readdata = new byte[lastReadLength];
                    System.arraycopy(readBuffer, 0, readdata, 0, lastReadLength);
                    readdata = encryptsarrays(readdata);
                    AddReaddataToPipeRecvBuf(readdata);
                    // Each parser thread drains every complete frame in the buffer, and the shared
                    // monitor makes them run one after another, so a later thread may find nothing
                    // left to parse.
                    final Thread UnderstandingReceivedMessageThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (ReceivedMessageLock) {
                                try {
                                    byte[] receiveddata;
                                    do {
                                        receiveddata = GetReceivedDataFromFifo();
                                        myLog(group.concat("physical"),"GetReceivedDataFromFifo = " + CAccessories.byteArrayToHex(receiveddata));
                                        if (receiveddata != null)
                                            try {
                                                UnderstandingReceivedMessage(receiveddata);
                                            } catch (Exception e) {
                                                LAccessories.myLogError(group, "UnderstandingReceivedMessage exception = " + e.getMessage());
                                            }

                                    } while (receiveddata != null);
                                } catch (Exception e) {
                                    LAccessories.myLogError(group, "UnderstandingReceivedMessageThread exception = " + e.getMessage());
                                }
                            }
                        }
                    });
                    UnderstandingReceivedMessageThread.start();

                } catch (Exception ex) {
                    LAccessories.myLogError(group, "ReadThread Reader:IOException var2=" + ex.getMessage() + " " + ex.getLocalizedMessage() + " CardReaderBluetoothConnect.this.isRecvApdu=" + isRecvApdu);
                    isCanRead = false;
                    sendmessagetohandler(CGlobalHandlerTypes.Bluetoothmodule_Should_Restart);
                }
            }
        }

        /**
         * Appends under the buffer lock; if the lock isn't free within 20 s, the chunk isn't
         * added.
         */
        private void AddReaddataToPipeRecvBuf(byte[] data) {
            if (data == null) return;
            try {
                if (LockPipeRecvBuf.tryLock(20, TimeUnit.SECONDS)) {
                    try {
                        if (PipeRecvBuf == null) {
                            PipeRecvBuf = bytesconcat(null, data);
                        } else {
                            PipeRecvBuf = bytesconcat(PipeRecvBuf, data);
                        }
                    } finally {
                        LockPipeRecvBuf.unlock();
                    }
                }
            } catch (InterruptedException e) {
                myLog("AddReaddataToPipeRecvBuf InterruptedException = " + e.getLocalizedMessage());
            } catch (Exception e) {
                myLog("AddReaddataToPipeRecvBuf Exception = " + e.getLocalizedMessage());
            }
        }

        /**
         * Like concatbytearrays, returns an input itself when the other one is null or empty.
         */
        private byte[] bytesconcat(byte[] sourcedata, byte[] dissdata) {
            if (dissdata == null) return sourcedata;
            if (dissdata.length == 0) return sourcedata;
            if (sourcedata == null) return dissdata;
            if (sourcedata.length == 0) return dissdata;
            byte[] allData = new byte[sourcedata.length + dissdata.length];
            System.arraycopy(sourcedata, 0, allData, 0, sourcedata.length);
            System.arraycopy(dissdata, 0, allData, sourcedata.length, dissdata.length);
            return allData;
        }

        /**
         * Also clears the loop flag, because a thread blocked in read only sees it once read
         * returns.
         */
        @Override
        public void interrupt() {
            isCanRead = false;
            super.interrupt();
        }
    }

    /**
     * Routes one framed message; once the frame bytes are removed, index 0 is the type byte.
     * WaitedAnswer, DirectAnswers and the type-specific queues are fed first, and at the end every
     * message except 0x88 messages and memory blocks goes to myBluetoothReadByteQueue.
     */
    void UnderstandingReceivedMessage(byte[] receiveddata) {
        myLog("UnderstandingReceivedMessage start receiveddata = " + CAccessories.byteArrayToHex(receiveddata));
        receiveddata = RemovePeterFrame(receiveddata);
        if (receiveddata == null) return;
        // A 0xda message marks newer firmware: the flag is turned off and the message is routed
        // nowhere else.
        if (oldversionfirmwareversion && receiveddata.length > 2)
            if (receiveddata[0] == (byte) 0xda) {
                oldversionfirmwareversion = false;
                return;
            }
        if (receiveddata[0] == (byte) 0x1B && DonwloadTachographIndirectlySemaphore.getQueueLength() > 0) {
            DonwloadTachographIndirectlySemaphore.release();
        }

        if (DirectAnswerCommingSemaphore.getQueueLength() > 0) {
            if (DirectAnswers == null)
                DirectAnswers = new ConcurrentLinkedQueue<byte[]>();
            DirectAnswers.add(receiveddata);
            DirectAnswerCommingSemaphore.release();
        }

        // While a request waits, every message is queued whatever its type, and WriteWithAnswer
        // classifies it.
        if (semaphore.getQueueLength() > 0 || waitanswer) {
            myLog("waitanswer = " + waitanswer.toString());
            if (WaitedAnswer == null) WaitedAnswer = new ConcurrentLinkedQueue<byte[]>();
            WaitedAnswer.add(receiveddata);
            myLog("semaphore.release(); WaitedAnswer.add");
            if (semaphore.getQueueLength() > 0) semaphore.release();
        }

        // End of a memory download. The helper waits up to a minute for MemorydownloadLock, so a
        // block still being stored reaches readMemoryData first. It then reports completion if
        // more than one block arrived and frees the command lock by replacing it.
        if (receiveddata[0] == (byte) 0x8A) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MemorydownloadLock.tryLock(1, TimeUnit.MINUTES);
                        myLog("MemoryIsDownloaded");
                        if (readMemoryData != null && readMemoryData.size() > 1)
                            sendmessagetohandler(CGlobalHandlerTypes.MemoryIsDownloaded);
                        myLog("MemorydownloadcommendLock unlock");
                    } catch (Exception e) {
                        myLogAlways("receiveddata[0] == (byte) 0x8A exception = " + e.getMessage());
                    } finally {
                        if (MemorydownloadLock.isLocked())
                            MemorydownloadLock.unlock();
                        MemorydownloadcommandLock = new ReentrantLock();
                        sendmessagetohandler(CGlobalHandlerTypes.tachographprocessesUnLock);
                    }
                }
            }).start();
        }
        // A memory block is acknowledged before the duplicate check, so a block the device resends
        // is acknowledged again. Bytes 3 and 4 are its number and the payload starts at index 5;
        // the length check keeps the payload at least one byte long.
        if (receiveddata[0] == (byte) 0x86) {
            myLog("receiveddata[0] == (byte) 0x86 ");
            if (receiveddata.length > 5) {
                ReadMemoryacknowledge(receiveddata[3], receiveddata[4]);

                if (blockidentity == null)
                    blockidentity = new byte[2];
                else {
                    if (blockidentity[0] == receiveddata[3] && blockidentity[1] == receiveddata[4]) {
                        myLog("throw away the repeat");
                        return;
                    }
                }
                blockidentity[0] = receiveddata[3];
                blockidentity[1] = receiveddata[4];
                final byte[] copy_data = receiveddata;

                // run() executes the block on this parser thread, so the block is stored before
                // the next frame is routed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MemorydownloadLock.tryLock(1, TimeUnit.MINUTES);
                            myLog(group.concat("physical"),"PhysicalRead = " + LAccessories.byteArrayToHex(copy_data));
                            byte[] chackedreaddata = new byte[copy_data.length - 5];
                            if (readMemoryData == null) readMemoryData = new ConcurrentLinkedQueue<byte[]>();
                            System.arraycopy(copy_data, 5, chackedreaddata, 0, chackedreaddata.length);
                            readMemoryData.add(chackedreaddata);
                            if (MemorydownloadLock.isLocked())
                                MemorydownloadLock.unlock();
                        } catch (Exception e) {
                            myLogAlways("(receiveddata[0] == (byte) 0x86 exception = " + e.getMessage());
                        }
                    }
                }).run();
            }


            return;
        }

        // Download answers go both to DataDownloadAnswers and to the read queue.
        if (receiveddata[0] == (byte) 0x88 || receiveddata[0] == (byte) 0xd0) {
            if (LStaticVariables.DataDownloadAnswers == null) {
                LStaticVariables.DataDownloadAnswers = new ConcurrentLinkedQueue();
            }
            LStaticVariables.DataDownloadAnswers.add(receiveddata);

            if (LStaticVariables.myBluetoothReadByteQueue == null)
                LStaticVariables.myBluetoothReadByteQueue = new ConcurrentLinkedQueue<byte[]>();
            LStaticVariables.myBluetoothReadByteQueue.add(receiveddata);

        } else if ((receiveddata[0] == (byte) 0x27) || (receiveddata[0] == (byte) 0x28) || ((receiveddata[0] & (byte) 0xF0) == (byte) 0x50)) {
            // Of this group only 0x51 is stored here; 0x27, 0x28 and the other 0x50–0x5F messages
            // still reach the read queue below.
            if (receiveddata[0] == 0x51) {
                if (BootloaderAutomaticAnswers == null)
                    BootloaderAutomaticAnswers = new ConcurrentLinkedQueue<byte[]>();
                BootloaderAutomaticAnswers.add(receiveddata);
            }
        } else if (receiveddata[0] == (byte) 0xC0) {
            myLog("kérés echo válasza  = " + LAccessories.byteArrayToHex(receiveddata));
        } else if (receiveddata[0] == (byte) 0x48) {
            myLog("kérdésre érkezett válasz = " + LAccessories.byteArrayToHex(receiveddata));
            LStaticVariables.myBluetoothAnswerByteQueue.add(receiveddata);
            AnswerCommingSemaphore.release();
        } else if ((receiveddata[0] == (byte) 0x42) || (receiveddata[0] == (byte) 0x4E)) {//specialis választ várok
            myLog("Speciális kérésre érkezett válasz = " + LAccessories.byteArrayToHex(receiveddata));
            if (SpecialAnswers == null) SpecialAnswers = new ConcurrentLinkedQueue<byte[]>();
            SpecialAnswers.add(receiveddata);
            SpecialAnswerCommingSemaphore.release();
        } else if (receiveddata[0] == 0x76) {
            Acknowledge_Write(CreateAcknowledge(receiveddata));
            receiveddata = RemovePeterAcknowledgeFrame(receiveddata);
            if (receiveddata == null) return;
        }

        if (!(receiveddata[0] == (byte) 0x88 || receiveddata[0] == (byte) 0x86)) {
            try {
                if (LStaticVariables.myBluetoothReadByteQueue == null)
                    LStaticVariables.myBluetoothReadByteQueue = new ConcurrentLinkedQueue<byte[]>();
                LStaticVariables.myBluetoothReadByteQueue.add(receiveddata);
                myLog("2.automata üzenet = " + LAccessories.byteArrayToHex(receiveddata) + " myBluetoothReadByteQueue.size() =" + LStaticVariables.myBluetoothReadByteQueue.size());
            } catch (Exception e) {
                LAccessories.myLogError(group, "UnderstandingReceivedMessageThread 2. exception = " + e.getMessage());
            }
        }
    }

    /**
     * Builds an acknowledge from the template, with byte 3 set to byte 2 of the message.
     */
    private byte[] CreateAcknowledge(byte[] from) {
        byte[] Acknowledge = {(byte) 0x5B, (byte) 0x77, (byte) 0x01, (byte) 0x00, (byte) 0x5D};
        Acknowledge[3] = from[2];
        return Acknowledge;
    }

    /**
     * Drops the first three bytes; input shorter than 4 bytes gives null.
     */
    private byte[] RemovePeterAcknowledgeFrame(byte[] from) {
        if (from == null) return null;
        if (from.length < 4) return null;
        try {
            byte[] receiveddata = new byte[from.length - 3];
            System.arraycopy(from, 3, receiveddata, 0, receiveddata.length);
            return receiveddata;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Drops the first and last byte, the frame markers; input shorter than 4 bytes gives null.
     * Example: 5B 48 01 AA 5D becomes 48 01 AA.
     */
    private byte[] RemovePeterFrame(byte[] from) {
        if (from == null) return null;
        if (from.length < 4) return null;
        try {
            byte[] receiveddata = new byte[from.length - 2];
            System.arraycopy(from, 1, receiveddata, 0, receiveddata.length);
            return receiveddata;
        } catch (Exception e) {
            LAccessories.myLogError(group, "RemovePeterFrame Exception = " + e.getLocalizedMessage());
            return null;
        }
    }


    // Frames look like 5B <type> <length> ... 5D; 0x88 and 0x86 frames carry a two-byte length.
    private byte[] GetReceivedDataFromFifo() {
        // Returns one complete frame cut from the front of PipeRecvBuf, or null when none is
        // complete yet, leaving partial bytes for the next read. The checks made before taking the
        // lock are repeated inside it, because the read thread may replace the buffer in between.
        byte[] returnflat = null;
        byte[] throwaway = null;
        if (PipeRecvBuf == null) return throwaway;
        if (PipeRecvBuf.length < 4) return throwaway;
        try {
            if (LockPipeRecvBuf.tryLock(20, TimeUnit.SECONDS)) {
                try {
                    if (PipeRecvBuf == null) return throwaway;
                    if (PipeRecvBuf.length < 4) return throwaway;
                    // Last start position that leaves room for the 4-byte minimum frame.
                    int endpoint = PipeRecvBuf.length - 4;
                    if (PipeRecvBuf == null) return throwaway;
                    try {
                        // A buffer that starts with 0x5B and ends with 0x5D, but holds fewer bytes
                        // than its declared length plus 4, is treated as a short frame. Example:
                        // 5B 48 05 AA 5D declares 9 bytes but holds 5. The whole buffer is then
                        // cleared and FaultLegnthData returned.
                        if (PipeRecvBuf[0] == (byte) 0x5B) {
                            int DataLength = LBluetoothmodule.this.byteArrayToInt(PipeRecvBuf[2]);
                            DataLength += 4;
                            if (DataLength > PipeRecvBuf.length) {
                                if (PipeRecvBuf[PipeRecvBuf.length - 1] == (byte) 0x5D) {
                                    myLog("LBluetoothmodule GetReceivedDataFromFifo shoter fault = " + LAccessories.byteArrayToHex(PipeRecvBuf));
                                    RemoveFromPipeRecvBuf(PipeRecvBuf.length - 1);
                                    return FaultLegnthData;
                                }
                            }
                        }
                    } catch (Exception e) {
                        LAccessories.myLogError(group, "GetReceivedDataFromFifo Exception = " + e.getLocalizedMessage());
                        RemoveFromPipeRecvBuf(PipeRecvBuf.length - 1);
                        return FaultLegnthData;
                    }

                    // Scans for a start byte. Any bytes before the frame found are removed with
                    // it, and a start byte with no 0x5D at its computed end is skipped.
                    for (int i = 0, il2 = 1, il3 = 2; i <= endpoint; i++, il2 = il2 + 1, il3 = il3 + 1) {
                        if (PipeRecvBuf.length < il2) return returnflat;
                        if (PipeRecvBuf.length < i) return returnflat;
                        if (PipeRecvBuf.length < il3) return returnflat;

                        // 0x88 and 0x86 frames carry a two-byte length at il3, and their total
                        // size is that length plus 5. Example: 5B 88 00 02 AA BB 5D has length 2,
                        // its end at il3 + 2 + 2 = 6 holds 0x5D, and the frame is 7 bytes long.
                        if ((il2 < PipeRecvBuf.length) && ((PipeRecvBuf[i] == (byte) 0x5B) &&
                                ((PipeRecvBuf[il2] == (byte) 0x88) ||
                                        (PipeRecvBuf[il2] == (byte) 0x86)))) {
                            byte[] lenghtbyte = new byte[2];
                            System.arraycopy(PipeRecvBuf, il3, lenghtbyte, 0, 2);
                            int functiondatalength = LBluetoothmodule.this.byteArrayToInt(lenghtbyte);
                            // The frame isn't fully buffered yet, so null is returned and the
                            // bytes wait for the next read.
                            if (PipeRecvBuf.length < (il3 + 3 + functiondatalength)) return returnflat;
                            if (PipeRecvBuf[il3 + 2 + functiondatalength] == (byte) 0x5D) {
                                returnflat = new byte[functiondatalength + 5];
                                System.arraycopy(PipeRecvBuf, i, returnflat, 0, returnflat.length);
                                synchronized (PipeRecvBuf) {
                                    RemoveFromPipeRecvBuf(i + returnflat.length - 1);
                                    return returnflat;
                                }
                            }
                        } else if (PipeRecvBuf[i] == (byte) 0x5B) {
                            int functiondatalength = LBluetoothmodule.this.byteArrayToInt(PipeRecvBuf[i + 2]);
                            if (PipeRecvBuf.length < (i + functiondatalength + 4)) return returnflat;
                            if (PipeRecvBuf[i + functiondatalength + 3] == (byte) 0x5D) {
                                returnflat = new byte[functiondatalength + 4];
                                System.arraycopy(PipeRecvBuf, i, returnflat, 0, returnflat.length);
                                synchronized (PipeRecvBuf) {
                                    RemoveFromPipeRecvBuf(i + functiondatalength + 3);
                                    return returnflat;
                                }
                            }
                        }
                    }
                } finally {
                    LockPipeRecvBuf.unlock();
                }

            }
        } catch (InterruptedException e) {
            myLog("GetReceivedDataFromFifo InterruptedException = " + e.getLocalizedMessage());
        }
        return returnflat;
    }


    /**
     * Keeps only the bytes after endpoint; if none remain, the buffer becomes null. Example: with
     * 10 bytes and endpoint 6, bytes 7 to 9 stay. Callers hold LockPipeRecvBuf.
     */
    private void RemoveFromPipeRecvBuf(int endpoint) {
        try {

            if (PipeRecvBuf == null) return;
            if (endpoint + 1 >= PipeRecvBuf.length) {
                PipeRecvBuf = null;
                return;
            }
            int lengt = PipeRecvBuf.length - endpoint - 1;
            byte[] dataarray = new byte[lengt];
            System.arraycopy(PipeRecvBuf, endpoint + 1, dataarray, 0, dataarray.length);
            PipeRecvBuf = new byte[dataarray.length];
            System.arraycopy(dataarray, 0, PipeRecvBuf, 0, PipeRecvBuf.length);
        } catch (Exception e) {
            LAccessories.myLogError(group, "RemoveFromPipeRecvBuf Exception = " + e.getMessage());
        }
    }

    /**
     * Unsigned value of one byte; example: 0xF0 gives 240.
     */
    private int byteArrayToInt(byte b) {
        return byteArrayToInt(new byte[]{b});
    }

    /**
     * Unsigned big-endian value of the first one or two bytes; null gives 0. The terms masked with
     * 0x00 << n are zero because << binds tighter than &, so bytes 01 02 give 258.
     */
    private int byteArrayToInt(byte[] b) {
        if (b == null) return 0;
        final int i;
        if (b.length == 1) {

            i = b[0] & 0x00 << 24 | (b[0] & 0x00 << 16) | (b[0] & 0x00 << 8)
                    | b[0] & 0xff;
        } else {
            i = b[0] & 0x00 << 24 | b[1] & 0x00 << 16 | ((b[0] & 0xff) << 8)
                    | b[1] & 0xff;
        }
        return i;
    }

    /**
     * Sends queued orders through WriteWithAnswer one by one while the K-Line state is yes. An
     * order is peeked first and removed only when it is sent, so it stays queued if the state
     * changes. Its own interrupted field is checked between orders, so an order being sent keeps
     * going.
     */
    class Direct_Write_Thread extends Thread {
        Boolean interrupted = false;

        Direct_Write_Thread() {
            dicerwriteisworking = true;
        }

        @Override
        public void interrupt() {
            dicerwriteisworking = false;
            interrupted = true;
            super.interrupt();
        }

        @Override
        public void run() {
            try {
                if (OrdersToTachograph == null) return;
                if (OrdersToTachograph.size() == 0) return;

                while (OrdersToTachograph.size() > 0) {
                    if (interrupted) return;
                    byte[] order = (byte[]) OrdersToTachograph.peek();
                    if (CGlobalDatas.K_Line_Statement.equals(TriState.yes)) {
                        OrdersToTachograph.poll();
                        WriteWithAnswer(order);
                    } else {
                        return;
                    }

                }
                myLog("finsh direct write");
            } catch (Exception e) {
                myLog("Direct_Write", "Direct_Write_Thread Exception = " + e.getLocalizedMessage());
                LAccessories.myLogError(group, "Direct_Write_Thread Exception = " + e.getLocalizedMessage());

            } finally {
                myLog("Direct_Write_Thread finally");
                // On every exit, early returns included, the busy flag is cleared and
                // FinishDirectWrite is posted.
                dicerwriteisworking = false;
                sendingmessagetoBluetoothmoduleHandler(CGlobalHandlerTypes.FinishDirectWrite);
            }
        }
    }


    // XOR with the key bytes, the key repeating over the data
    private byte[] encryptsarrays(byte[] mybytesarray) {
        // Without a key, the input array itself is returned; empty input gives null. The same
        // function serves both directions, since XOR with the same key restores the bytes.
        if (encrytsarray == null) return mybytesarray;
        if (mybytesarray == null) return null;
        if (mybytesarray.length == 0) return null;
        byte[] newbytearray = new byte[mybytesarray.length];
        newbytearray = Arrays.copyOf(mybytesarray, mybytesarray.length);
        for (int i = 0; i < mybytesarray.length; i++) {
            newbytearray[i] = (byte) (newbytearray[i] ^ encrytsarray[i % encrytsarray.length]);
        }
        return newbytearray;
    }

    private void createHandler_for_activity() {
        // Builds the instance's own handler only once.
        if (BluetoothmoduleHandler != null)
            return;
        Handler.Callback callback = new MyCallback();
        BluetoothmoduleHandler = new Handler(callback);
    }

    private void sendingmessagetoBluetoothmoduleHandler(CGlobalHandlerTypes handlerTypes) {
        // Posts to this instance's own handler, with both what and arg1 holding the ordinal that
        // MyCallback maps back to a type.
        Message m = Message.obtain(null, handlerTypes.ordinal());
        m.arg1 = handlerTypes.ordinal();
        BluetoothmoduleHandler.sendMessage(m);
        myLog("message has been sent = " + handlerTypes.name());
    }


    /**
     * Posts to the UI handler given at construction; does nothing once that handler is null (after
     * OnDestroy), and logs any exception.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes types) {
        if (ManageFrontBluetoothhandler == null) return;
        try {
            myLog("sendmessagetohandler = " + types.name());
            Message mes1 = ManageFrontBluetoothhandler.obtainMessage();
            mes1.what = types.ordinal();
            ManageFrontBluetoothhandler.sendMessage(mes1);
        } catch (Exception e) {
            myLogAlways("sendmessagetohandler exception = " + e.getMessage());
        }
    }


    /**
     * Same, but carries a status in arg1 and has no exception handling.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes types, int status) {
        if (ManageFrontBluetoothhandler == null) return;

        myLog("sendmessagetohandler = " + types.name());
        Message mes1 = ManageFrontBluetoothhandler.obtainMessage();
        mes1.what = types.ordinal();
        mes1.arg1 = status;
        ManageFrontBluetoothhandler.sendMessage(mes1);
    }


    /**
     * Looks the type up by the ordinal in what; the handler only logs it, and no case acts on it.
     */
    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            CGlobalHandlerTypes value = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + value.name());
            switch (value) {
                case bluetoothreceiveddata:
                    break;
            }
            return true;
        }

    }

    /**
     * Writes only to Log.e, and only when debug is on and Endversion is off.
     */
    private void myLoge(String message) {
        if (!debug) return;
        myLoge(group, message);
    }

    private void myLoge(String group, String message) {
        if (!debug) return;
        if (CGlobalDatas.Endversion) return;
        Log.e(group, message);
    }

    /**
     * Writes to Log.e (unless Endversion) and to LAccessories; silent when debug is off.
     */
    private void myLog(String message) {
        if (!debug) return;
        myLoge(group, message);
        LAccessories.myLog(group, message);
    }

    private void myLog(String group, String message) {
        if (!debug) return;
        LAccessories.myLog(group, message);
        if (CGlobalDatas.Endversion) return;
        Log.e(group, message);
    }


    /**
     * Logs whatever debug says; only Endversion turns off the Log.e copy.
     */
    private void myLogAlways(String message) {
        LAccessories.myLog(group, message);
        if (CGlobalDatas.Endversion) return;
        Log.e(group, message);
    }
}
