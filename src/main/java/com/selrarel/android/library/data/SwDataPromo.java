package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 *
 * Promo resource.
 *
 */
public class SwDataPromo implements Serializable {
    /**
     * serialization.
     */
    private static final long serialVersionUID = 1061481938308188724L;

    /**
     * Promo genre identifier.
     */
    private String genre_id;
    /**
     * Promo destination identifier.
     */
    private String destination_id;
    /**
     * Promo creation date.
     */
    private String creation_date;
    /**
     * Promo font size.
     */
    private String typo_size;
    /**
     * Promo title.
     */
    private String title;
    /**
     * Promo external link.
     */
    private String external_link;
    /**
     * Promo description.
     */
    private String description;
    /**
     * Promo typo color.
     */
    private String typo_color;
    /**
     * Promo typo font.
     */
    private String typo_font;
    /**
     * Promo last update date.
     */
    private String last_update;
    /**
     * Promo anonymous only.
     */
    private String anonymous_only;
    /**
     * Promo language identifier.
     */
    private String language_id;
    /**
     * Promo identifier.
     */
    private String promo_id;
    /**
     * Promo position.
     */
    private String position;
    /**
     * Promo status.
     */
    private String active;
    /**
     * Promo destination name.
     */
    private String destination;
    /**
     * Promo target.
     */
    private String target;
    /**
     * Promo link label.
     */
    private String link_label;
    /**
     * Promo visual reference.
     */
    private String visual;
    /**
     * List of albums (bonus).
     */
    private List<SwDataAlbum> bonus_album;
    /**
     * List of playlists (bonus).
     */
    private List<SwDataPlaylist> bonus_playlist;
    /**
     * List of artists (bonus).
     */
    private List<SwDataArtist> bonus_artist;

    /**
     * Prints only id, title and target, so this output cannot tell apart promos that differ in
     * other fields.
     */
    @Override
    public String toString () {
        return "[" + this.getClass().getSimpleName() + " description => " + "promo_id:" + this.promo_id + ", " + "title:" + this.title + ", " + "target:" + this.target + "]";
    }

    /**
     * Hashes the lower-case identifier alone to match the case-insensitive equals; promo_id must be
     * non-null, or hashing throws.
     */
    @Override
    public int hashCode() {
        return this.promo_id.toLowerCase(Locale.US).hashCode();
    }

    /**
     * Promos are equal when they are of exactly the same class and their identifiers match,
     * ignoring case; no other field takes part.
     */
    @Override
    public boolean equals (Object pObj) {
        boolean result = false;
        if ( pObj != null ) {
            if ( this == pObj) {
                result = true;
            } else {
                // getClass() comparison excludes subclasses; the other promo's identifier must be
                // non-null.
                if ( this.getClass() == pObj.getClass() && ((SwDataPromo) pObj).getPromoId().equalsIgnoreCase(this.promo_id) ) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Promo identifier.
     * @return Promo identifier.
     */
    public String getPromoId () {
        return this.promo_id;
    }

    /**
     * Promo genre identifier.
     * @return Promo genre identifier.
     */
    public String getGenreId () {
        return this.genre_id;
    }

    /**
     * Promo title.
     * @return Promo title.
     */
    public String getTitle () {
        return this.title;
    }

    public String getDescription () {
        return this.description;
    }

    public String getPosition () {
        return this.position;
    }

    public String getTarget () {
        return this.target;
    }

    public String getVisual () {
        return this.visual;
    }

    public String getExternalLink () {
        return this.external_link;
    }

    public String getLinkLabel () {
        return this.link_label;
    }

    public String getDestination () {
        return this.destination;
    }

    public String getDestinationId () {
        return this.destination_id;
    }

    /**
     * Returned as the raw string from the data; no boolean conversion is done here.
     */
    public String getActive () {
        return this.active;
    }

    public String getTypoFont () {
        return this.typo_font;
    }

    public String getTypoSize () {
        return this.typo_size;
    }

    public String getTypoColor () {
        return this.typo_color;
    }

    public String getLanguageId () {
        return this.language_id;
    }

    /**
     * Returned as the raw string; callers interpret its value themselves.
     */
    public String getAnonymousOnly () {
        return this.anonymous_only;
    }

    /**
     * Last update date.
     * @return Last update date.
     */
    public String getLastUpdate () {
        return this.last_update;
    }

    /**
     * Creation date.
     * @return Creation date.
     */
    public String getCreationDate () {
        return this.creation_date;
    }

    public List<SwDataAlbum> getBonusAlbums () {
        return this.bonus_album;
    }

    public List<SwDataPlaylist> getBonusPlaylists () {
        return this.bonus_playlist;
    }

    public List<SwDataArtist> getBonusArtists () {
        return this.bonus_artist;
    }
}
