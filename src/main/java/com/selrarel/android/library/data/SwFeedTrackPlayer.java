/*
 * Binds SwFeed to itself and to a list of SwDataTrackPlayer items, adding nothing else.
 */
package com.selrarel.android.library.data;

import java.util.List;

public class SwFeedTrackPlayer extends SwFeed<SwFeedTrackPlayer, List<SwDataTrackPlayer>> {
}
