/*
 * Process-wide static queues and counters, shared between threads through static fields.
 * ConcurrentLinkedQueue lets threads add and poll without locks, and the raw types hold plain
 * Objects, so readers must cast.
 */
package BravoNo.LBluetoothCommunication;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LStaticVariables {
    public  static ConcurrentLinkedQueue myBluetoothReadByteQueue = new ConcurrentLinkedQueue();
    public  static ConcurrentLinkedQueue myBluetoothAnswerByteQueue = new ConcurrentLinkedQueue();



    public  static ConcurrentLinkedQueue myBluetoothEchoByteQueue = new ConcurrentLinkedQueue();

    public  static ConcurrentLinkedQueue mySocketReadByteQueue = new ConcurrentLinkedQueue();

    /**
     * Starts null, like the two simulation queues, so it must be assigned before use.
     */
    public  static ConcurrentLinkedQueue DataDownloadAnswers;

    public  static ConcurrentLinkedQueue DynamicEventsQueue = new ConcurrentLinkedQueue();

    public  static ConcurrentLinkedQueue SaveDynamicEventsQueue = new ConcurrentLinkedQueue();

    public  static ConcurrentLinkedQueue SaveSimulationDynamicEventsQueue = null;

    public  static ConcurrentLinkedQueue SimulationDynamicEventsQueue = null;

    public static int sentbyte = 0;
    public static int receivedbyte = 0;

    public static Boolean IsThreDataInBluetooth = false;
}
