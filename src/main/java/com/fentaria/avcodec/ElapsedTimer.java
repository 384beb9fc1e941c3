/*
 * Measures wall-clock milliseconds since construction or the last reset, with one lazily created
 * shared instance. Because it reads System.currentTimeMillis, changes to the system clock shift
 * the elapsed value.
 */
package com.fentaria.avcodec;

public class ElapsedTimer {
    public static ElapsedTimer instance = null;

    public static synchronized ElapsedTimer getInstance(){
        synchronized (ElapsedTimer.class){
            if(instance == null){
                instance = new ElapsedTimer();
            }
            return instance;
        }
    }

    public long startTime;

    public ElapsedTimer(){
        reset();
    }

    /**
     * 重置开始计时的时间。
     */
    public void reset(){
        startTime = System.currentTimeMillis();
    }

    public long elapsedMillis(){
        return System.currentTimeMillis() - startTime;
    }
}
