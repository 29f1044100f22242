/*
 * Shows the playlists screen layout, then calls the base activity's setUpDrawerToggle once the
 * content view is set.
 */
package fr.ixrerel.activities;

import android.os.Bundle;

import fr.ixrerel.R;
import fr.ixrerel.activities.base.BaseActivity;

public class PlaylistsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlists);
		setUpDrawerToggle();
	}

}
