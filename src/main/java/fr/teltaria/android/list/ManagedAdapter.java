package fr.teltaria.android.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter.
 * <p/>
 * Objects need to have updated equals and hashcode implementations.
 * <p/>
 * Use this class to handle view type and header for your list, and to create cells that can be easily refreshed by passing the
 * corresponding object to the creator.
 */

public class ManagedAdapter<T> extends BaseAdapter {

    /**
     * unick constant that identify LOAD_NEXT CELL TYPE
     * not include in getViewTypeCount
     */
    public static  int LOADER_NEXT_CELL_TYPE = -10;
    // constante pour obtenir le dernier objet
    private static final int MIN_SIZE_PAGINATION = 10;
    /**
     * @hide
     * main container that your ListView should use
     */
    protected List<T> mObjects;
    /** object that build header datas and normal datas */
    protected AdapterViewProvider cellBuilder;
    /** next data loader cell, you could set it if needed */
    protected Object loadNext = "";
    /** count the top header */
    protected int topHeaderCount;
    /** whether getView detects the end of the list itself */
    protected boolean canDetectListEnd = true;
    /**
     * Item count when the last load was triggered; it stops the same count from triggering a
     * second load until setDatas or cleanAll fills the list anew.
     */
    protected int countLastNextItem;
    /** The callback used when detecting a scroll end */
    private ScrollEndListener scrollEndListener = new ScrollEndListener() {
        public void scrollEnded() {
            // Triggers only once per item count and only when more than 5 items exist
            // (MIN_SIZE_PAGINATION / 2).
            if ((countLastNextItem != getItemsCount()) && (getItemsCount() > ManagedAdapter.MIN_SIZE_PAGINATION / 2)) {
                countLastNextItem = getItemsCount();
                if (cellBuilder.willReachEndOfList()) {
                    displayNextWaitingLoader(true);
                }
            }
        }
    };

    /**
     * get the object alont with the buildable cell
     *
     * @param objects list of objects (could be null)
     * @param builder cell builder object
     */
    public ManagedAdapter(List<T> objects, AdapterViewProvider builder) {
        super();
        if (objects == null) {
            this.mObjects = new ArrayList<T>();
        } else {
            this.mObjects = new ArrayList<T>(objects);
            // Header placeholders are added here only; with a null list no headers are inserted.
            addHeaderToDatas();
        }
        this.cellBuilder = builder;
    }

    public ManagedAdapter() {
        this(null);
    }

