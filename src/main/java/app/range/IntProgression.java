/*
 * Holds a progression's bounds and step, says whether it is empty, and hands iteration to
 * IntProgressionIterator.
 */
package app.range;

import java.util.Iterator;

/**
 * The ints from first to last inclusive, counted by step.
 */
public class IntProgression implements Iterable<Integer> {
	private final int first;
	private final int last;
	private final int step;

	IntProgression(int first, int last, int step) {
		this.first = first;
		this.last = last;
		this.step = step;
	}

	public int getFirst() {
		return first;
	}

	public int getLast() {
		return last;
	}

	public boolean isEmpty() {
		// A step of 0 or below counts as descending: 5, 4, 1 is empty because 5 passes 4, and 1,
		// 4, -1 is empty because 1 is below 4.
		return step > 0 ? first > last : first < last;
	}

	@Override
	public Iterator<Integer> iterator() {
		return new IntProgressionIterator(first, last, step);
	}
}
