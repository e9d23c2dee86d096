package com.belremex.sdk.android.common.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.belremex.sdk.android.common.LatLong;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A Helper class for working with location services.
 */
public class LocationHelper {
    private static final String LOG_TAG = "LocationHelper";
    private static final SDKLogger log = SDKLoggerFactory.getLogger();

    /**
     * These LatLong objects are kept in sync by the global listener. Synchronizing on this set
     * also guards isGlobalListenerRegistered.
     */
    private static final Set<LatLong> toUpdate = new HashSet<LatLong>();
    private static final Criteria criteria = getCriteria();
    private static boolean isGlobalListenerRegistered = false;

    /**
     * This cache is shared by the global listener and every getLocation call. A lastUpdated of 0
     * means it was never filled.
     */
    protected static final LatLong cache = new LatLong();

    public static final int DEFAULT_CACHE_EXPIRY = 1000 * 5;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static long getCurrentTime() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return SystemClock.elapsedRealtime();
        }
        return System.currentTimeMillis();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static long getLocationTime(Location location) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return location.getElapsedRealtimeNanos() / 1000000;
        }
        return location.getTime();
    }

    /**
     * Copies the last known fix only if it is at least as new as latLong's. If the provider lookup
     * throws IllegalArgumentException, the error is logged and latLong is left as it was.
     */
    private static void getLastLocation(Context context, LatLong latLong) {
        final LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = service.getBestProvider(criteria, true);
        Location lastLocation = null;
        try {
            lastLocation = service.getLastKnownLocation(provider);
        } catch (IllegalArgumentException ex) {
            log.e(LOG_TAG, ex.getMessage());
        }

        // only take the last known location if it is not older than the current value.
        if (lastLocation != null && getLocationTime(lastLocation) >= latLong.getLastUpdated()) {
            latLong.setLastUpdated(getLocationTime(lastLocation));
            latLong.setLatitude(lastLocation.getLatitude());
            latLong.setLongitude(lastLocation.getLongitude());
        }
    }

    protected static LocationListener globalLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            cache.setLatitude(location.getLatitude());
            cache.setLongitude(location.getLongitude());
            cache.setLastUpdated(getCurrentTime());

            // The set is changed under this same lock by requestLocationUpdates and
            // stopLocationUpdates. The cache itself is written before the lock is taken.
            synchronized (toUpdate) {
                for (LatLong latLong : toUpdate) {
                    latLong.copyFrom(cache);
                }
            }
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
    };

    /**
     * Requests updates to the specified location object.
     *
     * @param context The android context.
     * @param latLong The location object to be kept up to date.
     */
    public static void requestLocationUpdates(Context context, LatLong latLong) {
        synchronized (toUpdate) {
            toUpdate.add(latLong);

            getLastLocation(context, latLong);

            // Only one system registration is made, however many objects are tracked. A minimum
            // time of 0 and distance of 0 ask for every update. A null looper means the calling
            // thread's looper is used.
            if (!isGlobalListenerRegistered) {
                final LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                service.getBestProvider(criteria, true);
                service.requestLocationUpdates(0L, 0.0F, criteria, globalLocationListener, null);
                isGlobalListenerRegistered = true;
            }
        }
    }

    /**
     * Stops updating the specified location object as the location changes.
     *
     * @param context The android context.
     * @param latLong The location object to stop updating.
     */
    public static void stopLocationUpdates(Context context, LatLong latLong) {
        synchronized (toUpdate) {
            toUpdate.remove(latLong);
            // The listener is unregistered once the last object is removed. Removing an object
            // that was never added also triggers this when the set is empty.
            if (toUpdate.isEmpty()) {
                final LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                service.removeUpdates(globalLocationListener);
                isGlobalListenerRegistered = false;
            }
        }
    }

    /**
     * Requests a single location update if the given provider is enabled.
     */
    public static void getLocation(final Context context, final LatLong latLong, String Provider) {
        getLocation(context, latLong, Provider, null);
    }

    /**
     * Requests a single location update if the given provider is enabled.
     */
    public static void getLocation(final Context context, final LatLong latLong, String Provider, final OnSuccess onSuccess) {
        getLocation(context, latLong, Provider, onSuccess, -1);
    }

    /**
     * Requests a single location update if the given provider is enabled.
     *
     * @param maxAmountOfTimeWithCachedLocation how long a cached location may still be used instead of
     *                                          forcing an update, a value of -1 means never use a cached value
     */
    public static void getLocation(final Context context, final LatLong latLong, String Provider,
                                   final OnSuccess onSuccess, int maxAmountOfTimeWithCachedLocation) {
        // The caller gets the cached values at once, even when a fresh fix is then requested.
        // latLong is updated again in the callback.
        latLong.copyFrom(cache);

        // The cache is reused only if the limit is not -1, the cache has been filled, and it is
        // not yet expired. Example: lastUpdated 1000, limit 500, now 1400 gives reuse; now 1600
        // requests an update. The units are milliseconds.
        if (maxAmountOfTimeWithCachedLocation > -1 && cache.getLastUpdated() > 0 &&
                (cache.getLastUpdated() + maxAmountOfTimeWithCachedLocation) > getCurrentTime()) {
            if (onSuccess != null)
                onSuccess.success(true);
            return;
        }

        final LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = service.getBestProvider(criteria, true);
        log.v(LOG_TAG, "Selected provider is " + provider);

        // The enabled check and the request both use the Provider argument. The provider chosen
        // above is only logged.
        if (service.isProviderEnabled(Provider)) {
            try {
                service.requestSingleUpdate(Provider, new LocationListener() {
                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {
                    }

                    @Override
                    public void onProviderEnabled(String s) {
                    }

                    @Override
                    public void onProviderDisabled(String s) {
                    }

                    @Override
                    public void onLocationChanged(Location location) {
                        log.v(LOG_TAG, "Location single update! Latitude=" + location.getLatitude() + " / Longitude=" + location.getLongitude());

                        cache.setLatitude(location.getLatitude());
                        cache.setLongitude(location.getLongitude());
                        cache.setLastUpdated(getCurrentTime());
                        latLong.copyFrom(cache);

                        if (onSuccess != null)
                            onSuccess.success(true);
                    }
                }, null);
            } catch (SecurityException ex) {
                log.e(LOG_TAG, "GPS not turned on " + ex.getMessage());
                if (onSuccess != null)
                    onSuccess.success(false);
            }
        } else {
            if (onSuccess != null)
                onSuccess.success(false);
        }
    }

    /**
     * Requests a single location update from the provider matching the criteria.
     */
    public static void getLocationAnyProvider(final Context context, final LatLong latLong) {
        getLocationAnyProvider(context, latLong, null);
    }

    /**
     * Requests a single location update from the provider matching the criteria.
     */
    public static void getLocationAnyProvider(final Context context, final LatLong latLong, final OnSuccess onSuccess) {
        getLocationAnyProvider(context, latLong, onSuccess, -1);
    }

    /**
     * Requests a single location update from the provider matching the criteria.
     *
     * @param maxAmountOfTimeWithCachedLocation how long a cached location may still be used instead of
     *                                          forcing an update, a value of -1 means never use a cached value
     */
    public static void getLocationAnyProvider(final Context context, final LatLong latLong, final OnSuccess onSuccess,
                                              int maxAmountOfTimeWithCachedLocation) {
        latLong.copyFrom(cache);

        if (maxAmountOfTimeWithCachedLocation > -1 && cache.getLastUpdated() > 0 &&
                (cache.getLastUpdated() + maxAmountOfTimeWithCachedLocation) > getCurrentTime()) {
            if (onSuccess != null)
                onSuccess.success(true);
            return;
        }

        final LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = service.getBestProvider(criteria, true);
        log.v(LOG_TAG, "Selected provider is " + provider);

        // Unlike getLocation, no provider-enabled check is made here. Failure surfaces only as a
        // SecurityException.
        try {
            service.requestSingleUpdate(getCriteria(), new LocationListener() {
                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }

                @Override
                public void onProviderEnabled(String s) {
                }

                @Override
                public void onProviderDisabled(String s) {
                }

                @Override
                public void onLocationChanged(Location location) {
                    log.v(LOG_TAG, "Location single update! Latitude=" + location.getLatitude() + " / Longitude=" + location.getLongitude());

                    cache.setLatitude(location.getLatitude());
                    cache.setLongitude(location.getLongitude());
                    cache.setLastUpdated(getCurrentTime());
                    latLong.copyFrom(cache);
                    if (onSuccess != null)
                        onSuccess.success(true);
                }
            }, null);
        } catch (SecurityException ex) {
            log.e(LOG_TAG, "GPS not turned on " + ex.getMessage());
            if (onSuccess != null)
                onSuccess.success(false);
        }
    }


    /**
     * Builds a new Criteria on each call: fine accuracy, high power, and no cost allowed.
     */
    @SuppressWarnings("deprecation")
    public static Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);

        return criteria;
    }

    /**
     * True whenever a GPS provider exists, whether or not it is enabled.
     */
    public static boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null) return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null) return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }
}
