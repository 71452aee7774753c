/*
 * Connects a finished zzw task to a Continuation. zza(zzw) wraps the task in a runnable and passes
 * it to the stored Executor, and $r8$classId decides which runnable kind is built. The success,
 * failure and cancel callbacks pass their outcome straight on to the stored task zzc.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public final class zzd implements zzq, OnSuccessListener, OnFailureListener, OnCanceledListener {
    // Selects which runnable kind is dispatched by zza(zzw).
    public final int $r8$classId;
    public final Executor zza;
    public final Continuation zzb;
    public final zzw zzc;

    public zzd(Executor executor, Continuation continuation, zzw task, int classId) {
        this.$r8$classId = classId;
        this.zza = executor;
        this.zzb = continuation;
        this.zzc = task;
    }

    /**
     * Each call builds a new runnable that holds this instance and the finished task. It runs
     * wherever the executor zza schedules it, not on the caller's thread.
     */
    @Override public final void zza(zzw task) {
        switch ($r8$classId) {
            case 0:
                {
                    zzc runnable = new zzc(this, false, task, 0);
                    zza.execute(runnable);
                }
                break;
            // Every classId other than 0 takes the zze path.
            default:
                {
                    zze runnable = new zze(this, false, task, 0);
                    zza.execute(runnable);
                }
                break;
        }
    }

    @Override public void onCanceled() {
        zzc.zze();
    }

    @Override public void onFailure(Exception exception) {
        zzc.zzc(exception);
    }

    @Override public void onSuccess(Object obj) {
        zzc.zza(obj);
    }
}
