package fr.teltaria.android.list;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the group cells of an expandable list.
 * <p/>
 * Objects need to have updated equals and hashcode implementations.
 * <p/>
 * Use this class to handle view type and header for your list, and to create
 * cells that can be easily refreshed by passing the corresponding object to the
 * creator.
 *
 */

public abstract class AdapterGroupViewProvider {

	/**
	 * Builds one group cell; isExpanded is passed through from the list so the cell can draw its
	 * open or closed state.
	 */
	public abstract View getCell(int groupPosition, Object object, int type, View view, ViewGroup parent,boolean isExpanded);
	
	/**
	 * Read by ManagedAdapter, which adds one more slot for its loader cell type.
	 */
	public int getViewTypeCount(){
		return 2;
	}
	/** overloading this method is required to allow multiple type of view */
	public int getItemViewType(ManagedAdapter adapter,int position){
		return 0;
	}
	
	public int getItemViewType(ManagedExpandableListAdapter adapter,
			int groupPosition) {
		return 0;
	}
	
	/**
	 * Only called for the loader entry, so an override is needed whenever willReachEndOfList
	 * returns true.
	 */
	public View getLoaderCell(int position,Object object,int type,View view,ViewGroup parent){
		return null;
	}
	
	/** set to true if you use loader cells SO MUST BE OVERLOADED IN THIS CASE */
	public boolean willReachEndOfList() {
		return false;
	}

	/**
	 * true to have stable ids; if your ids can change, overload this method
	 * and return false
	 */
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Top headers are numbered down from the highest type: with 3 types, header 0 gets type 2 and
	 * header 1 gets type 1.
	 */
	public int getTopHeaderId(int itemNumber,int viewTypeCount){
		return viewTypeCount-itemNumber-1;
	}
	
	public View getTopHeaderView(int position,View convertView,ViewGroup parent){
		return null;
	}
	
	public long getHeaderId(int position){
		return 0;
	}

	public View getHeaderView(int position,View convertView,ViewGroup parent){
		return null;
	}
	
	public boolean isEnabled(int position){
		return true;
	}
}
