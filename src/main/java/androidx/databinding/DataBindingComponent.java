package androidx.databinding;

/**
 * The component that data binding generates for an app: it would hand out instances of binding
 * adapters declared as instance methods. Every binding adapter here is static, so it has no members.
 */
public interface DataBindingComponent {
}
