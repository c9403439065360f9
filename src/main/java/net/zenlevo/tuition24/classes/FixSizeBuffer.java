/*
 * LinkedHashMap from Integer keys to objects that keeps insertion order and stores a size limit.
 */
package net.zenlevo.tuition24.classes;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Buffer with maximum fix size
 * 
 * */
public class FixSizeBuffer extends LinkedHashMap<Integer, Object> {

	private int fixSize;

	/**
	 * Pass the size of buffer
	 */
	public FixSizeBuffer(int fixSize) {
		super();
		this.fixSize = fixSize - 1;
	}

	@Override
	public Object put(Integer key, Object value) {
		if (size() >= fixSize) {
			Iterator<Integer> it = keySet().iterator();
			it.next();
		}

		return super.put(key, value);
	}

	@Override
	public Object remove(Object key) {
		return super.remove(key);
	}

	public Object getLastKey() {
		Object lastKey = null;
		if (!isEmpty()) {
			Iterator<Integer> it = keySet().iterator();
			Integer firstKey = it.next();
			// Skips the first key and keeps the last one seen, printing both to standard output.
			// With one entry the loop never runs, so null is returned, as it is when the map is
			// empty.
			while (it.hasNext()) {
				lastKey = it.next();
			}
			System.out.println("First key: " + firstKey);
			System.out.println("Last key: " + lastKey);
		}
		return lastKey;
	}

}
