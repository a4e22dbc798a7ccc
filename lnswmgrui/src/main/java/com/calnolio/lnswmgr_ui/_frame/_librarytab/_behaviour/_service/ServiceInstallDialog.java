/*
 * Builds and runs a modal dialog that asks for a service start type before a service is installed.
 * The constructor puts a content area above a button row inside a root pane and creates the dialog
 * around that pane. show fills both areas, schedules sizing and centering on the UI thread, and
 * then displays the dialog. The install button copies the chooser's value into result and hides
 * the dialog, while the abort button only hides it. Callers read getResult after show returns.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour._service;

import com.calnolio.binding.collection.list.W_ObservableList;
import com.calnolio.lnswmgr_core.service.ServiceStartType;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui_shared.styling.SharedStyleSheet;

import ln.base_binding.notnull.SimpleNotNull;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.StyleService;
import ln.ui_node.UINodeService;
import ln.ui_node.control.access.UITextAccess;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_node.window.master.UIDialog;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.MaxSizePolicy;
import ln.ui_visual.VisualUtil;
import ln.ui_visual.control.Button;
import ln.ui_visual.control.Label;
import ln.ui_visual.control.access.VisualGraphicAccess;
import ln.ui_visual.control.chooser.itemchooser.ItemChooser;
import ln.ui_visual.control.chooser.itemchooser.SimpleItemChooserModel;
import ln.ui_visual.pane.HorizontalPane;
import ln.ui_visual.pane.StackPane;
import ln.ui_visual.pane.VerticalPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that is shown before installing a service.
 * Prompts the user for the start type.
 */
final class ServiceInstallDialog {

    private static final int DIALOG_WIDTH = 400;
    private static final int DIALOG_HEIGHT = 200;

    private final UIFrame ownerFrame;
    private final UIDialog dialog;
    private final StackPane contentPane;
    private final HorizontalPane buttonPane;
    /**
     * Set to null by the constructor and written only by onInstall, so aborting leaves it
     * unchanged.
     */
    private ServiceStartType result;

    /**
     * Create a new service install dialog.
     *
     * @param ownerFrame The owner of this dialog.
     */
    ServiceInstallDialog(@NotNull UIFrame ownerFrame) {
        contentPane = new StackPane(Identifier.valueOf("content"));
        buttonPane = new HorizontalPane(Identifier.valueOf("buttonArea"));
        result = null;
        this.ownerFrame = ownerFrame;
        VerticalPane rootPane = new VerticalPane(Identifier.valueOf("root"), false);
        rootPane.addAll(contentPane, buttonPane);
        // Gives the content pane the root's spare height, so the button row keeps only its own
        // height.
        rootPane.setVGrow(contentPane, true);
        rootPane.propSubStyleSheet().set(new SoftwareManagerStyleSheet(StyleService.get().getUINodeStyleSheetManager().getStyleWorld()));
        buttonPane.addTags(TagIdentifiers.TAG_INNER, SharedStyleSheet.TAG_DIALOG_BUTTON_PANE);
        dialog = UIDialog.create(ownerFrame,
                UIText.DE("Dienst installieren"),
                UIDialog.Modality.APP_MODAL,
                rootPane.createUINode());
        // The user cannot resize the dialog; its fixed size is applied later in show.
        dialog.setAllowResize(false);
    }

    void show() {
        buildContent();
        // Set the size after the content has been built, later on the UI thread.
        UINodeService.get().runLater(() -> {
            dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
            // Center the dialog
            int xDiff = ownerFrame.getWindowWidth() - dialog.getWindowWidth();
            int yDiff = ownerFrame.getWindowHeight() - dialog.getWindowHeight();
            dialog.setXCoordinate(ownerFrame.getXCoordinate() + xDiff / 2);
            dialog.setYCoordinate(ownerFrame.getYCoordinate() + yDiff / 2);
        });
        // Callers read getResult once this call has returned.
        dialog.displayAndWait();
    }

    /**
     * Remove all content from the dialog.
     */
    private void clearContent() {
        contentPane.removeAll();
        buttonPane.removeAll();
    }

    /**
     * Add the start type chooser and the buttons to the dialog.
     */
    private void buildContent() {
        // Clearing first means a repeated show rebuilds a single chooser and one pair of buttons
        // instead of adding copies.
        clearContent();
        // Lists every enum constant in its declaration order.
        W_ObservableList<ServiceStartType> options = W_ObservableList.of();
        for (ServiceStartType serviceStartType : ServiceStartType.values()) {
            options.inject(serviceStartType);
        }
        // The model preselects the configured default start type and labels each item with its
        // getText, without a graphic or comment.
        ItemChooser<ServiceStartType> startTypeItemChooser =
                new ItemChooser<>(Identifier.valueOf("ServiceTypeChooser"),
                        new SimpleItemChooserModel<>(options,
                                InstallConfig.DEFAULT_SERVICE_START_TYPE,
                                VisualGraphicAccess.withoutGraphics(),
                                serviceStartType -> new SimpleNotNull<>(serviceStartType.getText()),
                                UITextAccess.withoutComment()));
        HorizontalPane startTypeSelectionPane = VisualUtil.asInnerRow(
                new Label(Identifier.valueOf("StartType"), UIText.DE("Starttyp:")),
                startTypeItemChooser
        );
        // Capping both sizes at the preferred size keeps the row from stretching to fill the stack
        // pane.
        startTypeSelectionPane.setMaxHeightPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
        startTypeSelectionPane.setMaxWidthPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
        contentPane.add(startTypeSelectionPane);

        // Buttons
        Button installButton = new Button(
                Identifier.valueOf("installButton"),
                UIText.DE("Installieren"),
                context -> onInstall(startTypeItemChooser));
        Button abortButton = new Button(
                Identifier.valueOf("abortButton"),
                UIText.DE("Abbrechen"),
                context -> close());
        // Install is placed first in the row and abort second.
        buttonPane.addAll(installButton, abortButton);
    }

    /**
     * Called when the install button is clicked. Stores the chosen start type and closes the dialog.
     */
    private void onInstall(ItemChooser<ServiceStartType> startTypeItemChooser) {
        // The value is read when the button is clicked, so it reflects the user's last selection
        // and not the preselected default.
        result = startTypeItemChooser.propChosenValue().get();
        close();
    }

    /**
     * @return The chosen start type, or null if no start type was chosen.
     */
    @Nullable
    public ServiceStartType getResult() {
        // Null if the dialog was closed with abort before any install click.
        return result;
    }

    /**
     * Hide the dialog.
     */
    private void close() {
        // Both buttons end here. The dialog object is kept, so show can display it again with
        // rebuilt content.
        dialog.hide();
    }
}
