/*
 * Feed type whose results are a list of SwDataPlaylist items.
 */
package com.selrarel.android.library.data;

import java.util.List;

public class SwFeedPlaylist extends SwFeed<SwFeedPlaylist, List<SwDataPlaylist>> {

}
