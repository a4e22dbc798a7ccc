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

    }

    @SneakyThrows
    public static void updateSoftwareManagerIfNeeded(final @NotNull ModifiableProgramView view_p) {
        // if update has finished, but this was an update of the Software Manager, show info dialog and restart
        if (UpdateUtil.isAfterSoftwareManagerUpdate() && !DeveloperOptions.SUPPRESS_SWM_UPDATE.isEnabled()) {
            try {
                UINodeService.get().callInUIThread(() -> {
                    DialogStyler.applyStyling(DialogFactory.newInfoDialog(view_p.getUIFrame(), UIText.DE("Neustart"), UIText.DE("Neustart erforderlich"), UIText.DE("Der Calnolio.Software Manager wurde im Rahmen der Aktualisierung der Anwendung aktualisiert und muss neu gestartet werden.")), SoftwareManagerStyleSheet::new).display();
                    return null;
                }).get();
            } catch (Exception e) {
                logger.warn(e);
            }
            SoftwareManagerCore.getFacade().restartSoftwareManager();
        }
    }

    //region Fields
    private static final Logger logger = LogManager.getLogger(UpdateUtils.class);
    //endregion
}
