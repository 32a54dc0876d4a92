/*
 * Turns physical device rotation into portrait or landscape switches for an activity. The
 * constructor builds an OrientationEventListener that holds the activity only weakly and reads the
 * screen's current state on each reading. When switchFlag allows, it calls PolyvScreenUtils to
 * switch. toggle supplies the two flags the listener reads, and nothing is sensed until enable is
 * called.
 */
package com.easefun.polyvsdk.util;

import android.app.Activity;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * 根据设备当前旋转方向设置横竖屏
 */
public class PolyvSensorHelper {

	private OrientationEventListener eventListener;

	/**
	 * Set only through toggle; while it is false the listener still updates isLandscape but never
	 * switches the screen.
	 */
	private boolean switchFlag;
	/**
	 * Direction the next automatic switch may take: true allows a switch to landscape, false to
	 * portrait.
	 */
	private boolean isLandscape;

	public PolyvSensorHelper(final Activity activity) {
		// Weak reference so an enabled listener does not keep a finished activity alive; the
		// callback returns early once it is cleared.
		final WeakReference<Activity> activityRef = new WeakReference<>(activity);
		eventListener = new OrientationEventListener(activity.getApplicationContext()) {

			@Override
			public void onOrientationChanged(int orientation) {
				Activity activity = activityRef.get();
				if (activity == null) {
					return;
				}
				final boolean isPortrait = PolyvScreenUtils.isPortrait(activity);
				// Readings of 0-10, 350-359 or 170-190 degrees count as portrait, and -1
				// (ORIENTATION_UNKNOWN) is excluded. Readings between the bands do nothing, which
				// leaves a dead zone against jitter.
				if (orientation > -1 && orientation <= 10
						|| orientation >= 350
						|| orientation <= 190 && orientation >= 170) {// 竖屏
					if (!isPortrait) {
						if (switchFlag) {
							if (!isLandscape) {// 切换为竖屏
								PolyvScreenUtils.setPortrait(activity);
							}
						}
					}
					if (isPortrait) {
						// Device and screen both portrait, so landscape becomes the next allowed
						// switch.
						if (!isLandscape) {// 翻转状态标记
							isLandscape = isLandscape ? false : true;
						}
					}
				} else if (orientation <= 100 && orientation >= 80
						|| orientation <= 280 && orientation >= 260) {// 横屏
					if (isPortrait) {
						if (switchFlag) {
							if (isLandscape) {// 切换为横屏
								PolyvScreenUtils.setLandscape(activity);
							}
						}
					}
					if (!isPortrait) {
						// Device and screen both landscape, so portrait becomes the next allowed
						// switch.
						if (isLandscape) {// 翻转状态标记
							isLandscape = isLandscape ? false : true;
						}
					}
				}
			}
		};
	}

	public void enable() {
		eventListener.enable();
	}

	public void disable() {
		eventListener.disable();
	}

	public void toggle(boolean switchFlag, boolean isLandscape) {
		this.switchFlag = switchFlag;
		this.isLandscape = isLandscape;
	}
}
