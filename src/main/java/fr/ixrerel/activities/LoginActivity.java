/*
 * Shows the login layout on a plain FragmentActivity, without the drawer setup the other screens
 * run, and enters with the fastfadein/fastfadeout animations.
 */
package fr.ixrerel.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import fr.ixrerel.R;

public class LoginActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		overridePendingTransition(R.anim.fastfadein,	R.anim.fastfadeout);
	}

}
