package fenromex.msearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (no *Test name, surefire skips it): the app "host". RunApp runs it through JUnitCore;
 * it starts the activity that Android would start for the intent given by the system properties
 * app.action, app.data and app.extras ("key=value,key2=value2"), or the launcher activity when
 * none is given, taps the views named by app.click in turn, prints what is on screen and saves a
 * screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    private static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a router that hands the intent on and finishes: follow it to the screen it opened
        Intent next = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
            System.out.println("== " + activity.getClass().getName() + " handed on: " + next);
            return start(next);
        }
        return activity;
    }

    private static void show(Activity activity, Intent intent, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " (intent: " + intent + ")");
        System.out.print(Screens.tree(root));
        if (png == null) return;
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("== it started: " + next);
        System.out.println("== screenshot: " + Screens.savePng(Screens.draw(root), png).getAbsolutePath());
    }

    @Test
    public void run() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String action = System.getProperty("app.action", "");
        String data = System.getProperty("app.data", "");
        Intent intent;
        if (action.isEmpty() && data.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        } else {
            intent = new Intent(action.isEmpty() ? Intent.ACTION_VIEW : action);
            if (!data.isEmpty()) intent.setData(Uri.parse(data));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(pkg);
        }
        for (String kv : System.getProperty("app.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            String k = kv.substring(0, eq), v = kv.substring(eq + 1);
            if (v.matches("-?\\d+")) intent.putExtra(k, Integer.parseInt(v));
            else if (v.equals("true") || v.equals("false")) intent.putExtra(k, Boolean.parseBoolean(v));
            else intent.putExtra(k, v);
        }
        if (intent.getComponent() == null) {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (ri == null) throw new IllegalStateException("no activity of the manifest handles " + intent);
            intent.setClassName(pkg, ri.activityInfo.name);
        }
        Activity activity = start(intent);
        // app.click: ids of views to tap in turn ("btnStart,..."); a screen that a tap starts is
        // started the way Android would start it, and the next tap goes to it
        for (String id : System.getProperty("app.click", "").split(",")) {
            if (id.isEmpty()) continue;
            int res = activity.getResources().getIdentifier(id, "id", pkg);
            View v = res == 0 ? null : activity.findViewById(res);
            if (v == null) throw new IllegalStateException("no view " + id + " on " + activity.getClass().getName());
            show(activity, intent, null);
            System.out.println("== tap " + id);
            v.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                intent = next;
                activity = start(next);
            }
        }
        show(activity, intent, new File(System.getProperty("app.screenshot", "target/app-screenshot.png")));
    }
}
