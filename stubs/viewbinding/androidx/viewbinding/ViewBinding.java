// Stand-in for androidx.viewbinding (the Android build tools' view-binding runtime, not served by the
// registries this project reaches): the one member the generated bindings implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
