/*
 * Three process-wide queues of raw type that allow concurrent add and poll; the location listener
 * only reads mylocationQueue's size.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MOperatoViewQueue {
    public static ConcurrentLinkedQueue myQueue = new ConcurrentLinkedQueue();
    public static ConcurrentLinkedQueue mylocationQueue = new ConcurrentLinkedQueue();
    public static ConcurrentLinkedQueue UploadmyQueue = new ConcurrentLinkedQueue();
}
