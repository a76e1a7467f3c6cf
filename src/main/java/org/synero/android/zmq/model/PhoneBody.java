/*
 * Holds one push payload as Jackson maps it from JSON, skipping unknown keys.
 */
package org.synero.android.zmq.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.synero.android.convert.StringParseConverter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneBody {
    public int badge;
    public String alert;
    public String sound;
    public String appType;
    public String msgType;
    /**
     * o is read through StringParseConverter instead of the default string mapping.
     */
    @JsonDeserialize(using = StringParseConverter.class)
    public String o;
}
