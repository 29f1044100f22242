/*
 * Callback that receives a cover image as an Android Bitmap.
 */
package com.selrarel.android.library.interfaces;

import android.graphics.Bitmap;

public interface SwPlayerOnCoverOffline {

    public void gotCoverOffline(Bitmap cover);

}
