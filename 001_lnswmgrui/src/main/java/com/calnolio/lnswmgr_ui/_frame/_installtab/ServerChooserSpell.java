package com.calnolio.lnswmgr_ui._frame._installtab;

import com.calnolio.lnswmgr_core.util.NetworkUtil;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui._frame._util.ValidURLConstraint;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_binding.bool.AbstractBooleanBinding;
import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.ui_node.UINodeService;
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

public final class ServerChooserSpell extends InstallPage {

    private final SimpleObjectProperty<Bool> storeSelected = new SimpleObjectProperty<>(Bool.TRUE);

    private final StackPane rootPane = new StackPane(Identifier.valueOf("rootPane"));

    private final RadioButton<Bool> storeRadio;
    private final RadioButton<Bool> otherRadio;

    private final InputField<Text> customServerField;
    private final Label exampleLabel;

    private final TabPaneObserver tabObserver;

    private final ValueChangeListener<Visual> tabSelectionListener = (given0, given1, given2) -> onTabSelected(given0, given1, given2);

    ServerChooserSpell(@NotNull UIFrame frame, @NotNull TabPaneObserver tabObserver) {
        super(frame);

        this.storeRadio = new RadioButton<>(Identifier.valueOf("storeServer"), UIText.DE("Anwendung aus dem Example.Store beziehen"), Bool.TRUE);
        this.otherRadio = new RadioButton<>(Identifier.valueOf("otherServer"), UIText.DE("Anwendung von einem anderen Server beziehen"), Bool.FALSE);


        ValidURLConstraint urlConstraint = new ValidURLConstraint();
        UserDefinedDataType<Text> dataType = UserDefinedDataType.valueOf(Text.TYPE, urlConstraint);
        this.customServerField = new InputField<>(Identifier.valueOf("customServer"), dataType);
        this.exampleLabel = new Label(Identifier.valueOf("exampleLabel"), UIText.DE("Beispiel: https://cloud.example"));


        this.tabObserver = tabObserver;

        buildUi();
    }



    @Override
    @NotNull
    public UIText getTitle() {
        return UIText.DE("Server wählen");
    }

    @NotNull
    @Override
    public ObservableNotNull<UIText> getForwardText() {
        return new SimpleNotNullProperty<>(UIText.DE("Weiter"));
    }

    @NotNull
    @Override
    public ObservableNotNull<UIText> getBackwardsText() {
        return new SimpleNotNullProperty<>(UIText.NIL);
    }

    @NotNull
    @Override
    public Visual getContent() {
        return rootPane;
    }



    @Override
    protected R_ObservableBoolean onEnter() {
        bindOptions();
        tabObserver.addSelectedTabListener(tabSelectionListener);
        focusSelectedOption();
        return new ProceedBinding();
    }

    @Override
    protected void onAbort() {
        getConfig().propServer().set(NetworkUtil.LNStore.DEFAULT.getUrl());
        tabObserver.removeSelectedTabListener(tabSelectionListener);
        unbindOptions();
    }

    @Override
    protected boolean onCommit() {
        applySelection();
        tabObserver.removeSelectedTabListener(tabSelectionListener);
        unbindOptions();
        return true;
    }

