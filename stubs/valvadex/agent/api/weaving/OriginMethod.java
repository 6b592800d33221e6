// Stand-in for the valvadex agent: the weaver puts the original method body in place of call(); here the
// host's part hands that body in for the current thread.
package valvadex.agent.api.weaving;

import java.util.concurrent.Callable;

public class OriginMethod {
	private static final ThreadLocal<Callable<?>> body = new ThreadLocal<Callable<?>>();

	public static void set(Callable<?> original) {
		body.set(original);
	}

	@SuppressWarnings("unchecked")
	public static <T> T call() {
		try {
			return (T) body.get().call();
		} catch (Exception e) {
			throw OriginMethod.<RuntimeException> rethrow(e);
		}
	}

	// Rethrows the original's checked exception as it is, as the woven body would.
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> E rethrow(Throwable t) throws E {
		throw (E) t;
	}
}
