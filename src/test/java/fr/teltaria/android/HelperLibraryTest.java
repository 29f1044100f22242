package fr.teltaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.selrarel.android.library.webservices.SdkSteps;

import fr.ixrerel.AppStart;
import fr.teltaria.android.list.AdapterGroupViewProvider;
import fr.teltaria.android.list.AdapterViewProvider;
import fr.teltaria.android.list.ManagedAdapter;
import fr.teltaria.android.list.ManagedExpandableListAdapter;
import fr.teltaria.android.list.PoolCellCommunicator;
import fr.teltaria.android.utils.WeakHashSet;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The helper library's list adapters, weak set, cell pool and image view, on plain input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperLibraryTest {

    /** Plain cells; the end of a list always asks for a next page. */
    static class Cells extends AdapterViewProvider {
        @Override
        public View getCell(int pPosition, Object pObject, int pType, View pView, ViewGroup pParent) {
            // Each call builds a fresh view; pView is never reused.
            return new View(RuntimeEnvironment.getApplication());
        }

        @Override
        public boolean willReachEndOfList() {
            return true;
        }
    }

    /** A group without children. */
    static class Group implements ManagedExpandableListAdapter.ExpandableGroup<Object> {
        public int getId() { return 1; }
        public Object getChildAt(int pPosition) { return null; }
        public int getChildId(int pPosition) { return 0; }
        public int getChildrenCount() { return 0; }
    }

    /** The example's cover view, counting its failed loads. */
    static class CoverView extends HelperExample.CoverView {
        /**
         * Counted after the parent's handling, so a nonzero count means that handling has run.
         */
        int failures;

        CoverView(Context pContext) {
            super(pContext);
        }

        @Override
        public void onErrorResponse(VolleyError pError) {
            super.onErrorResponse(pError);
            failures++;
        }
    }

    /** Lets the collector take the probe's referent, which nothing else holds. */
    private static void collect(WeakReference<?> pProbe) {
        // System.gc() is only a request: up to 20 tries, stopping as soon as the referent is gone.
        for (int i = 0; i < 20 && pProbe.get() != null; i++)
            System.gc();
    }

    @Test
    public void aRefilledListAsksForItsNextPageAgain() {
        ManagedAdapter<Integer> lAdapter = new ManagedAdapter<>(null, new Cells());
        lAdapter.setDatas(Collections.nCopies(20, 1));
        // Near the end of 20 items (position 15) the loader is added for the next page.
        lAdapter.getView(15, null, null);
        // 20 data items plus the one loader cell.
        assertEquals(21, lAdapter.getCount());
        // Refreshed with as many items: the next page is asked for again.
        lAdapter.setDatas(Collections.nCopies(20, 2));
        lAdapter.getView(15, null, null);
        // 21 again, not 22: the refreshed list holds one loader, not two.
        assertEquals(21, lAdapter.getCount());
    }

    @Test
    public void anExpandableListShowsTheGroupsItIsBuiltWith() {
        List<ManagedExpandableListAdapter.ExpandableGroup<Object>> lGroups = Collections.singletonList(new Group());
        ManagedExpandableListAdapter<Object> lAdapter = new ManagedExpandableListAdapter<>(lGroups, null, new AdapterGroupViewProvider() {
            @Override
            public View getCell(int pPosition, Object pObject, int pType, View pView, ViewGroup pParent, boolean pExpanded) {
                return new View(RuntimeEnvironment.getApplication());
            }
        }, 40, 40);
        // Shown as built, with no notifyDataSetChanged first.
        ExpandableListView lList = new ExpandableListView(RuntimeEnvironment.getApplication());
        lList.setAdapter(lAdapter);
        // A list adds its child views only during layout; the exact 480×800 spec gives the group
        // room.
        lList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lList.layout(0, 0, 480, 800);
        // One group with no children gives one row.
        assertEquals(1, lList.getChildCount());
    }

    @Test
    public void aWeakSetGivesNoCollectedElement() {
        WeakHashSet<Object> lSet = new WeakHashSet<>();
        Object lElement = new Object();
        WeakReference<Object> lProbe = new WeakReference<>(lElement);
        lSet.add(lElement);
        // Drops the test's only strong reference, so just the set's weak one remains.
        lElement = null;
        collect(lProbe);
        // Its only element was collected: nothing to iterate.
        assertFalse(lSet.iterator().hasNext());
    }

    @Test
    public void theCellPoolKeepsNoDroppedCell() {
        PoolCellCommunicator.CellPooled lCell = new PoolCellCommunicator.CellPooled() {
            @Override
            public void onCellMessage(int pTargetId, Object... pTag) {
            }
        };
        WeakReference<Object> lProbe = new WeakReference<>(lCell);
        PoolCellCommunicator.getInstance().addCellToPool(lCell);
        // The cell's view is gone: nothing else holds the cell.
        lCell = null;
        collect(lProbe);
        // Collected, so the pool held the cell only weakly.
        assertNull(lProbe.get());
        // A message to the pool passes over the collected cell.
        PoolCellCommunicator.getInstance().sendMessageToCell(null, 1);
    }

    @Test
    public void aFailedImageIsLoadedAgain() throws InterruptedException {
        SdkSteps.startSession();
        CoverView lCover = new CoverView(RuntimeEnvironment.getApplication());
        // The catalog has no album 999: its cover is not found.
        String lUrl = "http://api.example/ws/cover/album/999_audiocoverart_90x90.png";
        // Two loads of the same missing cover: the second must fail again, not be skipped after
        // the first failure.
        for (int i = 1; i <= 2; i++) {
            lCover.loadImage(lUrl, RuntimeEnvironment.getApplication());
            // Waits for the i-th failure, at most 50 rounds of AppStart.run(100), before the next
            // load.
            for (int j = 0; j < 50 && lCover.failures < i; j++)
                AppStart.run(100);
        }
        // Exactly two: one failure per load.
        assertEquals(2, lCover.failures);
    }
}
