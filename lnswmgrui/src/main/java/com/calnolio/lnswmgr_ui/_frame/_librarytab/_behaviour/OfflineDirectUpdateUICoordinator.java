/*
 * Runs a direct offline update for one installed program against its own host URL. Work hops
 * between background threads and the UI thread through UINodeService: the config is built in the
 * background, tasks and please-wait dialogs are created in the UI thread, and the task callables
 * block on the user's dialogs before handing off. Both callables share the UI execution context as
 * a ProgressWriteAccess, reading and then clearing its progress sequence and download listener.
 * Every exit path, whether success, error, cancel or an empty version list, ends in finish, which
 * fires onFinished in the UI thread.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour;

import com.calnolio.base.collection.list.IList;
import com.calnolio.binding.collection.list.I_ObservableList;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.data.ProgramDescriptorLocation;
import com.calnolio.lnswmgr_core.update.OfflineDirectUpdateHandler;
import com.calnolio.lnswmgr_core.update.ProgramDuringUpdateHandler;
import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;
import com.calnolio.lnswmgr_ui._application.ProgressWriteAccess;
import com.calnolio.lnswmgr_ui._application.SoftwareManagerUIExecutionContext;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.lnswmgr_ui._frame._installtab._async.DownloadProgramDescriptorTask;
import com.calnolio.lnswmgr_ui._frame._installtab._async.LoadVersionListTask;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.VersionRow;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui_shared.progress.ProgressSequence;
import com.calnolio.lnswmgr_ui_shared.progress.SoftwareManagerProgressSequences;
import com.calnolio.lnswmgr_ui_shared.styling.DialogStyler;
import com.calnolio.lnswmgr_ui_shared.util.ExceptionDialogUtil;
import com.calnolio.lnswmgr_ui_shared.util.ThreadAssertion;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseId;

import java.net.URL;
import java.util.Comparator;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.notnull.SimpleNotNull;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.ui_node.UINodeService;
import ln.ui_node.control.access.UINameAccess;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.control.progress.BackgroundTaskCallable;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.control.access.VisualGraphicAccess;
import ln.ui_visual.control.chooser.itemchooser.ItemChooser;
import ln.ui_visual.control.chooser.itemchooser.SimpleItemChooserModel;
import ln.ui_visual.dialog.DialogFactory;
import ln.ui_visual.dialog.SimpleDialog;
import ln.ui_x.optionpane.Answer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Coordinates the complete offline direct update flow for one program.
 * <p>
 * Sequence:
 * <ol>
 *   <li>Fetch the version list from the program's host URL.</li>
 *   <li>If more than one newer release is available: show a version chooser dialog.
 *       If zero newer releases: inform the user that no update is available.
 *       If exactly one: ask the user for confirmation.</li>
 *   <li>Download the selected descriptor via
 *       {@link DownloadProgramDescriptorTask}.</li>
 *   <li>Delegate to {@link ProgramUpdateUICoordinator} for the actual update.</li>
 * </ol>
 * The provided {@code onFinished} callback is invoked in the UI thread once the entire flow ends,
 * independent of whether it was successful, cancelled or aborted early.
 */
public final class OfflineDirectUpdateUICoordinator {

	private static final Logger logger = LogManager.getLogger(OfflineDirectUpdateUICoordinator.class);

	private final UIFrame frame;
	private final ProgramAPI program;
	private final ModifiableProgramView programView;
	private final UpdatePane updatePane;
	private final ProgramDuringUpdateHandler updateHandler;
	private final Runnable onFinished;
	/**
	 * Guards finish so that onFinished runs at most once, since several error and abort branches
	 * on different threads can each reach finish.
	 */
	private final AtomicBoolean finishedFlag = new AtomicBoolean();

	public OfflineDirectUpdateUICoordinator (	@NotNull final ProgramAPI program,
												@NotNull final ModifiableProgramView programView,
												@NotNull final UpdatePane updatePane,
												@NotNull final ProgramDuringUpdateHandler updateHandler,
												@NotNull final Runnable onFinished) {
		// Dialogs shown by this coordinator are parented to the view's frame.
		this.frame = programView.getUIFrame();
		this.program = program;
		this.programView = programView;
		this.updatePane = updatePane;
		this.updateHandler = updateHandler;
		this.onFinished = onFinished;
	}

