/*
 * Generic callback delivering a typed response, an exception and the request's tag object.
 */
package com.selrarel.android.library.interfaces;

public interface SwWebServiceResult<T> {
    public abstract void onResponse(T response, Exception error, Object tag);
}
