package fr.ixrerel.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selrarel.android.library.data.SwDataTrack;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.webservices.SwPlaylist;

import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.R;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.IxreRelGlobal;
import fr.ixrerel.bigyouth.Connection;
import fr.ixrerel.data.SearchResult;
import fr.ixrerel.data.Track;
import fr.ixrerel.data.base.Media;
import fr.ixrerel.fragments.base.BaseFragment;
import fr.ixrerel.tools.AnalyticsTrackers;

/**
 * Screen that names a new playlist and then adds the media passed in the launching intent to it.
 * The activity finishes only once both server calls have succeeded.
 */
public class CreatePlaylistFragment extends BaseFragment implements View.OnClickListener, TextWatcher
{
	private static final String TAG = "CreatePlaylistFragment";

	private View closeButton;
	private View createButton;
	private View createProgress;
	private EditText editText;

	private Media mediaToAdd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.fragment_create_playlist, container, false);

		if (mainView == null) mainView = null;
		else
		{
			// The media comes from the hosting activity's intent under "extra_media". When it is
			// absent, no view is returned, so the screen shows nothing.
			mediaToAdd = (Media) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_MEDIA);

			if (mediaToAdd == null) mainView = null;
			else
			{

				closeButton = mainView.findViewById(R.id.close_button);
				closeButton.setOnClickListener(this);

				createButton = mainView.findViewById(R.id.create_button);
				createButton.setOnClickListener(this);

				createProgress = mainView.findViewById(R.id.create_progress);

				editText = (EditText) mainView.findViewById(R.id.edit_text);

				editText.addTextChangedListener(this);

				editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent)
					{
						// Same rule as the button: at least 3 characters, and no request already
						// running. Returning false lets the keyboard still handle the action
						// itself.
						if (action == EditorInfo.IME_ACTION_DONE && editText.length() > 2 && createProgress.getVisibility() != View.VISIBLE) createButton.performClick();

						return false;
					}
				});
			}
		}

		return mainView;
	}

	@Override public void onClick(View view)
	{
		if (view == closeButton) getActivity().finish();
		else if (view == createButton)
		{
			// The progress view stays visible on success, which also blocks repeat submits from
			// the keyboard. It is hidden on a reconnect or creation error.
			createProgress.setVisibility(View.VISIBLE);

			Connection.reconnectIfNeeded(new Connection.ReconnectCallback()
			{
				// The name is read when the reconnect succeeds, not when the click happens, so
				// edits made in the meantime are sent.
				@Override public void onSuccess() { SwPlaylist.addPlaylist(IxreRelGlobal.getInstance().getBuddyId(), "" + editText.getText(), createListener ,TAG); }
				@Override public void onError()   { createProgress.setVisibility(View.GONE); BaseUtils.toast("ERROR"); }
			});
		}
	}

	@Override public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
	@Override public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
	@Override public void afterTextChanged(Editable editable)
	{
		// A name must be at least 3 characters. For example, "abc" enables the button and turns it
		// red, while "ab" disables it and turns it grey.
		boolean valid = editable.length() > 2;

		createButton.setEnabled(valid);
		createButton.setBackgroundResource(valid ? R.drawable.button_red : R.drawable.button_grey);
	}

	private SwWebServiceResult<Integer> createListener = new SwWebServiceResult<Integer>()
	{
		@Override
		public void onResponse(Integer idPlaylist, Exception error, Object requestTag)
		{
			// Replies can arrive after the fragment is detached. An error hides the progress view
			// and is reported, as a reconnect error is.
			if (getActivity() == null) return;

			if (error != null) { createProgress.setVisibility(View.GONE); BaseUtils.toast("ERROR"); return; }

			if (idPlaylist != null)
			{
				SwDataTrack swDataTrack = null;

				// A track, or a search result wrapping a track, is added; an album, or a search
				// result wrapping one, has its tracks imported. For any other media the playlist is
				// created but nothing is added and the screen stays open.
				if (mediaToAdd.type == Media.Type.TRACK) swDataTrack = ((Track) mediaToAdd).getSwDataTrack();
				else if (mediaToAdd.type == Media.Type.SEARCH_RESULT && (((SearchResult)mediaToAdd).subType == Media.Type.TRACK)) swDataTrack = ((Track) ((SearchResult)mediaToAdd).getMedia()).getSwDataTrack();
				else if (mediaToAdd.type == Media.Type.ALBUM || (mediaToAdd.type == Media.Type.SEARCH_RESULT && ((SearchResult)mediaToAdd).subType == Media.Type.ALBUM))
				{
					SwPlaylist.importAlbum(mediaToAdd.getId() + "", idPlaylist + "", importAlbumListener, TAG);
					AnalyticsTrackers.sendEvent(Constants.ANALYTICS_PLAYLIST_USER, Constants.ANALYTICS_PLAYLIST_ADD_PLAYLIST , null);
				}

				if (swDataTrack != null)
				{
					SwPlaylist.addTrack(swDataTrack.getTrackId(), idPlaylist + "", swDataTrack.getAlbumId(), addToPlaylistListener, TAG);
					AnalyticsTrackers.sendEvent(Constants.ANALYTICS_PLAYLIST_USER, Constants.ANALYTICS_PLAYLIST_ADD_PLAYLIST , null);
				}
			}
		}
	};

	SwWebServiceResult<Boolean> importAlbumListener = new SwWebServiceResult<Boolean>()
	{
		@Override
		public void onResponse(Boolean imported, Exception error, Object requestTag)
		{
			addToPlaylistListener.onResponse(Boolean.TRUE.equals(imported) ? 1 : null, error, requestTag);
		}
	};

	/**
	 * Closes the screen once the track is in the new playlist, or with an error message when it
	 * could not be added. The integer in the reply is only checked for non-null.
	 */
	SwWebServiceResult<Integer> addToPlaylistListener = new SwWebServiceResult<Integer>()
	{
		@Override
		public void onResponse(Integer idPlaylist, Exception error, Object requestTag)
		{
			if (getActivity() == null) return;

			if (error != null) { BaseUtils.toast("ERROR"); getActivity().finish(); return; }

			if (idPlaylist != null)
			{
				AnalyticsTrackers.sendEvent(Constants.ANALYTICS_PLAYLIST_USER, Constants.ANALYTICS_PLAYLIST_ADD_TRACK , null);
				getActivity().finish();
			}
		}
	};
}
