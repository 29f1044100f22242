package fr.teltaria.android.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter.
 * <p/>
 * Objects need to have updated equals and hashcode implementations.
 * <p/>
 * Use this class to handle view type for your list, and to create
 * cells that can be easily refreshed by passing the corresponding object to the
 * creator.
 * 
 */
public class ManagedExpandableListAdapter<T> extends BaseExpandableListAdapter {

	private int nbGroups;
    private int childHeight;
    private int groupHeight;
	/** main container that your ListView should use */
	protected List<ExpandableGroup<T>> mObjects;

	/** object that build header datas and normal datas */
	protected AdapterViewProvider childBuilder;
	protected AdapterGroupViewProvider groupBuilder;
	private List<Boolean> groupsOpened;
	private ExpandableListView listView;

	public ManagedExpandableListAdapter() {
		this(null, null, null,0,0);
	}

	public ManagedExpandableListAdapter(List<ExpandableGroup<T>> objects) {
		this(objects,null,null,0,0);
	}

	/**
	 * get the object alont with the buildable cells
	 * 
	 * @param objects
	 *            list of objects (could be null)
	 * @param childBuilder
	 *            child cell builder object
	 * @param groupBuilder
	 *            group cell builder object
	 */
	public ManagedExpandableListAdapter(List<ExpandableGroup<T>> objects,
			AdapterViewProvider childBuilder,
			AdapterGroupViewProvider groupBuilder,int groupHeight,int childHeight) {
		super();
		if (objects == null) {
			this.mObjects = new ArrayList<ExpandableGroup<T>>();
		} else {
			this.mObjects = new ArrayList<ExpandableGroup<T>>(objects);
		}
		this.childBuilder = childBuilder;
		this.groupBuilder = groupBuilder;
		// One is taken from the child height at storage, here and in setChildBuilder.
		this.childHeight = childHeight-1;
		this.groupHeight = groupHeight;
		// Builds the groups' open states for the initial data.
		notifyDataSetChanged();
	}

	public void setListView(ExpandableListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean hasStableIds() {
		return this.childBuilder == null ? true : this.childBuilder
				.hasStableIds();
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		// groupsOpened is built in notifyDataSetChanged, which the constructor calls first.
		this.groupsOpened.set(groupPosition, true);
		super.onGroupExpanded(groupPosition);
		updateHeight();
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		this.groupsOpened.set(groupPosition, false);		
		super.onGroupCollapsed(groupPosition);
		updateHeight();
	}

	/** resizes the list view so that all groups and opened children are shown */
	private void updateHeight() {
		if(listView != null){
			int childCount = 0;
			// Every group counts as its height plus one divider; each open group adds its
			// children's height and one more divider.
			int height = nbGroups * (groupHeight + listView.getDividerHeight());
			for(int i = 0; i < this.nbGroups;i++){
				// nbGroups and groupsOpened only change in notifyDataSetChanged, so data changed
				// without that call can leave them out of step with mObjects.
				if(this.groupsOpened.get(i)){
					childCount = this.mObjects.get(i).getChildrenCount();					
					height += (childHeight) * childCount+listView.getDividerHeight();
				}
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Without layout params nothing is resized; the list keeps its current height.
			if (params!=null){
				params.height = height;
				listView.requestLayout();
			}

		}
	}

	public void setDatas(List<ExpandableGroup<T>> objects) {
		this.mObjects.clear();
		addDatas(objects);
	}

	public void addDatas(ExpandableGroup<T> object) {
		this.mObjects.add(object);
		notifyDataSetChanged();
	}

	public void addDatas(List<ExpandableGroup<T>> objects) {
		if (objects != null) {
			this.mObjects.addAll(objects);
		}
		notifyDataSetChanged();
	}

	public void cleanAll() {
		this.mObjects = new ArrayList<ExpandableGroup<T>>();
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Every data change resets all groups to collapsed and recomputes the height.
		nbGroups = mObjects==null?0:mObjects.size();
		groupsOpened = new ArrayList<Boolean>(nbGroups);
		for(int i=0;i<nbGroups;i++){
			groupsOpened.add(false);
		}
		updateHeight();
		super.notifyDataSetChanged();
	}

	public List<ExpandableGroup<T>> getData() {
		return mObjects;
	}

	public void setChildBuilder(AdapterViewProvider builder, int childHeight) {
		this.childBuilder = builder;
	    this.childHeight = childHeight-1;
	}

	public void setGroupBuilder(AdapterGroupViewProvider builder,
			int groupHeight) {
		this.groupBuilder = builder;
		this.groupHeight = groupHeight;
	}
	
	@Override
	public int getGroupCount() {
		return mObjects.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mObjects.get(groupPosition).getChildrenCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mObjects.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mObjects.get(groupPosition).getChildAt(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mObjects.get(groupPosition).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mObjects.get(groupPosition).getChildId(childPosition);
	}

	public int getGroupType(int groupPosition) {
		// The group type reflects its open state: 1 when expanded, 0 when collapsed, which fits
		// getGroupTypeCount of 2.
		return this.groupsOpened.get(groupPosition) ? 1 : 0;
	}

	public int getGroupTypeCount() {
		return 2;
	}

	public int getChildType(int groupPosition, int childPosition) {
		return 0;
	}

	public int getChildTypeCount() {
		return 1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The group view builder always receives type 0, whatever getGroupType returns.
		return this.groupBuilder == null ? null:this.groupBuilder.getCell(groupPosition, mObjects.get(groupPosition), 0, convertView, parent,isExpanded);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return this.childBuilder == null ? null:this.childBuilder.getCell(childPosition, mObjects.get(groupPosition).getChildAt(childPosition), 0, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// No scrollend management /!\
		return true;
	}

	public static interface ExpandableGroup<V> {
		public int getId();

		public V getChildAt(int position);

		public int getChildId(int position);

		public int getChildrenCount();
	}
}
