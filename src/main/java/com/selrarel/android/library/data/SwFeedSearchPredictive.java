/*
 * Feed type whose results are a list of SwDataSearchPredictive items.
 */
package com.selrarel.android.library.data;

import java.util.List;

public class SwFeedSearchPredictive extends SwFeed<SwFeedSearchPredictive, List<SwDataSearchPredictive>> {

}
