// Stand-in for the Android support library's Fragment: empty, only because Glide 3.7.0 names it.
package android.support.v4.app;

public class Fragment {
}
