package app.callback;

import java.util.List;

/**
 * Gives the byte arrays to send to the printer, in order.
 */
public interface CommandSupplier {

    public List getCommands();

}
