/*
 * Tells a managed list adapter how many view types media rows use and which one each row takes,
 * keyed by the Media.Type of the item.
 */
package fr.ixrerel.adapters;

import android.view.View;
import android.view.ViewGroup;

import fr.teltaria.android.list.AdapterViewProvider;
import fr.teltaria.android.list.ManagedAdapter;
import fr.ixrerel.data.base.Media;

public class MediaViewProvider extends AdapterViewProvider
{
	@Override
	public int getViewTypeCount()
	{
		return Media.Type.count;
	}

	@Override
	public int getItemViewType(ManagedAdapter adapterList, int position)
	{
		// The item at this position must be a Media, or the cast throws.
		return ((Media) adapterList.getTypedItem(position)).type.ordinal();
	}

	@Override
	public View getCell(int position, Object data, int viewType, View convertView, ViewGroup parent)
	{
		return null;
	}
}
