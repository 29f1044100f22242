/*
 * Keeps one user's favorite tracks as a list tied to buddy_id, with add and remove helpers that
 * report whether the list changed. Both helpers compare tracks with SwDataTrack.equals and iterate
 * bonus_track directly. So setBonusTracks must have stored a non-null list first, or they throw
 * NullPointerException.
 */
package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.List;

public class SwDataFavoriteTracks implements Serializable
{
    private static final long   serialVersionUID = 1178763882196611165L;

    private String              buddy_id;
    private List<SwDataTrack>   bonus_track;

    @Override
    public String toString ()
    {
        return (this.bonus_track != null ? "[" + this.getClass ().getSimpleName () + " description => " + "buddy_id:"
                + this.buddy_id + ", " + "nb tracks:" + this.bonus_track.size () + "]" : "[" + this.getClass ().getSimpleName () + " "
                + "description => " + "buddy_id:" + this.buddy_id + ", " + "nb tracks:0]");
    }

    @Override
    public int hashCode ()
    {
        // Needs a non-null buddy_id, or this throws NullPointerException.
        return buddy_id.hashCode ();
    }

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

        return ((SwDataFavoriteTracks) pObj).getBuddyId ().equalsIgnoreCase (this.buddy_id);
    }

    public void setBuddyId (final String pValue)
    {
        this.buddy_id = pValue;
    }

    public String getBuddyId ()
    {
        return this.buddy_id;
    }

    public void setBonusTracks (final List<SwDataTrack> pList)
    {
        this.bonus_track = pList;
    }

    public List<SwDataTrack> getBonusTracks ()
    {
        return this.bonus_track;
    }

    public Boolean addTrackWithSynchronization (final SwDataTrack pTrack)
    {
        Boolean trackAlreadyExists = false;
        // A linear scan over the whole list; a track already present makes the method return false
        // and leaves the list unchanged.
        for (final SwDataTrack trackOffline : this.bonus_track)
        {
            if (trackOffline.equals (pTrack))
            {
                trackAlreadyExists = true;
                break;
            }
        }
        return (!trackAlreadyExists && this.bonus_track.add (pTrack) ? true : false);
    }

    public Boolean deleteTrackWithSynchronization (final SwDataTrack pTrack)
    {
        int i = 0;
        // Removes by counter index and returns at once, so the for-each loop never touches the
        // list after it changed. Only the first match is removed, so duplicates need repeated
        // calls.
        for (final SwDataTrack track : this.bonus_track)
        {
            if (track.equals (pTrack))
            {
                this.bonus_track.remove (i);
                return true;
            }
            i++;
        }
        return false;
    }
}
