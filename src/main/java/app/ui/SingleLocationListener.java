/*
 * Hands one location fix to a waiting thread through a shared one-slot array and a latch. Provider
 * status callbacks are ignored.
 */
package app.ui;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.concurrent.CountDownLatch;

// ════════════════════════ LOCATION LISTENER ════════════════════════
public final class SingleLocationListener implements LocationListener {
    public final Location[] locations;
    public final CountDownLatch latch;

    public SingleLocationListener(Location[] locations, CountDownLatch latch) {
        this.locations = locations;
        this.latch = latch;
    }

    @Override
    public final void onLocationChanged(Location loc) {
        // The fix is stored before countDown, so a thread leaving await sees it. Later fixes
        // overwrite slot 0, and a latch already at zero ignores further countDown calls.
        locations[0] = loc;
        latch.countDown();
    }

    @Override
    public final void onProviderDisabled(String p) {}
    @Override
    public final void onProviderEnabled(String p) {}
    @Override
    public final void onStatusChanged(String p, int s, Bundle b) {}
}
