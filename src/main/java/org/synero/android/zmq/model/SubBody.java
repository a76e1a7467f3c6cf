/*
 * Wraps the PhoneBody under the JSON key aps, ignoring other keys.
 */
package org.synero.android.zmq.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubBody {
    public PhoneBody aps;
}
