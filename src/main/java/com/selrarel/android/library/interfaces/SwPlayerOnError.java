/*
 * Callback reporting a player error as a code, a short message and a full message.
 */
package com.selrarel.android.library.interfaces;

public interface SwPlayerOnError {
    public void onError(int pErrorCode, String pErrorMessage, String pErrorFullMessage);
}
