// Stand-in for the data-binding runtime (androidx.databinding), which no registry serves: only the
// parts the app calls. The component carries binding adapters; the app defines none, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
