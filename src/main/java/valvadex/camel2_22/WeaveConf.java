/*
 * Holds the plugin's two settings: the per-MTID consumer limit and the header-recording switch.
 * They are loaded when the class is initialised and reloaded each time ConfObserver runs the
 * callback registered under this plugin title.
 */
package valvadex.camel2_22;

import valvadex.agent.Configure;
import valvadex.lang.conf.ConfObserver;

public class WeaveConf {
	public static String weaving_plugin_title = "weaving@camel-seda-2.22";

	static public int trace_consumer_mtid_limit = 50;
	static public boolean trace_camel_header_enabled = false;
	static {
		config();
		ConfObserver.add(weaving_plugin_title, new Runnable() {
			public void run() {
				config();
			}
		});
	}

	protected static void config() {
		Configure conf = Configure.getInstance();
		WeaveConf.trace_consumer_mtid_limit = conf.getInt("trace_consumer_mtid_limit", 50);
		// Values of zero or below become 1, so the limit check in CamelProfile never compares
		// against zero or a negative number.
		if (WeaveConf.trace_consumer_mtid_limit <= 0) {
			WeaveConf.trace_consumer_mtid_limit = 1;
		}
		WeaveConf.trace_camel_header_enabled = conf.getBoolean("trace_camel_header_enabled", false);
	}
}
