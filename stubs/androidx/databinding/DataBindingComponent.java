// Stand-in for the androidx data-binding runtime (not served by the registry): the component
// interface that the annotation processor generates. This app has no instance binding adapters, so
// the interface declares no getters; bindings only pass it along.
package androidx.databinding;

public interface DataBindingComponent {
}
