/*
 * Completion listener for a stop-remote-display task. It logs through the service whether the task
 * succeeded, and in both cases then clears the service's remote display by passing null to
 * CastRemoteDisplayLocalService.setRemoteDisplay.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class StopRemoteDisplayListener implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    StopRemoteDisplayListener(@NonNull CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.service = castRemoteDisplayLocalService;
    }

    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            this.service.log("remote display stopped");
        } else {
            this.service.log("Unable to stop the remote display, result unsuccessful");
        }
        // This runs on both the success and the failure path, so the service drops its display
        // reference even when stopping failed.
        CastRemoteDisplayLocalService.setRemoteDisplay(this.service, null);
    }
}
