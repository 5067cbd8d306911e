// Stand-in for androidx.viewbinding.ViewBinding, which no registry here serves: only what
// ActivityMainBinding uses.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {

    View getRoot();
}
