// Stand-in for androidx.viewbinding (androidx.databinding:viewbinding), which no registry here
// serves: the type that PowerSpinner's generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
