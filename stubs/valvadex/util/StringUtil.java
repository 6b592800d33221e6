// Stand-in for the valvadex agent: string helpers.
package valvadex.util;

public class StringUtil {
	public static String limiting(String text, int max) {
		return text.length() > max ? text.substring(0, max) : text;
	}
}
