/*
 * Feed type whose results are a list of SwDataCollection items.
 */
package com.selrarel.android.library.data;

import java.util.List;

public class SwFeedCollection extends SwFeed<SwFeedCollection, List<SwDataCollection>> {

}
