// Stand-in for the support library's LinearLayoutManager: RecyclerView here always lays its
// rows out in one vertical list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
