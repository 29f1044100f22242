package fr.teltaria.android.list;

/**
 * Scroll end listener interface.
 * <br>When the bottom of a list is displayed, you can use this callback to fetch the next objects.
 * 
 */
public interface ScrollEndListener {
	/**
	 * Called by the list when its bottom is shown; the ManagedAdapter callback loads only after
	 * the item count has changed.
	 */
	public void scrollEnded();
}
