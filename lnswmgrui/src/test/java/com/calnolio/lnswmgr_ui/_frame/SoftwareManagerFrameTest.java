/*
 * Checks the frame of the program started once for the whole test run: its title, size and tabs,
 * and how the library tab follows the installed programs. One program is installed and removed
 * through the facade while the test waits on the FX thread for the tab states, and a finally block
 * removes it if a step fails.
 */
package com.calnolio.lnswmgr_ui._frame;

import static com.calnolio.lnswmgr_ui.TestSupport.fx;
import static com.calnolio.lnswmgr_ui.TestSupport.install;
import static com.calnolio.lnswmgr_ui.TestSupport.node;
import static com.calnolio.lnswmgr_ui.TestSupport.startProgram;
import static com.calnolio.lnswmgr_ui.TestSupport.uninstall;
import static com.calnolio.lnswmgr_ui.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.program.ProgramType;

import java.util.List;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class SoftwareManagerFrameTest {

    @Test
    void theWindowShowsTheLibraryAndTheInstallerTab() {
        Stage frame = startProgram();
        // Title, width and height are read together on the FX thread.
        assertEquals(List.of("CalnoLio.Software Manager 3.2.0", 900.0, 500.0),
                fx(() -> List.of(frame.getTitle(), frame.getWidth(), frame.getHeight())));
        TabPane tabs = node("#SoftwareManagerTabPane");
        assertEquals("[Meine Anwendungen, Anwendung installieren]",
                fx(() -> tabs.getTabs().stream().map(Tab::getText).toList().toString()));
    }

    @Test
    void theLibraryTabIsOpenOnlyWhileProgramsAreInstalled() throws Exception {
        startProgram();
        TabPane tabs = node("#SoftwareManagerTabPane");
        Tab library = fx(() -> tabs.getTabs().get(0));
        try {
            // With nothing installed, the library tab is disabled and the second tab, index 1, is
            // selected.
            waitFor("the installer tab while nothing is installed",
                    () -> library.isDisable() && tabs.getSelectionModel().getSelectedIndex() == 1);
            install(ProgramType.ONLINE, "LNFC", "1811.2.16+9", "Only Client", InstallationType.UIApplication);
            waitFor("the library tab to open", () -> !library.isDisable());
            fx(() -> {
                // Selects the library first, so the switch back after the uninstall is what the
                // test observes.
                tabs.getSelectionModel().select(library);
                return null;
            });
            uninstall("Only Client");
            waitFor("the installer tab once the last program is gone",
                    () -> library.isDisable() && tabs.getSelectionModel().getSelectedIndex() == 1);
        } finally {
            // uninstall does nothing if the name is free, so this cleanup is harmless after a
            // successful run.
            uninstall("Only Client");
        }
    }
}
