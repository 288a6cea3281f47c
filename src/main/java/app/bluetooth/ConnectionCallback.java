/*
 * Callback contract reporting either an error message or completion.
 */
package app.bluetooth;

public interface ConnectionCallback {
	void onError(String err);

	void onDone();
}
