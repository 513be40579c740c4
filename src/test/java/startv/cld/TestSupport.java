package startv.cld;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.SoapStandIn;
import startv.cld.utilities.SoapService;

/**
 * Test helper: runs the SOAP service stand-in in-process and points the app at it. The caller
 * stops it afterwards.
 */
public final class TestSupport {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TestSupport() {
    }

    /**
     * Starts the stand-in, stores its address as the service URL and sends the app's reachability
     * probe (http://www.google.com) to it through the JVM's proxy settings; loopback addresses,
     * the stand-in's own among them, bypass the proxy.
     */
    public static SoapStandIn startService() {
        SoapStandIn service = SoapStandIn.start();
        // commit() writes synchronously, so the URL is stored before any activity reads the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("final_service_url", service.url()).commit();
        // These properties apply JVM-wide to java.net HTTP connections, not only to the app's.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        return service;
    }

    /**
     * Signs the seeded user in as LoadingActivity leaves it: the user id and an open login id in the
     * preferences, so that the screens' tasks pass the service's login check.
     */
    public static void signIn(SoapStandIn service, String userId) {
        String loginId = new SoapService().addLogin(userId, "", service.url(), "", "");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.user_id), userId)
                .putString("added_logged_in_gift", loginId).commit();
    }

    /** Runs the main looper until the condition holds; fails the test after about 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep make about 10 s, plus the idle time. Each round first runs
        // the main looper's pending tasks, so callbacks posted from background work land before
        // the condition is checked.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the rounds run out.
                Thread.currentThread().interrupt();
            }
        }
        fail("Condition not met within 10 s");
    }
}