    private void applySelection() {
        if(otherRadio.isSelected().isTrue()) {
            try {
                String customServerString = customServerField.propValue().get().stringValue();
                //check if URL ends on / -> remove
                if (customServerString.endsWith("/")) {
                    customServerString = customServerString.substring(0, customServerString.length() - 1);
                }

                URL customServerURL = new URL(customServerString);

                //check whether someone did add :80 or :443
                if (customServerURL.getPort() == 80 && "http".equalsIgnoreCase(customServerURL.getProtocol())) {
                    customServerURL = new URL(customServerString.replaceFirst(":80", ""));
                }
                if (customServerURL.getPort() == 443 && "https".equalsIgnoreCase(customServerURL.getProtocol())) {
                    customServerURL = new URL(customServerString.replaceFirst(":443", ""));
                }


                getConfig().propServer().set(customServerURL);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
            getConfig().propStoreName().set(UIText.textGlobal("%1")
                    .param("%1",customServerField.propValue().get())
                    .build());
        } else {
            getConfig().propServer().set(NetworkUtil.LNStore.DEFAULT.getUrl());
            getConfig().propStoreName().set(NetworkUtil.LNStore.DEFAULT.getDescription());
        }
    }

    private void bindOptions() {
        //release data
        storeRadio.propData().releaseIfBoundOrSynchronized();
        otherRadio.propData().releaseIfBoundOrSynchronized();

        customServerField.propVisible().releaseIfBoundOrSynchronized();
        customServerField.propEnable().releaseIfBoundOrSynchronized();
        exampleLabel.propVisible().releaseIfBoundOrSynchronized();


        //rebind data
        storeRadio.propData().synchronizeWith(storeSelected);
        otherRadio.propData().synchronizeWith(storeSelected);

        customServerField.propVisible().bindTo(storeSelected.boxedNotNull((x) ->
                (x == null ? Bool.FALSE : x.not())));
        customServerField.propEnable().bindTo(storeSelected.boxedNotNull((x) ->
                (x == null ? Bool.FALSE : x.not())));
        exampleLabel.propVisible().bindTo(customServerField.propVisible());
    }

    private void unbindOptions() {
        customServerField.propEnable().unbind();
        customServerField.propVisible().unbind();

        exampleLabel.propVisible().unbind();

        otherRadio.propData().unsynchronize();
        storeRadio.propData().unsynchronize();
    }

    private void buildUi() {
        // Overall Layout
        final VerticalPane optionPane = new VerticalPane(Identifier.valueOf("optionPane"), false);
        optionPane.addTags(TagIdentifiers.TAG_INNER);
        optionPane.addAll(storeRadio, otherRadio, customServerField, exampleLabel);
        optionPane.propMinHeightPolicy().set(MinSizePolicy.fixed(100));
        optionPane.propMaxWidthPolicy().set(MaxSizePolicy.AS_PREFERRED_SIZE); //this will make the radio buttons as close together as possible
        optionPane.propMaxHeightPolicy().set(MaxSizePolicy.AS_PREFERRED_SIZE);

        rootPane.add(optionPane);
        rootPane.addTags(TagIdentifiers.TAG_INNER, SoftwareManagerStyleSheet.TAG_WIZARD_ROOT);

        exampleLabel.addTags(SoftwareManagerStyleSheet.TAG_EXAMPLE);

        //inputField
        final InputFieldPopoverBehavior inputFieldPopoverBehavior = new InputFieldPopoverBehavior();
        inputFieldPopoverBehavior.setOnInvalid(new PopoverMessage(UIText.DE("Die Serveradresse ist ungültig."), PopoverType.ERROR, PopoverPosition.RIGHT));
        customServerField.propPopoverBehavior().set(inputFieldPopoverBehavior);
        customServerField.propIsCommittingEveryKeystroke().set(true);
        customServerField.propPromptText().set(UIText.DE("Serveradresse"));
        customServerField.propEnable().set(Bool.FALSE);
        customServerField.propVisible().set(Bool.FALSE);

    }



    private void focusSelectedOption() {
        if(tabObserver.isInstallerTab()) {
            //focus radio selection
            UINodeService.get().runLater(() -> {
                if(Objects.requireNonNull(storeSelected.get()).isTrue()) {
                    frame.requestFocusFor(storeRadio);
                } else {
                    frame.requestFocusFor(otherRadio);
                }
            });
        }
    }

    private void onTabSelected(ObservableValue value, Visual oldTab, Visual newTab) {
        focusSelectedOption();
    }




    private final class ProceedBinding extends AbstractBooleanBinding {

        private ProceedBinding() {
            super(
                    storeRadio.isSelected(),
                    otherRadio.isSelected(),
                    customServerField.propValue()
            );
        }

        @Override
        protected boolean compute() {
            boolean useStore = getArgAsBoolean(0);
            boolean useCustomServer = getArgAsBoolean(1);
            Text customServerText = (Text) getArgAsObject(2);

            if(useStore) {
                return true;
            } else {
                //validate input
                return useCustomServer && !customServerText.isEmpty() && ValidURLConstraint.isValidStoreURL(customServerText.stringValue());
            }
        }

    }

}
