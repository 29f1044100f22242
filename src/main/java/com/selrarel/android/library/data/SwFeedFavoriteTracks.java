/*
 * Feed whose results are a list of tracks, adding a response format string and a separately set
 * favorite-tracks object; its summary reports only quantity and results.
 */
package com.selrarel.android.library.data;

import java.util.List;

/**
 * <b>library</b> <br />
 * Metadata format
 */
public class SwFeedFavoriteTracks extends SwFeed<SwFeedFavoriteTracks, List<SwDataTrack>> {

    /**
     * Set only through setDataFavoriteTracks and read back by getFavoriteTracks; it stays null
     * until set.
     */
    private SwDataFavoriteTracks favoriteTrack;

    /** Http response format **/
    private String               ws_format;

    public String getWsFormat() {
        return this.ws_format;
    }

    public void setWsFormat(String value) {
        this.ws_format = value;
    }

    public void setDataFavoriteTracks(SwDataFavoriteTracks pValue) {
        favoriteTrack = pValue;
    }

    public SwDataFavoriteTracks getFavoriteTracks() {
        return favoriteTrack;
    }

    /**
     * Reads quantity and results through the inherited getters, since those fields are private to
     * SwFeed.
     */
    @Override
    public String toString() {
        StringBuilder lStrBuider = new StringBuilder();
        lStrBuider.append("[").append(getClass().getSimpleName());
        lStrBuider.append(" description => ws_quantity:").append(getWsQuantity());
        lStrBuider.append(", ws_results:").append(getWsResults()).append("]");
        return lStrBuider.toString();
    }
}
