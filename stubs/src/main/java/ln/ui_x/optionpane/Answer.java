// Stand-in for the maker's UI toolkit ln.ui_x: the answers a dialog returns
package ln.ui_x.optionpane;

/**
 * The button the user chose in a dialog; CANCEL also when the dialog was closed without a button.
 */
public enum Answer {
    YES,
    NO,
    OK,
    CANCEL
}
