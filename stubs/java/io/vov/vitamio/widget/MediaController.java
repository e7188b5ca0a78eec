/*
 * Stand-in for the Vitamio video player SDK (io.vov.vitamio), which cannot be had here.
 * The real controller is the play/pause and seek bar over the video; this stand-in only lets the
 * screens attach one to widget.VideoView and shows nothing.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

	public MediaController(Context context) {
		super(context);
	}
}
