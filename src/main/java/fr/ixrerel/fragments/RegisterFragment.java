/*
 * Shows a registration prompt whose three buttons share one click handler. Close just finishes the
 * host activity. Register opens an offer page in WebViewActivity, and login opens LoginActivity;
 * both start the new activity with CLEAR_TOP and then finish the current one.
 */
package fr.ixrerel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import fr.ixrerel.R;
import fr.ixrerel.activities.LoginActivity;
import fr.ixrerel.activities.WebViewActivity;
import fr.ixrerel.application.Constants;
import fr.ixrerel.fragments.base.BaseFragment;

public class RegisterFragment extends BaseFragment implements View.OnClickListener
{
	private View closeButton;
	private View registerButton;
	private View loginButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The root is inflated against the container without being attached, so the fragment
		// manager can add it itself.
		RelativeLayout v = (RelativeLayout)inflater.inflate(R.layout.fragment_register, container, false);
		
		if (v != null)
		{
			closeButton = v.findViewById(R.id.close_button);
			
			registerButton = v.findViewById(R.id.register_button);
			loginButton = v.findViewById(R.id.login_button);
			
			registerButton.setOnClickListener(this);
			loginButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
		}
		else
		{
			v = null;
		}
					
		return v;
	}
	
	@Override
	public void onClick(View v)
	{
		// The clicked view is matched by identity against the stored buttons; a click from any
		// other view does nothing.
		if (v == closeButton)
		{
			getActivity().finish();
		}
		else if (v == registerButton)
		{
			Intent i = new Intent(getActivity(), WebViewActivity.class);
			// The page address travels to WebViewActivity as the EXTRA_URL extra.
			i.putExtra(Constants.EXTRA_URL, "https://www.music-store.example/mob/offre");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			getActivity().finish();
		}
		else if (v == loginButton)
		{
			Intent i = new Intent(getActivity(), LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			getActivity().finish();
		}
	}
	
}
