// Stand-in for the Flutter engine's plug-in interface, under the name PrintPlugin uses: the engine
// attaches a plug-in with a binding that gives the messenger, and detaches it the same way.
package E0;

import J0.Messenger;

public interface a_2 {
    void onAttachedToEngine(b_2 binding);

    void onDetachedFromEngine(b_2 binding);

    /**
     * What the engine hands a plug-in: b() gives the messenger that carries channel calls.
     */
    interface b_2 {
        Messenger b();
    }
}
