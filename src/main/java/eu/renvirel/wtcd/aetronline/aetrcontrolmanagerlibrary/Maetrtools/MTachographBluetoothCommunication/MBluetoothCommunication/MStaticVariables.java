/*
 * Shared static state for the Bluetooth layer: lock-free queues that different threads can put to
 * and poll from, two byte counters and a data flag. The queues are raw-typed, so element types are
 * up to the code using them. The two simulation queues and DataDownloadAnswers start as null and
 * must be assigned before use.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MStaticVariables {


    public static ConcurrentLinkedQueue myBluetoothReadByteQueue = new ConcurrentLinkedQueue();
    public static ConcurrentLinkedQueue myBluetoothAnswerByteQueue = new ConcurrentLinkedQueue();
    public static ConcurrentLinkedQueue myBluetoothEchoByteQueue = new ConcurrentLinkedQueue();
    public static ConcurrentLinkedQueue mySocketReadByteQueue = new ConcurrentLinkedQueue();

    public static ConcurrentLinkedQueue DynamicEventsQueue = new ConcurrentLinkedQueue();
    public static ConcurrentLinkedQueue SaveDynamicEventsQueue = new ConcurrentLinkedQueue();
    public static ConcurrentLinkedQueue SaveSimulationDynamicEventsQueue = null;
    public static ConcurrentLinkedQueue SimulationDynamicEventsQueue = null;

    public static ConcurrentLinkedQueue DataDownloadAnswers;
    /**
     * Plain static ints with no synchronisation, unlike the concurrent queues above.
     */
    public static int sentbyte = 0;
    public static int receivedbyte = 0;

    public static Boolean IsThreDataInBluetooth = false;

}