	/**
	 * Starts the offline direct update flow. Must be called from the UI thread.
	 *
	 * @throws IllegalStateException if the program is not of type {@link ProgramType#OFFLINE_UPDATABLE_DIRECT}
	 */
	public void start () {
		// The type check comes before the thread assertion, so a wrong program type throws even
		// when start is called off the UI thread.
		if (program.getProgramType() != ProgramType.OFFLINE_UPDATABLE_DIRECT) {
			throw new IllegalStateException("Expected OFFLINE_UPDATABLE_DIRECT but got: " + program.getProgramType());
		}
		ThreadAssertion.assertUIThread();
		// The context is captured here on the UI thread and passed to both callables, which store
		// and later reset their progress state on it.
		final SoftwareManagerUIExecutionContext progressAccess = SoftwareManagerUIExecutionContext.getInstance();
		// Building the install config runs off the UI thread; only task creation and dialog
		// display hop back to it.
		UINodeService.get().runInBackground(() -> {
			try {
				final URL stagingUrl = program.getHost();
				final InstallConfig installConfig = new InstallConfig();
				// The host URL text doubles as the store name, and the same URL is the server the
				// version list is loaded from.
				installConfig.propStoreName().set(UIText.textGlobal(stagingUrl.toString()).build());
				installConfig.propServer().set(stagingUrl);
				installConfig
						.propInstallableProgram()
						.set(
								new InstallableProgram(
										program.getProgramID(),
										program.getName(),
										program.getProgramType()));

				UINodeService.get().runInUIThread(() -> {
					try {
						final LoadVersionListTask loadVersionListTask =
								new LoadVersionListTask(frame, installConfig, new AtomicBoolean(true));
						loadVersionListTask.setBackgroundTaskCallable(loadVersionListCallable(progressAccess, stagingUrl));
						// The task is launched in the background before the please-wait dialog is
						// displayed, and the dialog is given the same task to track.
						UINodeService.get().runInBackground(loadVersionListTask::runInBackground);
						DialogStyler
								.applyStyling(
										DialogFactory.newPleaseWaitDialog(frame, loadVersionListTask),
										SoftwareManagerStyleSheet::new)
								.display();
					} catch (final Exception e) {
						// A failure while creating the task or its dialog reports the error and
						// ends the flow, so onFinished still fires.
						showError(progressAccess, e);
						finish();
					}
				});
			} catch (final Exception e) {
				showError(progressAccess, e);
				finish();
			}
		});
	}

	// ###############
	// # PRIVATE: Step 1 — Version list fetched
	// ###############

	@NotNull
	private BackgroundTaskCallable<IList<ProgramDescriptorLocation>> loadVersionListCallable (
			@NotNull final ProgressWriteAccess progressAccess,
			@NotNull final URL stagingUrl) {
		// Any final state other than SUCCEEDED, such as a cancel or a failure, ends the flow with
		// only a warning log and no dialog.
		return (state, versions) -> {
			if (state != BackgroundTask.State.SUCCEEDED) {
				logger.warn("LoadVersionListTask completed with state {} — aborting offline direct update.", state);
				finish();
				return;
			}
			try {
				// selectVersion waits on each dialog through callInUIThread(...).get(), so this
				// callable's thread is held until the user answers.
				final Optional<ProgramDescriptorLocation> selected = selectVersion(versions);
				if (selected.isEmpty()) {
					finish();
					return;
				}
				// The download task and its please-wait dialog are built in the UI thread,
				// mirroring the version-list step in start.
				UINodeService.get().runInUIThread(() -> {
					try {
						final DownloadProgramDescriptorTask downloadTask =
								new DownloadProgramDescriptorTask(
										frame,
										new AtomicBoolean(true),
										program.getProgramID(),
										stagingUrl,
										selected.get().getVersion());
						downloadTask.setBackgroundTaskCallable(descriptorCallable(progressAccess, stagingUrl));
						UINodeService.get().runInBackground(downloadTask::runInBackground);
						DialogStyler
								.applyStyling(
										DialogFactory.newPleaseWaitDialog(frame, downloadTask),
										SoftwareManagerStyleSheet::new)
								.display();
					} catch (final Exception e) {
						showError(progressAccess, e);
						finish();
					}
				});
			} catch (final Exception e) {
				showError(progressAccess, e);
				finish();
			}
		};
	}

	/**
	 * Filters the version list to releases newer than the currently installed one,
	 * picks the respective best version for each available product release
	 * and shows the dialog appropriate to the number of available upgrades.
	 */
	@NotNull
	private Optional<ProgramDescriptorLocation> selectVersion (@Nullable final IList<ProgramDescriptorLocation> versions)
			throws InterruptedException, ExecutionException {
		// The list returned here is already reduced to one entry per feature release and ordered
		// newest first.
		final IList<ProgramDescriptorLocation> newer =
				filterNewerVersions(versions, program.getSwReleaseId());

		if (newer.isEmpty()) {
			showNoUpdateDialog();
			return Optional.empty();
		}
		// A single candidate gets a yes/no confirmation instead of a chooser; a "no" yields empty,
		// which the caller turns into finish.
		if (newer.size() == 1) {
			final ProgramDescriptorLocation singleVersion = newer.get(0);
			return confirmUpdate(singleVersion)
					? Optional.of(singleVersion)
					: Optional.empty();
		}
		// With two or more candidates the chooser is shown. An exception inside it surfaces from
		// get() as an ExecutionException, which the callable's catch reports.
		return UINodeService
				.get()
				.callInUIThread(() -> showVersionChooserDialog(newer))
				.get();
	}

