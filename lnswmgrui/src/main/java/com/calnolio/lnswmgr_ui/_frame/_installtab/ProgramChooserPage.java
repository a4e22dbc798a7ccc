/*
 * Lets the user pick one program offered by the update server as a step of the install wizard, and
 * stores the pick in the shared install config. Entering the page restores any earlier pick,
 * starts a LoadAvailableProgramsTask in the background and shows a progress indicator until the
 * state listener reports the result. On success the loaded programs become radio buttons tied to
 * selectedProgram; on failure or cancellation the wizard steps back. The pageActive flag is shared
 * with the task, so once the page is committed or aborted, late state changes are ignored and the
 * task either skips its server call or keeps its errors silent.
 */
package com.calnolio.lnswmgr_ui._frame._installtab;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_ui._frame._installtab._async.LoadAvailableProgramsTask;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui_shared.util.ThreadAssertion;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.UINodeService;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.control.progress.ProgressForm;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.MaxSizePolicy;
import ln.ui_visual.Visual;
import ln.ui_visual.control.Label;
import ln.ui_visual.control.RadioButton;
import ln.ui_visual.pane.StackPane;
import ln.ui_visual.pane.VerticalPane;
import ln.ui_visual.progress.ProgressView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A wizard page displaying all available programs installable from the update server, so that one program can
 * be chosen for installation.
 */
final class ProgramChooserPage extends InstallPage {

    /**
     * The currently selected program.
     */
    @NotNull
    private final SimpleObjectProperty<@Nullable InstallableProgram> selectedProgram = new SimpleObjectProperty<>(null);

    /**
     * The contentPane for the chooser.
     */
    @NotNull
    private final StackPane contentPane;

    /**
     * A pane containing all chooser stuff.
     */
    @NotNull
    private final VerticalPane chooserContent;

    /**
     * Label saying "Available Programs"
     */
    @NotNull
    private final Label availableProgramsLabel;

    /**
     * A pane containing all options.
     */
    @NotNull
    private final VerticalPane optionContainer;

    /**
     * A label saying no program is available.
     */
    @NotNull
    private final Label noProgramsLabel;

    /**
     * The current background task loading the available programs.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    private BackgroundTask<IList<InstallableProgram>> loadTask;

    /**
     * Listener constantly listening for state changes of a running load task.
     */
    @NotNull
    private final ValueChangeListener<BackgroundTask.State> stateListener =
            this::onStateChanged;

    /**
     * The page can be active or not (forward / backwards)
     */
    @NotNull
    private final AtomicBoolean pageActive = new AtomicBoolean(false);

