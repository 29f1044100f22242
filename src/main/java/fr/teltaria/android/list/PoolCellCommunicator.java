package fr.teltaria.android.list;

import fr.teltaria.android.utils.WeakHashSet;

import java.util.Iterator;
import java.util.Set;

/**
 * utilise pour envoyer des messages de cellule a ceux de sa liste lors d'un clik par exemple
 *
 */

public class PoolCellCommunicator
{
	public static abstract class CellPooledHolded<T> implements CellPooled
	{
		protected T data;
	    public void setData( T data )
	    {
	        this.data = data;
	    }
	    
        public T getData()
        {
            return data;
        }
	}
	
	private static PoolCellCommunicator poolCellCommunicatorInstance;
    /**
     * Cells are held weakly, so a cell leaves the pool once nothing else (its view or its screen)
     * holds it.
     */
    public Set< CellPooled > pool = new WeakHashSet< CellPooled >( 15 );
	
	/**
	 * Lazy singleton with no synchronization; call it from one thread only, such as the UI thread.
	 */
	public static PoolCellCommunicator getInstance()
	{
		if( poolCellCommunicatorInstance == null )
			poolCellCommunicatorInstance = new PoolCellCommunicator();
		return poolCellCommunicatorInstance;
	}
	
    public void addCellToPool( CellPooled cell )
    {
        pool.add( cell );
    }
	
    public void sendMessageToCell( CellPooled cellSender, int targetId, Object... tag)
    {
        // Null entries are dropped while iterating; the sender is skipped by identity, and every
        // other cell gets the message whatever targetId is.
        for ( Iterator< CellPooled > it = pool.iterator(); it.hasNext(); )
        {
            CellPooled cell = it.next();
            if( cell == null )
                it.remove();
            else if( cellSender != cell )
                cell.onCellMessage( targetId, tag );
        }
    }
	
	public interface CellPooled 
	{
		public void onCellMessage( int targetId, Object... tag);
	}
}
