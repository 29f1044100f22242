package com.selrarel.android.library.data;

import java.util.List;

/**
 * <b>library</b> <br />
 * Metadata format
 */
public class SwFeedGenre extends SwFeed<SwFeedGenre, List<SwDataGenre>> {

}
