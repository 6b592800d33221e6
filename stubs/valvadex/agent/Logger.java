// Stand-in for the valvadex agent: its log, on standard error.
package valvadex.agent;

import java.util.HashMap;
import java.util.Map;

public class Logger {
	private static final Map<String, Long> last = new HashMap<String, Long>();

	// True at most once per id in each period of that many seconds.
	public static synchronized boolean checkOk(String id, int seconds) {
		long now = System.currentTimeMillis();
		Long before = last.get(id);
		if (before != null && now - before < seconds * 1000L) {
			return false;
		}
		last.put(id, now);
		return true;
	}

	public static void println(String id, Throwable t) {
		System.err.println("[" + id + "] " + t);
	}

	public static void println(String id, int seconds, Throwable t) {
		if (checkOk(id, seconds)) {
			println(id, t);
		}
	}
}
