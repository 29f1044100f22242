/*
 * Base for list fragments whose subclasses supply a cell view provider and keep a managed adapter
 * of T items.
 */
package fr.ixrerel.fragments.base;

import fr.teltaria.android.list.AdapterViewProvider;
import fr.teltaria.android.list.ManagedAdapter;

public abstract class BaseListFragment<T> extends BaseFragment {

	protected ManagedAdapter<T> managedAdapter;

	protected abstract AdapterViewProvider getCellViewProvider();

}
