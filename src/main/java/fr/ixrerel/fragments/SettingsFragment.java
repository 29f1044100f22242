/*
 * Settings screen with a choice between Wi-Fi-only and cellular network use, plus a disconnect
 * button. The choice is read from shared preferences when the view is built and written back on
 * every change; switching to cellular shows a dialog whose cancel button switches back.
 * Disconnecting calls the logout service, and its callback clears the stored user id on success
 * and opens the home screen.
 */
package fr.ixrerel.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwOfflineManager;

import fr.teltaria.android.application.DeviceData;
import fr.ixrerel.R;
import fr.ixrerel.activities.HomeActivity;
import fr.ixrerel.application.Constants;
import fr.ixrerel.bigyouth.Connection;
import fr.ixrerel.fragments.base.BaseFragment;
import fr.ixrerel.tools.AnalyticsTrackers;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private View disconnectButton;
    private View disconnectProgress;
    TextView versionNumber;
    View wifiView;
    View cellularView;
    View wifiCheck;
    View cellularCheck;
    /**
     * Mirrors the stored network preference; setCellular compares against it to skip changes that
     * change nothing.
     */
    private boolean cellular;

    /**
     * Built in onCreateView and handed to every confirmation dialog; cancelling reverts the choice
     * to Wi-Fi through setCellular(false).
     */
    AlertDialog.DialogListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup res = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);
        if (res == null) {
            return null;
        }
        cellularView = res.findViewById(R.id.cellular_cell);
        wifiView = res.findViewById(R.id.wifi_cell);
        disconnectButton = res.findViewById(R.id.disconnect_button);
        disconnectProgress = res.findViewById(R.id.disconnect_progress);
        versionNumber = (TextView) res.findViewById(R.id.version_number);
        versionNumber.setText("version 1.3.6");
        disconnectButton.setOnClickListener(this);
        cellularView.setOnClickListener(this);
        wifiView.setOnClickListener(this);
        cellularCheck = res.findViewById(R.id.check_cellular);
        wifiCheck = res.findViewById(R.id.check_wifi);
        // With no stored value the screen starts on Wi-Fi only.
        cellular = DeviceData.get().getPreferences().getBoolean(Constants.NETWORK_PREFERENCE_CELLULAR, false);
        wifiCheck.setVisibility((cellular) ? View.GONE : View.VISIBLE);
        cellularCheck.setVisibility((cellular) ? View.VISIBLE : View.GONE);
        if (Connection.isLoggedIn()) {
            disconnectButton.setVisibility(View.VISIBLE);
        } else {
            disconnectButton.setVisibility(View.GONE);
        }
        listener = new AlertDialog.DialogListener() {
            @Override
            public void onOk() {
            }

            @Override
            public void onCancel() {
                setCellular(false);
            }
        };
        return res;
    }

    private void setCellular(boolean cellular) {
        // Choosing the option already selected does nothing: no dialog, no preference write.
        if (this.cellular != cellular) {
            this.cellular = cellular;
            if(this.cellular) {
                // The dialog appears only when switching to cellular; the new state is already
                // saved below, so cancelling undoes it with a second setCellular call.
                AlertDialog ad = new AlertDialog(listener);
                ad.show(getFragmentManager(), "yop");
            }

            wifiCheck.setVisibility((cellular) ? View.GONE : View.VISIBLE);
            cellularCheck.setVisibility((cellular) ? View.VISIBLE : View.GONE);
            DeviceData.get().getPreferences().edit().putBoolean(Constants.NETWORK_PREFERENCE_CELLULAR, cellular).commit();
            // Offline sync is set only when a user is present: Wi-Fi-only sync is on exactly when
            // cellular is off.
            if (SwOfflineManager.getInstance().getCurrentUser() != null) {
                SwOfflineManager.getInstance().setSynchronizationWithWIFI((cellular ? false : true));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(disconnectButton)) {
            Connection.logout(logoutListener);
            disconnectProgress.setVisibility(View.VISIBLE);
            AnalyticsTrackers.sendEvent(Constants.ANALYTICS_MENU, Constants.ANALYTICS_MENU_DISCONNECTION, null);
        } else {
            // Any other clicked view counts as the Wi-Fi cell unless it is the cellular cell.
            setCellular((v == cellularView) ? true : false);
        }
    }

    SwWebServiceResult<Boolean> logoutListener = new SwWebServiceResult<Boolean>() {

        @Override
        public void onResponse(Boolean success, Exception error, Object requestTag) {
            // The stored user id is removed only when there is no error and a result came back; in
            // every case the spinner is hidden and the home screen is opened.
            if (error == null && success != null) {
                SharedPreferences.Editor edit = DeviceData.get().getPreferences().edit();
                edit.remove(Constants.PREFERENCE_USER_ID);
                edit.commit();
            }
            disconnectProgress.setVisibility(View.GONE);
            Intent i = new Intent(getActivity(), HomeActivity.class);
            startActivity(i);
        }
    };
}
