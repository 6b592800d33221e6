// Stand-in for the valvadex agent: the hash that texts are sent by.
package valvadex.util;

public class HashUtil {
	public static int hash(String text) {
		return text.hashCode();
	}
}
