package com.xiaomi.audioprocess;

/**
 * A named worker thread that runs {@link #doInitial()} once, then {@link #doRepeatWork()} over and
 * over while it is running, then {@link #doRelease()} on its own thread before it ends.
 * <p>
 * {@link #stopThreadAsyn()} only asks the loop to end (and wakes a blocking take or sleep);
 * {@link #stopThreadSyn()} also waits for the release to be done.
 */
public abstract class WorkThread extends Thread {
    protected volatile boolean mIsRunning;

    public WorkThread(String name) {
        super(name);
    }

    /** Prepares the thread's resources; runs on the thread before the first repeat. */
    public abstract void doInitial();

    /** Frees the thread's resources; runs on the thread after the last repeat. */
    public abstract void doRelease();

    /**
     * One step of work. A positive result is a pause in milliseconds before the next step; an
     * InterruptedException ends the loop.
     */
    public abstract int doRepeatWork() throws InterruptedException;

    @Override
    public synchronized void start() {
        mIsRunning = true;
        super.start();
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void run() {
        try {
            doInitial();
            while (mIsRunning) {
                int pause = doRepeatWork();
                if (pause > 0 && mIsRunning) {
                    Thread.sleep(pause);
                }
            }
        } catch (InterruptedException e) {
            // asked to stop while waiting
        } finally {
            mIsRunning = false;
            doRelease();
        }
    }

    /** Ends the loop without waiting for the thread. */
    public void stopThreadAsyn() {
        mIsRunning = false;
        interrupt();
    }

    /** Ends the loop and waits (up to 2 s) until the thread has released its resources. */
    public void stopThreadSyn() {
        mIsRunning = false;
        interrupt();
        if (Thread.currentThread() != this) {
            try {
                join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
