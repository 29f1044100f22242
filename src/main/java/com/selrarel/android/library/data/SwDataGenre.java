/*
 * Describes a music genre with its label, status, position, master, partner and album references,
 * plus a list of highlighted albums. Identity is genre_id: equals compares it ignoring case and
 * hashCode hashes it, which throws NullPointerException when the id is null. No setters exist
 * here, so the fields can only be read.
 */
package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.List;

public class SwDataGenre implements Serializable
{
    private static final long serialVersionUID = -5796652450948606843L;
    private String            genre_id;
    private String            label;
    private String            status;
    private String            master_id;
    private String            position;
    private String            category;
    private String            partner_id;
    private String            ref_album_id;
    private String            creation_date;
    private List<SwDataAlbum> bonus_album_highlight;

    @Override
    public String toString ()
    {
        // Appending the list calls toString on each highlighted album, so the output grows with
        // the list; a null list prints as "null".
        return "[" + this.getClass ().getSimpleName () + " description => " + "genre_id:" + genre_id + ", " + "label:" + label + ", "
                + "bonus_album_highlight:" + bonus_album_highlight + ", " + "master_id:" + master_id + "]";
    }

    @Override
    public int hashCode ()
    {
        return genre_id.hashCode ();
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

        // A null genre_id on the other object throws NullPointerException; a null one here only
        // yields false.
        return ((SwDataGenre) pObj).getGenreId ().equalsIgnoreCase (this.genre_id);
    }

    public String getGenreId ()
    {
        return genre_id;
    }

    public String getLabel ()
    {
        return label;
    }

    public String getStatus ()
    {
        return status;
    }

    public String getMasterId ()
    {
        return master_id;
    }

    public String getPosition ()
    {
        return position;
    }

    public String getCategory ()
    {
        return category;
    }

    public String getPartnerId ()
    {
        return partner_id;
    }

    public String getRefAlbumId ()
    {
        return ref_album_id;
    }

    public String getCreationDate ()
    {
        return creation_date;
    }

    public List<SwDataAlbum> getBonusAlbumHighlight ()
    {
        return bonus_album_highlight;
    }
}
