// Stand-in for the Flutter engine's activity-aware plug-in interface, under the name PrintPlugin
// uses: the engine tells the plug-in when an Activity comes and goes.
package F0;

public interface a_2 {
    void onAttachedToActivity(c_2 binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(c_2 binding);

    void onDetachedFromActivity();
}
