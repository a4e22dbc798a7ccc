/*
 * Calls SoftwareManagerCoreDelegateUIOnly directly, with no window, to check its simulated store,
 * installation, update, service and removal. progress records each step into steps, so the order
 * of an installation's steps can be asserted. The store listing is checked for the default store
 * and for any other URL, and one program goes through the whole life cycle under one name.
 */
package com.calnolio.lnswmgr_ui._frame._coredelegate;

import static com.calnolio.lnswmgr_ui.TestSupport.startStore;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.service.ServiceStartType;
import com.calnolio.lnswmgr_core.util.NetworkUtil;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.lnswmgr_update.StatusListener;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.lnswmgr_update.progress.ProgressStep;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseId;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.text.Name;

import org.junit.jupiter.api.Test;

/** The developer fake mode's core: a simulated store, installation, update and service, nothing on disk. */
class SoftwareManagerCoreDelegateUIOnlyTest {

    /**
     * JUnit creates a new test instance for each test method, so each test starts with its own
     * core and an empty steps list.
     */
    private final SoftwareManagerCoreDelegateUIOnly fake = new SoftwareManagerCoreDelegateUIOnly();
    private final List<ProgressStep> steps = new ArrayList<>();
    /**
     * Records every progress step in order and offers no download listener.
     */
    private final ProgressAccess progress = new ProgressAccess() {
        @Override
        public void setProgressStep(ProgressStep step) {
            steps.add(step);
        }

        @Override
        public StatusListener getDownloadStatusListener() {
            return null;
        }
    };

    @Test
    void theSimulatedStoreOffersTheServerOnlyOnTheDefaultStore() throws Exception {
        assertEquals(List.of("LNFOS"), ids(NetworkUtil.LNStore.DEFAULT.getUrl()));
        // Any other store URL lists the client programs, in this order, and not the server.
        assertEquals(List.of("LNFC", "LNSA"), ids(new URL("http://other.example")));
        // The default store gives four descriptor locations for the server program.
        assertEquals(4, fake.readInstallableProgramDescriptorLocations(NetworkUtil.LNStore.DEFAULT.getUrl(), "LNFOS").size());
    }

    @Test
    void aSimulatedProgramIsInstalledUpdatedServedAndRemoved() throws Exception {
        // Starts the shared store with an empty home and the JavaFX platform before the simulated
        // installation runs.
        startStore();
        Name name = Name.valueOf("Fake Server");
        fake.installProgram(ProgramType.OFFLINE, NetworkUtil.LNStore.DEFAULT.getUrl(), "LNFOS", "1811.2.16+9", name,
                WMap.of(), InstallationType.Service, "FastestDownloadOption", null, progress);
        // A service installation reports the JDK steps first and then the program file steps, five
        // in all.
        assertEquals(List.of(ProgressStep.CHECK_JDK, ProgressStep.DOWNLOAD_JDK, ProgressStep.INSTALL_JDK_AND_SWM,
                ProgressStep.DOWNLOAD_PROGRAM_FILES, ProgressStep.INSTALL_PROGRAM_FILES), steps);
        // names are unique regardless of case
        assertThrows(KickStarterException.class, () -> fake.installProgram(ProgramType.OFFLINE,
                NetworkUtil.LNStore.DEFAULT.getUrl(), "LNFOS", "1811.2.16+9", Name.valueOf("fake server"), WMap.of(),
                InstallationType.UIApplication, "FastestDownloadOption", null, progress));

        // The same program object is kept after the update, so the simulation changes the release
        // id in place.
        ProgramAPI program = fake.getProgram(name);
        SwReleaseId installed = program.getSwReleaseId();
        fake.updateProgram(name, progress, null);
        assertNotEquals(installed, program.getSwReleaseId());

        fake.installService(program, ServiceStartType.AUTOMATICALLY);
        // A newly installed service is stopped, and after uninstalling it, it is no longer
        // installed.
        assertEquals(ServiceState.STOPPED, program.propServiceState().get().getServiceState());
        fake.uninstallService(program);
        assertFalse(program.propServiceState().get().isInstalled());

        // After the only program is removed, the display list is empty.
        fake.uninstallProgram(name, true, null);
        assertTrue(fake.getInstalledProgramsForDisplay().isEmpty());
    }

    /**
     * Collects the ids in the order the simulated store lists them, for exact list comparisons.
     */
    private List<String> ids(URL store) throws Exception {
        List<String> ids = new ArrayList<>();
        for (InstallableProgram program : fake.readInstallablePrograms(store)) {
            ids.add(program.getProgramID());
        }
        return ids;
    }
}
