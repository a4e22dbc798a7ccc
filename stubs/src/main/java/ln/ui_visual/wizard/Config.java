// Stand-in for the maker's UI toolkit ln.ui_visual: the data a wizard collects
package ln.ui_visual.wizard;

/**
 * The data collected by one run of a wizard.
 */
public interface Config {

    /** Called when the run is aborted by going back from the first spell. */
    void onAbort();
}
