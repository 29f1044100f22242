package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.Locale;

/**
 *
 * Search (predictive) resource.
 *
 */
public class SwDataSearchPredictive implements Serializable {
    /**
     * serialization.
     */
    private static final long serialVersionUID = 5309289137691626623L;

    /**
     * Label.
     */
    private String label;
    /**
     * Source.
     */
    private String source;
    /**
     * Identifier.
     */
    private String identifier;
    /**
     * Cover.
     */
    private String cover;
    /**
     * Artist.
     */
    private String artist;
    /**
     * Parent identifier.
     */
    private String parent_id;
    private String subscription_streaming_right;

    /**
     * Includes the streaming right so log lines show whether a suggestion is playable under a
     * subscription.
     */
    @Override
    public String toString () {
        return "[" + this.getClass().getSimpleName() + " description => " + "label:" + this.label + ", " + "source:" + this.source + ", " + "identifier:" + this.identifier + ", " + "cover:" + this.cover + ", " + "subscription_streaming_right:" + this.subscription_streaming_right + "]";
    }

    /**
     * Hashes the lower-case identifier alone to match the case-insensitive equals; identifier must
     * be non-null, or hashing throws.
     */
    @Override
    public int hashCode() {
        return this.identifier.toLowerCase(Locale.US).hashCode();
    }

    /**
     * Equality uses only the identifier, ignoring case, and requires the exact same class; label,
     * source and cover are ignored.
     */
    @Override
    public boolean equals (Object pObj) {
        boolean result = false;
        if ( pObj != null ) {
            if ( this == pObj ) {
                result = true;
            } else {
                // The other object's identifier must be non-null here.
                if ( this.getClass() == pObj.getClass() && ((SwDataSearchPredictive) pObj).getIdentifier().equalsIgnoreCase(this.identifier) ) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Search label.
     * @return Search label.
     */
    public String getLabel () {
        return this.label;
    }

    /**
     * Search source.
     * @return Search source.
     */
    public String getSource () {
        return this.source;
    }

    /**
     * Search identifier.
     * @return Search identifier.
     */
    public String getIdentifier () {
        return this.identifier;
    }

    /**
     * Search cover.
     * @return Search cover.
     */
    public String getCover () {
        return this.cover;
    }

    /**
     * Search artist.
     * @return Search artist.
     */
    public String getArtist () {
        return this.artist;
    }

    /**
     * Result parent identifier.
     * @return Result parent identifier.
     */
    public String getParentId () {
        return this.parent_id;
    }

    public String getSubscriptionStreamingRight () {
        return this.subscription_streaming_right;
    }
}
