package app.callback;

/**
 * Each callback receives its ResultListener per call instead of storing one.
 */
public interface ResponseHandler {

    public void onDataReceived(byte[] data,ResultListener listener);

    public void onRequestSent(ResultListener listener, CommandSupplier supplier);

    public void onCompleted(ResultListener listener);

    public void onMessage(String message, ResultListener listener);

}
