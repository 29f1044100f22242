/*
 * Binds SwFeed to itself and to a list of SwDataTrack items, adding nothing else.
 */
package com.selrarel.android.library.data;

import java.util.List;

public class SwFeedTrack extends SwFeed<SwFeedTrack, List<SwDataTrack>> {
}
