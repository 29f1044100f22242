/*
 * Shows the playlist-creation layout in a fragment activity and swaps the default window
 * transition for the same pair of fade animations.
 */
package fr.ixrerel.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import fr.ixrerel.R;

public class CreatePlaylistActivity extends FragmentActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_playlist);
		overridePendingTransition(R.anim.fastfadein,	R.anim.fastfadeout);
	}

}
