/*
 * Answers install questions through the package manager. It checks whether any package from a
 * fixed list is present, whether one fixed package is present, and whether this app is marked
 * debuggable. Every lookup failure is swallowed and reported as false.
 */
package by.briretor.balda.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class PackageUtils {
	private static final String[] packages = { "windapps.podskazka" };
	private static final String FULL_VERSION = "by.briretor.kingsquare.full";

	public static boolean isHelpersInstalled(Context ctx) {
		boolean installed = false;
		for (String s : packages) {
			if (isPackageInstalled(ctx, s)) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	public static boolean isFullVersionInstalled(Context ctx) {
		return isPackageInstalled(ctx, FULL_VERSION);
	}

	/**
	 * A missing package makes getPackageInfo throw, and the empty catch turns that into false.
	 */
	private static boolean isPackageInstalled(Context ctx, String packageName) {
		try {
			final PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
			if (info != null) {
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	public static boolean isDebugMode(Context ctx) {
		try {
			final PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			final int flags = info.applicationInfo.flags;
			// Reads this app's own application flags and tests the debuggable bit.
			if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}
}
