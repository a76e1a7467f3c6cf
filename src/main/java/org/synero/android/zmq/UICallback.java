/*
 * Receives a decoded PhoneBody that UIHandler delivers to each registered listener.
 */
package org.synero.android.zmq;

import org.synero.android.zmq.model.PhoneBody;

public interface UICallback {
    public void doResponse(PhoneBody pb);
}