    /**
     * Creates a new ProgramChooserPage with the given frame.
     *
     * @param frame       The frame.
     */
    ProgramChooserPage(@NotNull final UIFrame frame) {
        super(frame);
        contentPane = new StackPane(Identifier.valueOf("ProgramChooserMain"));
        chooserContent = new VerticalPane(Identifier.valueOf("ChooserContent"), false);
        availableProgramsLabel = new Label(Identifier.valueOf("availableProgramsLabel"));
        optionContainer = new VerticalPane(Identifier.valueOf("OptionContainer"), false);
        noProgramsLabel = new Label(Identifier.valueOf("noAvailableProgramLabel"), UIText.DE("Keine Anwendungen verfügbar"));
        // The layout is assembled once here; later steps only swap contentPane's child between the
        // progress view and chooserContent.
        buildLayout();
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public UIText getTitle() {
        return UIText.DE("Anwendung wählen");
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public ObservableNotNull<UIText> getForwardText() {
        return new SimpleNotNullProperty<>(UIText.DE("Weiter"));
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public ObservableNotNull<UIText> getBackwardsText() {
        return new SimpleNotNullProperty<>(UIText.DE("Zurück"));
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public Visual getContent() {
        return contentPane;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    protected R_ObservableBoolean onEnter() {
        // Set before the load starts, because both the task and the state listener read this flag
        // and ignore their work while it is false.
        pageActive.set(true);
        W_ObservableBoolean pageForward = W_ObservableBoolean.of(false);
        // A program chosen on an earlier visit is kept in the config, so leaving and re-entering
        // the page reopens it with that choice preselected; null means no choice yet.
        @Nullable InstallableProgram storeProgram = getConfig().propInstallableProgram().getValueAsObject();
        selectedProgram.set(storeProgram);
        // The forward button is enabled only while selectedProgram holds a program; it turns true
        // as soon as showPrograms preselects one or an option sets it.
        pageForward.bindTo(selectedProgram.boxedBoolean(Objects::nonNull));
        // The headline puts the store name from the config in place of the %1 placeholder and is
        // rebuilt on each entry, since the config may change between visits.
        availableProgramsLabel.propText().set(UIText.textDE("Verfügbare Anwendungen von: %1").
                param("%1", getConfig().propStoreName().get()).
                build());
        availableProgramsLabel.addTags(TagIdentifiers.TAG_HEADLINE);
        // A fresh task is created on each entry, and it must exist before showLoadProgress, which
        // hands loadTask to the progress view.
        startLoading();
        showLoadProgress();
        return pageForward;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onCommit() {
        // Clearing the flag and detaching the listener keep a still-running load from replacing
        // the content or moving the wizard after the page was left.
        pageActive.set(false);
        loadTask.getState().removeChangeListener(stateListener);
        InstallableProgram program = selectedProgram.get();
        assert program != null : "Chosen program must not contain null.";
        // The forward binding from onEnter keeps the button disabled while nothing is selected,
        // which the assertion above relies on; the choice is then written to the config for the
        // following pages.
        getConfig().propInstallableProgram().set(program);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAbort() {
        // Going back discards this page's work: the listener is detached, the running task is
        // asked to stop, and both the local selection and the stored program are cleared, so the
        // next entry starts without a preselection.
        pageActive.set(false);
        loadTask.getState().removeChangeListener(stateListener);
        loadTask.propPleaseAbort().set(true);
        loadTask = null;
        selectedProgram.set(null);
        getConfig().propInstallableProgram().set(null);
    }

    /**
     * Starts loading available programs from the update server in the background.
     */
    private void startLoading() {
        // The task gets pageActive itself, so a load still running when the page is left either
        // skips the server call or keeps its errors silent.
        loadTask = new LoadAvailableProgramsTask(getConfig().getServerURL(), frame, pageActive);
        loadTask.getState().addChangeListener(stateListener);
        // The listener is attached before the task is handed to the background runner, so no state
        // change can be missed.
        UINodeService.get().runInBackground(loadTask::runInBackground);
    }

    /**
     * Shows the load progress view.
     */
    private void showLoadProgress() {
        // An indicator-style view bound to loadTask replaces whatever the content pane showed
        // before, such as the option list of an earlier visit.
        ProgressView progressView = new ProgressView(
                Identifier.valueOf("LoadProgress"),
                ProgressForm.INDICATOR,
                loadTask) ;
        progressView.propDelay().set(true);
        contentPane.removeAll();
        contentPane.add(progressView);
    }

    /**
     * Generates options for the loaded programs.
     *
     * @param allPrograms the programs to generate options for.
     */
    private void showPrograms(final IList<InstallableProgram> allPrograms) {
        // The chain applies extractIf with four fixed program IDs, each compared ignoring case,
        // and only the list it ends with is offered as options.
        final WList<InstallableProgram> programs = WList.ofAll(allPrograms).
                extractIf(program -> "lnswmgr".equalsIgnoreCase(program.getProgramID())).
                extractIf(program -> "CalnoLio.SoftwareManager".equalsIgnoreCase(program.getProgramID())).
                extractIf(program -> "LNSwMgrUpdater".equalsIgnoreCase(program.getProgramID())).
                extractIf(program -> "LNATC".equalsIgnoreCase(program.getProgramID()));
        contentPane.removeAll();
        // Old radio buttons are unsynchronized before removal so they no longer write to or follow
        // selectedProgram once the new options are built.
        optionContainer.getChildren().forEach(child -> {
            if (child instanceof RadioButton) {
                @SuppressWarnings("unchecked")
                RadioButton<InstallableProgram> option = (RadioButton<InstallableProgram>) child;
                option.propData().unsynchronize();
            }
        });
        optionContainer.removeAll();
        // With nothing left after filtering only the no-programs label is shown, and
        // selectedProgram is not touched here.
        if (programs.isEmpty()) {
            optionContainer.add(noProgramsLabel);
        } else {
            programs.forEach(program -> {
                // Each option's identifier uses the program's position in the filtered list, for
                // example Option0 for the first and Option1 for the second.
                RadioButton<InstallableProgram> option = new RadioButton<>(
                        Identifier.valueOf("Option" + programs.indexOf(program)),
                        program.getProgramName(),
                        program);
                // When no pick was restored from the config, the first program becomes the
                // selection, so forward is enabled right after loading; a restored pick is left as
                // it is.
                if (selectedProgram.get() == null) {
                    selectedProgram.set(option.propData().get());
                }
                // Every option is synchronized with the single selectedProgram property, which
                // onCommit later reads.
                option.propData().synchronizeWith(selectedProgram);
                optionContainer.add(option);
            });
        }
        // chooserContent replaces the progress view; it already holds optionContainer, nested in
        // its own StackPane since buildLayout.
        contentPane.add(chooserContent);
        focusFirstOption();
    }

    /**
     * Manages certain states of a running task.
     *
     * @param state the new state to evaluate.
     */
    private void onLoadStateChanged(final BackgroundTask.State state) {
        // This method rebuilds visuals and moves the wizard, so state changes must arrive on the
        // UI thread.
        ThreadAssertion.assertUIThread();
        // Drops results of a task that finishes after the page was committed or aborted.
        if (!pageActive.get()) {
            return;
        }
        switch (state) {
            case FAILED:
            case CANCELLED: {
                // A failed or cancelled load leaves nothing to choose, so the wizard returns to
                // the previous page.
                getWizard().back();
                break;
            }
            case SUCCEEDED: {
                // Reached only on SUCCEEDED, so the task's value holds the loaded list.
                showPrograms(loadTask.getValue());
                break;
            }
            default: {
                // do nothing
            }
        }
    }

    /**
     * Builds the layout of the page.
     */
    private void buildLayout() {
        contentPane.addTags(TagIdentifiers.TAG_INNER, SoftwareManagerStyleSheet.TAG_WIZARD_ROOT);
        contentPane.setMaxHeightPolicy(MaxSizePolicy.UNLIMITED);
        contentPane.setMaxWidthPolicy(MaxSizePolicy.UNLIMITED);

        // optionContainer, limited to its preferred size below, sits in a StackPane that takes the
        // spare height granted by setVGrow.
        StackPane optionContainerPane = new StackPane(Identifier.valueOf("stackPaneToCenterOptions"));
        optionContainerPane.add(optionContainer);

        chooserContent.add(availableProgramsLabel);
        chooserContent.add(optionContainerPane);
        chooserContent.setVGrow(optionContainerPane, true);
        chooserContent.setMaxWidthPolicy(MaxSizePolicy.UNLIMITED);
        chooserContent.addTags(TagIdentifiers.TAG_INNER);

        optionContainer.propMaxWidthPolicy().set(MaxSizePolicy.AS_PREFERRED_SIZE);
        optionContainer.propMaxHeightPolicy().set(MaxSizePolicy.AS_PREFERRED_SIZE);
        optionContainer.addTags(TagIdentifiers.TAG_INNER);

        noProgramsLabel.addTags(TagIdentifiers.TAG_HEADLINE);
    }

    /**
     * Focuses the first option.
     */
    private void focusFirstOption() {
        // After showPrograms the first child is either the first radio button or, when the list
        // was empty, the no-programs label.
        Visual first = optionContainer.getChildren().first();
        frame.requestFocusFor(first);
    }

    /**
     * Forwards state changes of the load task.
     */
    private void onStateChanged(final ObservableValue<?> source,
                                final BackgroundTask.State oldValue,
                                final BackgroundTask.State newValue) {
        // source and oldValue are not needed
        onLoadStateChanged(newValue);
    }
}
