/*
 * Checks under Robolectric the identity and serialization rules the data classes depend on. Track
 * objects and offline-stats objects whose values differ only in letter case count as one in a
 * HashSet, and a track without an identifier equals neither side. A download content object keeps
 * its downloaded count and JSON history through Java serialization.
 */
package com.selrarel.android.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the offline lists rest on: which data objects are the same, and what survives serialization. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwDataIdentityTest {

    @Test
    public void idsThatEqualsMatchesHashAlike() {
        SwDataTrack lUpper = new SwDataTrack();
        lUpper.setTrack_id("T1001");
        SwDataTrack lLower = new SwDataTrack();
        lLower.setTrack_id("t1001");
        // A set size of 1 proves both that equals matches and that hashCode agrees. Equal objects
        // with different hashes would land in different buckets and give a size of 2.
        assertEquals(1, new HashSet<>(Arrays.asList(lUpper, lLower)).size());
        // A track whose id is not set yet is simply another track, whichever side it is on.
        assertFalse(lUpper.equals(new SwDataTrack()));
        assertFalse(new SwDataTrack().equals(lUpper));

        // Only the case of the second argument differs, so the set must collapse to one element.
        SwDataOfflineStats lStats = new SwDataOfflineStats("42", "A1", "501", "", "");
        assertEquals(1, new HashSet<>(Arrays.asList(lStats, new SwDataOfflineStats("42", "a1", "501", "", ""))).size());
    }

    @Test
    public void downloadContentKeepsItsHistoryThroughSerialization() throws Exception {
        ArrayList<JSONObject> lHistory = new ArrayList<>();
        // JSONObject does not implement Serializable, so this entry survives only through the way
        // SwDataDownloadContent writes its history; the read-back check confirms it does.
        lHistory.add(new JSONObject().put("track_id", "1001").put("error", "IOException"));
        ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
        try (ObjectOutputStream lOut = new ObjectOutputStream(lBytes)) {
            lOut.writeObject(new SwDataDownloadContent("71", 1, 2, lHistory));
        }
        SwDataDownloadContent lRead = (SwDataDownloadContent) new ObjectInputStream(new ByteArrayInputStream(lBytes.toByteArray())).readObject();
        // The constructor received 2 as its third argument, and it must come back as the
        // downloaded-track count.
        assertEquals(2, lRead.getNbTrackDownloaded());
        assertEquals("1001", lRead.getHistory().get(0).getString("track_id"));
    }
}
