/*
 * Shows a modal dialog where the user picks a service start type from every `ServiceStartType`
 * constant. The constructor builds the root pane once, stacking the content pane above the button
 * pane, and wraps it in an app-modal, non-resizable dialog. Each `show()` refills both panes,
 * schedules sizing and centring over the parent frame, then waits on the dialog. "Installieren"
 * stores the chooser value and hides the dialog, while "Abbrechen" only hides it, so `getResult()`
 * returns whatever was last stored.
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
import ln.ui_node.control.access.UINameAccess;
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
 * A dialog to choose a {@link ServiceStartType}.
 */
final class ServiceStartTypeDialog {

    /**
     * Applied in `show()` after the content is built; the user cannot change the size because
     * resizing is switched off.
     */
    private static final int DIALOG_WIDTH  = 400;
    private static final int DIALOG_HEIGHT = 200;

    //==================================================================================================================
    // the dialog

    private final UIFrame           frame;
    private final UIDialog          dialog;
    /**
     * Kept as fields so that `buildContent()` can empty and refill the same panes on every
     * `show()` while the dialog keeps its root node.
     */
    private final StackPane         contentPane = new StackPane(Identifier.valueOf("content"));
    private final HorizontalPane    buttonPane  = new HorizontalPane(Identifier.valueOf("buttonArea"));

    /**
     * Stays null until the install button is pressed; `show()` does not reset it, so an abort
     * after an earlier confirm leaves that earlier choice.
     */
    private ServiceStartType  selectedType     = null;

    //==================================================================================================================
    // c'tor

    ServiceStartTypeDialog(final @NotNull UIFrame frame) {
        this.frame = frame;

        final VerticalPane mainPane = new VerticalPane(Identifier.valueOf("root"), false);
        mainPane.addAll(this.contentPane, this.buttonPane);
        // The content pane takes any spare height, which keeps the button row at the bottom.
        mainPane.setVGrow(this.contentPane, true);
        mainPane.propSubStyleSheet().set(new SoftwareManagerStyleSheet(
                StyleService.get().getUINodeStyleSheetManager().getStyleWorld()));
        this.buttonPane.addTags(TagIdentifiers.TAG_INNER, SharedStyleSheet.TAG_DIALOG_BUTTON_PANE);

        this.dialog = UIDialog.create(frame, UIText.DE("Dienst installieren"), UIDialog.Modality.APP_MODAL, mainPane.createUINode());
        this.dialog.setAllowResize(false);
    }

    /**
     * Show the dialog.
     */
    void show() {
        this.buildContent();
        // Sizing runs later, after the freshly added content is in place. Centring offsets by half
        // the size difference: a 1000x600 frame and a 400x200 dialog give dx=600 and dy=400, so x
        // = frameX+300 and y = frameY+200.
        UINodeService.get().runLater(() -> {
            // resize after content has been added
            this.dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
            final int dx = this.frame.getWindowWidth()-this.dialog.getWindowWidth();
            final int dy = this.frame.getWindowHeight()-this.dialog.getWindowHeight();
            this.dialog.setXCoordinate(this.frame.getXCoordinate()+dx/2);
            this.dialog.setYCoordinate(this.frame.getYCoordinate()+dy/2);
        });
        // `getResult()` reflects the user's choice once this returns.
        this.dialog.displayAndWait();
    }

    private void clearPanes() {
        this.contentPane.removeAll();
        this.buttonPane.removeAll();
    }

    private void buildContent() {
        // Without this, a second `show()` would add a second chooser row and a second pair of
        // buttons.
        this.clearPanes();

        // Holds every enum constant in declaration order.
        final W_ObservableList<ServiceStartType> serviceStartTypes = W_ObservableList.of();
        for (final ServiceStartType type : ServiceStartType.values()) {
            serviceStartTypes.inject(type);
        }
        //-- chooser
        final UINameAccess<ServiceStartType> nameAccess = s -> new SimpleNotNull<>(s.getText());
        // Preselects the install default, so the chooser starts with a value even if the user
        // changes nothing.
        final SimpleItemChooserModel<ServiceStartType> model = new SimpleItemChooserModel<>(serviceStartTypes, InstallConfig.DEFAULT_SERVICE_START_TYPE,
                VisualGraphicAccess.withoutGraphics(), nameAccess, UITextAccess.withoutComment());
        final ItemChooser<ServiceStartType> chooser = new ItemChooser<>(Identifier.valueOf("ServiceTypeChooser"), model);
        //-- label
        final HorizontalPane chooserPane = VisualUtil.asInnerRow(new Label(Identifier.valueOf("StartType"), UIText.DE("Starttyp:")), chooser);
        // Keeps the label-and-chooser row at its preferred size instead of stretching it across
        // the stack pane.
        chooserPane.setMaxHeightPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
        chooserPane.setMaxWidthPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
        this.contentPane.add(chooserPane);

        final Button installBtn = new Button(Identifier.valueOf("installButton"), UIText.DE("Installieren"),
                actionContext -> this.confirmSelection(chooser));
        final Button abortBtn   = new Button(Identifier.valueOf("abortButton"), UIText.DE("Abbrechen"),
                actionContext -> this.closeDialog());
        this.buttonPane.addAll(installBtn, abortBtn);
    }

    private void confirmSelection(final ItemChooser<ServiceStartType> chooser) {
        // Reads the chooser at click time, so the value stored is the one shown when the button
        // was pressed.
        this.selectedType = chooser.propChosenValue().get();
        this.closeDialog();
    }

    /**
     * Get the selected {@link ServiceStartType}.
     *
     * @return  selected start type or {@code null} if none selected
     */
    public @Nullable ServiceStartType getResult() {
        // Returns null if the install button was never pressed.
        return this.selectedType;
    }

    private void closeDialog() {
        this.dialog.hide();
    }

}
