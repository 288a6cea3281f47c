package app.callback;

/**
 * The outcome of one printer operation, heard on the main thread.
 */
public interface ResultListener {

    public void onSuccess();

    public void onFailed();

}
