/*
 * Listens for configuration-change broadcasts and, only when the display controller reports a new
 * orientation, pushes a change event with that orientation and the screen size in
 * density-independent units into the ad's web view. If the view is expanded, it is first resized
 * to the full screen in pixels.
 */
package com.mad.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.mad.ad.Dimension;

import unnamed.DeviceUtils;
import unnamed.OrmmaDisplayController;

public class OrmmaConfigurationBroadcastReceiver extends BroadcastReceiver {

	private OrmmaDisplayController controller;
	/**
	 * Last orientation seen, seeded in the constructor so that a broadcast without an actual
	 * rotation does nothing.
	 */
	private int orientation;

	public OrmmaConfigurationBroadcastReceiver(OrmmaDisplayController component) {
		controller = component;
		orientation = controller.getOrientation();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
			int currentOrientation = controller.getOrientation();
			if (currentOrientation != orientation) {
				orientation = currentOrientation;
				OrmmaDisplayController display = controller;
				int newOrientation = orientation;
				Dimension screenSize = DeviceUtils.getScreenSize(display.context);
				// Pixels are divided by density and rounded, so 1080 px at density 3.0 gives 360.
				int width = Math.round(screenSize.getWidth() / DeviceUtils.getDensity(display.context));
				int height = Math.round(screenSize.getHeigth() / DeviceUtils.getDensity(display.context));
				String script = "window.ormmaview.fireChangeEvent({orientation: " + newOrientation
						+ ", maxSize: { width: " + width + ", height: " + height + "}, screenSize: { width: " + width
						+ ", height: " + height + "}});";
				// Expanded views use raw pixel sizes, not the scaled values in the script.
				if (display.view.isExpanded()) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenSize.getWidth(),
							screenSize.getHeigth());
					display.view.setLayoutParams(params);
				}
				display.view.injectJavaScript(script);
			}
		}
	}
}
