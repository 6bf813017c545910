/*
 * Stops an action that has no handler for the object it was given.
 */
package app.ui;

public final class Guard {
    private Guard() {
    }

    public static void fail(Object target) {
        throw new IllegalStateException("Không có thao tác cho " + target);
    }
}
