/*
 * Tests behaviour that every screen shares through BaseActivity: the idle session timeout,
 * sign-out when the service no longer knows the stored login id, location readings stored in the
 * static BaseActivity.latitude and longitude, and the prompts for location settings or permission.
 * It also checks the About screen reached from the home menu. Each test starts a SoapStandIn
 * service signed in as user 1 and grants fine location. The static coordinates are reset to 0 so a
 * reading left by an earlier test cannot satisfy a later one.
 */
package startv.cld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SoapStandIn;

@RunWith(RobolectricTestRunner.class)
public class SessionAndLocationTest {

    private SoapStandIn service;
    private SharedPreferences prefs;

    @Before
    public void startService() {
        service = TestSupport.startService();
        TestSupport.signIn(service, "1");
        // Granted so set-up starts no permission request; the last test denies it again for its
        // second screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        BaseActivity.latitude = 0;
        BaseActivity.longitude = 0;
    }

    @After
    public void stopService() {
        service.stop();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void aboutFromTheHomeMenuShowsTheVersionAndOpensThePolicy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen shows a dialog while it loads. The wait holds until that dialog has
        // closed, so the menu click is not made beneath it.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent next = shadowOf(main).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next).setup().get();

        assertEquals("1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        about.findViewById(R.id.privacy_policy).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Privacy policy opens an ACTION_VIEW intent on the URL held in the privacy_policy_url
        // string.
        assertEquals(about.getString(R.string.privacy_policy_url), view.getDataString());
    }

    @Test
    public void twentyIdleMinutesExpireTheSessionAndOkSignsOut() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // After 19 minutes a user interaction restarts the timer. After 19 more, 38 minutes in all
        // but only 19 since the interaction, no dialog has appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(19));
        about.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(19));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // One more minute makes 20 since the interaction, which expires the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Your session has been expired. Please login again!"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the OK button left, so the sign-out has happened before the
        // started screen and stored user id are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(OktaLoginActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", prefs.getString(about.getString(R.string.user_id), null));
    }

    @Test
    public void aLoginIdTheServiceNoLongerKnowsSignsTheUserOut() {
        // Written before the queue is built, so the screen's first login check sees the unknown
        // id.
        prefs.edit().putString("added_logged_in_gift", "9999").commit();
        LegalQueueActivity queue = Robolectric.buildActivity(LegalQueueActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(queue);

        // The check runs off the main thread, so the wait ends only when the sign-in screen has
        // been started.
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(OktaLoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", prefs.getString(queue.getString(R.string.user_id), null));
        // Sign-out resets both the user id and the stored login id to "0".
        assertEquals("0", prefs.getString("added_logged_in_gift", null));
    }

    @Test
    public void aFixOnTheLocationManagerReachesTheScreens() {
        Robolectric.buildActivity(AboutUsActivity.class).setup();
        // Idles first so the screen's location set-up has finished before the reading arrives.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        // simulateLocation hands the reading to listeners registered on the location manager. The
        // test then idles so the callback runs on the main looper.
        shadowOf(locationManager()).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(12.97, BaseActivity.latitude, 1e-9);
        assertEquals(77.59, BaseActivity.longitude, 1e-9);
    }

    @Test
    public void withLocationOffOrWithoutPermissionTheScreenAsks() {
        // With both the GPS and network providers off, set-up shows the enable-location dialog.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable Location !", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(about).getNextStartedActivity().getAction());

        // Denied before the second screen is built, so its set-up requests fine location.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(about).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The permission reply is delivered by hand as DENIED, and the screen answers it with a
        // toast.
        about.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Location permission not granted!", ShadowToast.getTextOfLatestToast());
    }
}