	/**
	 * Returns all newer versions, based on {@link Comparator#comparing(Function) their sw release id}.
	 * The result is further reduced to contain only the latest available release for each product release.
	 * <p>
	 * This filters versions that are newer
	 * than the current one (strictly greater {@code SwReleaseId}) and are not end-of-life.
	 *
	 * @see SwReleaseId#isAfter(SwReleaseId)
	 */
	@NotNull
	static IList<ProgramDescriptorLocation> filterNewerVersions (	@Nullable final IList<ProgramDescriptorLocation> versions,
																	@NotNull final SwReleaseId currentSwReleaseId) {
		// The comparator parses both version strings into SwReleaseIds on every comparison and
		// orders by them.
		final Comparator<ProgramDescriptorLocation> swReleaseIdCmp =
				Comparator.comparing(swRelL -> SwReleaseId.of(swRelL.getVersion()));
		// A null list is treated as empty, which produces an empty result and leads to the
		// no-update dialog.
		return Optional
				.ofNullable(versions)
				.orElse(IList.of())
				.filter(ver -> SwReleaseId.of(ver.getVersion()).isAfter(currentSwReleaseId))
				.filter(ver -> ver.isLts() || !ver.isEOL())
				.collect(
						Collectors.toMap(
								ver -> SwReleaseId.of(ver.getVersion()).featureReleaseId,
								Function.identity(),
								BinaryOperator.maxBy(swReleaseIdCmp)))
				.values()
				.stream()
				.sorted(swReleaseIdCmp.reversed())
				.collect(IList.collector());
	}

	/** Must be called from the UI thread. */
	@NotNull
	private Optional<ProgramDescriptorLocation> showVersionChooserDialog (@NotNull final IList<ProgramDescriptorLocation> versions) {
		// Each item is labelled with VersionRow's display text. The casts are needed because the
		// chooser model is used with raw types.
		final UINameAccess nameAccess =
				v -> (ObservableNotNull) new SimpleNotNull(
						UIName.GLOBAL(VersionRow.toDisplayText((ProgramDescriptorLocation) v)));
		// The newest candidate, versions.get(0), is preselected, and the list must not be empty
		// here; selectVersion only calls this with two or more.
		final SimpleItemChooserModel model =
				new SimpleItemChooserModel(
						I_ObservableList.ofAll(versions),
						versions.get(0),
						VisualGraphicAccess.withoutGraphics(),
						nameAccess);
		model.propMandatory().set(true);
		final ItemChooser chooser =
				new ItemChooser(Identifier.valueOf("versionChooser"), model);
		chooser.propLabel().set(UIText.DE("Version:"));
		final SimpleDialog dialog =
				DialogStyler.applyStyling(
						DialogFactory.newCustomDialog(
										frame,
										UIText.DE("Auf Aktualisierung prüfen"),
										Symbol.INFORMATION_16,
										UIText.DE("Aktualisierung verfügbar"),
										UIText.DE("Bitte wählen Sie die Version, auf die aktualisiert werden soll:"),
										Answer.CANCEL,
										Answer.OK)
								.withInitialFocusOn(Answer.OK),
						SoftwareManagerStyleSheet::new);
		dialog.addExtraUI(chooser);
		// The chosen value is read only when the answer is OK; any other answer returns empty and
		// the flow finishes without updating.
		return dialog.display() == Answer.OK
				? Optional.of((ProgramDescriptorLocation) ((ObjectProperty) chooser.propChosenValue()).get())
				: Optional.empty();
	}

	/**
	 * Blocks the calling background thread until the user dismisses the info dialog in the UI
	 * thread.
	 */
	private void showNoUpdateDialog () throws InterruptedException, ExecutionException {
		UINodeService
				.get()
				.callInUIThread(
						() -> DialogStyler
								.applyStyling(
										DialogFactory
												.newInfoDialog(
														frame,
														UIText.DE("Auf Aktualisierung prüfen"),
														UIText.DE("Keine Aktualisierung verfügbar"),
														UIText.DE("Die Anwendung ist auf dem aktuellen Stand.")),
										SoftwareManagerStyleSheet::new)
								.display())
				.get();
	}

