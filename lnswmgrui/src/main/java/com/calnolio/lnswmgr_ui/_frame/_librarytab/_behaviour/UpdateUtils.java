/*
 * Checks whether the software manager has just been updated and, unless a developer option
 * suppresses it, shows an info dialog on the UI thread, waits for that call, then asks the core
 * facade to restart the software manager.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour;

import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;
import com.calnolio.lnswmgr_ui_shared.styling.DialogStyler;
import com.calnolio.lnswmgr_update.util.UpdateUtil;

import ln.base_data.i18n.UIText;
import ln.ui_node.UINodeService;
import ln.ui_visual.dialog.DialogFactory;

import lombok.SneakyThrows;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class UpdateUtils {
	private UpdateUtils() {
		// Nothing to do
	}
	
	private static final Logger logger = LogManager.getLogger(UpdateUtils.class);
	
	@SneakyThrows
	public static void updateSoftwareManagerIfNeeded(final @NotNull ModifiableProgramView view) {
		// Both conditions must allow the update path; enabling the developer option skips the
		// dialog and the restart even right after an update.
		if (!UpdateUtil.isAfterSoftwareManagerUpdate() || DeveloperOptions.SUPPRESS_SWM_UPDATE.isEnabled())
			// no update, nothing to do here
			return;
		
		// A failing dialog is only logged, so the restart below still runs.
		try {
			// display info to user
			UINodeService
				.get()
				.callInUIThread(() -> {
					DialogStyler.applyStyling(
							DialogFactory.newInfoDialog(view.getUIFrame(),
									UIText.DE("Neustart"),
									UIText.DE("Neustart erforderlich"),
									UIText.DE("Der Contoso.Programmverwaltung wurde im Rahmen der Aktualisierung der Anwendung aktualisiert und muss neu gestartet werden.")),
							SoftwareManagerStyleSheet::new)
								.display();
					// The UI-thread call needs a return value; the get() after it makes this
					// thread wait until the call has run.
					return null;
				}).get();
		} catch (final Exception e) {
			logger.warn(e);
		}
		
		// restart application!
		SoftwareManagerCore.getFacade().restartSoftwareManager();
	}
}
