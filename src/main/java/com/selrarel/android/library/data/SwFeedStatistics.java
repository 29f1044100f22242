package com.selrarel.android.library.data;

/**
 * <b>library</b> <br />
 * Metadata format
 */
public class SwFeedStatistics extends SwFeed<SwFeedStatistics, SwDataStatistics> {

}
