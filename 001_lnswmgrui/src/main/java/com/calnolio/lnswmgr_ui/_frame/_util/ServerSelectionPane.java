package com.calnolio.lnswmgr_ui._frame._util;

import com.calnolio.lnswmgr_core.util.NetworkUtil;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.regex.Pattern;

import ln.base_binding.ObservableValue;
import ln.base_binding.bool.AbstractBooleanBinding;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_node.window.master.UIFrame;
import ln.ui_node.window.popover.InputFieldPopoverBehavior;
import ln.ui_node.window.popover.PopoverMessage;
import ln.ui_node.window.popover.PopoverPosition;
import ln.ui_node.window.popover.PopoverType;
import ln.ui_visual.MaxSizePolicy;
import ln.ui_visual.MinSizePolicy;
import ln.ui_visual.Visual;
import ln.ui_visual.control.InputField;
import ln.ui_visual.control.Label;
import ln.ui_visual.control.RadioButton;
import ln.ui_visual.pane.StackPane;
import ln.ui_visual.pane.VerticalPane;

import org.jetbrains.annotations.NotNull;

public final class ServerSelectionPane extends StackPane {
    private static final Pattern HTTP_PORT_PATTERN = Pattern.compile(":80");
    private static final Pattern HTTPS_PORT_PATTERN = Pattern.compile(":443");

    private final SimpleObjectProperty<Bool> useStoreServer = new SimpleObjectProperty<>(Bool.TRUE);
    private final RadioButton<Bool> storeServerButton;
    private final RadioButton<Bool> otherServerButton;
    private final InputField<Text> customServerField;
    private final Label exampleLabel;

    public ServerSelectionPane() {
        super(Identifier.valueOf("rootPane"));
        storeServerButton = new RadioButton<>(Identifier.valueOf("storeServer"), UIText.DE("Anwendung aus dem Vendor.Store beziehen"), Bool.TRUE);
        otherServerButton = new RadioButton<>(Identifier.valueOf("otherServer"), UIText.DE("Anwendung von einem anderen Server beziehen"), Bool.FALSE);
        customServerField = new InputField<>(Identifier.valueOf("customServer"), UserDefinedDataType.valueOf(Text.TYPE, new ValidURLConstraint()));
        exampleLabel = new Label(Identifier.valueOf("exampleLabel"), UIText.DE("Beispiel: https://cloud.vendor.example"));

        buildLayout();
    }

    @NotNull
    public Result getSelection() {
        if(otherServerButton.isSelected().isTrue()) {
            try {
                String selectedURL = customServerField.propValue().get().stringValue();

                // remove trailing slash
                if(selectedURL.endsWith("/")) {
                    selectedURL = selectedURL.substring(0, selectedURL.length() - 1);
                }

                URL serverAddress = new URL(selectedURL);

                // drop the default port 80 from http addresses
                if(serverAddress.getPort() == 80 && "http".equalsIgnoreCase(serverAddress.getProtocol())) {
                    serverAddress = new URL(HTTP_PORT_PATTERN.matcher(selectedURL).replaceFirst(""));
                }

                // drop the default port 443 from https addresses
                if(serverAddress.getPort() == 443 && "https".equalsIgnoreCase(serverAddress.getProtocol())) {
                    serverAddress = new URL(HTTPS_PORT_PATTERN.matcher(selectedURL).replaceFirst(""));
                }

                return new Result(
                    serverAddress,
                    UIText.textGlobal("%1").param("%1", customServerField.propValue().get()).build()
                );
            }
            catch(MalformedURLException malformedUrlException) {
                throw new IllegalArgumentException(malformedUrlException);
            }
        }
        else {
            return Result.DEFAULT_RESULT;
        }
    }

