package com.selrarel.android.library.interfaces;

/**
 * Interface to implement in order to get download error callbacks.
 *
 */
public interface SwDownloadError {
    /**
     * gives the status of the download process if error occurred.
     *
     * @param pErrorCode = error code if any encountered while doing download process.
     * @param pErrorMessage       = message corresponding to the error.
     * @param pErrorFullMessage       = full message corresponding to the error.
     */
    public void onError(int pErrorCode, String pErrorMessage, String pErrorFullMessage);
}
