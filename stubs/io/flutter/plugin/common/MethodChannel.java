// Stand-in for the Flutter engine's method channel: a named channel on a messenger, its call
// handler and the result a handler answers through.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Registers the handler for this channel's calls; null removes it.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        /**
         * Answers the call with a value.
         */
        void success(Object result);

        /**
         * Answers that the method is not implemented.
         */
        void notImplemented();
    }
}
