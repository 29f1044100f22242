package com.selrarel.android.library.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Records the download progress of one piece of content. It implements Serializable but holds
 * JSONObject entries, which are not serializable themselves.
 */
public class SwDataDownloadContent implements Serializable
{
    private static final long     serialVersionUID = 3831780060123302409L;

    private String                contentID;
    private int                   contentType;
    private int                   nbTrackDownloaded;
    private ArrayList<JSONObject> history;

    public SwDataDownloadContent (final String contentID, final int contentType, final int nbTrackDownloaded, final ArrayList<JSONObject> history)
    {
        // Overwritten a few lines below by the constructor argument, so it has no effect.
        this.nbTrackDownloaded = 0;
        this.contentID = contentID;
        this.contentType = contentType;
        this.nbTrackDownloaded = nbTrackDownloaded;
        this.history = history;
    }

    public String getContentID ()
    {
        return this.contentID;
    }

    public int getContentType ()
    {
        return this.contentType;
    }

    public int getNbTrackDownloaded ()
    {
        return this.nbTrackDownloaded;
    }

    public ArrayList<JSONObject> getHistory ()
    {
        return this.history;
    }

    /**
     * A null history prints as "history: null" instead of the list contents.
     */
    @Override
    public String toString ()
    {
        return (this.history != null ? "[" + this.getClass ().getSimpleName () + " description => " + "contentID:"
                + this.contentID + ", " + "contentType:" + this.contentType + ", " + "nbTrackDownloaded:" + this.nbTrackDownloaded + ", "
                + "history:" + this.history + "]" : "[" + this.getClass ().getSimpleName () + " " + "description => " + "contentID:" + this.contentID
                + ", " + "contentType:" + this.contentType + ", " + "nbTrackDownloaded:" + this.nbTrackDownloaded + ", " + "history: null]");
    }
}
