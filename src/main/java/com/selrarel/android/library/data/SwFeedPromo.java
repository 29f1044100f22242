/*
 * Feed type whose results are a list of SwDataPromo items.
 */
package com.selrarel.android.library.data;

import java.util.List;

public class SwFeedPromo extends SwFeed<SwFeedPromo, List<SwDataPromo>> {

}
