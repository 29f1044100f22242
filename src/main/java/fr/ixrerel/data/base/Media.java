/*
 * Base type for every item the app lists or plays, tagged with a Type that fixes its kind, plus a
 * static conversion from web-service data lists into app Media objects. Subclasses supply the id,
 * title, artist, subtitle and cover URL. getImageUrl lets them switch a cover URL between its
 * small and big forms. The Type enum also maps a kind to the screen class that displays it and
 * parses three type names from strings.
 */
package fr.ixrerel.data.base;

import com.selrarel.android.library.data.SwDataAlbum;
import com.selrarel.android.library.data.SwDataArtist;
import com.selrarel.android.library.data.SwDataCollection;
import com.selrarel.android.library.data.SwDataPlaylist;
import com.selrarel.android.library.data.SwDataTrack;

import fr.ixrerel.activities.AlbumActivity;
import fr.ixrerel.activities.ArtistActivity;
import fr.ixrerel.activities.PlaylistActivity;
import fr.ixrerel.application.Constants;
import fr.ixrerel.data.Album;
import fr.ixrerel.data.Artist;
import fr.ixrerel.data.Collection;
import fr.ixrerel.data.Playlist;
import fr.ixrerel.data.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Media implements Serializable, Comparable {
    /**
     * Kinds of media, including SPECIAL_ entries that mark fixed list rows rather than server
     * data. AddMediaFragment's cell provider compares view types with ordinal() values, so
     * reordering or inserting constants changes those numbers.
     */
    public enum Type {
        PLAYLIST(PlaylistActivity.class),
        TRACK(null),
        ALBUM(AlbumActivity.class),
        COLLECTION(null),

        SPECIAL_PLAYER_SPACE(null),
        SPECIAL_COVER(null),
        SPECIAL_MORE(null),
        SPECIAL_ADD_PLAYQUEUE(null),
        SPECIAL_CREATE_PLAYLIST(null),

        ARTIST(ArtistActivity.class),
        SEARCH_RESULT(null);

        /**
         * Number of constants, taken once from values(); with the constants above it is 11.
         */
        public static int count = Type.values().length;

        private Type(Class activityClass) {
            this.activityClass = activityClass;
        }

        /**
         * Matches only the exact lowercase names album, artist and track, and anything else gives
         * null, including the names of the other kinds. A null argument throws
         * NullPointerException from equals.
         */
        public static Type parseString(String string) {
            if (string.equals("album"))
                return Type.ALBUM;
            if (string.equals("artist"))
                return Type.ARTIST;
            if (string.equals("track"))
                return Type.TRACK;
            return null;
        }

        /**
         * Screen class for this kind, or null for kinds that open no screen of their own.
         */
        public Class activityClass;
    }

    /**
     * Always returns 0, so subclasses that do not override it compare equal, and a stable sort
     * such as Collections.sort keeps their order.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }

    public Media(Type type) {
        super ();
        this.type = type;
    }

    /**
     * Converts web-service data objects into Media in list order. It returns null, not an empty
     * list, when the input is null or empty. A positive limit caps how many input items are read,
     * and zero or negative reads them all: for 10 items and limit 3 only items 0 to 2 are
     * converted. Items of an unrecognised class are skipped, so the result can be shorter than the
     * number read.
     */
    public static List<Media> dataListToMediaList(MediaContainer parent, List listToConvert, int limit) {
        List<Media> list = null;
        if (null != listToConvert && 0 != listToConvert.size()) {
            list = new ArrayList<Media>();

            int size;
            if (limit > 0)
                size = Math.min(listToConvert.size(), limit);
            else
                size = listToConvert.size();

            for (int i = 0; i < size; i++) {
                Object swMedia = listToConvert.get(i);
                if (swMedia instanceof SwDataAlbum) {
                    list.add(new Album((SwDataAlbum) swMedia));
                }
                else if (swMedia instanceof SwDataPlaylist) {
                    list.add(new Playlist((SwDataPlaylist) swMedia));
                }
                else if (swMedia instanceof SwDataTrack) {
                    // Only tracks receive the parent container and their index in the source list.
                    list.add(new Track((SwDataTrack) swMedia, parent, i));
                }
                else if (swMedia instanceof SwDataArtist) {
                    list.add(new Artist((SwDataArtist) swMedia));
                }
                else if (swMedia instanceof SwDataCollection) {
                    list.add(new Collection((SwDataCollection) swMedia));
                }
            }
        }

        return list;
    }

    public abstract int getId();

    public abstract String getTitle();

    public abstract String getArtist();

    public abstract String getSubtitle();

    public abstract String getCoverUrl(boolean bigImage);

    /**
     * Swaps the size suffix with String.replace, which changes every occurrence. A URL holding
     * neither suffix comes back unchanged, and null stays null.
     */
    protected static String getImageUrl(String url, boolean bigImage) {
        if (url == null)
            return null;

        if (bigImage)
            return url.replace(Constants.COVER_IMAGE_SUFFIX_SMALL, Constants.COVER_IMAGE_SUFFIX_BIG);
        else
            return url.replace(Constants.COVER_IMAGE_SUFFIX_BIG, Constants.COVER_IMAGE_SUFFIX_SMALL);
    }

    /**
     * Set once in the constructor, so a media never changes kind; callers switch on it and then
     * cast to the matching subclass.
     */
    public final Type type;
}
