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

public final class InfoDialogHandler {
  private static final int labelWidth = 360;
  private static final int logoWidth = 325;
  private static final int logoHeight = 118;

  private final UIDialog dialog;
  private final UIVerticalPane contentPane;
  private final UIWindow parentWindow;

  public static void openInfoDialog(@NotNull UIFrame frame) {
    new InfoDialogHandler(frame).showDialog();
  }

  private InfoDialogHandler(@NotNull UIWindow parentWindow) {
    this.parentWindow = parentWindow;
    this.contentPane = UIVerticalPane.create();
    this.dialog =
        UIDialog.create(this.parentWindow, UIText.DE("Über CalnoLio"), UIDialog.Modality.APP_MODAL, contentPane);

    dialog.setAllowResize(false);
    initUi();
  }

  private void showDialog() {
    UINodeService.get().runLater(() -> {
      dialog.propScrollable().set(false);
      dialog.pack();
      UINodeService.get().centerWindowOnParent(parentWindow, dialog);
    });

    dialog.displayAndWait();
  }

  private void initUi() {
    contentPane.propSubStyleSheet().set(new SoftwareManagerStyleSheet(StyleService.get().getUINodeStyleSheetManager().getStyleWorld()));

    UIImageView logoView =
        UIImageView.create(FilesUtil.loadImage(InfoDialogHandler.class.getResource("LN_Logo_info.png"), logoWidth,
            logoHeight));

    UIVerticalPane logoPane = UIVerticalPane.createInner();
    UIVerticalPane.setVGrow(logoPane, true);
    logoPane.addTag(SoftwareManagerStyleSheet.TAG_INFO_LOGO);
    logoPane.addAll(logoView);

    final UILabel info =
        UILabel
            .create(UITextBlock
                .DE("Der CalnoLio.Software Manager verwaltet sämtliche CalnoLio-Programme auf einem Computer und alle von CalnoLio-Programmen benötigten Java-Versionen."));
    info.propWrapText().set(true);
    info.propMaxWidth().set(Integer.MAX_VALUE);
    info.propPrefWidth().set(labelWidth);
    info.addTags(TagIdentifiers.TAG_CENTER_ALIGN);

    final UILabel version =
        UILabel.create(UIText.textGlobal("%1 %2") //
            .param("%1", UIText.DE("Version des CalnoLio.Software Manager:")) //
            .param("%2", Text.valueOf(String.valueOf(currentVersionText()))) //
            .build());
    version.addTag(TagIdentifiers.TAG_CAPTION);

    final UIButton cancel = UIButton.create(UIText.DE("OK"), event -> dialog.hide());
    cancel.propMaxWidth().set(Integer.MIN_VALUE);
    cancel.addTags(TagIdentifiers.TAG_PRIMARY, SoftwareManagerStyleSheet.TAG_INFO_OK_BUTTON);

    UIVerticalPane infoPane = UIVerticalPane.createInner();
    UIVerticalPane.setVGrow(infoPane, true);
    infoPane.addTag(SoftwareManagerStyleSheet.TAG_INFO_CONTENT);
    infoPane.addAll(info, version, cancel);

    contentPane.addAll(logoPane, infoPane);
  }

  @NotNull
  private Text currentVersionText() {
    return Text.safeValueOf(SoftwareManagerCore.getFacade().getCurrentVersion().toString());
  }
}
