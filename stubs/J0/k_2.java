// Stand-in for the Flutter engine's method channel, under the names PrintPlugin uses: a named
// channel on a messenger, its call handler (c_2) and the result a handler answers through (d_2).
package J0;

public class k_2 {
    private final Messenger messenger;
    private final String name;

    public k_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Registers the handler for this channel's calls; null removes it.
     */
    public void e(c_2 handler) {
        messenger.setHandler(name, handler);
    }

    public interface c_2 {
        void onMethodCall(j_2 call, d_2 result);
    }

    public interface d_2 {
        /**
         * Answers the call with a value.
         */
        void a(Object result);

        /**
         * Answers that the method is not implemented.
         */
        void c();
    }
}
