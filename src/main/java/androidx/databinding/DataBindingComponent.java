package androidx.databinding;

/**
 * The component the data binding compiler would generate for this app. The app's layouts use no
 * instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
