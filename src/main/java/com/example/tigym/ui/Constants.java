/*
 * Each construction asks the best enabled coarse, low-power provider for its last known fix and
 * copies that fix into two static fields shared by every instance.
 */
package com.example.tigym.ui;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.example.tjgym.MyApplication;

/**
 * The phone's position: each new Constants reads the last known location; the latest fix is kept
 * when none is to be had.
 */
public class Constants {
	/**
	 * Static, so a fix read by any instance is seen by all. self_weidu takes getLatitude and
	 * self_jindu takes getLongitude; both stay 0.0 until a fix is found, and a later construction
	 * that finds no fix keeps the old values.
	 */
	private static double self_weidu;
	private static double self_jindu;

	public Constants() {
		Context context = MyApplication.getInstance();
		if (context == null) {
			return;
		}
		LocationManager locationm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// true limits the choice to enabled providers; when there is none, provider is null and no
		// lookup is made.
		String provider = locationm.getBestProvider(criteria, true);
		Location location = null;
		try {
			location = provider != null ? locationm.getLastKnownLocation(provider) : null;
		} catch (SecurityException e) {
			// without the location permission there is no fix
		}
		if (location != null) {
			self_weidu = location.getLatitude();
			self_jindu = location.getLongitude();
		}
	}

	/** Latitude. */
	public double getself_weidu() {
		return self_weidu;
	}

	/** Longitude. */
	public double getself_jindu() {
		return self_jindu;
	}
}
