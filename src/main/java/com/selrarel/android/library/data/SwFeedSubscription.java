/*
 * Feed type whose results are a list of SwDataSubscription items.
 */
package com.selrarel.android.library.data;

import java.util.List;

public class SwFeedSubscription extends SwFeed<SwFeedSubscription, List<SwDataSubscription>> {

}
