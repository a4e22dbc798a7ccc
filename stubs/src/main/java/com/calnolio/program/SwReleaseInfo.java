// Stand-in for the maker's library com.calnolio.program: product information of one release
package com.calnolio.program;

import com.calnolio.base.time.LocalDate;

/**
 * What a release is: its program, product name, version, support state and dates.
 */
public final class SwReleaseInfo {

    public final String programId;
    /** The product name, e.g. "Acme 12". */
    public final String swProductName;
    public final SwReleaseId swReleaseId;
    /** Long-term support release. */
    public final boolean lts;
    public final LocalDate releaseDate;
    public final ReleaseLifeCycleState lifeCycleState;
    /** End of support; null if not known. */
    public final LocalDate endOfLifeDate;

    private SwReleaseInfo(String programId, String swProductName, SwReleaseId swReleaseId, boolean lts,
                          LocalDate releaseDate, ReleaseLifeCycleState lifeCycleState, LocalDate endOfLifeDate) {
        this.programId = programId;
        this.swProductName = swProductName;
        this.swReleaseId = swReleaseId;
        this.lts = lts;
        this.releaseDate = releaseDate;
        this.lifeCycleState = lifeCycleState;
        this.endOfLifeDate = endOfLifeDate;
    }

    public static SwReleaseInfo of(String programId, String swProductName, SwReleaseId swReleaseId, boolean lts,
                                   LocalDate releaseDate, ReleaseLifeCycleState lifeCycleState,
                                   LocalDate endOfLifeDate) {
        return new SwReleaseInfo(programId, swProductName, swReleaseId, lts, releaseDate, lifeCycleState,
                endOfLifeDate);
    }

    @Override
    public String toString() {
        return swProductName + " (" + swReleaseId + ")";
    }
}
