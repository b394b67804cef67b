package androidx.databinding;

/**
 * Data binding generates this interface in the app that uses it; the SDK's bindings take no
 * binding adapters, so it has no members here.
 */
public interface DataBindingComponent {
}
