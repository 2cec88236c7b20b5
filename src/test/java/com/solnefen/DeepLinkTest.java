package com.solnefen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.solnefen.deeplink.FlintDeepLink;
import com.solnefen.newhelp.Help;
import com.solnefen.newtransactionhistory.TransactionHistory;
import com.solnefen.views.Dashboard;
import com.solnefen.views.R;
import com.solnefen.welcome.SignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class DeepLinkTest extends AppTest {

	private static Intent link(String path) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("solnefen://app" + path));
	}

	@Test
	public void signedInALinkOpensItsScreen() throws Exception {
		signIn(OWNER, OWNER_PASSWORD);
		Activity deepLink = Robolectric.buildActivity(FlintDeepLink.class, link("/210/")).setup().get();
		assertEquals(Help.class, next(deepLink).getClass());
	}

	@Test
	public void signedOutALinkOpensAfterTheSignIn() throws Exception {
		// No sign-in happens in this test and newDevice cleared the static state, so the link
		// first has to open SignIn.
		Activity deepLink = Robolectric.buildActivity(FlintDeepLink.class, link("/211/")).setup().get();
		Activity signIn = next(deepLink);
		assertEquals(SignIn.class, signIn.getClass());
		((EditText) signIn.findViewById(R.id.sign_in_email)).setText(OWNER);
		((EditText) signIn.findViewById(R.id.sign_in_password)).setText(OWNER_PASSWORD);
		signIn.findViewById(R.id.sign_in_button).performClick();
		final Activity welcome = next(signIn);
		waitFor(() -> Shadows.shadowOf(welcome).peekNextStartedActivity() != null);
		Activity history = next(welcome);
		assertEquals(TransactionHistory.class, history.getClass());
		// The history screen receives the link's path as the deeplinkHistoryPath extra.
		assertEquals("/211/", history.getIntent().getStringExtra("deeplinkHistoryPath"));
	}

	@Test
	public void eachPathMapsToItsScreen() throws Exception {
		signIn(OWNER, OWNER_PASSWORD);
		// LinkedHashMap keeps insertion order, so the sign-out link is checked after all the
		// others.
		Map<String, String> screens = new LinkedHashMap<String, String>();
		screens.put("/100/", "welcome.SignIn");
		screens.put("/120/", "payment.NewAmount");
		screens.put("/200/", "newtransactionhistory.TransactionHistory");
		screens.put("/201/", "newsettings.MainSettings");
		screens.put("/204/", "newsettings.EditReceipt");
		screens.put("/205/", "newsettings.NewDirectDeposit");
		screens.put("/206/", "newsettings.Tax");
		screens.put("/207/", "newsettings.ManageItem");
		screens.put("/208/", "newsettings.Security");
		screens.put("/209/", "settings.scan.NewCardScan");
		screens.put("/210/", "newhelp.Help");
		screens.put("/211/", "newtransactionhistory.TransactionHistory");
		screens.put("/212/", "newsettings.Tips");
		screens.put("/213/", "payment.invoice.Invoice");
		screens.put("/app/", "views.Dashboard");
		// the sign-in link signs out first, so it comes last
		screens.put("/110/", "welcome.SignIn");
		for (Map.Entry<String, String> path : screens.entrySet()) {
			Activity deepLink = Robolectric.buildActivity(FlintDeepLink.class, link(path.getKey())).setup().get();
			// Only the component named by the started intent is checked; the screen itself is not
			// built.
			Intent opened = Shadows.shadowOf(deepLink).getNextStartedActivity();
			assertEquals(path.getKey(), "com.solnefen." + path.getValue(), opened.getComponent().getClassName());
		}
	}

	@Test
	public void theSignInLinkSignsOutAndAfterTheSignInOpensTheDashboard() throws Exception {
		signIn(OWNER, OWNER_PASSWORD);
		// Even with a user signed in, this link opens SignIn.
		Activity deepLink = Robolectric.buildActivity(FlintDeepLink.class, link("/110/")).setup().get();
		Activity signIn = next(deepLink);
		assertEquals(SignIn.class, signIn.getClass());
		((EditText) signIn.findViewById(R.id.sign_in_password)).setText(OWNER_PASSWORD);
		((EditText) signIn.findViewById(R.id.sign_in_email)).setText(OWNER);
		signIn.findViewById(R.id.sign_in_button).performClick();
		final Activity welcome = next(signIn);
		waitFor(() -> Shadows.shadowOf(welcome).peekNextStartedActivity() != null);
		// After this link the sign-in ends on the dashboard rather than on a linked screen.
		assertEquals(Dashboard.class, next(welcome).getClass());
	}
}
