// Stand-in for the Android support library's FragmentActivity: empty, only because Glide 3.7.0
// names it; the app's screens are plain Activities.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
