/*
 * Base click listener for list cells: a subclass implements onClick and reads its data, context
 * and PoolCellCommunicator through these getters. Context and communicator are held weakly, so
 * getters may return null once collected.
 */
package fr.teltaria.android.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class CellObjectClickListener<T> implements View.OnClickListener
{
    protected T data;
    protected WeakReference<PoolCellCommunicator> refCommunicator;
    protected WeakReference<Context> refContext;

	public void setCommunicator(PoolCellCommunicator pcc)
	{
		refCommunicator = new WeakReference<PoolCellCommunicator>(pcc);
	}
	
	public void setActivity(Activity activity) {
        this.refContext = new WeakReference<Context>(activity);
    }
    public void setContext(Context ctx) {
        this.refContext = new WeakReference<Context>(ctx);
    }
    public void setData(T data) {
        this.data = data;
    }
    /**
     * Needs setActivity, or setContext with an Activity, called first; any other Context fails
     * this cast.
     */
    public Activity getActivity() {
        return (Activity) refContext.get();
    }
    public Context getContext() {
        return refContext.get();
    }
    public PoolCellCommunicator getCommunicator() {
        return refCommunicator.get();
    }
}
