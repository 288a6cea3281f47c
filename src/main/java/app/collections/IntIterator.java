package app.collections;

import java.util.Iterator;

/**
 * An iterator over ints that hands each one out unboxed through nextInt.
 */
public abstract class IntIterator implements Iterator<Integer> {
	@Override
	public final Integer next() {
		return nextInt();
	}

	public abstract int nextInt();
}
