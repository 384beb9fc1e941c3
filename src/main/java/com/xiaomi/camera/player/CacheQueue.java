/*
 * Passes items between threads through two blocking queues, decoded and free, each guarded by its
 * own monitor. Both get methods wait until their queue has an item. putDecodedQueue appends to the
 * tail, so decoded items leave in arrival order, while putFreeQueue pushes to the head, so the
 * most recently freed item is reused first.
 */
package com.xiaomi.camera.player;

import java.util.LinkedList;

public class CacheQueue<T> {
    public final LinkedList<T> decodedQueue = new LinkedList<>();
    public final LinkedList<T> freeQueue = new LinkedList<>();

    public int capacity;
    public Object lock = new Object();

    public CacheQueue(int queueSize) {
        this.capacity = queueSize;

        for(int i=0; i<queueSize; i++) {
        }
    }

    public void clear(){
    }

    public int getDecodeQueueSize(){
        return decodedQueue.size();
    }

    public T getDecoded() throws InterruptedException {

        T bb = null;
        synchronized (decodedQueue) {

            // Loops rather than checking once because wait can return spuriously; each put calls
            // notify, which wakes one waiter per item.
            while(decodedQueue.size() == 0){
                decodedQueue.wait();
            }

            if (decodedQueue.size() > 0) {
                bb = decodedQueue.removeFirst();
            }
        }
        return bb;
    }

    public T getFree() throws InterruptedException {
        T bb = null;
        synchronized(freeQueue){
            while(freeQueue.size()==0) {
                freeQueue.wait();
            }
            if (freeQueue.size() > 0) {
                bb = freeQueue.removeFirst();
            }
        }

        return bb;
    }

    public void putDecodedQueue(T value) {
        synchronized(decodedQueue) {
            decodedQueue.addLast(value);
            decodedQueue.notify();
        }
    }

    public void putFreeQueue(T value){
        synchronized(freeQueue){
            // Adding at the head makes the free queue last-in, first-out.
            freeQueue.addFirst(value);
            freeQueue.notify();
        }
    }

}
