/*
 * Tracks how far the download of one content item has gone: its id, an integer type code, the
 * count of tracks fetched, and an optional list of JSON history entries. The three plain fields go
 * through default serialization, while the custom writeObject and readObject carry the history as
 * one JSON array string. No setters exist, so the fields are fixed after construction, but
 * getHistory hands out the live list.
 */
package com.selrarel.android.library.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the download progress of one piece of content. Its JSONObject history entries are not
 * serializable themselves, so they are written as JSON text.
 */
public class SwDataDownloadContent implements Serializable
{
    private static final long     serialVersionUID = 3831780060123302409L;

    private String                contentID;
    private int                   contentType;
    private int                   nbTrackDownloaded;
    /**
     * Transient, so defaultWriteObject skips it and the hooks below rebuild it.
     */
    private transient ArrayList<JSONObject> history;

    public SwDataDownloadContent (final String contentID, final int contentType, final int nbTrackDownloaded, final ArrayList<JSONObject> history)
    {
        this.nbTrackDownloaded = 0;
        this.contentID = contentID;
        this.contentType = contentType;
        this.nbTrackDownloaded = nbTrackDownloaded;
        this.history = history;
    }

    private void writeObject (final ObjectOutputStream pOut) throws IOException
    {
        pOut.defaultWriteObject ();
        // Written after the default fields, so readObject must read in that same order.
        // ArrayList.toString wraps the entries' JSON in brackets and separates them with commas,
        // so two entries become [{"a":1}, {"b":2}], which parses back as a JSONArray.
        pOut.writeObject (this.history != null ? this.history.toString () : null);
    }

    private void readObject (final ObjectInputStream pIn) throws IOException, ClassNotFoundException
    {
        pIn.defaultReadObject ();
        final String lHistory = (String) pIn.readObject ();
        // A null string means the history was null when written, so it stays null rather than
        // becoming an empty list.
        if (lHistory != null)
        {
            this.history = new ArrayList<JSONObject> ();
            try
            {
                final JSONArray lEntries = new JSONArray (lHistory);
                for (int i = 0; i < lEntries.length (); i++)
                {
                    this.history.add (lEntries.getJSONObject (i));
                }
            }
            catch (final JSONException e)
            {
                // Malformed JSON surfaces as IOException, so it fails the whole read like any
                // other stream error.
                throw new IOException (e);
            }
        }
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

    @Override
    public String toString ()
    {
        return (this.history != null ? "[" + this.getClass ().getSimpleName () + " description => " + "contentID:"
                + this.contentID + ", " + "contentType:" + this.contentType + ", " + "nbTrackDownloaded:" + this.nbTrackDownloaded + ", "
                + "history:" + this.history + "]" : "[" + this.getClass ().getSimpleName () + " " + "description => " + "contentID:" + this.contentID
                + ", " + "contentType:" + this.contentType + ", " + "nbTrackDownloaded:" + this.nbTrackDownloaded + ", " + "history: null]");
    }
}
