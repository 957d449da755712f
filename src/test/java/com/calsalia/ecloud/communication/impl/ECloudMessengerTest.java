/*
 * Calls every public on-method of ECloudMessenger through reflection with made-up arguments and
 * checks that a proxy CommunicationEvent receives exactly those values in the same order. It then
 * checks what fireExceptionCaught passes on for a failed send.
 */
package com.calsalia.ecloud.communication.impl;

import static org.junit.Assert.assertEquals;

import com.calsalia.ecloud.communication.event.CommunicationEvent;
import com.calsalia.ecloud.communication.exception.MessageNotSendException;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0027;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ECloudMessengerTest {

	@Test
	public void everyEventReachesTheListenerWithItsValuesInOrder() throws Exception {
		final List<Object> got = new ArrayList<Object>();
		ECloudMessenger messenger = new ECloudMessenger();
		// The proxy records each listener call as its method name followed by its arguments, so
		// index 0 of got is always the name.
		messenger.setCommunicationEvent((CommunicationEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { CommunicationEvent.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						got.add(method.getName());
						if (args != null) {
							got.addAll(Arrays.asList(args));
						}
						return null;
					}
				}));
		int forwarded = 0;
		for (Method m : ECloudMessenger.class.getDeclaredMethods()) {
			if (!m.getName().startsWith("on") || !Modifier.isPublic(m.getModifiers())) {
				continue;
			}
			Object[] args = new Object[m.getParameterTypes().length];
			for (int k = 0; k < args.length; k++) {
				Class<?> t = m.getParameterTypes()[k];
				// Each parameter gets a value tied to its position: for (int, String) the
				// arguments are [1, "s1"], and any type not listed here gets null.
				args[k] = t == int.class ? Integer.valueOf(k + 1) : t == long.class ? Long.valueOf(k + 1)
						: t == boolean.class ? Boolean.TRUE : t == String.class ? "s" + k : null;
			}
			got.clear();
			m.invoke(messenger, args);
			// The recorded name is skipped, and the forwarded values must equal the arguments
			// given. Only the values are compared, not which listener method received them.
			assertEquals(m.getName(), Arrays.asList(args), got.subList(1, got.size()));
			forwarded++;
		}
		// Exactly 60 public on-methods must have been exercised by the loop.
		assertEquals(60, forwarded);
		got.clear();
		messenger.fireExceptionCaught(new MessageNotSendException("x", new Out0027(5)));
		// The first value passed on for this failure must be 27, not the 5 given to Out0027.
		assertEquals(27, got.get(1));
	}
}
