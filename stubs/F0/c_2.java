// Stand-in for the Flutter engine's activity binding, under the name PrintPlugin uses: e() gives
// the Activity the plug-in is attached to.
package F0;

import android.app.Activity;

public interface c_2 {
    Activity e();
}