	/**
	 * Returns true only for a YES answer; any other result of the dialog counts as a refusal.
	 */
	private boolean confirmUpdate (@NotNull final ProgramDescriptorLocation version) throws InterruptedException, ExecutionException {
		return UINodeService
				.get()
				.callInUIThread(
						() -> DialogStyler
								.applyStyling(
										DialogFactory
												.newYesNoDialog(
														frame,
														UIText.DE("Auf Aktualisierung prüfen"),
														UIText.DE("Aktualisierung verfügbar"),
														UIText
																.textDE(
																		"Die neue Version '%1' steht zur Verfügung. Soll die Anwendung auf diese Version aktualisiert werden?")
																.param("%1", Text.safeValueOf(version.getVersion()))
																.build()),
										SoftwareManagerStyleSheet::new)
								.display()
								== Answer.YES)
				.get();
	}

	// ###############
	// # PRIVATE: Step 3 — Descriptor downloaded
	// ###############

	@NotNull
	private BackgroundTaskCallable<NewProgramDescriptor> descriptorCallable (
			@NotNull final ProgressWriteAccess progressAccess,
			@NotNull final URL stagingUrl) {
		// Receives the downloaded descriptor and hands the actual update to
		// ProgramUpdateUICoordinator.
		return (state, descriptor) -> {
			if (state != BackgroundTask.State.SUCCEEDED) {
				logger.warn("DownloadProgramDescriptorTask completed with state {} — aborting offline direct update.", state);
				// Clearing the shared context on an aborted download leaves no stale progress
				// sequence or listener for a later flow.
				resetAccess(progressAccess);
				finish();
				return;
			}
			// This assert only checks when assertions are enabled; otherwise a null descriptor
			// would reach OfflineDirectUpdateHandler.
			assert descriptor != null;
			try {
				// An existing progress sequence on the shared context is reused; a new update
				// sequence is created and stored only when none is set.
				ProgressSequence progressSequence = progressAccess.getProgressSequence();
				if(progressSequence == null) {
					// no progress sequence set yet, so create one here
					progressSequence = SoftwareManagerProgressSequences.createUpdateProgramProgressSequence();
					progressAccess.setProgressSequence(progressSequence);
				}
				// Binds the sequence to the update pane's task property so the pane displays the
				// update's progress.
				progressSequence.setViewTaskProperty(updatePane.getTaskProperty(), null);
				// The local wraps the handler passed to the constructor and shadows the field of
				// the same name, adding the staging URL and the downloaded descriptor.
				final OfflineDirectUpdateHandler updateHandler =
						new OfflineDirectUpdateHandler(
								this.updateHandler,
								stagingUrl,
								descriptor);
				final ProgramUpdateUICoordinator.UpdateResult result =
						new ProgramUpdateUICoordinator(program, programView, progressAccess, updateHandler).start();
				// A FAILED result is only logged; the user gets no dialog for it here.
				if (result == ProgramUpdateUICoordinator.UpdateResult.FAILED) {
					logger.warn(
							"Offline direct update of '{}' could not be started"
									+ " — program may be running or already being updated.",
							program.getName().stringValue());
				}
			} catch (final Exception e) {
				showError(progressAccess, e);
			} finally {
				// Runs after success, a FAILED result or an error dialog alike, so the context is
				// always cleared and the flow always finishes.
				resetAccess(progressAccess);
				finish();
			}
		};
	}

	// ###############
	// # PRIVATE: Helpers
	// ###############

	private void showError (@NotNull final ProgressWriteAccess progressAccess, @NotNull final Exception exception) {
		// Shows an error dialog with the exception over the view's frame, then logs it. It does
		// not end the flow itself; every caller follows it with finish.
		ExceptionDialogUtil
				.show(
						programView.getUIFrame(),
						() -> exception,
						UIText.DE("Fehler"),
						UIText
								.DE(
										"Bei der Aktualisierung ist ein Fehler aufgetreten.\n"
												+ "Bitte versuchen Sie es zu einem späteren Zeitpunkt noch einmal "
												+ "oder kontaktieren Sie den Examplesoft-Support."));
		logger.error("Unknown error occurred during offline direct update.", exception);
	}

	private static void resetAccess (@NotNull final ProgressWriteAccess progressAccess) {
		// With the sequence set back to null, the next descriptorCallable run creates a fresh
		// update sequence.
		progressAccess.setProgressSequence(null);
		progressAccess.setDownloadStatusListener(null);
	}

	/** Runs the finish callback in the UI thread, at most once. */
	private void finish () {
		// Only the first caller wins the compare-and-set; later calls from other error paths do
		// nothing.
		if (finishedFlag.compareAndSet(false, true)) {
			UINodeService.get().runInUIThread(onFinished);
		}
	}
}
