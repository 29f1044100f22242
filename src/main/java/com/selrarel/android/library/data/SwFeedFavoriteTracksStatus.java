package com.selrarel.android.library.data;

/**
 * <b>library</b> <br />
 * Metadata format
 */
public class SwFeedFavoriteTracksStatus extends  SwFeed<SwFeedFavoriteTracksStatus, SwDataFavoriteTracksStatus> {

}
