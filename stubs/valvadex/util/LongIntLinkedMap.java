// Stand-in for the valvadex agent: a count per long key, holding at most max keys, the oldest dropped first.
package valvadex.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LongIntLinkedMap {
	private int max = Integer.MAX_VALUE;
	private final Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>() {
		protected boolean removeEldestEntry(Map.Entry<Long, Integer> eldest) {
			return size() > max;
		}
	};

	public LongIntLinkedMap setMax(int max) {
		this.max = max;
		return this;
	}

	public synchronized int get(long key) {
		Integer count = counts.get(key);
		return count == null ? 0 : count;
	}

	public synchronized int add(long key, int value) {
		int count = get(key) + value;
		counts.put(key, count);
		return count;
	}
}
