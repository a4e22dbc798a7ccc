/*
 * Builds and shows a modal, non-resizable information dialog over a given window: a logo above a
 * content column with a wrapped description, a version caption and an OK button. The static entry
 * point creates a handler, whose constructor creates the root pane and dialog and fills the pane.
 * display then blocks until the OK button hides the dialog. Packing and centering are queued ahead
 * of that blocking call, so they run on the UI thread while the dialog is being shown.
 */
package com.calnolio.lnswmgr_ui._frame._infodialog;

import com.calnolio.lnswmgr_core.util.FilesUtil;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.ui_node.StyleService;
import ln.ui_node.UIImageView;
import ln.ui_node.UINodeService;
import ln.ui_node.control.UIButton;
import ln.ui_node.control.UILabel;
import ln.ui_node.pane.UIVerticalPane;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_node.window.UIWindow;
import ln.ui_node.window.master.UIDialog;
import ln.ui_node.window.master.UIFrame;

import org.jetbrains.annotations.NotNull;

/**
 * The information dialog of the software manager.
 */
public final class InfoDialogHandler {

    // -----------------------------------------------------------------------
    //  Public API
    // -----------------------------------------------------------------------

    public static void openInfoDialog(@NotNull UIFrame frame)
    {
        // Each call builds a fresh handler and dialog; nothing is kept between calls.
        new InfoDialogHandler(frame).display();
    }

    // -----------------------------------------------------------------------
    //  Constants
    // -----------------------------------------------------------------------

    private static final int TEXT_WIDTH = 360;

    /**
     * Width and height passed to the image loader, so the logo is scaled to 200 by 59.
     */
    private static final int LOGO_WIDTH = 200;

    private static final int LOGO_HEIGHT = 59;

    // -----------------------------------------------------------------------
    //  Constructors
    // -----------------------------------------------------------------------

    private InfoDialogHandler(@NotNull UIWindow frame)
    {
        // Kept only so display can center the dialog over this window.
        this.frame = frame;
        pane = UIVerticalPane.create();
        // The still-empty pane becomes the dialog's content here; initUI fills it afterwards.
        dialog = UIDialog.create(frame, UIText.DE("Über Acme"), UIDialog.Modality.APP_MODAL, pane);
        dialog.setAllowResize(false);
        initUI();
    }

    private void display()
    {
        // Queued before the blocking display call, so that the dialog is sized to its filled
        // content and then centered on the parent window.
        UINodeService.get().runLater(() -> {
            dialog.propScrollable().set(false);
            dialog.pack();
            UINodeService.get().centerWindowOnParent(frame, dialog);
        });
        // Returns only once the dialog is hidden, which the OK button does.
        dialog.displayAndWait();
    }

    // -----------------------------------------------------------------------
    //  Instance fields
    // -----------------------------------------------------------------------

    private final UIDialog dialog;
    private final UIVerticalPane pane;
    private final UIWindow frame;

    // -----------------------------------------------------------------------
    //  ui
    // -----------------------------------------------------------------------

    private void initUI()
    {
        // Attaches the software manager's style sheet to the root pane, so the info tags added to
        // the child nodes below get their styling.
        pane.propSubStyleSheet().set(new SoftwareManagerStyleSheet(StyleService.get().getUINodeStyleSheetManager().getStyleWorld()));

        UIImageView logoView = UIImageView.create(FilesUtil.loadImage(InfoDialogHandler.class.getResource("LN_Logo_info.png"), LOGO_WIDTH, LOGO_HEIGHT));

        final UIVerticalPane logoPane = UIVerticalPane.createInner();
        UIVerticalPane.setVGrow(logoPane, true);
        logoPane.addTag(SoftwareManagerStyleSheet.TAG_INFO_LOGO);
        logoPane.addAll(logoView);

        final UILabel descriptionLabel =
            UILabel.create(UITextBlock.DE("Der Acme.Software Manager verwaltet sämtliche Acme-Programme"
                + " auf einem Computer und alle von Acme-Programmen benötigten Java-Versionen."));
        descriptionLabel.propWrapText().set(true);
        // An unbounded maximum width plus a preferred width of 360 lets the text wrap at about 360
        // when the dialog is packed.
        descriptionLabel.propMaxWidth().set(Integer.MAX_VALUE);
        descriptionLabel.propPrefWidth().set((double) TEXT_WIDTH);
        descriptionLabel.addTags(TagIdentifiers.TAG_CENTER_ALIGN);

        UILabel versionLabel =
        UILabel.create(UIText.textGlobal("%1 %2").param("%1", UIText.DE("Version des Acme.Software Manager:")).param("%2", Text.valueOf(String.valueOf(getVersionText()))).build());
        versionLabel.addTag(TagIdentifiers.TAG_CAPTION);

        // Hiding the dialog ends the wait in display.
        final UIButton okButton = UIButton.create(UIText.DE("OK"), event -> dialog.hide());
        okButton.propMaxWidth().set(Integer.MIN_VALUE);
        okButton.addTags(TagIdentifiers.TAG_PRIMARY, SoftwareManagerStyleSheet.TAG_INFO_OK_BUTTON);

        final UIVerticalPane contentPane = UIVerticalPane.createInner();
        UIVerticalPane.setVGrow(contentPane, true);
        contentPane.addTag(SoftwareManagerStyleSheet.TAG_INFO_CONTENT);
        contentPane.addAll(descriptionLabel, versionLabel, okButton);
        // Order sets the layout: the logo pane sits above the content pane.
        pane.addAll(logoPane, contentPane);
    }

    //  -----------------------------------------------------------------------
    //  Data required for display
    // -----------------------------------------------------------------------

    @NotNull
    private Text getVersionText()
    {
        // Reads the running version from the core facade and turns its string form into a Text.
        return Text.safeValueOf(SoftwareManagerCore.getFacade().getCurrentVersion().toString());
    }

}
