/*
 * Lets the user pick which version of the selected program to install, and fetches that version's
 * program descriptor into the shared InstallConfig. Each onEnter starts a new visit with its own
 * AtomicBoolean flag, clears the list and starts a LoadVersionListTask. When that task succeeds,
 * the versions are shown newest first and the first is chosen, which through versionListener
 * starts a DownloadProgramDescriptorTask. onCommit and onAbort clear the flag so that results of
 * that visit's tasks are dropped, and onAbort also empties the descriptor and version in the
 * config. validity turns true only once the descriptor of the entry still chosen has been stored.
 */
package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.binding.collection.list.W_ObservableList;
import com.calnolio.lnswmgr_core.data.ProgramDescriptorLocation;
import com.calnolio.lnswmgr_ui._frame._installtab._async.DownloadProgramDescriptorTask;
import com.calnolio.lnswmgr_ui._frame._installtab._async.LoadVersionListTask;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui_shared.styling.DialogStyler;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseId;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;

import ln.base_binding.ValueChangeListener;
import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.SimpleNotNull;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.ui_node.UINodeService;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.control.access.VisualGraphicAccess;
import ln.ui_visual.control.chooser.itemchooser.ItemChooser;
import ln.ui_visual.control.chooser.itemchooser.SimpleItemChooserModel;
import ln.ui_visual.dialog.DialogFactory;
import ln.ui_x.optionpane.Answer;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents the monadic row used in the {@link InstallTab}
 * for choosing the version to be installed. It loads the versions the server offers
 * and, for the chosen one, the {@link InstallConfig#propProgramDescriptor() program descriptor}.
 * The row is hidden for online programs, which always run the server's current version.
 */
public final class VersionRow extends SettingsSpellRow {

    /**
     * Created in initUI; every other method here dereferences it, so initUI must run first.
     */
    private ItemChooser<ProgramDescriptorLocation> chooser;

    /**
     * Backs the chooser's model; refilled once per visit from the version list task, already
     * sorted.
     */
    private final W_ObservableList<ProgramDescriptorLocation> versions = W_ObservableList.of();

    /**
     * Reset to false on every new visit and every new choice; only the descriptor callback sets it
     * true.
     */
    private final W_ObservableBoolean validity = W_ObservableBoolean.of(false);

    /**
     * Flag of the current visit; tasks of an earlier visit stay silent.
     */
    private AtomicBoolean active = new AtomicBoolean(false);

    /**
     * Registered in onEnter and removed in onCommit and onAbort, so choices start downloads only
     * while the row is being visited.
     */
    private final ValueChangeListener<ProgramDescriptorLocation> versionListener =
        (observable, oldValue, newValue) -> loadDescriptor(newValue);

    @Override
    public void initUI(@NotNull SettingsSpellAccess access) {
        super.initUI(access);
        // Items come straight from versions; each is labelled with toDisplayText and shown without
        // a graphic.
        SimpleItemChooserModel<ProgramDescriptorLocation> model =
            new SimpleItemChooserModel<>(versions, null, VisualGraphicAccess.withoutGraphics(),
                                         location -> new SimpleNotNull<>(UIName.GLOBAL(toDisplayText(location))));
        this.chooser = new ItemChooser<>(Identifier.valueOf("versionChooser"), model);
        chooser.propLabel().set(UIText.DE("Version:"));
    }

    @Override
    public void onEnter() {
        // A fresh flag per visit, rather than resetting the old one, lets tasks still running from
        // an earlier visit keep seeing false and drop their results.
        final AtomicBoolean flag = new AtomicBoolean(true);
        this.active = flag;
        validity.set(false);
        // Cleared before the listener is attached, so this reset starts no descriptor download.
        chooser.propChosenValue().set(null);
        versions.clear();
        // Only the chooser is hidden for online programs; the list is still loaded and a version
        // chosen, so the descriptor is fetched either way.
        chooser.propVisible().set(getConfig().propInstallableProgram().getValueAsObject().getProgramType() != ProgramType.ONLINE);
        chooser.propChosenValue().addChangeListener(versionListener);

        LoadVersionListTask task = new LoadVersionListTask(getFrame(), getConfig(), flag);
        // The callback is posted to the UI thread and checks the captured flag first, so a list
        // arriving after commit, abort or a newer visit is ignored.
        task.setBackgroundTaskCallable((state, list) -> UINodeService.get().runInUIThread(() -> {
            if (!flag.get()) {
                return;
            }
            if (state == BackgroundTask.State.SUCCEEDED) {
                // Sorted descending by SwReleaseId, so the highest release comes first; choosing
                // it fires versionListener and loads its descriptor. An empty list leaves nothing
                // chosen and validity false.
                versions.injectAll(list.sorted(Comparator.comparing(
                    (ProgramDescriptorLocation location) -> SwReleaseId.of(location.getVersion())).reversed()));
                chooser.propChosenValue().set(versions.isEmpty() ? null : versions.get(0));
            } else {
                // Any state other than SUCCEEDED leaves the row; the task itself reports the error
                // unless its flag is already false.
                goBack();
            }
        }));
        UINodeService.get().runInBackground(task::runInBackground);
    }

    @Override
    public void onCommit() {
        // Pending task callbacks check this flag and drop their results; the descriptor already
        // stored in the config is kept.
        active.set(false);
        chooser.propChosenValue().removeChangeListener(versionListener);
    }

    @Override
    public void onAbort() {
        active.set(false);
        chooser.propChosenValue().removeChangeListener(versionListener);
        // Unlike onCommit, an abort also discards the descriptor and version that a choice stored
        // in the config.
        getConfig().propProgramDescriptor().set(null);
        getConfig().propVersion().set(Text.NIL);
    }

    @Override
    public @NotNull ItemChooser<ProgramDescriptorLocation> getVisual() {
        return this.chooser;
    }

    /**
     * @return {@code true} while the descriptor of the chosen version is loaded
     */
    public @NotNull R_ObservableBoolean isValid() {
        return this.validity;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Asks the user to confirm a version that is no longer supported.
     *
     * @param frame the owner of the dialog
     * @return {@code false} if the user refuses the chosen version
     */
    public boolean isAcceptedRelease(@NotNull UIFrame frame) {
        ProgramDescriptorLocation location = chooser.propChosenValue().get();
        // Only end-of-life versions need confirmation; with nothing chosen the method also returns
        // true.
        if (location == null || !location.isEOL()) {
            return true;
        }
        return DialogStyler.applyStyling(DialogFactory.newYesNoDialog(frame, UIText.DE("Version"),
            UIText.DE("Version wird nicht mehr unterstützt"),
            UIText.textDE("Die Version '%1' wird nicht mehr unterstützt. Soll sie trotzdem installiert werden?")
                .param("%1", Text.valueOf(location.getVersion())).build()),
            SoftwareManagerStyleSheet::new).display() == Answer.YES;
    }

    /**
     * @return the text a version is shown with, e.g. "Example 12 (1811.2.16+9)"
     */
    public static @NotNull String toDisplayText(@NotNull ProgramDescriptorLocation location) {
        // An end-of-life entry gets a suffix, e.g. "Example 12 (1811.2.16+9) - nicht mehr
        // unterstützt".
        return location.getName() + " (" + location.getVersion() + ")"
            + (location.isEOL() ? " - nicht mehr unterstützt" : "");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [Version:" + chooser.propChosenValue().get() + "]";
    }

    private void loadDescriptor(ProgramDescriptorLocation location) {
        // Cleared at once so the row is not valid while the new choice's descriptor is still
        // loading, or when the choice is cleared.
        validity.set(false);
        if (location == null) {
            return;
        }
        // Captures the current visit's flag; the task and its callback keep this instance even if
        // onEnter later replaces active.
        final AtomicBoolean flag = this.active;
        DownloadProgramDescriptorTask task = new DownloadProgramDescriptorTask(getFrame(), flag,
            getConfig().propInstallableProgram().getValueAsObject().getProgramID(), getConfig().getServerURL(),
            location.getVersion());
        task.setBackgroundTaskCallable((state, descriptor) -> UINodeService.get().runInUIThread(() -> {
            // Three checks: the visit is still active, the download succeeded, and this entry
            // (compared by identity) is still chosen, so a slow answer for an earlier choice
            // cannot overwrite a newer one. On failure validity stays false.
            if (flag.get() && state == BackgroundTask.State.SUCCEEDED && location == chooser.propChosenValue().get()) {
                getConfig().propProgramDescriptor().set(descriptor.programDescriptor);
                getConfig().propVersion().set(Text.valueOf(location.getVersion()));
                validity.set(true);
            }
        }));
        UINodeService.get().runInBackground(task::runInBackground);
    }
}
