package app.callback;

/**
 * The printer service's binder; each operation reports through the ResultListener passed with it.
 */
public interface ResponseHandler {

    public void write(byte[] data,ResultListener listener);

    public void writeCommands(ResultListener listener, CommandSupplier supplier);

    public void disconnectCurrentPort(ResultListener listener);

    public void connectBtPort(String macAddress, ResultListener listener);

}
