package fr.teltaria.android.list;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the cells of a list.
 * <p/>
 * Objects need to have updated equals and hashcode implementations.
 * <p/>
 * Use this class to handle view type and header for your list, and to create
 * cells that can be easily refreshed by passing the corresponding object to the
 * creator.
 *
 */

public abstract class AdapterViewProvider {

	/**
	 * Receives the adapter position, which still counts top headers; use getDataPosition on
	 * ManagedAdapter to get the data index.
	 */
	public abstract View getCell(int position, Object object, int type, View view, ViewGroup parent);
	
	/**
	 * ManagedAdapter reports this value plus one, so returned types must stay below this count.
	 */
	public int getViewTypeCount(){
		return 2;
	}
	/** overloading this method is required to allow multiple type of view */
	public int getItemViewType(ManagedAdapter adapter,int position){
		return 0;
	}
	
	public int getItemViewType(ManagedExpandableListAdapter adapter,int position){
		return 0;
	}
	
	/**
	 * Called for the loader entry only; a null return leaves that row without a view.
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
	 * With 3 types, header 0 maps to type 2 and header 1 to type 1, keeping headers apart from low
	 * cell types.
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

	public boolean isEnabled(int position) {
		return true;
	}
}
