package com.calnolio.lnswmgr_ui._frame;

import static com.calnolio.lnswmgr_ui.TestSupport.fx;
import static com.calnolio.lnswmgr_ui.TestSupport.node;
import static com.calnolio.lnswmgr_ui.TestSupport.startProgram;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import org.junit.jupiter.api.Test;

class SoftwareManagerFrameTest {

    @Test
    void theWindowShowsTheLibraryAndTheInstallerTab() {
        startProgram();
        TabPane tabs = node("#SoftwareManagerTabPane");
        assertEquals("[Meine Anwendungen, Anwendung installieren]",
                fx(() -> tabs.getTabs().stream().map(Tab::getText).toList().toString()));
    }
}
