// Stand-in for the Flutter engine's messenger: keeps each channel's handler by name, so a host
// can deliver a method call on a channel.
package J0;

import java.util.HashMap;
import java.util.Map;

public class Messenger {
    private final Map<String, k_2.c_2> handlers = new HashMap<>();

    void setHandler(String channel, k_2.c_2 handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Delivers the call to the channel's handler; false when no handler is registered.
     */
    public boolean send(String channel, j_2 call, k_2.d_2 result) {
        k_2.c_2 handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(call, result);
        return true;
    }
}
