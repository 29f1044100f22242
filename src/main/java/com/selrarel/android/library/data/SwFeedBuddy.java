/*
 * Feed type whose results are a list of SwDataBuddy items.
 */
package com.selrarel.android.library.data;

import java.util.List;

public class SwFeedBuddy extends SwFeed<SwFeedBuddy, List<SwDataBuddy>> {

}
