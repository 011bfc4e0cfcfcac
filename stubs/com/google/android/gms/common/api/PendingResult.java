// Stand-in for Google Play services' pending call (com.google.android.gms.common.api.PendingResult).
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
