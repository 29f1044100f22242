package fr.ixrerel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.selrarel.android.library.tools.SwOfflineManager;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.LoginActivity;
import fr.ixrerel.activities.RegisterActivity;
import fr.ixrerel.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3, J20: offer, legal, forgotten-password and register pages open in the app's web view; the register screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * Each call takes one intent off the queue, so checks must follow the order in which the app
	 * started the screens.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the web view screen the app started and returns the address it loaded. */
	private static String page() {
		// Returns null if nothing was started; the component lookup below then throws.
		Intent lIntent = started();
		assertEquals(WebViewActivity.class.getName(), lIntent.getComponent().getClassName());
		Activity lPage = Robolectric.buildActivity(WebViewActivity.class, lIntent).setup().get();
		String lUrl = shadowOf((WebView) lPage.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The screen must load the extra_url address exactly as given, with nothing added.
		assertEquals(lIntent.getStringExtra("extra_url"), lUrl);
		return lUrl;
	}

	@Test
	public void pagesOpenInTheWebViewAndRegisterLeadsOn() throws Exception {
		// The SDK's sign-in state is static: start signed out whatever ran before
		SwOfflineManager.getInstance().setAnonymousMode();
		Activity lHome = AppStart.start();
		View lDrawer = lHome.findViewById(R.id.navigation_fragment);
		lDrawer.findViewById(R.id.offre_button).performClick();
		// Only the end of the path is checked, so the stub server's base address can change.
		assertTrue(page().endsWith("/mob/offre"));
		lDrawer.findViewById(R.id.legal_button).performClick();
		assertTrue(page().endsWith("/mentions_legales2015"));

		// Sign-in screen: forgotten password keeps it open, register replaces it
		lDrawer.findViewById(R.id.login_button).performClick();
		Activity lLogin = Robolectric.buildActivity(LoginActivity.class, started()).setup().get();
		lLogin.findViewById(R.id.forgot_password).performClick();
		assertTrue(page().endsWith("/mot-de-passe-oublie/"));
		// Forgotten password leaves the sign-in screen open; register, checked next, finishes it.
		assertFalse(lLogin.isFinishing());
		lLogin.findViewById(R.id.register_button).performClick();
		assertTrue(page().endsWith("/premiere-connexion"));
		assertTrue(lLogin.isFinishing());

		// Register screen, as a signed-out first play opens it: offer, sign-in, close
		Intent lRegisterIntent = new Intent(lHome, RegisterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Each button below finishes its screen, so the same intent builds a fresh screen for each
		// one.
		Activity lRegister = Robolectric.buildActivity(RegisterActivity.class, lRegisterIntent).setup().get();
		lRegister.findViewById(R.id.register_button).performClick();
		assertTrue(page().endsWith("/mob/offre"));
		assertTrue(lRegister.isFinishing());
		lRegister = Robolectric.buildActivity(RegisterActivity.class, lRegisterIntent).setup().get();
		lRegister.findViewById(R.id.login_button).performClick();
		// Sign-in opens LoginActivity directly, not a web page.
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(lRegister.isFinishing());
		lRegister = Robolectric.buildActivity(RegisterActivity.class, lRegisterIntent).setup().get();
		lRegister.findViewById(R.id.close_button).performClick();
		assertTrue(lRegister.isFinishing());
	}
}
