/*
 * Carries the metadata of one media file: dimensions, size, paths, encoding details, and download
 * and streaming URLs, linked to a track or album by id. Identity is binary_id alone: equals
 * compares it without regard to case, and hashCode hashes it, so that id must be non-null before
 * hashing. Every field is read-only through this class, and all values, sizes and dimensions
 * included, are kept as strings.
 */
package com.selrarel.android.library.data;

import java.io.Serializable;

public class SwDataCover implements Serializable
{
    private static final long   serialVersionUID = 7077230974770719273L;

    private String              binary_id;
    private String              width;
    private String              height;
    private String              url_download;
    private String              file_size;
    private String              track_id;
    private String              album_id;
    private String              global_path;
    private String              media_type;
    private String              media_folder;
    private String              bitrate;
    private String              type;
    private String              duration;
    private String              expression;
    private String              crc;
    private String              url_streaming;
    private String              creation_date;

    @Override
    public String toString ()
    {
        // Shows only the streaming URL and dimensions, not binary_id, so matching output does not
        // mean the objects are equal.
        return "[" + this.getClass ().getSimpleName () + " " + "description => " + "url_streaming:" + url_streaming + ", "
                + "width:" + width + ", " + "height:" + height + "]";
    }

    @Override
    public int hashCode ()
    {
        // A null binary_id throws NullPointerException here.
        return binary_id.hashCode ();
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

        // Throws NullPointerException if the other cover's binary_id is null; covers with ids "X1"
        // and "x1" compare equal.
        return ((SwDataCover) pObj).getBinaryId ().equalsIgnoreCase (this.binary_id);
    }

    public String getBinaryId ()
    {
        return binary_id;
    }

    public String getWidth ()
    {
        return width;
    }

    public String getHeight ()
    {
        return height;
    }

    public String getUrlDownload ()
    {
        return url_download;
    }

    public String getFileSize ()
    {
        // Stored as text, so callers must parse it before doing arithmetic.
        return file_size;
    }

    public String getTrackId ()
    {
        return track_id;
    }

    public String getAlbumId ()
    {
        return album_id;
    }

    public String getGlobalPath ()
    {
        return global_path;
    }

    public String getMediaType ()
    {
        return media_type;
    }

    public String getMediaFolder ()
    {
        return media_folder;
    }

    public String getBitrate ()
    {
        return bitrate;
    }

    public String getType ()
    {
        return type;
    }

    public String getDuration ()
    {
        return duration;
    }

    public String getExpression ()
    {
        return expression;
    }

    public String getCrc ()
    {
        return crc;
    }

    public String getUrlStreaming ()
    {
        return url_streaming;
    }

    public String getCreationDate ()
    {
        return creation_date;
    }
}
