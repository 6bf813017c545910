/*
 * Thin static wrappers over RoleManager for the home-screen role. They check whether the role is
 * available, check whether this app holds it, and build the request intent that is launched for a
 * result.
 */
package app.ui;

import android.app.role.RoleManager;
import android.content.Intent;

/** Helpers around the HOME role of RoleManager. */
public abstract class HomeRoleHelper {
    public static boolean isHomeRoleAvailable(RoleManager roleManager) {
        return roleManager.isRoleAvailable(RoleManager.ROLE_HOME);
    }

    public static boolean isHomeRoleHeld(RoleManager roleManager) {
        return roleManager.isRoleHeld(RoleManager.ROLE_HOME);
    }

    public static Intent createHomeRoleIntent(RoleManager roleManager) {
        return roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME);
    }
}
