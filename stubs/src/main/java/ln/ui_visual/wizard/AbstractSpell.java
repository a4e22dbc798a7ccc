// Stand-in for the maker's UI toolkit ln.ui_visual: base class of the steps of a wizard
package ln.ui_visual.wizard;

import ln.base_binding.bool.R_ObservableBoolean;

/**
 * A wizard step with the wizard's lifecycle: {@link #onEnter()} when it is shown (the result enables the
 * forward button), {@link #onCommit()} when the user goes forward (false stays), {@link #onAbort()} when
 * the user goes back.
 *
 * @param <C> the type of the wizard's config
 */
public abstract class AbstractSpell<C extends Config> implements Spell<C> {

    private Wizard<C> wizard;

    protected abstract R_ObservableBoolean onEnter();

    protected abstract boolean onCommit();

    protected abstract void onAbort();

    /** The config of the wizard's current run. */
    protected C getConfig() {
        return wizard.getConfig();
    }

    protected Wizard<C> getWizard() {
        return wizard;
    }

    void setWizard(Wizard<C> wizard) {
        this.wizard = wizard;
    }
}
