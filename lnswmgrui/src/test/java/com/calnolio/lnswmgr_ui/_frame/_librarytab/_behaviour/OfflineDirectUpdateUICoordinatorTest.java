package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.list.IList;
import com.calnolio.lnswmgr_core.data.ProgramDescriptorLocation;
import com.calnolio.program.SwReleaseId;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Which versions the update check of an OFFLINE_UPDATABLE_DIRECT program offers. */
class OfflineDirectUpdateUICoordinatorTest {

    /**
     * Only the version, lifecycle and lts flag vary; the title and path are built from the
     * version.
     */
    private static ProgramDescriptorLocation version(String version, String lifecycle, boolean lts) {
        return new ProgramDescriptorLocation(version, "Example " + version, "/" + version, lifecycle, lts);
    }

    /**
     * Keeps the versions in the order the filter returns them, so assertEquals also checks that
     * the newest comes first.
     */
    private static List<String> offered(IList<ProgramDescriptorLocation> versions, String installed) {
        List<String> offered = new ArrayList<>();
        OfflineDirectUpdateUICoordinator.filterNewerVersions(versions, SwReleaseId.of(installed))
                .forEach(location -> offered.add(location.getVersion()));
        return offered;
    }

    @Test
    void newerSupportedVersionsTheNewestOfEachFeatureReleaseNewestFirst() {
        IList<ProgramDescriptorLocation> versions = IList.of(
                version("1811.0.0+3", "GA", true),
                version("1811.0.1+12", "GA", true),
                version("1811.0.2+1", "EOL", true),
                version("1811.1.0+23", "EOL", false),
                version("1811.2.3+1", "GA", false),
                version("1811.2.16+9", "GA", false),
                version("1811.3.0+1", "EOL", false));
        // 1811.2.16+9 beats 1811.2.3+1 in its line. The EOL 1811.0.2+1, the one with lts set, is
        // still offered, while the EOL entries without lts are not.
        assertEquals(List.of("1811.2.16+9", "1811.0.2+1"), offered(versions, "1811.0.1+12"));
        // 1811.0.2+1 is lower than the installed version, so it drops out.
        assertEquals(List.of("1811.2.16+9"), offered(versions, "1811.2.3+1"));
        assertTrue(offered(versions, "1811.2.16+9").isEmpty());
        // A null list yields an empty result rather than an exception.
        assertTrue(offered(null, "1811.2.16+9").isEmpty());
    }
}
