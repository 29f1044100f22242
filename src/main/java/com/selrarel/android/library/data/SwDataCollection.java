/*
 * Describes a named collection with its metadata and optional bonus lists of albums, playlists and
 * tracks; no field has a setter here. Identity is collection_id: equals compares it ignoring case
 * and hashCode hashes it, so a null id makes hashCode throw NullPointerException.
 */
package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.List;

public class SwDataCollection implements Serializable
{
    private static final long         serialVersionUID = -4766447417039970778L;

    private String                    collection_id;
    private String                    name;
    private String                    category;
    private String                    model;
    private String                    logo_uri;
    private String                    total_hit;
    private String                    popularity;
    private String                    last_update;
    private String                    last_access;
    private String                    creation_date;
    private List<SwDataAlbum>         bonus_album;
    private List<SwDataPlaylist>      bonus_playlist;
    private List<SwDataTrack>         bonus_track;

    @Override
    public String toString ()
    {
        // Leaves out the id and the bonus lists, so two distinct collections can print alike.
        return "[" + this.getClass ().getSimpleName () + " " + "description => " + "name:" + name + ", "
                + "category:" + category + ", " + "model:" + model + "]";
    }

    @Override
    public int hashCode ()
    {
        return collection_id.hashCode ();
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

        // Throws NullPointerException if the other collection's id is null; a null id on this one
        // only yields false.
        return ((SwDataCollection) pObj).getCollectionId ().equalsIgnoreCase (collection_id);
    }

    public String getCollectionId ()
    {
        return collection_id;
    }

    public String getName ()
    {
        return name;
    }

    public String getCategory ()
    {
        return category;
    }

    public String getModel ()
    {
        return model;
    }

    public String getLogoUri ()
    {
        return logo_uri;
    }

    public String getTotalHit ()
    {
        return total_hit;
    }

    public String getPopularity ()
    {
        return popularity;
    }

    public String getLastUpdate ()
    {
        return last_update;
    }

    public String getLastAccess ()
    {
        return last_access;
    }

    public String getCreationDate ()
    {
        return creation_date;
    }

    public List<SwDataAlbum> getBonusAlbums ()
    {
        // This class never initialises the field, so the result can be null; the same holds for
        // the playlist and track bonus lists.
        return bonus_album;
    }

    public List<SwDataPlaylist> getBonusPlaylists ()
    {
        return bonus_playlist;
    }

    public List<SwDataTrack> getBonusTracks ()
    {
        return bonus_track;
    }
}
