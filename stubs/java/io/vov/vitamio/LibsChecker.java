/*
 * Stand-in for the Vitamio video player SDK (io.vov.vitamio), which cannot be had here.
 * The real LibsChecker unpacks the native decoders on first use and returns false while it does;
 * this stand-in has no native part, so it always reports the libraries ready.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
