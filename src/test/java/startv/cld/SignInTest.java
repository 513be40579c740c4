package startv.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SoapStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private SoapStandIn service;
    private SharedPreferences prefs;

    @Before
    public void startService() {
        service = TestSupport.startService();
        prefs = AppController.getInstance().getPreferences();
    }

    @After
    public void stopService() {
        System.clearProperty("okta.user");
        service.stop();
    }

    /** The launcher intent of the app, as the home screen of the device starts it. */
    private static Intent launch() {
        // Asserting the class makes every test fail early if the manifest's launcher entry stops
        // being the login screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(OktaLoginActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    /** Starts the launcher screen and presses the sign-in button once it shows. */
    private static void launchAndPressStart() {
        // setup() runs the create, start and resume steps. The button is waited for because it
        // only shows after start-up work; the unreachable-service test shows it stays hidden when
        // that work fails.
        OktaLoginActivity login = Robolectric.buildActivity(OktaLoginActivity.class, launch()).setup().get();
        View start = login.findViewById(R.id.start_auth);
        TestSupport.waitFor(start::isShown);
        start.performClick();
    }

    /**
     * Takes the next intent that the activity started off Robolectric's queue, so each call
     * consumes one. It gives null once none are left, which the unknown-user test relies on.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Preference keys such as the user id are string resources, so the tests resolve them the same
     * way the app does.
     */
    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void seededUserSignsInFromTheLauncherAndLandsOnHome() {
        System.setProperty("okta.user", "asha");
        launchAndPressStart();
        // The login activity is not kept by launchAndPressStart, so the loading screen's intent is
        // read from the application's shadow.
        Intent loadingIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loadingIntent.getComponent().getClassName());

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, loadingIntent).setup().get();
        // The loading screen finishes itself once it has routed on, which marks the end of the
        // sign-in calls.
        TestSupport.waitFor(loading::isFinishing);
        Intent home = nextStarted(loading);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", prefs.getString(text(R.string.user_id), "0"));
        assertEquals("Asha", prefs.getString(text(R.string.first_name), ""));
        assertEquals("Admin", prefs.getString(text(R.string.role_name), ""));
        String loginId = prefs.getString("added_logged_in_gift", "0");
        assertEquals("1", service.row("logins", loginId).get("UserId"));

        // The stored login passes the home screen's session check: its list loads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        TestSupport.waitFor(() -> main.findViewById(R.id.main_list).isShown());
        assertFalse(main.isFinishing());

        // Started again, the app goes straight home; once signed out, it stays and clears the id.
        OktaLoginActivity again = Robolectric.buildActivity(OktaLoginActivity.class, launch()).setup().get();
        // A stored session makes the login screen finish at once and start the home screen.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        AppController.getInstance().getAuthClient().clearSession();
        assertFalse(Robolectric.buildActivity(OktaLoginActivity.class, launch()).setup().get().isFinishing());
        // The default is "1" here, so the assert proves the id was reset to "0" rather than just
        // missing.
        assertEquals("0", prefs.getString(text(R.string.user_id), "1"));
    }

    @Test
    public void unknownUserSeesTheServiceErrorAndReturnsToSignIn() {
        System.setProperty("okta.user", "nobody");
        launchAndPressStart();
        Intent loadingIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, loadingIntent).setup().get();
        // The dialog comes after the asynchronous service call, so the test pumps the looper until
        // it appears.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid user name!", shadowOf(dialog).getMessage().toString());
        assertFalse(AppController.getInstance().getAuthClient().isUserLoggedIn());
        assertEquals("0", prefs.getString(text(R.string.user_id), "0"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the started intents are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OktaLoginActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
        // Exactly one screen was started: after the login screen the queue is empty.
        assertNull(nextStarted(loading));
    }

    @Test
    public void unreachableServiceOffersRetryOrExit() {
        service.stop();
        OktaLoginActivity login = Robolectric.buildActivity(OktaLoginActivity.class, launch()).setup().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.error_internet), shadowOf(dialog).getMessage().toString());
        assertEquals("RETRY", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The start button stays hidden while the error dialog is up.
        assertFalse(login.findViewById(R.id.start_auth).isShown());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void newerVersionOnTheServiceShowsTheUpdateDialogAndSignInGoesOn() {
        service.row("app", "1").put("Version", "2.0");
        OktaLoginActivity login = Robolectric.buildActivity(OktaLoginActivity.class, launch()).setup().get();
        TestSupport.waitFor(() -> login.findViewById(R.id.start_auth).isShown());
        // The update dialog does not block sign-in: the start button shows while it is up.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Click on 'OK' to install 2.0"));
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
