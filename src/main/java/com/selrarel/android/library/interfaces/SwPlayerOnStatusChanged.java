/*
 * Callback notified with the new player status from SwConstants.PLAYER_STATUS.
 */
package com.selrarel.android.library.interfaces;

public interface SwPlayerOnStatusChanged {
    void statusChanged(SwConstants.PLAYER_STATUS status);
}
