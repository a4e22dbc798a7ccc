/*
 * Wizard page where the user picks the download server: the default store or a custom address
 * typed into an input field. Both radio buttons are synchronized with the shared storeChoice
 * property, whose value also drives whether the address field and its example label are shown and
 * enabled. onEnter binds these controls, listens for tab selection so it can move focus, and
 * returns a binding that is true when the current choice can be committed. onCommit writes the
 * chosen URL and store name into the config, while onAbort writes the default server back; both
 * then drop the listener and the bindings again.
 */
package com.calnolio.lnswmgr_ui._frame._installtab;

import com.calnolio.lnswmgr_core.util.NetworkUtil;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui._frame._util.ValidURLConstraint;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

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

    // -----------------------------------------------------------------------
    //  Constructors
    // -----------------------------------------------------------------------

    ServerChooserSpell(@NotNull UIFrame frame, @NotNull TabPaneObserver tabPaneObserver)
    {
        super(frame);
        this.tabPaneObserver = tabPaneObserver;
        // Builds the layout once; bindings to storeChoice are attached later, on each onEnter, not
        // here.
        buildUi();
    }

    // -----------------------------------------------------------------------
    //  Wizard page implementation
    // -----------------------------------------------------------------------

    @NotNull
    @Override
    public UIText getTitle()
    {
        return UIText.DE("Server wählen");
    }

    @NotNull
    @Override
    public ObservableNotNull<UIText> getForwardText()
    {
        return new SimpleNotNullProperty<>(UIText.DE("Weiter"));
    }

    @NotNull
    @Override
    public ObservableNotNull<UIText> getBackwardsText()
    {
        // Backward action gets empty text, unlike the forward action.
        return new SimpleNotNullProperty<>(UIText.NIL);
    }

    @NotNull
    @Override
    public Visual getContent()
    {
        return rootPane;
    }

    @Override
    protected R_ObservableBoolean onEnter()
    {
        // Controls are bound before focusing, so the deferred focus step reads storeChoice after
        // it is linked to the radio buttons.
        bindControls();
        tabPaneObserver.addSelectedTabListener(selectedTabListener);
        focusSelectedOption();
        // A new binding on each entry; it tracks both buttons' selection and the field value, see
        // StoreUrlValidBinding.
        return new StoreUrlValidBinding();
    }

    @Override
    protected void onAbort()
    {
        // Leaving without commit discards any custom choice by writing the default store URL back
        // into the config; the store name is not touched here.
        getConfig().propServer().set(NetworkUtil.LNStore.DEFAULT.getUrl());
        tabPaneObserver.removeSelectedTabListener(selectedTabListener);
        unbindControls();
    }

    @Override
    protected boolean onCommit()
    {
        // Writes server and store name first; the method then returns true, so a malformed address
        // shows up as the exception from saveServer rather than as a refused commit.
        saveServer();
        tabPaneObserver.removeSelectedTabListener(selectedTabListener);
        unbindControls();
        return true;
    }

    // -----------------------------------------------------------------------
    //  ui
    // -----------------------------------------------------------------------

    private void saveServer()
    {
        // Only the custom option reads the input field; in every other state, including no
        // selection, the default store is written.
        if (otherServerButton.isSelected().isTrue()) {
            try {
                String url = customServerField.propValue().get().stringValue();

                //check if URL ends on / -> remove
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                // new URL throws MalformedURLException for text it cannot parse; it is rethrown
                // below as IllegalArgumentException.
                URL urlDummy = new URL(url);

                // remove default port
                if (urlDummy.getPort() == 80 && "http".equalsIgnoreCase(urlDummy.getProtocol())) {
                    urlDummy = new URL(url.replaceFirst(":80", ""));
                }
                if (urlDummy.getPort() == 443 && "https".equalsIgnoreCase(urlDummy.getProtocol())) {
                    urlDummy = new URL(url.replaceFirst(":443", ""));
                }

                getConfig().propServer().set(urlDummy);
            }
            catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
            // The store name is the field text as typed, passed through a %1 template, so it keeps
            // any slash or port removed from the stored URL.
            getConfig().propStoreName().set(UIText.textGlobal("%1").param("%1", customServerField.propValue().get()).build());
        }
        else {
            // Default store: both URL and display name come from NetworkUtil.LNStore.DEFAULT.
            getConfig().propServer().set(NetworkUtil.LNStore.DEFAULT.getUrl());
            getConfig().propStoreName().set(NetworkUtil.LNStore.DEFAULT.getDescription());
        }
    }

    private void bindControls()
    {
        //release data
        storeServerButton.propData().releaseIfBoundOrSynchronized();
        // Any earlier binding or synchronization is released first, so a repeated onEnter starts
        // the controls unbound before linking them again.
        otherServerButton.propData().releaseIfBoundOrSynchronized();

        customServerField.propVisible().releaseIfBoundOrSynchronized();
        customServerField.propEnable().releaseIfBoundOrSynchronized();
        exampleLabel.propVisible().releaseIfBoundOrSynchronized();

        //rebind data
        storeServerButton.propData().synchronizeWith(storeChoice);
        // Both buttons are synchronized with the same storeChoice property; their data values are
        // TRUE for the store option and FALSE for the custom server.
        otherServerButton.propData().synchronizeWith(storeChoice);
        // Field is shown only when storeChoice is FALSE; a null choice maps to FALSE, hiding it.
        // Example: TRUE gives not() = FALSE, hidden; FALSE gives TRUE, shown.
        customServerField.propVisible().bindTo(storeChoice.boxedNotNull(bool -> bool == null ? Bool.FALSE : bool.not()));
        customServerField.propEnable().bindTo(storeChoice.boxedNotNull(bool -> bool == null ? Bool.FALSE : bool.not()));
        // Example label follows the field's visibility instead of reading storeChoice itself.
        exampleLabel.propVisible().bindTo(customServerField.propVisible());
    }

    private void unbindControls()
    {
        // Undoes each binding made in bindControls, so the controls stop following storeChoice
        // until the next onEnter.
        customServerField.propEnable().unbind();
        customServerField.propVisible().unbind();
        exampleLabel.propVisible().unbind();
        otherServerButton.propData().unsynchronize();
        storeServerButton.propData().unsynchronize();
    }

    private void buildUi()
    {
        final VerticalPane pane = new VerticalPane(Identifier.valueOf("optionPane"), false);
        pane.addTags(TagIdentifiers.TAG_INNER);
        pane.addAll(storeServerButton, otherServerButton, customServerField, exampleLabel);

        // fixed minimum height, otherwise limited to the preferred size
        pane.propMinHeightPolicy().set(MinSizePolicy.fixed(100));
        pane.propMaxWidthPolicy().set(MaxSizePolicy.AS_PREFERRED_SIZE);
        pane.propMaxHeightPolicy().set(MaxSizePolicy.AS_PREFERRED_SIZE);

        rootPane.add(pane);
        rootPane.addTags(TagIdentifiers.TAG_INNER, SoftwareManagerStyleSheet.TAG_WIZARD_ROOT);

        exampleLabel.addTags(SoftwareManagerStyleSheet.TAG_EXAMPLE);

        final InputFieldPopoverBehavior behavior = new InputFieldPopoverBehavior();
        // Error popover to the right of the field when its value fails its data type's constraint.
        behavior.setOnInvalid(new PopoverMessage(UIText.DE("Die Serveradresse ist ungültig."), PopoverType.ERROR, PopoverPosition.RIGHT));

        customServerField.propPopoverBehavior().set(behavior);
        // Every keystroke commits the value, so StoreUrlValidBinding re-evaluates while the user
        // types.
        customServerField.propIsCommittingEveryKeystroke().set(true);
        customServerField.propPromptText().set(UIText.DE("Serveradresse"));
        // Hidden and disabled at first, matching storeChoice's TRUE default until bindControls
        // takes over.
        customServerField.propEnable().set(Bool.FALSE);
        customServerField.propVisible().set(Bool.FALSE);
    }

    // -----------------------------------------------------------------------
    //  Instance fields
    // -----------------------------------------------------------------------

    private final SimpleObjectProperty<Bool> storeChoice = new SimpleObjectProperty<>(Bool.TRUE);

    /**
     * Returned by getContent as the page's visual.
     */
    private final StackPane rootPane = new StackPane(Identifier.valueOf("rootPane"));

    private final RadioButton<Bool> storeServerButton
        = new RadioButton<>(Identifier.valueOf("storeServer"), UIText.DE("Anwendung aus dem Acme.Store beziehen"), Bool.TRUE);

    private final RadioButton<Bool> otherServerButton
        = new RadioButton<>(Identifier.valueOf("otherServer"), UIText.DE("Anwendung von einem anderen Server beziehen"), Bool.FALSE);

    /**
     * Value type is Text constrained by ValidURLConstraint, the check behind the field's invalid
     * state.
     */
    private final InputField<Text> customServerField = new InputField<>(Identifier.valueOf("customServer"),
        UserDefinedDataType.valueOf(Text.TYPE, new ValidURLConstraint()));

    private final Label exampleLabel = new Label(Identifier.valueOf("exampleLabel"), UIText.DE("Beispiel: https://cloud.acme.example"));

    /**
     * Supplied by the constructor; used for tab listener registration and the installer-tab check.
     */
    private final TabPaneObserver tabPaneObserver;

    /**
     * Kept in a field so the same instance can be removed in onAbort and onCommit; any tab
     * selection change re-runs the focus step and the arguments are ignored.
     */
    private final ValueChangeListener<Visual> selectedTabListener = (value, oldSelection, activeWizardTab) -> focusSelectedOption();

    // -----------------------------------------------------------------------
    //  focus behavior
    // -----------------------------------------------------------------------

    private void focusSelectedOption()
    {
        // Focus moves only while isInstallerTab is true; with TabPaneObserver.EMPTY nothing
        // happens.
        if (tabPaneObserver.isInstallerTab()) {
            //focus radio selection
            UINodeService.get().runLater(() -> {
                if (Objects.requireNonNull(storeChoice.get()).isTrue()) {
                    frame.requestFocusFor(storeServerButton);
                }
                else {
                    frame.requestFocusFor(otherServerButton);
                }
            });
        }
    }

    // -----------------------------------------------------------------------
    //  bindings
    // -----------------------------------------------------------------------

    private final class StoreUrlValidBinding extends AbstractBooleanBinding
    {
        /**
         * Arguments 0, 1 and 2 are the store button's selection, the custom button's selection and
         * the field value; compute reads them by these indexes and re-runs when any of them
         * changes.
         */
        private StoreUrlValidBinding()
        {
            super(storeServerButton.isSelected(), otherServerButton.isSelected(), customServerField.propValue());
        }

        @Override
        protected boolean compute()
        {
            final boolean storeServerSelected = getArgAsBoolean(0);
            final boolean otherServerSelected = getArgAsBoolean(1);
            final Text customServerString = getArgAsObject(2);

            // The store option wins regardless of field content. Example: custom selected with an
            // empty field gives false; custom selected with non-empty text gives true only if
            // isValidStoreURL accepts it; neither selected gives false.
            if (storeServerSelected) {
                return true;
            }
            else {
                //validate input
                return otherServerSelected
                    && !customServerString.isEmpty()
                    && ValidURLConstraint.isValidStoreURL(customServerString.stringValue());
            }
        }
    }
}
