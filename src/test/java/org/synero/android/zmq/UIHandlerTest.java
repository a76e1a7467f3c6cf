/*
 * Parses push JSON into SubBody with Jackson, then checks how UIHandler dispatches a message's obj
 * to its registered UICallbacks on the main looper. The nested "o" object has to come back as
 * exactly the text it was sent as. The dispatch part registers three callbacks, one of which
 * removes itself while the message is being dispatched, and another is removed between the two
 * messages.
 */
package org.synero.android.zmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.synero.android.zmq.model.PhoneBody;
import org.synero.android.zmq.model.SubBody;

@RunWith(RobolectricTestRunner.class)
public class UIHandlerTest {
	/**
	 * O holds nested objects, a null, empty array and object, long decimals and a long number, so
	 * exact text equality covers how each is carried.
	 */
	private static final String O = "{\"typhoon\":{\"name\":\"海燕\",\"track\":[{\"lat\":19.9876543,"
			+ "\"lon\":110.3512345}],\"time\":1765872000000,\"level\":12},\"warn\":true,\"area\":null,"
			+ "\"ids\":[1,2],\"gone\":[],\"none\":{}}";

	@Test
	public void subBodyJsonIsHandedToEachRegisteredCallback() throws Exception {
		SubBody sub = new ObjectMapper().readValue("{\"id\":9,\"aps\":{\"badge\":2,\"alert\":\"台风预警\","
				+ "\"sound\":\"default\",\"appType\":\"ftf\",\"msgType\":\"warn\",\"o\":" + O + "}}",
				SubBody.class);
		assertEquals(2, sub.aps.badge);
		assertEquals("台风预警", sub.aps.alert);
		assertEquals("warn", sub.aps.msgType);
		assertEquals(O, sub.aps.o);
		assertEquals("plain", new ObjectMapper().readValue("{\"o\":\"plain\"}", PhoneBody.class).o);
		// JSON without "aps" leaves the field null.
		assertNull(new ObjectMapper().readValue("{}", SubBody.class).aps);

		UIHandler handler = new UIHandler();
		List<PhoneBody> first = new ArrayList<PhoneBody>();
		List<PhoneBody> second = new ArrayList<PhoneBody>();
		UICallback removed = second::add;
		// This callback removes itself while dispatch is under way; the others still get the first
		// message.
		handler.registerUICallback(new UICallback() {
			public void doResponse(PhoneBody pb) {
				handler.removeUICallback(this);
			}
		});
		handler.registerUICallback(first::add);
		handler.registerUICallback(removed);
		handler.obtainMessage(0, sub.aps).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// Removed after the first message, so this callback hears only one of the two.
		handler.removeUICallback(removed);
		handler.obtainMessage(0, sub.aps).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, first.size());
		assertEquals(1, second.size());
		// The callback receives the aps object passed as the message's obj.
		assertEquals(sub.aps, second.get(0));
	}
}
