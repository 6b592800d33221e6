// Stand-in for the valvadex agent: its configuration, read from Java system properties.
package valvadex.agent;

public class Configure {
	private static final Configure instance = new Configure();

	public static Configure getInstance() {
		return instance;
	}

	public int getInt(String key, int def) {
		return Integer.getInteger(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return Boolean.parseBoolean(System.getProperty(key, Boolean.toString(def)));
	}
}
