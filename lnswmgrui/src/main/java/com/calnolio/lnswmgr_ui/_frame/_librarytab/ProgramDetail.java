/*
 * Builds and drives the library tab's detail view for one installed program. It has an editable
 * title whose name must be unique, a scrollable list of facts (provider, version, source, path,
 * and optionally RAM, database and installation type), and a control area that stacks the start
 * button, an update progress pane and a check-for-update button. Behaviour is delegated to a
 * ProgramManager chosen by whether the program is a service installation. That manager calls back
 * through the ModifiableProgramView setters to change button text, enablement and visibility. Most
 * setters assert the UI thread, so callers must be on it.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab;

import com.calnolio.lnswmgr_core.Program;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.config.RAMConfig;
import com.calnolio.lnswmgr_core.util.NetworkUtil;
import com.calnolio.lnswmgr_ui._application.SoftwareManagerUIExecutionContext;
import com.calnolio.lnswmgr_ui._frame.ProgramModifiedCallback;
import com.calnolio.lnswmgr_ui._frame._configdialog.RAMSettingsDialog;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._librarytab._async.RenameProgramTask;
import com.calnolio.lnswmgr_ui._frame._librarytab._async.UpdateProgramTask;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramManager;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramStateRequester;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.UpdatePane;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour._application.UIApplicationProgramManager;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour._service.ServiceProgramManager;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui._frame._util.UniqueCustomProgramNameConstraint;
import com.calnolio.lnswmgr_ui_shared.util.ThreadAssertion;
import com.calnolio.program.ProgramType;

import ln.base_binding.ValueChangeListener;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_data.HorizontalAlignment;
import ln.ui_layout.LayoutAlignment;
import ln.ui_node.EnabledPolicy;
import ln.ui_node.UINodeService;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.control.progress.ProgressForm;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_node.window.master.UIFrame;
import ln.ui_node.window.popover.InputFieldPopoverBehavior;
import ln.ui_node.window.popover.PopoverMessage;
import ln.ui_node.window.popover.PopoverPosition;
import ln.ui_node.window.popover.PopoverType;
import ln.ui_visual.MaxSizePolicy;
import ln.ui_visual.MinSizePolicy;
import ln.ui_visual.Region;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;
import ln.ui_visual.control.Button;
import ln.ui_visual.control.EditableLabel;
import ln.ui_visual.control.Label;
import ln.ui_visual.image.ImageView;
import ln.ui_visual.pane.GridPane;
import ln.ui_visual.pane.HorizontalPane;
import ln.ui_visual.pane.ScrollPane;
import ln.ui_visual.pane.StackPane;
import ln.ui_visual.pane.VerticalPane;
import ln.ui_visual.progress.ProgressView;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgramDetail implements ModifiableProgramView {

    /**
     * Applied as a fixed minimum width in bindActions, so the start button does not shrink below
     * 200 when setStartButtonText swaps in a shorter title.
     */
    private static final int MIN_START_BUTTON_WIDTH = 200;

    private final ProgramAPI program;
    private final UIFrame frame;
    private final VerticalPane mainPane = new VerticalPane(Identifier.valueOf("ProgramDetailMainPane"), false);
    private final Button startButton = new Button(Identifier.valueOf("ProgramStartButton"));
    private final Button checkUpdateButton = new Button(Identifier.valueOf("ProgramCheckForUpdate"), UIText.DE("Auf Aktualisierung prüfen"));
    /**
     * Not final because it is only created inside buildProviderPane; updateVersionLabelText
     * dereferences it, so that method must not run before then.
     */
    private Label versionLabel;
    private final EditableLabel<Name> titleLabel;
    /**
     * Created as a field initialiser so it already exists when the constructor passes it to the
     * program manager.
     */
    private final UpdateProgressPane updatePane = new UpdateProgressPane();
    private final ProgramManager programManager;
    private final ProgramModifiedCallback modifiedCallback;
    /**
     * Held in a field so the exact instance registered in buildUI can be detached and reattached
     * when a failed rename restores the old name.
     */
    private final ValueChangeListener<Name> nameChangeListener = (value, oldName, newName) -> handleRename(oldName, newName);

    ProgramDetail(@NotNull UIFrame frame, @NotNull ProgramAPI program, @NotNull ProgramModifiedCallback modifiedCallback, @NotNull ProgramStateRequester requester) {
        this.frame = frame;
        this.program = program;
        this.modifiedCallback = modifiedCallback;
        // The name type carries a uniqueness constraint built for this program, so the editable
        // label validates each entry against it; a failed check shows the popover configured in
        // buildUI.
        this.titleLabel = new EditableLabel<>(Identifier.valueOf("UserTitleEditableLabel"), UserDefinedDataType.valueOf(Name.TYPE, new UniqueCustomProgramNameConstraint(program)));
        // Service installations get a manager that also receives the frame; all other programs get
        // the UI application manager. Both receive this view, the requester and the update pane,
        // which they drive from then on.
        this.programManager = program.isServiceInstallation() ? new ServiceProgramManager(frame, program, this, requester, updatePane) : new UIApplicationProgramManager(program, this, requester, updatePane);
        // init runs before buildUI: the buttons and update pane already exist as field
        // initialisers, but versionLabel and the title's listener are only set up inside buildUI.
        programManager.init();
        buildUI();
    }

    @Override
    @NotNull
    public UIFrame getUIFrame() {
        return frame;
    }

    @Override
    public void setUpdateTask(@NotNull UpdateProgramTask task) {
        ThreadAssertion.assertUIThread();
        updatePane.applyUpdateTask(task);
    }

    @Override
    public void setStartButtonText(@NotNull StartButtonState state) {
        ThreadAssertion.assertUIThread();
        startButton.propText().set(state.getButtonTitle());
    }

    @Override
    public void setStartButtonUsability(@NotNull StartButtonUsability usability) {
        ThreadAssertion.assertUIThread();
        // Only ENABLE turns the button on; every other usability value disables it.
        startButton.propEnable().set(Bool.valueOf(usability == StartButtonUsability.ENABLE));
    }

    @Override
    public void setUIVisibility(@NotNull UpdateUIVisibility visibility) {
        ThreadAssertion.assertUIThread();
        // UPDATE_IN_PROGRESS shows only the progress pane and NORMAL shows only the start button;
        // both occupy the same bottom-left corner of the stack pane built in buildUI.
        updatePane.propVisible().set(visibility == UpdateUIVisibility.UPDATE_IN_PROGRESS);
        startButton.propVisible().set(visibility == UpdateUIVisibility.NORMAL);
        // The check-for-update button appears only for OFFLINE_UPDATABLE_DIRECT programs, and only
        // in the NORMAL state, so it is hidden while an update runs.
        checkUpdateButton.propVisible().set(program.getProgramType() == ProgramType.OFFLINE_UPDATABLE_DIRECT &&
                visibility == UpdateUIVisibility.NORMAL);
    }

    @Override
    public void updateVersionLabelText() {
        // Unlike the other setters this does not assert the UI thread; it posts the change to the
        // UI thread, so it can be called from background work too.
        UINodeService.get().runInUIThread(() -> {
            // Release info is read when the posted runnable executes; a product name "Editor" with
            // release id "r42" yields "Editor (r42)".
            Text text = Text.valueOf(program.getSwReleaseInfo().swProductName + " (" + program.getSwReleaseInfo().swReleaseId + ")");
            LogManager.getLogger(ProgramDetail.class).trace("new version label: " + text.stringValue());
            versionLabel.propText().set(text);
        });
    }

    @NotNull
    Visual getMainPane() {
        return mainPane;
    }

    /**
     * Package-private hooks that hand activation state straight to the program manager; this view
     * keeps no state of its own about it.
     */
    void activate() {
        programManager.activate();
    }

    void deactivate() {
        programManager.deactivate();
    }

    private void startProgram() {
        ThreadAssertion.assertUIThread();
        // Starting is entirely the manager's job; it reports back through setStartButtonText and
        // setStartButtonUsability.
        programManager.execute();
    }

    private void handleRename(@NotNull Name oldName, @NotNull Name newName) {
        ThreadAssertion.assertUIThread();
        // The rename itself is built as a task; the completion handler receives its final state.
        final var task = new RenameProgramTask(frame, program, newName).whenComplete(state -> {
            // SUCCEEDED notifies the modified callback with PROGRAM_NAME_CHANGED; FAILED reverts
            // the label; any other state leaves the label on the new name and sends no
            // notification.
            switch (state) {
                case SUCCEEDED:
                    modifiedCallback.programModified(program, ProgramModifiedCallback.TYPE.PROGRAM_NAME_CHANGED);
                    break;
                case FAILED:
                    // restore the old name without triggering another rename
                    titleLabel.propValue().removeChangeListener(nameChangeListener);
                    titleLabel.propValue().set(oldName);
                    // Reattaching afterwards means the next user edit is again turned into a
                    // rename task.
                    titleLabel.propValue().addChangeListener(nameChangeListener);
                    break;
                default:
                    break;
            }
        });
        // Only the task body goes to the background executor, so handleRename returns immediately
        // on the UI thread.
        UINodeService.get().runInBackground(task::runInBackground);
    }

    /**
     * Assembles title row, provider pane and control pane into mainPane. Actions are bound before
     * the name listener is attached.
     */
    private void buildUI() {
        final var behavior = new InputFieldPopoverBehavior();
        // Shown next to the title when the entered name fails the type's validation, such as a
        // duplicate or empty name.
        behavior.setOnInvalid(new PopoverMessage(UIText.DE("Der eingegebene Name ist ungültig oder bereits vergeben."), PopoverType.ERROR, PopoverPosition.RIGHT));
        titleLabel.propPopoverBehavior().set(behavior);
        final var typeLabel = new Label(Identifier.valueOf("OfficialType"), Text.valueOf(program.getProgramName()));
        final var typeColumn = new VerticalPane(Identifier.valueOf("typeCol"), false);
        typeColumn.addTags(TagIdentifiers.TAG_INNER);
        typeColumn.add(typeLabel);
        // The title takes the row's spare width, and the official program name sits in its own
        // column beside it.
        final var titleRow = VisualUtil.asInnerRow(titleLabel, typeColumn);
        titleRow.setHGrow(titleLabel, true);
        titleRow.addTags(SoftwareManagerStyleSheet.TAG_DETAIL_TITLE);
        typeColumn.addTags(SoftwareManagerStyleSheet.TAG_DETAIL_TYPE);

        final var buttonRow = VisualUtil.asInnerRow(startButton);
        buttonRow.addTags(SoftwareManagerStyleSheet.TAG_DETAIL_BUTTON_PANE);

        // Capping max size at the preferred size keeps these regions from filling the whole stack
        // pane, which lets the bottom-left alignment below position them.
        applyFixedSizes(buttonRow, updatePane);
        final var controlPane = new StackPane(Identifier.valueOf("ControlPane"));
        // The button row and update pane overlap in one corner; setUIVisibility keeps only one of
        // them visible in the NORMAL and UPDATE_IN_PROGRESS states.
        controlPane.addAll(buttonRow, updatePane);
        controlPane.alignChild(updatePane, LayoutAlignment.BOTTOM_LEFT);
        controlPane.alignChild(buttonRow, LayoutAlignment.BOTTOM_LEFT);
        // Shares the stack pane but sits at the bottom-right, so it does not cover the start
        // button.
        controlPane.add(checkUpdateButton);
        controlPane.alignChild(checkUpdateButton, LayoutAlignment.BOTTOM_RIGHT);
        applyFixedSizes(checkUpdateButton);
        typeLabel.propMinWidthPolicy().set(MinSizePolicy.AS_PREFERRED_SIZE);
        titleRow.propMaxWidthPolicy().set(MaxSizePolicy.UNLIMITED);
        titleLabel.propMaxWidthPolicy().set(MaxSizePolicy.UNLIMITED);
        final var providerPane = buildProviderPane();

        // The provider pane takes the spare vertical space, which keeps the control pane pinned to
        // the bottom.
        mainPane.addAll(titleRow, providerPane, controlPane);
        mainPane.setVGrow(providerPane, true);
        mainPane.addTags(TagIdentifiers.TAG_INNER);
        // Must precede adding the change listener: bindActions sets the initial program name, and
        // with the listener attached that would start a rename.
        bindActions();
        typeLabel.addTags(TagIdentifiers.TAG_CAPTION);
        titleLabel.propValue().addChangeListener(nameChangeListener);
        // Sets the initial visibility: start button shown, progress pane hidden, and the update
        // button shown only for the matching program type.
        setUIVisibility(UpdateUIVisibility.NORMAL);
    }

    private Visual buildProviderPane() {
        final var providerLabel = new Label(Identifier.valueOf("Provider"));
        providerLabel.propLabel().set(UIText.DE("Herausgeber:"));
        // The provider text is a constant here, not taken from the program.
        providerLabel.propText().set(Text.safeValueOf("Example Vendor"));
        final var sourceLabel = new Label(Identifier.valueOf("sourceURL"));
        sourceLabel.propLabel().set(UIText.DE("Heruntergeladen von:"));
        // Host and default store URL are compared as strings: on a match the store's description
        // is shown, otherwise the raw host string.
        sourceLabel.propText().set(program.getHost().toString().equals(NetworkUtil.LNStore.DEFAULT.getUrl().toString())
                ? NetworkUtil.LNStore.DEFAULT.getDescription()
                : Text.safeValueOf(program.getHost().toString()));
        final var pathLabel = new Label(Identifier.valueOf("path"));
        pathLabel.propLabel().set(UIText.DE("Installationspfad:"));
        pathLabel.propText().set(Text.valueOf(program.getInstallDir().toString()));
        // Assigned here, immediately before updateVersionLabelText, which reads this field.
        versionLabel = new Label(Identifier.valueOf("Version"));
        versionLabel.propLabel().set(UIText.DE("Version:"));
        updateVersionLabelText();
        // A missing database name becomes Name.NIL, which buildDatabaseLabel turns into no label
        // at all.
        final var databaseLabel = buildDatabaseLabel(SoftwareManagerCore.getFacade().getDatabaseName(program.getName())
                .orElse(Name.NIL));
        final var pane = VisualUtil.asInnerColumn(providerLabel, versionLabel, sourceLabel, pathLabel);
        pane.addTags(SoftwareManagerStyleSheet.TAG_DETAIL_LIST);
        // RAM settings are offered only for concrete Program instances of ONLINE type whose
        // maximum memory is customisable.
        if (program instanceof Program) {
            final var ramConfig = ((Program) program).getRamConfig();
            if (program.getProgramType() == ProgramType.ONLINE && ramConfig.isMaxCustomizable()) {
                pane.add(buildRamRow(ramConfig));
            }
        }
        if (databaseLabel != null) {
            pane.add(databaseLabel);
        }
        if (program.isServiceCapable()) {
            final var serviceLabel = new Label(Identifier.valueOf("ProgramServiceLabel"), UIText.NIL);
            serviceLabel.propLabel().set(UIText.DE("Installationstyp:"));
            // The installation type text comes from whichever program manager was chosen in the
            // constructor.
            serviceLabel.propText().set(programManager.getInstallationType());
            pane.add(serviceLabel);
        }
        applyTags();
        // The fact list is wrapped in a scroll pane so that it can scroll within the vertically
        // growing area it gets in mainPane.
        final var scrollPane = new ScrollPane(Identifier.valueOf("providerScrollPane"));
        scrollPane.propContent().set(pane);
        return scrollPane;
    }

    @NotNull
    private HorizontalPane buildRamRow(@NotNull RAMConfig config) {
        final var ramLabel = new Label(Identifier.valueOf("RAMMinLabel"));
        if (config.isUsingDefault()) {
            ramLabel.propText().set(UIText.DE("Serverkonfiguration"));
        } else {
            ramLabel.propText().set(UIText.textDE("Min: %1 MB, Max: %2 %3")
                    .param("%1", config.getMinimumMemory())
                    .param("%2", config.getValidMaximum())
                    .param("%3", config.getMemoryType().getUnit())
                    .build());
        }
        // The dialog receives the label's text property, giving it the means to refresh the
        // displayed range after a change.
        final var ramButton = new Button(Identifier.valueOf("RAMSettingsDialog"), Text.NIL, new ImageView(Identifier.valueOf("RAMSymbol"), Symbol.EDIT_16), context ->
                RAMSettingsDialog.show(getUIFrame(), program, config, ramLabel.propText()));
        ramButton.addTags(TagIdentifiers.TAG_IMAGE_ONLY, TagIdentifiers.TAG_INNER);

        final var ramRow = VisualUtil.asInnerRow(ramLabel, ramButton);
        ramRow.propLabel().set(UIText.DE("Arbeitsspeicher:"));
        return ramRow;
    }

    @Nullable
    private Label buildDatabaseLabel(@NotNull Name name) {
        if (!name.isNIL()) {
            final var label = new Label(Identifier.valueOf("Database"), name);
            label.propLabel().set(UIText.DE("Datenbank:"));
            return label;
        }
        return null;
    }

    private void bindActions() {
        startButton.setAction(context -> startProgram());
        startButton.propEnabledPolicy().set(EnabledPolicy.AS_ENABLE);
        startButton.propMinWidthPolicy().set(MinSizePolicy.fixed(MIN_START_BUTTON_WIDTH));
        // An empty name is rejected by the editable label rather than passed on as a rename.
        titleLabel.propIsNilValueValid().set(false);
        titleLabel.propPromptText().set(UIText.DE("Anwendungsname"));
        // Sets the current program name; the change listener is not attached yet, so this does not
        // trigger handleRename.
        titleLabel.propValue().set(program.getName());
        checkUpdateButton.setAction(context -> startUpdate());
    }

    /**
     * Caps both width and height at the preferred size for each given region.
     */
    private void applyFixedSizes(@NotNull Region... regions) {
        for (final var region : regions) {
            region.propMaxWidthPolicy().set(MaxSizePolicy.AS_PREFERRED_SIZE);
            region.propMaxHeightPolicy().set(MaxSizePolicy.AS_PREFERRED_SIZE);
        }
    }

    private void applyTags() {
        updatePane.addTags(TagIdentifiers.TAG_INNER);
        titleLabel.addTags(TagIdentifiers.TAG_INNER, TagIdentifiers.TAG_HEADLINE);
        startButton.addTags(SoftwareManagerStyleSheet.TAG_START_BUTTON, TagIdentifiers.TAG_PRIMARY);
    }

    private void startUpdate() {
        ThreadAssertion.assertUIThread();
        programManager.update();
    }

    /**
     * Progress area shown during an update: an indicator whose task property the manager binds, a
     * status line and an abort button laid out on a grid.
     */
    private static final class UpdateProgressPane extends GridPane implements UpdatePane {

        private static final int PROGRESS_RADIUS = 11;

        private final ProgressView progressView = new ProgressView(Identifier.valueOf("UpdateProgramProgressView"), ProgressForm.INDICATOR);
        private final Button abortButton;
        private final Label statusLabel = new Label(Identifier.valueOf("UpdateLabel"), UIText.DE("Aktualisiere..."));

        private UpdateProgressPane() {
            super(Identifier.valueOf("UpdatePane"));
            progressView.propIndicatorRadius().set(PROGRESS_RADIUS);
            final var abortImage = new ImageView(Identifier.valueOf("AbortButtonImage"), Symbol.ABORT_16);
            abortButton = new Button(Identifier.valueOf("AbortButton"), Text.NIL,
                    abortImage,
                    context -> abortUpdate());
            abortButton.propEnabledPolicy().set(EnabledPolicy.AS_ENABLE);
            abortButton.addTags(SoftwareManagerStyleSheet.TAG_CANCEL_BUTTON);
            // The button starts enabled; abortUpdate disables it briefly on each click.
            abortButton.propEnable().set(Bool.TRUE);
            add(0, 0, progressView);
            add(1, 0, statusLabel);
            add(1, 1, abortButton);
            setHAlign(progressView, HorizontalAlignment.CENTER);
        }

        @Override
        public void setStatusText(final @Nullable UIText statusText) {
            // A null status resets the line to the default "Aktualisiere..." text.
            statusLabel.propText().set(statusText == null ? UIText.DE("Aktualisiere...") : statusText);
        }

        @NotNull
        @Override
        public ObjectProperty<BackgroundTask<?>> getTaskProperty() {
            // Exposes the indicator's task property; abortUpdate reads the current task back from
            // it.
            return progressView.propTask();
        }

        private void applyUpdateTask(@NotNull UpdateProgramTask task) {
            ThreadAssertion.assertUIThread();
            // Hands the task to the execution context's shared progress sequence rather than
            // setting it on progressView here.
            SoftwareManagerUIExecutionContext.getInstance().getProgressSequence().setBackgroundTask(task);
       }

        private void abortUpdate() {
            assert UINodeService.get().isUIThread() : "UI changes need UI thread!";
            // Disabled first so further clicks cannot send more abort requests while this one is
            // pending.
            abortButton.propEnable().set(Bool.FALSE);

            // The cast assumes the bound task is an UpdateProgramTask; the null and abortability
            // checks are assertions and only run when assertions are enabled.
            final var task = (UpdateProgramTask)getTaskProperty().get();
            assert task != null : "No update program task found.";
            assert task.isAbortable() : "Can't abort update program task.";
            // Only raises the task's abort-request flag; nothing here stops the task directly.
            task.propPleaseAbort().set(true);

            // Re-enabling is deferred with runLater rather than done inline, so the button stays
            // disabled at least until the queued UI work runs.
            UINodeService.get().runLater(() -> {
                abortButton.propEnable().set(Bool.TRUE);
            });
        }
    }
}
