/*
 * Abstract media that holds other media, exposed as a list and a count.
 */
package fr.ixrerel.data.base;

import java.util.List;

public abstract class MediaContainer extends Media {
    public MediaContainer (Type type) {
        super(type);
    }

    public abstract List<Media> getMedias();
    public abstract int getMediaAmount();
}
