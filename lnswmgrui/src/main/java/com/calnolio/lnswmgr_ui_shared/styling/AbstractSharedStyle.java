package com.calnolio.lnswmgr_ui_shared.styling;

import ln.base_data.num.Int32;
import ln.base_data.text.Identifier;
import ln.ui_data.Border;
import ln.ui_data.BorderStroke;
import ln.ui_style.StyleUtil;
import ln.ui_style.stylesheet.rules.ElementSelector;
import ln.ui_style.styleworld.StyleWorld;

import org.jetbrains.annotations.NotNull;

/**
 * The rules for one kind of element, added to a shared style sheet.
 */
public abstract class AbstractSharedStyle {

    /**
     * The underline of hovered elements.
     */
    protected static final Border PURPLE_UNDERLINE =
            Border.valueOf(BorderStroke.asUnderline(Colors.Purple.P500, BorderStroke.Style.LINE, Int32.ONE));

    /**
     * The underline of focused elements.
     */
    protected static final Border PURPLE_UNDERLINE_THICK =
            Border.valueOf(BorderStroke.asUnderline(Colors.Purple.P500, BorderStroke.Style.LINE, Int32.valueOf(2)));

    /**
     * The style sheet the rules are added to.
     */
    protected final SharedStyleSheet styleSheet;

    /**
     * The style world of the style sheet.
     */
    protected final StyleWorld styleWorld;

    /**
     * @param styleSheet the style sheet the rules are added to
     * @param styleWorld the style world of the style sheet
     */
    protected AbstractSharedStyle(@NotNull SharedStyleSheet styleSheet, @NotNull StyleWorld styleWorld) {
        // The selector helpers build selectors in styleWorld, so it should be the world of
        // styleSheet.
        this.styleSheet = styleSheet;
        this.styleWorld = styleWorld;
    }

    /**
     * Adds the rules of this style to the style sheet; a style with rules overrides it.
     */
    public void style() {
    }

    /**
     * @return a selector of the elements of the type in all the states.
     */
    @NotNull
    protected ElementSelector createSimpleElementSelector(@NotNull Identifier elementTypeIdentifier,
                                                          @NotNull Identifier... statesIdentifiers) {
        // Passes the style world of this style, so every selector is built in the same world.
        return StyleUtil.createSimpleElementSelector(styleWorld, elementTypeIdentifier, statesIdentifiers);
    }

    /**
     * @return a selector of the elements of the type with the tag in all the states.
     */
    @NotNull
    protected ElementSelector createTaggedSimpleElementSelector(@NotNull Identifier elementTypeIdentifier,
                                                                @NotNull Identifier tagIdentifier,
                                                                @NotNull Identifier... statesIdentifiers) {
        // Same as the untagged selector, plus the tag.
        return StyleUtil.createTaggedSimpleElementSelector(styleWorld, elementTypeIdentifier, tagIdentifier,
                statesIdentifiers);
    }
}
