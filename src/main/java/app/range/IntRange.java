/*
 * Closed int range with step 1, built on IntProgression. Any range whose first exceeds its last is
 * empty, and all empty ranges are equal to each other. getEmpty and Companion.getEmpty return one
 * shared instance, 1..0.
 */
package app.range;

import app.internal.ConstructorMarker;

public final class IntRange extends IntProgression {
	public static final Companion Companion = new Companion(null);
	private static final IntRange EMPTY = new IntRange(1, 0);

	public IntRange(int start, int endInclusive) {
		super(start, endInclusive, 1);
	}

	public static final IntRange getEmpty() {
		return EMPTY;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof IntRange) {
			// Bounds are compared only when at least one side is non-empty, so empty ranges such
			// as 5..2 and 1..0 are equal.
			if (!isEmpty() || !((IntRange) o).isEmpty()) {
				IntRange other = (IntRange) o;
				if (getFirst() != other.getFirst() || getLast() != other.getLast()) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	public boolean contains(int value) {
		return getFirst() <= value && value <= getLast();
	}

	public Integer getEndInclusive() {
		return getLast();
	}

	public Integer getStart() {
		return getFirst();
	}

	@Override
	public int hashCode() {
		// Empty ranges all hash to -1 to agree with equals, which ignores their bounds.
		return isEmpty() ? -1 : getFirst() * 31 + getLast();
	}

	@Override
	public boolean isEmpty() {
		return getFirst() > getLast();
	}

	@Override
	public String toString() {
		return (new StringBuilder()).append(getFirst()).append("..").append(getLast()).toString();
	}

	public static final class Companion {
		private Companion() {
		}

		public final IntRange getEmpty() {
			return IntRange.getEmpty();
		}

		public Companion(ConstructorMarker $constructor_marker) {
			this();
		}
	}
}
