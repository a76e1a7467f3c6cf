/*
 * Fans each PhoneBody posted in a Message out to every registered UICallback, on the thread whose
 * Looper this Handler runs.
 */
package org.synero.android.zmq;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

import org.synero.android.zmq.model.PhoneBody;

public class UIHandler extends Handler {
    /**
     * Copy-on-write lets callbacks be added or removed while notifyUI iterates, without
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<UICallback> mCallbacks = new CopyOnWriteArrayList<UICallback>();
    
    private void notifyUI(PhoneBody pb) {
        for (UICallback callback : mCallbacks) {
            callback.doResponse(pb);
        }
    }
    
    public synchronized void registerUICallback(UICallback callback) {
        mCallbacks.add(callback);
    }
    
    public synchronized void removeUICallback(UICallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must hold a PhoneBody; any other object throws ClassCastException.
        PhoneBody pb = (PhoneBody) msg.obj;
        notifyUI(pb);
    }
    
}
