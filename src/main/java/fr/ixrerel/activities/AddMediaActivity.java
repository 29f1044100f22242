/*
 * Shows the add-media layout in a fragment activity and replaces the default window transition
 * with the two fade animation resources.
 */
package fr.ixrerel.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import fr.ixrerel.R;

public class AddMediaActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_media);
		overridePendingTransition(R.anim.fastfadein,	R.anim.fastfadeout);
	}

}
