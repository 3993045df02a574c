// Stand-in for Play Core's AppUpdateManager, in place of the app store: it answers that no update
// is available. Only a test's own call to setStoreAnswer or setStoreFailure gives another
// answer.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    private static final AppUpdateInfo NO_UPDATE =
            new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, 0, 0, null);
    private static AppUpdateInfo storeAnswer = NO_UPDATE;
    private static Exception storeFailure;

    /** For tests: the update info the store gives from now on; null restores "no update". */
    public static synchronized void setStoreAnswer(AppUpdateInfo info) {
        storeAnswer = info == null ? NO_UPDATE : info;
    }

    /** For tests: each request fails with this exception from now on; null ends that. */
    public static synchronized void setStoreFailure(Exception failure) {
        storeFailure = failure;
    }

    public synchronized Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(storeAnswer, storeFailure);
    }
}
