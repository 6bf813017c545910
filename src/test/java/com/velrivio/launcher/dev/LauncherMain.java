package com.velrivio.launcher.dev;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() of the program start: hosts the launcher under Robolectric by running {@link LaunchScreen}. */
public final class LauncherMain {
    private LauncherMain() {}

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchScreen.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "launch ok" : "launch FAILED");
        // Robolectric keeps a non-daemon main thread alive: exit explicitly, with the result as exit code.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
