// Stand-in for the valvadex agent: random non-zero ids.
package valvadex.util;

import java.util.concurrent.ThreadLocalRandom;

public class KeyGen {
	public static long next() {
		long id;
		do {
			id = ThreadLocalRandom.current().nextLong();
		} while (id == 0);
		return id;
	}
}
