/*
 * Placeholder row that shows a single label in an inner row pane and stores nothing: all three
 * lifecycle hooks do nothing. It is available by default, or as decided by an optional supplier.
 */
package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import java.util.function.Supplier;

import ln.base_data.text.Identifier;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;
import ln.ui_visual.control.Label;
import ln.ui_visual.pane.HorizontalPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A non-specialized {@link SettingsSpellRow} that supports an optional
 * {@link Supplier} for determining availability.
 */
public final class EmptyRow extends SettingsSpellRow {

    private final HorizontalPane innerRow;

    private final Supplier<Boolean> availabilityCheck;

    public EmptyRow() {
        this(null);
    }

    public EmptyRow(@Nullable Supplier<Boolean> availabilityCheck) {
        // The visual is built in the constructor, whereas the other rows here build theirs in
        // initUI.
        this.innerRow = VisualUtil.asInnerRow(new Label(Identifier.valueOf("EmptyRow")));
        this.availabilityCheck = availabilityCheck;
    }

    @Override
    public void onEnter() {}

    @Override
    public void onCommit() {}

    @Override
    public void onAbort() {}

    @Override
    public @NotNull Visual getVisual() {
        return this.innerRow;
    }

    @Override
    public boolean isAvailable() {
        // Without a supplier the row is always available; a given supplier is asked again on every
        // call, so its answer can change over time.
        return (availabilityCheck == null) || availabilityCheck.get();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
