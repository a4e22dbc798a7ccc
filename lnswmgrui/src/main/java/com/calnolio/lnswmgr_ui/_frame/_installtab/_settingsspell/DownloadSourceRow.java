/*
 * Lets the user pick where the chosen program version is downloaded from, using a chooser fed by
 * the descriptor's downloadLocations plus a leading "FastestDownloadOption" entry. initUI must run
 * first because it creates the chooser. onEnter listens for descriptor changes, rebuilds the
 * choices and loads the stored location; every descriptor change rebuilds the list again. onCommit
 * writes the chosen value into the configuration and onAbort resets it to "FastestDownloadOption",
 * and both stop listening.
 */
package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.binding.collection.list.W_ObservableList;
import com.calnolio.program.ProgramDescriptor;

import java.util.Objects;

import ln.base_binding.ValueChangeListener;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.notnull.SimpleNotNull;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_visual.Visual;
import ln.ui_visual.control.access.VisualGraphicAccess;
import ln.ui_visual.control.chooser.itemchooser.ItemChooser;
import ln.ui_visual.control.chooser.itemchooser.SimpleItemChooserModel;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents the monadic row used in the {@link InstallTab}
 * for selecting a download source for the chosen version of a program.
 */
public final class DownloadSourceRow extends SettingsSpellRow {

    /**
     * Null until initUI, and every other method dereferences it.
     */
    private ItemChooser<String> chooser;

    /**
     * Backing list shared with the chooser model, so clearing or filling it here changes the
     * offered items directly.
     */
    private final W_ObservableList<String> sourceChoices; // list for the ItemChooser model

    /**
     * This listener is used to detect a change of the program descriptor. Based on
     * the new descriptor's locations, the available download sources are refreshed.
     */
    private final ValueChangeListener<ProgramDescriptor> descriptorListener =
        (Observable, oldValue, newValue) -> refreshChooser();

    public DownloadSourceRow() {
        this.sourceChoices = W_ObservableList.of();
    }

    @Override
    public void initUI(@NotNull SettingsSpellAccess access) {
        super.initUI(access);
        // The model shows the plain string keys through sourceLabel, which turns each key into its
        // displayed name.
        SimpleItemChooserModel<String> model =
            new SimpleItemChooserModel<>(sourceChoices, "FastestDownloadOption",
                                         VisualGraphicAccess.withoutGraphics(), this::sourceLabel);

        this.chooser = new ItemChooser<>(Identifier.valueOf("downloadLocationChooser"), model);
        chooser.propLabel().set(UIText.DE("Download von:"));
    }

    @Override
    public void onEnter() {

        getConfig().propProgramDescriptor().addChangeListener(descriptorListener);
        refreshChooser();
        // Runs after refreshChooser so the stored location can be selected from the rebuilt list.
        chooser.propChosenValue().set(getConfig().propDownloadLocation().get());
    }

    @Override
    public void onCommit() {

        getConfig().propProgramDescriptor().removeChangeListener(descriptorListener);
        // Throws NullPointerException if the chooser has no chosen value at commit time.
        getConfig().propDownloadLocation().set(Objects.requireNonNull(chooser.propChosenValue().get()));
    }

    @Override
    public void onAbort() {

        getConfig().propProgramDescriptor().removeChangeListener(descriptorListener);
        getConfig().propDownloadLocation().set("FastestDownloadOption");
    }

    @Override public @NotNull Visual getVisual() {
        return this.chooser;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [Source:" + chooser.propChosenValue().get() + "]";
    }

    /**
     * Remembers the current choice, resets it to the sentinel and rebuilds the list; the old
     * choice is restored only if the new descriptor still offers it. For example, a choice of "/a"
     * survives if downloadLocations contains "/a", otherwise the sentinel stays selected. With no
     * descriptor the list stays empty, without even the sentinel.
     */
    private void refreshChooser() {
        String oldLocation = chooser.propChosenValue().get();
        chooser.propChosenValue().set("FastestDownloadOption");
        sourceChoices.clear();
        ProgramDescriptor descriptor =
            (ProgramDescriptor) getConfig().propProgramDescriptor().getValueAsObject();
        if (descriptor != null) {
            sourceChoices.inject("FastestDownloadOption");
            sourceChoices.injectAll(descriptor.downloadLocations);
            if (descriptor.downloadLocations.contains(oldLocation)) {
                chooser.propChosenValue().set(oldLocation);
            }
        }
    }

    @NotNull
    private ObservableNotNull<UIName> sourceLabel(String key) {
        if (key.equals("FastestDownloadOption")) {
            return new SimpleNotNull<>(UIName.DE("Schnellste Verbindung automatisch ermitteln"));
        }
        // relative locations are labelled with the server URL
        if (key.startsWith("/")) {
            String baseServerUrl = getConfig().getServerURL().toExternalForm();
            return new SimpleNotNull<>(UIName.GLOBAL(baseServerUrl));
        }
        // Any other key is shown verbatim as a global, untranslated name.
        return new SimpleNotNull<>(UIName.GLOBAL(key));
    }
}
