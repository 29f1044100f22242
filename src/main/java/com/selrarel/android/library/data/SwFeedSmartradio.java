/*
 * Feed type whose results are a list of SwDataSmartradio items.
 */
package com.selrarel.android.library.data;

import java.util.List;

public class SwFeedSmartradio extends SwFeed<SwFeedSmartradio, List<SwDataSmartradio>> {

}
