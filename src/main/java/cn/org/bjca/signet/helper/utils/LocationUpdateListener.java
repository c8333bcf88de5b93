/*
 * Writes each new fix straight into the helper's package-visible lastLocation field; the status
 * and provider callbacks do nothing, so disabling a provider leaves the last fix in place.
 */
package cn.org.bjca.signet.helper.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/** Keeps CertHelper's last known location current. */
final class LocationUpdateListener implements LocationListener {
    private final CertHelper helper;

    LocationUpdateListener(CertHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onLocationChanged(Location location) {
        helper.lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
