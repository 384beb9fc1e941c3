// Stand-in for the Android platform's hidden binder interface com.android.internal.app.IMessenger
// (not in the public android-all jar), written from its caller: a binder that receives Messages.
package com.android.internal.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;

/**
 * Receives a Message sent to its binder.
 */
public interface IMessenger extends IInterface {

    void send(Message msg) throws RemoteException;

    /**
     * Lacks the platform Stub's onTransact, so remote calls never reach send.
     */
    abstract class Stub extends Binder implements IMessenger {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
