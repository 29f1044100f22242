/*
 * Serializable artist record with an identifier, a name, a visual reference and a list of albums.
 * It has only the implicit no-argument constructor and no setters, so its private fields can only
 * be filled by reflection-based parsing or by deserialization, and are read through the getters.
 */
package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.List;

/**
 *
 * Artist resource.
 *
 */
public class SwDataArtist implements Serializable {
    /**
     * serialization.
     */
    private static final long serialVersionUID = -2391645170827310562L;

    /**
     * Artist identifier.
     */
    private String artist_id;
    /**
     * Artist name.
     */
    private String name;
    /**
     * Artist visual ref to download.
     */
    private String coverart;
    /**
     * Bonus.<br>
     * List of albums.
     */
    private List<SwDataAlbum> bonus_album;

    /**
     * Shows only the identifier and name. The class does not override equals, so two artists
     * compare by object identity, unlike albums.
     */
    @Override
    public String toString () {
        return "[" + this.getClass().getSimpleName() + " description => " + "artist_id:" + this.artist_id + ", " + "name:" + this.name + "]";
    }

    public String getArtistId () {
        return this.artist_id;
    }

    public String getName () {
        return this.name;
    }

    public String getCoverart () {
        return this.coverart;
    }

    /**
     * Returns the list reference itself, not a copy, and null if the field was never set.
     */
    public List<SwDataAlbum> getBonusAlbums () {
        return this.bonus_album;
    }
}
