/*
 * Steps through an int progression from first toward last and stops after returning the value
 * equal to last. An empty progression reports no elements from the start.
 */
package app.range;

import app.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
	private boolean inRange;
	private final int end;
	private final int step;
	private int next;

	public IntProgressionIterator(int first, int last, int step) {
		this.step = step;
		this.end = last;
		if (step > 0) {
			inRange = first <= last;
		} else {
			inRange = first >= last;
		}
		// For an empty progression next starts at end, so nextInt sees end with inRange false and
		// throws.
		this.next = inRange ? first : this.end;
	}

	@Override
	public int nextInt() {
		int value = next;
		if (value == end) {
			if (!inRange) {
				throw new NoSuchElementException();
			}
			inRange = false;
		} else {
			next += step;
		}

		return value;
	}

	@Override
	public boolean hasNext() {
		return inRange;
	}
}
