/*
 * Feed type whose results are a list of SwDataArtist items.
 */
package com.selrarel.android.library.data;

import java.util.List;

public class SwFeedArtist extends SwFeed<SwFeedArtist, List<SwDataArtist>> {

}
