/*
 * Keeps a list behind a read-write lock and also lets it be consumed like a queue. poll returns
 * the item at a cursor and advances it, peek and peeklast look without moving it, and
 * startqueueagain rewinds it, so reading never removes items. A separate lock/unlock flag pauses
 * add, getlast, peek, peeklast, poll, remove and startqueueagain until it is cleared, while get
 * and size do not wait. directadd and next touch the list and cursor without any lock.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MConcurrentArrayList<T> implements  Cloneable {
    private final List<T> list = new ArrayList<T>();
    private final Lock readLock, writeLock;
    private int Pointer;
    /**
     * volatile, so a flag changed by one thread is seen by threads sleeping in waitforlock.
     */
    private volatile Boolean locked;



    public MConcurrentArrayList() {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
        Pointer = 0;
        locked = false;
    }


    public void add(final T t) {
        waitforlock();
        writeLock.lock();

        try {
            list.add(t);
        } finally {
            writeLock.unlock();
        }
    }

    public  void directadd(final T t)
    {
        list.add(t);
    }

    public T get(int index) {
        T result = null;
        readLock.lock();

        try {
            // An out-of-range index yields null rather than an exception.
            if ((index >= 0) && (list.size()>0) && (index<list.size())) result = list.get(index);
        } finally {
            readLock.unlock();
        }
        return result;
    }

    public T getlast() {
        T result = null;
        waitforlock();
        readLock.lock();

        try {
            int size;
            size = list.size()-1;

            if (size >= 0) result = list.get(size);
        } finally {
            readLock.unlock();
        }
        return result;
    }



    public T peek() {
        waitforlock();
        readLock.lock();
        try {
            T result = null;

            if (Pointer < list.size()) result = list.get(Pointer);
            return result;
        } finally {
            readLock.unlock();
        }
    }

    public T peeklast() {
        waitforlock();
        readLock.lock();
        try {
            T result = null;

            // Returns the item poll handed out last, but only while the cursor is below the size;
            // once every item has been polled this gives null.
            if ((Pointer > 0) && (Pointer<list.size())) result = list.get(Pointer-1);
            return result;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Each call hands out the next item in insertion order; null means the cursor reached the end,
     * until more items are added or startqueueagain runs.
     */
    public T poll() {
        T result = null;
        waitforlock();
        writeLock.lock();
        try {


            if (Pointer < list.size()) {
                result = list.get(Pointer);
                Pointer++;
            }
        } finally {
            writeLock.unlock();
        }
        return result;
    }

    public void startqueueagain() {
        waitforlock();
        writeLock.lock();
        try {
            Pointer = 0;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * The cursor is not adjusted; with [a,b,c] and a already polled, removing index 0 makes the
     * next poll return c and skip b.
     */
    public void remove(int index) {
        waitforlock();
        writeLock.lock();
        try {
            list.remove(index);
        } finally {
            writeLock.unlock();
        }
    }


    public void next()
    {
        Pointer++;
    }


    public int PointerStatement() {
        return  Pointer;
    }

    public int size() {
        int result;
        readLock.lock();
        try {
            result = list.size();
        } finally {
            readLock.unlock();
        }
        return result;
    }

    public void lock()
    {
        locked = true;
    }

    public void unlock()
    {
        locked = false;
    }

    /**
     * Checks the flag every 100 ms and ignores interrupts, so the caller blocks until another
     * thread calls unlock.
     */
    private void waitforlock()
    {
        if (!locked)
        {
            return;
        }

        while (locked) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
            }
        }
    }


    @Override
    public Object clone() {
        Object result = null;
        try {
            // Object.clone copies fields shallowly, so the copy shares this list and its locks,
            // while the cursor and flag are copied as values.
            result = super.clone();
        }
        catch(CloneNotSupportedException e ) {
            //dont care;
        }
        return result;
    }

}
