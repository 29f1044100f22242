/*
 * Counts plays of one track in a given buddy, album, playlist and subscription context. A new
 * instance starts at one hit, and addHit adds one per further play. Equality covers all five ids,
 * so an entry found by equals can be bumped instead of adding another.
 */
package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.Locale;

public class SwDataOfflineStats implements Serializable
{
    private static final long   serialVersionUID = 7754993576604907311L;

    private String              buddy_id;
    private String              track_id;
    private String              album_id;
    private String              playlist_id;
    private int                 hit;
    private String              subscription_id;

    public SwDataOfflineStats (final String pBuddyId, final String pTrackId, final String pAlbumId, final String pPlaylistId,
            final String pSubscriptionID)
    {
        buddy_id = pBuddyId;
        track_id = pTrackId;
        album_id = pAlbumId;
        playlist_id = pPlaylistId;
        // Creation records the first play: one construction and two addHit calls give hit 3.
        hit = 1;
        subscription_id = pSubscriptionID;
    }

    @Override
    public String toString ()
    {
        return "[" + this.getClass ().getSimpleName () + " description => " + "buddy_id:" + buddy_id + ", " + "track_id:" + track_id
                + ", " + "album_id:" + album_id + ", " + "playlist_id:" + playlist_id + ", " + "hit:" + hit + ", " + "subscription_id:"
                + subscription_id + "]";
    }

    /**
     * All five ids must match, ignoring case, and any null id throws NullPointerException.
     */
    @Override
    public boolean equals (final Object pObj)
    {
        if (pObj == null)
        {
            return false;
        }

        if (this == pObj)
        {
            return true;
        }

        if (getClass () != pObj.getClass ())
        {
            return false;
        }

        return (((SwDataOfflineStats) pObj).getBuddyId ().equalsIgnoreCase (this.buddy_id)
                && ((SwDataOfflineStats) pObj).getTrackId ().equalsIgnoreCase (this.track_id)
                && ((SwDataOfflineStats) pObj).getAlbumId ().equalsIgnoreCase (this.album_id)
                && ((SwDataOfflineStats) pObj).getPlaylistId ().equalsIgnoreCase (this.playlist_id) 
                && ((SwDataOfflineStats) pObj).getSubscriptionId ().equalsIgnoreCase (this.subscription_id));
    }

    /**
     * Built from the five ids in lower case, so instances that equals matches hash alike.
     */
    @Override
    public int hashCode ()
    {
        // String concatenation writes a null id as "null", so unlike equals this never throws;
        // Locale.ROOT keeps lower-casing independent of the device language.
        return (buddy_id + "/" + track_id + "/" + album_id + "/" + playlist_id + "/" + subscription_id).toLowerCase (Locale.ROOT).hashCode ();
    }

    public void addHit ()
    {
        hit++;
    }

    public String getBuddyId ()
    {
        return buddy_id;
    }

    public String getTrackId ()
    {
        return track_id;
    }

    public String getAlbumId ()
    {
        return album_id;
    }

    public String getPlaylistId ()
    {
        return playlist_id;
    }

    public int getHit ()
    {
        return hit;
    }

    public String getSubscriptionId ()
    {
        return subscription_id;
    }
}
