/*
 * Carries a web-service error code with short, full and detailed messages as a VolleyError, so it
 * can travel along Volley's error paths.
 */
package com.selrarel.android.library.data;

import com.android.volley.VolleyError;

public class SwSelrarelError extends VolleyError {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -7653121751483581749L;
    private int errorCode;
    private String errorMsg;
    private String errorFullMsg;
    private String errorDetails;

    /**
     * The fields are set through the public setters; nothing is passed to the VolleyError
     * superclass.
     */
    public SwSelrarelError(int errCode, String errMsg, String errFullMsg, String errDetails) {
        super();
        setErrorCode(errCode);
        setErrorMsg(errMsg);
        setErrorFullMsg(errFullMsg);
        setErrorDetails(errDetails);
    }

    @Override
    public String toString() {
        // Prints all four fields with the runtime class name, for example "[SwSelrarelError
        // description => errorCode:5001, errorMsg:...]".
        return "[" + getClass().getSimpleName() + " description => errorCode:" + errorCode + ", errorMsg:" + errorMsg
                + ", errorFullMsg:" + errorFullMsg + ", errorDetails:" + errorDetails + "]";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorFullMsg() {
        return errorFullMsg;
    }

    public void setErrorFullMsg(String errorFullMsg) {
        this.errorFullMsg = errorFullMsg;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

}
