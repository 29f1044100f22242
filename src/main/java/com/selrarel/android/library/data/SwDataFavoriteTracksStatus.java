/*
 * Holds the result of a favorite-tracks update: a success flag, two track counts and a status
 * text, all read-only through this class. It does not override equals, so instances compare by
 * reference.
 */
package com.selrarel.android.library.data;

import java.io.Serializable;

public class SwDataFavoriteTracksStatus implements Serializable
{
    private static final long   serialVersionUID = 3831780060123302408L;

    private Boolean             status;
    private int                 nb_added_tracks;
    private int                 nb_object_tracks;
    private String              added_status;

    @Override
    public String toString ()
    {
        // Prints every field, so one log line shows the whole status.
        return "[" + this.getClass ().getSimpleName () + " " + "description => " + "status:" + status + ", "
                + "nb_added_tracks:" + nb_added_tracks + ", " + "nb_object_tracks:" + nb_object_tracks + ", "
                + "added_status:" + added_status + "]";
    }

    public Boolean getStatus ()
    {
        return status;
    }

    public int getNbAddedTracks ()
    {
        return nb_added_tracks;
    }

    public int getNbObjectTracks ()
    {
        return nb_object_tracks;
    }

    public String getAddedStatus()
    {
        return added_status;
    }

}
