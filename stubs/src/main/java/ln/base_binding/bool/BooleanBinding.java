// Stand-in for the maker's library ln.base_binding: a boolean computed from other observables
package ln.base_binding.bool;

/**
 * A live boolean derived from other observables (see {@link AbstractBooleanBinding}).
 */
public interface BooleanBinding extends R_ObservableBoolean {
}
