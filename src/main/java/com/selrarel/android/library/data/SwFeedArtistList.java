/*
 * Feed type whose results are a list of SwDataArtistList items.
 */
package com.selrarel.android.library.data;

import java.util.List;

public class SwFeedArtistList extends SwFeed<SwFeedArtistList, List<SwDataArtistList>> {

}
