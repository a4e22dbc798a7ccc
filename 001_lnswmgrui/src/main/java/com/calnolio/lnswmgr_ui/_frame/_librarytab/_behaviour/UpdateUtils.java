package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour;

import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;
import com.calnolio.lnswmgr_update.util.UpdateUtil;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_node.UINodeService;
import ln.ui_visual.dialog.DialogFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class UpdateUtils {

	private UpdateUtils() {
		/* utility */
	}

    public static void updateSoftwareManagerIfNeeded(@NotNull ModifiableProgramView view) {
        if (!UpdateUtil.isAfterSoftwareManagerUpdate() || DeveloperOptions.SUPPRESS_SWM_UPDATE.isEnabled()) {
            return;
        }

        try
        {
            UINodeService.get().callInUIThread(() ->
            {
                DialogFactory.newInfoDialog(view.getUIFrame(), (Data) UIText.DE("Neustart"), (Data) UIText.DE("Neustart erforderlich"), (Data) UIText.DE("Der CalnoLio.Software Manager wurde im Rahmen der Aktualisierung der Anwendung aktualisiert und muss neu gestartet werden.")
                ).display();
                return null;
            }).get();
        }
        catch (Exception e)
        {
            LOG.warn(e);
        }

        SoftwareManagerCore.getFacade().restartSoftwareManager();
	}

	
	private static final Logger LOG = LogManager.getLogger(UpdateUtils.class);
}
