// Stand-in for the valvadex agent: observers by name, run when the host says the configuration changed.
package valvadex.lang.conf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfObserver {
	private static final Map<String, Runnable> observers = new ConcurrentHashMap<String, Runnable>();

	public static void add(String name, Runnable observer) {
		observers.put(name, observer);
	}

	public static void run() {
		for (Runnable observer : observers.values()) {
			observer.run();
		}
	}
}
