// Stand-in for the Flutter engine's activity binding: gives the Activity the plug-in is attached
// to.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
