// Stand-in for the maker's UI toolkit ln.ui_node: how a control shows that it is enabled
package ln.ui_node;

/**
 * How a control's enabled state is shown; AS_ENABLE shows it as the control's own enabled state.
 */
public enum EnabledPolicy {
    AS_ENABLE
}
