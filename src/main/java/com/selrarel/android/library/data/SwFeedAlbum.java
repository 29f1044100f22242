/*
 * Feed type whose results are a list of SwDataAlbum items.
 */
package com.selrarel.android.library.data;

import java.util.List;

public class SwFeedAlbum extends SwFeed<SwFeedAlbum, List<SwDataAlbum>> {

}
