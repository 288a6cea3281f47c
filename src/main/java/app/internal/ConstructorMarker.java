package app.internal;

/**
 * Marks a constructor apart from others of the same arguments; it is never made.
 */
public final class ConstructorMarker {
	private ConstructorMarker() {
	}
}
