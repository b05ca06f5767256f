package fenromex.msearch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main(): starts the app under Robolectric (see AppHost). */
public final class RunApp {
    public static void main(String[] args) throws Exception {
        // The manifest names SearchApp and the launcher activity; while they are on not-compiling.txt
        // (the big cycle is open) Android could not start the app, and neither can this host.
        for (String c : new String[] {"fenromex.msearch.SearchApp", "fenromex.msearch.ui.activity.ActivityReceiveBrowserLink"}) {
            try {
                Class.forName(c, false, RunApp.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("app not started: " + c + " is not in the build yet (not-compiling.txt lists it;"
                        + " scripts/tree-errors.sh shows what it lacks)");
                System.exit(2);
            }
        }
        fenromex.stubserver.StubServer.start();
        Result r = JUnitCore.runClasses(AppHost.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println(r.wasSuccessful() ? "app ran OK" : "app FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
