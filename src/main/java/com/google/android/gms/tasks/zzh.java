/*
 * Adapts four kinds of listener and a SuccessContinuation to zzw completion. Each constructor sets
 * $r8$classId from its argument type: 0 cancel, 1 complete, 2 failure, 3 success, 4 continuation.
 * zza(zzw) checks the task's state for that kind before it posts a runnable on the executor zza.
 * For kinds 0 to 3, zzb is a fresh lock object; for kind 4 it holds the continuation.
 */
package com.google.android.gms.tasks;

import androidx.lifecycle.LiveData$1;

import java.util.concurrent.Executor;

public final class zzh implements zzq, OnSuccessListener, OnFailureListener, OnCanceledListener {
    // Selects which listener kind this instance wraps.
    public final int $r8$classId;
    public final Object zzb;
    public final Executor zza;
    public final Object zzc;

    public zzh(Executor executor, OnCanceledListener listener) {
        $r8$classId = 0;
        zzb = new Object();
        this.zza = executor;
        zzc = listener;
    }

    public zzh(Executor executor, OnCompleteListener listener) {
        $r8$classId = 1;
        zzb = new Object();
        this.zza = executor;
        zzc = listener;
    }

    public zzh(Executor executor, OnFailureListener listener) {
        $r8$classId = 2;
        zzb = new Object();
        this.zza = executor;
        zzc = listener;
    }

    public zzh(Executor executor, OnSuccessListener listener) {
        $r8$classId = 3;
        zzb = new Object();
        this.zza = executor;
        zzc = listener;
    }

    /**
     * Only this constructor stores a zzw in zzc, and the three callbacks below pass their outcomes
     * to it.
     */
    public zzh(Executor executor, SuccessContinuation continuation, zzw task) {
        $r8$classId = 4;
        this.zza = executor;
        zzb = continuation;
        zzc = task;
    }

    @Override public final void zza(zzw task) {
        switch ($r8$classId) {
            case 0:
                // The cancel kind fires only when zzd is set. It reads the listener under zzb and
                // returns early if the listener is null.
                if (task.zzd) {
                    synchronized (zzb) {
                        if (((OnCanceledListener) zzc) == null) return;
                    }
                    zza.execute(new LiveData$1(this, 27));
                }
                break;
            case 1:
                // The complete kind posts for any outcome. The empty block only takes and releases
                // the zzb lock first.
                synchronized (zzb) {
                }
                zza.execute(new zzc(this, false, task, 18));
                break;
            case 2:
                // A task with zzd set is left to the cancel kind, so failure needs both checks to
                // be false.
                if (!task.isSuccessful() && !task.zzd) {
                    synchronized (zzb) {
                        if (((OnFailureListener) zzc) == null) return;
                    }
                    zza.execute(new zze(this, false, task, 17));
                }
                break;
            case 3:
                // Only a successful task posts here; any other outcome does nothing.
                if (task.isSuccessful()) {
                    synchronized (zzb) {
                        if (((OnSuccessListener) zzc) == null) return;
                    }
                    zza.execute(new zzc(this, false, task, 19));
                }
                break;
            default:
                // The continuation kind posts without checking state, passing this instance and
                // the task.
                zze runnable = new zze(this, false, task, 18);
                zza.execute(runnable);
                break;
        }
    }

    @Override public void onCanceled() {
        ((zzw) zzc).zze();
    }

    @Override public void onFailure(Exception exception) {
        ((zzw) zzc).zzc(exception);
    }

    @Override public void onSuccess(Object obj) {
        ((zzw) zzc).zza(obj);
    }
}
