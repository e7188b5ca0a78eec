/*
 * Picks one of two discuss avatar drawables for an ImageView and remembers the choice on the view
 * itself, so the same view keeps the same avatar when it is set again. The index is stored as a
 * view tag keyed by the view's own id, and a fresh random index is used only when no tag is
 * present yet.
 */
package com.ralsarex.mobile72.ah.hs.activity.utils;

import android.widget.ImageView;

import com.ralsarex.mobile72.ah.hs.R;

import java.util.Random;

public class AvatarUtil {

	private static int[] avatarres = new int[] { R.drawable.avatar_0,
													R.drawable.avatar_1,
													R.drawable.avatar_2,
													R.drawable.avatar_3,
													R.drawable.avatar_4
													};

	public static int[] discussavatars = {R.drawable.avatar_0, R.drawable.avatar_1};
	
	/**
	 * A null view is skipped without error.
	 */
	public static void setDiscussAvatar(ImageView avatar){
		if (avatar != null) {
			int idx = getDicussAvatarIndex(avatar);
			avatar.setImageResource(discussavatars[idx]);
		}

	}
	
	public static int getDicussAvatarIndex(ImageView avatar) {
		
		int viewkey = avatar.getId();

		// createRandom(0,1) yields 0 or 1, which matches the two entries of discussavatars.
		int idx = createRandom(0,1);

		// If the stored tag is not an Integer, the cast exception is swallowed and the new random
		// index is returned without being stored.
		if (avatar.getTag(viewkey) != null) {
			try {
				idx = (Integer) avatar.getTag(viewkey);
			} catch (Exception e) {
				// ignore
			}

		} else {
			avatar.setTag(viewkey, idx);
		}
		return idx;
	}

	public static int createRandom(int low, int high) {
		Random r = new Random();
		// nextInt(high - low + 1) gives 0..high-low, so both ends are included; for low 0 and high
		// 1 the result is 0 or 1.
		return r.nextInt((high - low) + 1) + low;
	}
}
