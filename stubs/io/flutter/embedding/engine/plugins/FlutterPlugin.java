// Stand-in for the Flutter engine's plug-in interface: the engine attaches a plug-in with a
// binding that gives the messenger, and detaches it the same way.
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /**
     * What the engine hands a plug-in: the messenger that carries channel calls.
     */
    interface FlutterPluginBinding {
        BinaryMessenger getBinaryMessenger();
    }
}
