/*
 * Stand-in for the handset's AMR playback, which MicroEmulator lacks: its players read
 * their stream and play nothing; start() prints which player (by creation order) would play, at what level.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.control.VolumeControl;

public final class Manager {
	private static int created;

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		while (stream.read() != -1)
			;
		final int number = created++;
		InvocationHandler handler = new InvocationHandler() {
			private int level = 100;

			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getControl"))
					return Proxy.newProxyInstance(Manager.class.getClassLoader(), new Class[] { VolumeControl.class }, this);
				if (name.equals("setLevel"))
					level = ((Integer) args[0]).intValue();
				if (name.equals("start"))
					System.out.println(new StringBuffer().append("player ").append(number).append(" plays at level ").append(level).toString());
				// Only setLevel returns a value, and it is not clamped. Methods with a primitive
				// result, such as getState or getLevel, get null and so a NullPointerException
				// from the proxy.
				return name.equals("setLevel") ? args[0] : null;
			}
		};
		return (Player) Proxy.newProxyInstance(Manager.class.getClassLoader(), new Class[] { Player.class }, handler);
	}
}
