package androidx.databinding;

/**
 * What the data-binding compiler generates for an app whose layouts use no binding adapters: an
 * interface with no members.
 */
public interface DataBindingComponent {
}