    public void activate() {
        storeServerButton.propData().releaseIfBoundOrSynchronized();
        otherServerButton.propData().releaseIfBoundOrSynchronized();
        customServerField.propVisible().releaseIfBoundOrSynchronized();
        customServerField.propEnable().releaseIfBoundOrSynchronized();
        exampleLabel.propVisible().releaseIfBoundOrSynchronized();

        storeServerButton.propData().synchronizeWith(useStoreServer);
        otherServerButton.propData().synchronizeWith(useStoreServer);

        customServerField.propVisible().bindTo(useStoreServer.boxedNotNull(val -> (val == null) ? Bool.FALSE : val.not()));
        customServerField.propEnable().bindTo(useStoreServer.boxedNotNull(val -> (val == null) ? Bool.FALSE : val.not()));
        exampleLabel.propVisible().bindTo(customServerField.propVisible());
    }

    public void deactivate() {
        customServerField.propEnable().unbind();
        customServerField.propVisible().unbind();
        exampleLabel.propVisible().unbind();

        otherServerButton.propData().unsynchronize();
        storeServerButton.propData().unsynchronize();
    }

    @NotNull
    public ServerSelectionPane.CommittableBinding createCommittableBinding() {
        return new ServerSelectionPane.CommittableBinding();
    }

    private void buildLayout() {
        final VerticalPane optionPane = new VerticalPane(Identifier.valueOf("optionPane"), false);
        optionPane.addTags(TagIdentifiers.TAG_INNER);
        optionPane.addAll(storeServerButton, otherServerButton, customServerField, exampleLabel);

        optionPane.propMinHeightPolicy().set(MinSizePolicy.fixed(100));
        optionPane.propMaxWidthPolicy().set(MaxSizePolicy.AS_PREFERRED_SIZE);
        optionPane.propMaxHeightPolicy().set(MaxSizePolicy.AS_PREFERRED_SIZE);

        add(optionPane);
        addTags(TagIdentifiers.TAG_INNER, SoftwareManagerStyleSheet.TAG_WIZARD_ROOT);

        exampleLabel.addTags(SoftwareManagerStyleSheet.TAG_EXAMPLE);

        final InputFieldPopoverBehavior popoverBehavior = new InputFieldPopoverBehavior();
        popoverBehavior.setOnInvalid(new PopoverMessage(UIText.DE("Die Serveradresse ist ungültig."), PopoverType.ERROR, PopoverPosition.RIGHT));
        customServerField.propPopoverBehavior().set(popoverBehavior);
        customServerField.propIsCommittingEveryKeystroke().set(true);
        customServerField.propPromptText().set(UIText.DE("Serveradresse"));
        customServerField.propEnable().set(Bool.FALSE);
        customServerField.propVisible().set(Bool.FALSE);
    }

    public void setFocusOnSelectedServer(UIFrame frame) {
        if(Objects.requireNonNull(useStoreServer.get()).isTrue()) {
            frame.requestFocusFor(storeServerButton);
        }
        else {
            frame.requestFocusFor(otherServerButton);
        }
    }

    public static final class Result {
        private static final Result DEFAULT_RESULT = new Result(NetworkUtil.LNStore.DEFAULT.getUrl(), NetworkUtil.LNStore.DEFAULT.getDescription());

        public final URL serverUrl;
        public final UIText storeName;

        private Result(@NotNull URL serverUrl, @NotNull UIText storeName) {
            this.serverUrl = serverUrl;
            this.storeName = storeName;
        }
    }

    public final class CommittableBinding extends AbstractBooleanBinding {
        private CommittableBinding() {
            super(
                ServerSelectionPane.this.storeServerButton.isSelected(),
                ServerSelectionPane.this.otherServerButton.isSelected(),
                ServerSelectionPane.this.customServerField.propValue()
            );
        }

        @Override
        protected boolean compute() {
            final boolean isStoreServerSelected = getArgAsBoolean(0);
            final boolean isOtherServerSelected = getArgAsBoolean(1);
            final Text customServer = (Text)getArgAsObject(2);

            if(isStoreServerSelected) {
                return true;
            }

            return isOtherServerSelected && !customServer.isEmpty() && ValidURLConstraint.isValidStoreURL(customServer.stringValue());
        }
    }
}
