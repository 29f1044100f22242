package com.selrarel.android.library.data;

/**
 * <b>library</b> <br />
 * Metadata format
 */
public class SwFeed<T, V> {

    /** If error or not **/
    private String ws_error;

    /** Status of the request **/
    private String ws_status;

    /** Number of items in the result part **/
    private String ws_quantity;

    /** Results of the request **/
    private V      ws_results;

    /**
     * No setter exists for the error or status fields, so they are only filled from outside, for
     * example by reflection-based parsing.
     */
    public String getWsError() {
        return this.ws_error;
    }

    public String getWsStatus() {
        return this.ws_status;
    }

    public String getWsQuantity() {
        return this.ws_quantity;
    }

    public void setWsQuantity(String value) {
        this.ws_quantity = value;
    }

    public V getWsResults() {
        return this.ws_results;
    }

    /**
     * Accepts any value of the result type, including null.
     */
    public void setWsResults(V ws_results) {
        this.ws_results = ws_results;
    }

    /**
     * ws_results is printed through its own toString, which for a list prints every element.
     */
    @Override
    public String toString() {
        StringBuilder lStrBuider = new StringBuilder();
        lStrBuider.append("[").append(getClass().getSimpleName());
        lStrBuider.append(" description => ws_quantity:").append(ws_quantity);
        lStrBuider.append(", ws_results:").append(ws_results).append("]");
        return lStrBuider.toString();
    }
}