    public ManagedAdapter(List<T> objects) {
        this(objects,null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isItemLoadNext(int position) {
        // Compared by identity with the loadNext sentinel, so an equal but distinct object is
        // never taken for the loader.
        return (this.mObjects.size() > this.topHeaderCount) && (this.mObjects.get(position) == loadNext);
    }

    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @SuppressWarnings("unchecked")
    public T getTypedItem(int position) {
        // Returns null both for the loader entry and for top header placeholders, which are stored
        // as null.
        return (T) (this.mObjects.get(position) != this.loadNext ? this.mObjects.get(position) : null);
    }

    public int getDataPosition(int posListview) {
        return posListview - topHeaderCount;
    }

    public int getCount() {
        return mObjects.size();
    }

    public int getItemsCount() {
        // The count leaves out the loader entry and the header placeholders: 3 headers, 20 items
        // and the loader give a size of 24 and a count of 20.
        int res = mObjects.size();
        if (mObjects.contains(loadNext)) {
            res--;
        }
        return res - topHeaderCount;
    }

    @Override
    public boolean hasStableIds() {
        return this.cellBuilder == null ? true : this.cellBuilder.hasStableIds();
    }

    /**
     * If you are creating a list filled only with enabled items, just leave this method alone.
     * 
     * Returns true if the item at the specified position is not a separator. (A separator is a non-selectable, non-clickable item).
     * 
     * The result is unspecified if position is invalid. An ArrayIndexOutOfBoundsException should be thrown in that case for fast
     * failure.
     * 
     * @param position Index of the item
     * @return True if the item is not a separator
     * 
     * 
     * @see #areAllItemsEnabled()
     */
    public boolean isEnabled(int position) {
        return cellBuilder == null ? true : cellBuilder.isEnabled(position);
    }

    public ScrollEndListener getScrollEndListener(boolean disableAdapterEnd) {
        canDetectListEnd = !disableAdapterEnd;
        return scrollEndListener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (cellBuilder != null) {
            // Load trigger position: with 30 items it is max(10, 30 - 5) = 25; with 12 items it is
            // max(10, 7) = 10.
            if (canDetectListEnd && (countLastNextItem != getItemsCount()) && (position == Math.max(ManagedAdapter.MIN_SIZE_PAGINATION, getItemsCount() - ManagedAdapter.MIN_SIZE_PAGINATION / 2))
                    && (getItemsCount() > ManagedAdapter.MIN_SIZE_PAGINATION / 2)) {
                countLastNextItem = getItemsCount();
                if (cellBuilder.willReachEndOfList()) {
                    displayNextWaitingLoader(true);
                }
            }
            if (position < topHeaderCount) {
                view = cellBuilder.getTopHeaderView(position, convertView, parent);
            } else {
                int type = getItemViewType(position);
                if (type == LOADER_NEXT_CELL_TYPE)
                    view = cellBuilder.getLoaderCell(position, getItem(position), getItemViewType(position), convertView, parent);
                else
                    view = cellBuilder.getCell(position, getItem(position), getItemViewType(position), convertView, parent);
            }
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // The extra type slot is kept for the loader cell type.
        return cellBuilder == null ? 1 : cellBuilder.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: the loader check comes first, then top headers, then item types from the
        // builder.
        return cellBuilder == null ? super.getItemViewType(position) : this.isItemLoadNext(position) ? ManagedAdapter.LOADER_NEXT_CELL_TYPE
                : position < topHeaderCount ? cellBuilder.getTopHeaderId(position, getViewTypeCount()) : cellBuilder.getItemViewType(
                        this, position);
    }

    /**
     * ajoute ou enlève la ligne de chargement de la fin de la liste
     */
    public void displayNextWaitingLoader(boolean status) {
        // Removing first keeps at most one loader entry, and it is always appended at the end of
        // the list.
        mObjects.remove(loadNext);
        if (status) {
            mObjects.add((T) loadNext);
        }
        notifyDataSetChanged();
    }

    public void setDatas(List<T> objects) {
        this.mObjects.clear();
        countLastNextItem = 0;
        addHeaderToDatas();
        addDatas(objects);
        // Any loader from the last page is removed after the new data is in place.
        displayNextWaitingLoader(false);
    }

    public void addDatas(T object) {
        this.mObjects.add(object);
        displayNextWaitingLoader(false);
        notifyDataSetChanged();
    }

    public void addDatas(List<T> objects) {
        displayNextWaitingLoader(false);
        if (objects != null) {
            this.mObjects.addAll(objects);
        }
        notifyDataSetChanged();
    }

    public void cleanAll() {
        this.mObjects = new ArrayList<T>();
        countLastNextItem = 0;
        addHeaderToDatas();
        displayNextWaitingLoader(false);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mObjects;
    }

    private void addHeaderToDatas() {
        for (int i = 0; i < this.topHeaderCount; i++) {
            // Nulls are inserted at index 0 as placeholders for top headers.
            this.mObjects.add(0, null);
        }
        notifyDataSetChanged();
    }

    public void setListCellBuilder(AdapterViewProvider builder) {
        this.cellBuilder = builder;
    }
    
	public PoolCellCommunicator getCellCommunicator() {
		return PoolCellCommunicator.getInstance();
	}
    public void setTopHeaderCount(int value) {
        // The old header placeholders are removed before the count changes, so the list never
        // holds both.
        for (int i = 0; i < this.topHeaderCount; i++) {
            this.mObjects.remove(0);
        }
        this.topHeaderCount = value;
        addHeaderToDatas();
        notifyDataSetChanged();
    }
}
