// Stand-in for the maker's UI toolkit ln.ui_visual: one step of a wizard
package ln.ui_visual.wizard;

import ln.base_binding.notnull.ObservableNotNull;
import ln.base_data.i18n.UIText;
import ln.ui_visual.Visual;

/**
 * A step of a {@link Wizard}; implemented through {@link AbstractSpell}.
 *
 * @param <C> the type of the wizard's config
 */
public interface Spell<C extends Config> {

    UIText getTitle();

    Visual getContent();

    /** The text of the forward button; an empty text hides it. */
    ObservableNotNull<UIText> getForwardText();

    /** The text of the back button; an empty text hides it. */
    ObservableNotNull<UIText> getBackwardsText();
}
