/*
 * Starts the software manager. main prepares the environment, launches JavaFX on a background
 * thread, and meanwhile applies any pending patch or legacy security settings on the main thread.
 * A latch links the two threads, so main returns only once the application reaches RUNNING or the
 * JavaFX launch ends. In SoftwareManagerApplication.start, only the instance holding the
 * single-instance lock builds the application components and registers the shutdown hook; any
 * other instance shows an info dialog when a display exists and exits.
 */
package com.calnolio.lnswmgr_ui;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.dev.DevelopmentService;
import com.calnolio.lnswmgr_core.util.LogUtil;
import com.calnolio.lnswmgr_ui._application.SoftwareManager;
import com.calnolio.lnswmgr_ui._application.SoftwareManagerUIExecutionContext;
import com.calnolio.lnswmgr_ui._config.SoftwareManagerConfiguration;
import com.calnolio.lnswmgr_update.CertificateLegacyHandler;
import com.calnolio.lnswmgr_update.ExecutablePatcher;
import com.calnolio.lnswmgr_update.SecurityAlgorithmsLegacyHandler;
import com.calnolio.lnswmgr_update.UpdateException;
import com.calnolio.lnswmgr_update.UpdateProgramHelper;
import com.calnolio.lnswmgr_update.util.PathsUtil;
import com.calnolio.lnswmgr_update.util.UpdateUtil;
import com.calnolio.program.ProgramPaths;
import com.calnolio.singleinstance.SingleInstance;
import com.calnolio.singleinstance.SingleInstanceManager;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.stage.Stage;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_node.window.UIWindow;
import ln.ui_visual.dialog.DialogFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Calnolio.Software Manager Main class
 */
public class Main {
	/**
	 * Assigned in the static block, after LogUtil.initLogger() has run, so the logger is obtained
	 * only once logging is initialized.
	 */
	private final static Logger logger;

	static {
		LogUtil.initLogger();
		logger = LogManager.getLogger(Main.class);
	}

	/**
	 * Runs before the UI is launched; native libraries are extracted only when a
	 * DevelopmentService is present.
	 */
	private static void prepareEnvironment() {
		DevelopmentService.get().ifPresent(DevelopmentService::extractNativeLibs);
		// Determines the current version up front
		UpdateUtil.getCurrentVersion();
	}

	/**
	 * The hook reads the state twice. It stops a running application, then reads the state again
	 * so it sees any change made by stop(), and disposes only when that state is IDLE; any other
	 * state is left alone.
	 */
	private static Thread createShutdownHook() {
		return new Thread(() -> {
			if (Application.getApplicationState() == ApplicationState.RUNNING) {
				Application.stop();
			}

			if (Application.getApplicationState() == ApplicationState.IDLE) {
				Application.dispose(true);
			}
		}, "Application Shutdown Hook");
	}

	public static class SoftwareManagerApplication extends javafx.application.Application {

		/**
		 * Starts the application unless another instance is already running.
		 *
		 * @param primaryStage Stage to render content on
		 */
		@Override
		public void start(final Stage primaryStage) throws IOException {
			// The lock is keyed on the install directory, so instances started from the same
			// directory compete for it; errors from single-instance handling are logged as fatal.
			final SingleInstance singleInstance = SingleInstanceManager.initSingleInstance(
					JdkFileBridge.toJdkPath(PathsUtil.getSoftwareManagerInstallDir()),
					e -> LogManager.getLogger().fatal(e));

			if (singleInstance.isLocal()) {
				logger.debug("Starting local CalnoLio.Software Manager");

				// Registered only by the instance that owns the lock, so a second instance that
				// exits never stops or disposes the application.
				Runtime.getRuntime().addShutdownHook(createShutdownHook());
				Application.setExceptionHandler(e -> LogManager.getLogger().fatal(e.getMessage(), e));

				try {
					Application.runWith(
							SoftwareManagerUIExecutionContext.createApplicationComponentBuilder(singleInstance),
							SoftwareManagerConfiguration.createApplicationComponentBuilder(),
							SoftwareManager.createApplicationComponentBuilder());
				} catch (Throwable e) {
					// Any start-up failure is logged as fatal, then rethrown unchanged to the
					// JavaFX launcher.
					logger.fatal(e.getMessage(), e);
					throw e;
				}
			} else {
				logger.info("The CalnoLio.Software Manager is already running!");

				// In a headless environment no dialog is attempted; the process exits either way.
				if (!GraphicsEnvironment.isHeadless()) {
					showAlreadyRunningDialog();
				}
				System.exit(0);
			}
		}

		private static void showAlreadyRunningDialog() {
			// Only the configuration component is started, which is enough to show the dialog;
			// implicit exit lets closing the last window end the JavaFX platform.
			Platform.setImplicitExit(true);
			Application.runWith(SoftwareManagerConfiguration.createApplicationComponentBuilder());

			DialogFactory.newInfoDialog(
					UIWindow.createDummyWindow(),
					UIText.DE("Information"),
					UIText.DE("Der CalnoLio.Software Manager läuft bereits!"),
					Text.NIL)
					.display();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		prepareEnvironment();

		// Released at most once, either when the state becomes RUNNING or when the launch thread
		// finishes, whichever comes first.
		final CountDownLatch uiLatch = new CountDownLatch(1);
		Application.addApplicationStateListener(appState -> {
			if (appState == ApplicationState.RUNNING) uiLatch.countDown();
		});

		// launch blocks until the JavaFX application exits, so it runs on its own thread while
		// main continues with patching.
		Executors.newSingleThreadExecutor().submit(() -> {
			try {
				javafx.application.Application.launch(SoftwareManagerApplication.class);
			} finally {
				// Counting down in finally keeps main from waiting forever when launch fails or
				// returns before the state reaches RUNNING.
				uiLatch.countDown();
			}
		});

		// Runs on the main thread, concurrently with UI start-up. Because of short-circuit
		// evaluation, isAdminInstallationPromptless is consulted only when a patch is available.
		final ExecutablePatcher patcherOptional = ExecutablePatcher.create();
		// A pending patch is applied when it can run without a prompt, or when a legacy setting still needs it
		if ((patcherOptional.isPatchAvailable(ProgramPaths.get().programDirectory.binDirectory)
				&& UpdateProgramHelper.isAdminInstallationPromptless())
				|| CertificateLegacyHandler.isCertificateLegacyRequired(CertificateLegacyHandler.SW_MGR_3_Jdk_Id)
				|| SecurityAlgorithmsLegacyHandler.isSecurityFileLegacyRequired(CertificateLegacyHandler.SW_MGR_3_Jdk_Id)) {
			try {
				logger.info("Found an available patch that was not applied during the last update, attempting to apply it now.");
				UpdateProgramHelper.startAdminInstallation();
				logger.info("Patch successful.");
				// Reached only if the installation did not throw.
				SecurityAlgorithmsLegacyHandler.applySecuritySettings();
			} catch (InterruptedException | UpdateException e) {
				// A failed patch is logged, and start-up continues.
				logger.error("Applying a patch from the last update failed.", e);
			}
		}

		try {
			// An interrupt is swallowed and main simply returns, leaving the JavaFX thread
			// running.
			uiLatch.await();
		} catch (InterruptedException e) {
			// ignore
		}
	}
}
