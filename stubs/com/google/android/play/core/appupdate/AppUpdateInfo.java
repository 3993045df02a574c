// Stand-in for Play Core's AppUpdateInfo: what the store says of an update.
package com.google.android.play.core.appupdate;

/**
 * Unlike Play Core's AppUpdateInfo, this takes its values through a public constructor and lacks
 * installStatus and isUpdateTypeAllowed.
 */
public class AppUpdateInfo {
    private final int updateAvailability;
    private final int availableVersionCode;
    private final int updatePriority;
    private final Integer clientVersionStalenessDays;

    public AppUpdateInfo(int updateAvailability, int availableVersionCode, int updatePriority,
                         Integer clientVersionStalenessDays) {
        this.updateAvailability = updateAvailability;
        this.availableVersionCode = availableVersionCode;
        this.updatePriority = updatePriority;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int updatePriority() {
        return updatePriority;
    }

    public Integer clientVersionStalenessDays() {
        return clientVersionStalenessDays;
    }
}
