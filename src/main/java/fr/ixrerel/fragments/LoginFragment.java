/*
 * Shows a login form with close, register and forgot-password buttons. The login button checks
 * that both fields are filled, then calls Connection.connect with standardLoginListener and shows
 * a progress view. The listener hides that view, then either finishes the activity or shows a
 * message chosen from the error. Register and forgot-password open WebViewActivity on fixed
 * addresses, and only register also finishes this screen.
 */
package fr.ixrerel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrarel.android.library.data.SwFeedBuddy;
import com.selrarel.android.library.interfaces.SwWebServiceResult;

import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.R;
import fr.ixrerel.activities.WebViewActivity;
import fr.ixrerel.application.Constants;
import fr.ixrerel.bigyouth.Connection;
import fr.ixrerel.fragments.base.BaseFragment;
import fr.ixrerel.tools.AnalyticsTrackers;

public class LoginFragment extends BaseFragment
{
	private static final String TAG = "LoginFragment";

	private View closeButton;
	private View registerButton;
	private View loginButton;
	private View forgotButton;

	private EditText loginText;
	private EditText passwordText;

	private View progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.fragment_connect, container, false);

		if (mainView == null) mainView = null;
		else
		{
			closeButton = mainView.findViewById(R.id.close_button);
			registerButton = mainView.findViewById(R.id.register_button);
			loginButton = mainView.findViewById(R.id.login_button);

			((Button) mainView.findViewById(R.id.register_button)).setText(Html.fromHtml(getResources().getString(R.string.register)));

			loginText = (EditText) mainView.findViewById(R.id.login);
			passwordText = (EditText) mainView.findViewById(R.id.password);
			forgotButton = mainView.findViewById(R.id.forgot_password);

			// Done on the password field acts as a tap on login, so the same empty-field checks
			// apply. Returning true consumes the action.
			passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						loginButton.performClick();
						handled = true;
					}
					return handled;
				}
			});

            progressBar = mainView.findViewById(R.id.loader_view);

			closeButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { getActivity().finish(); } });

			loginButton.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					String login = "" + loginText.getText();
					String pwd = "" + passwordText.getText();

					// Login is checked before the password. For example, with both fields empty
					// only the fill_login toast appears.
					if (login.length() == 0) BaseUtils.toast(R.string.fill_login);
					else if (pwd.length() == 0) BaseUtils.toast(R.string.fill_pwd);
					else
					{
						Connection.connect(standardLoginListener, "" + loginText.getText(), "" + passwordText.getText());
						// The progress view is shown after the request is sent, and
						// standardLoginListener hides it on any reply.
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			});

			registerButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra(Constants.EXTRA_URL, "https://www.streamsite.example/premiere-connexion");
                    // With CLEAR_TOP, a WebViewActivity already in the task is brought forward
                    // with the activities above it removed, instead of a second copy being
                    // stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Unlike forgot-password, register closes the login screen, so going back does
                    // not return to it.
                    getActivity().finish();

                    AnalyticsTrackers.sendEvent(Constants.ANALYTICS_CONNECTION, Constants.ANALYTICS_FORGOT, null);
				}
			});



            forgotButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra(Constants.EXTRA_URL, "https://www.streamsite.example/mot-de-passe-oublie/");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    AnalyticsTrackers.sendEvent(Constants.ANALYTICS_CONNECTION, Constants.ANALYTICS_CONNECTION, null);
                }
            });
		}

		return mainView;
	}

	private SwWebServiceResult<SwFeedBuddy> standardLoginListener = new SwWebServiceResult<SwFeedBuddy>() {

		@Override
		public void onResponse(SwFeedBuddy feed, Exception error, Object requestTag) {

			if (getActivity() == null) return;

            // The progress view is hidden before any branch, so it goes away on every reply that
            // reaches the activity.
            progressBar.setVisibility(View.GONE);

            // Success needs no error and a non-null feed. A null feed without an error only hides
            // the progress view.
            if (error == null && feed != null) {

                getActivity().finish();
                BaseUtils.toast(R.string.connected);

            } else if (error != null) {

                // Only the exact message "incorrect" gives the wrong-credentials toast. Any other
                // error, including one with a null message, gives the network-error toast.
                if ("incorrect".equals(error.getMessage())){
                    BaseUtils.toast(R.string.wrong_credentials);
                } else {
                    BaseUtils.toast(R.string.network_error);
                }
            }
		}
	};
}
