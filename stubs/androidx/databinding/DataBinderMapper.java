// Stand-in for the androidx data-binding runtime (not served by the registry): the base class of
// the per-module mappers that turn a layout id (or a root tag) into its generated binding class.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    /** Returns the binding for a layout with a single root, or null if the layout is not known. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);

    /** Returns the binding for a merge layout with several roots, or null if not known. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
            int layoutId);

    /** Returns the layout id for a root tag such as "layout/activity_main_0", or 0. */
    public abstract int getLayoutId(String tag);

    /** Returns the BR field name for an id, or null. */
    public abstract String convertBrIdToString(int id);

    /** Mappers of the modules this one depends on; the merged mapper adds them as well. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
