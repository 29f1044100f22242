/*
 * Drives a loading overlay under a parent view. The constructor looks up the loader, progress and
 * retry views and the retry button. success hides the loader, error swaps the progress view for
 * the retry view, and pressing retry starts the activity again with its own intent.
 */
package fr.ixrerel.tools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fr.ixrerel.R;

public class RetryableLoader {

	private View loaderView;
	private View progressView;
	private View retryView;

	private View retryButton;
	
	private Activity activity;

	/**
	 * Throws IllegalStateException if any of the four ids is not found under parent, so the layout
	 * must contain all of them.
	 */
	public RetryableLoader(final Activity activity, final ViewGroup parent) throws IllegalStateException {

		loaderView = parent.findViewById(R.id.loader_view);
		progressView = parent.findViewById(R.id.progress_view);
		retryView = parent.findViewById(R.id.retry_view);
		retryButton = parent.findViewById(R.id.retry_button);

		if (loaderView == null || progressView == null
				|| retryView == null || retryButton == null) {
			throw new IllegalStateException("view(s) missing");
		}

		this.activity = activity;
		// Relaunches with the activity's original intent; the current instance is not finished
		// here.
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//restart activity
				activity.startActivity(activity.getIntent());
			}
		});
		
	}
	
	public void success(){
		// GONE also removes the loader from layout.
		loaderView.setVisibility(View.GONE);
	}
	
	public void error() {
		progressView.setVisibility(View.GONE);
		retryView.setVisibility(View.VISIBLE);
	}
}
