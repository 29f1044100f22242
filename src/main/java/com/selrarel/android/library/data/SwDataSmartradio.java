package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.List;

/**
 *
 * Smartradio resource.
 *
 */
public class SwDataSmartradio implements Serializable {
    /**
     * serialization.
     */
    private static final long serialVersionUID = -7353317418678634803L;

    /**
     * List of artists (bonus).
     */
    private List<SwDataArtist> bonus_artist;
    /**
     * List of tracks.
     */
    private List<SwDataTrack> track;

    /**
     * Relies on the lists' own toString; a null list prints as "null".
     */
    @Override
    public String toString () {
        return "[" + this.getClass().getSimpleName() + " description => " + "bonus_artist:" + this.bonus_artist + ", " + "bonus_track:" + this.track + "]";
    }

    /**
     * List of artists (bonus).
     * @return List of artists (bonus).
     */
    public List<SwDataArtist> getBonusArtist () {
        return this.bonus_artist;
    }

    /**
     * List of tracks.
     * @return List of tracks.
     */
    public List<SwDataTrack> getTrack () {
        return this.track;
    }
}
