package startv.cld;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SoapStandIn;

/**
 * The start (README): does the host's part. It runs the service stand-in, resolves the launcher
 * activity from the manifest, runs it and prints the texts its screen shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SoapStandIn service = TestSupport.startService();
        try {
            // Matches the launcher intent the way a home screen does, limited to this app's
            // package.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            // Setting the class name makes the intent explicit, so the screen gets the component
            // that was resolved.
            launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            // This wait works only when the launcher screen has the start_auth button.
            TestSupport.waitFor(() -> activity.findViewById(R.id.start_auth).isShown());
            System.out.println("== " + activity.getTitle() + " (" + info.activityInfo.name + ")");
            print(activity.getWindow().getDecorView());
        } finally {
            service.stop();
        }
    }

    /**
     * Walks the view tree depth first and skips a hidden view with its whole subtree. It prints
     * each non-empty TextView text, buttons included, since Button extends TextView.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
