/*
 * Keeps the chosen colour skin as an int in a private preferences file and maps it to drawables
 * for views. One lazily created instance holds the preferences, and the static helpers reach it
 * through the application object. setCurrentTheme stores a type; SetBackground and
 * SetViewBackground then find a view by id and apply its drawable for the current type.
 */
package com.ralsarex.mobile72.ah.hs.skin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;

public class SkinManager {
	
	/**
	 * Each drawable array is indexed by skin type (0 blue, 1 orange, 2 green), so every array must
	 * keep three entries in that order.
	 */
	private int[] res_splash = {R.drawable.app_page_bg,
			R.drawable.app_page_bg_orange,
			R.drawable.app_page_bg_green
	};
    private int[] res_title = {R.drawable.title_bg_bar,
    		R.drawable.title_bg_bar_orange,
    		R.drawable.title_bg_bar_green
    };
    private int[] res_main_title = {R.drawable.main_title_bg,
    		R.drawable.main_title_bg_orange,
    		R.drawable.main_title_bg_green
    };
    private int[] res_main_grid_item_bg = {R.drawable.main_grid_item_bg,
    		R.drawable.main_grid_item_bg_orange,
    		R.drawable.main_grid_item_bg_green
    };
    
	public static final String SKIN_PREF = "skinsetting";
	public SharedPreferences skinSettingPreference; 
	
	private static final int SHIN_TYPE_BLUE = 0;
	private static final int SHIN_TYPE_ORANGE = 1;
	private static final int SHIN_TYPE_GREEN = 2;
	private static final int SHIN_COUNT = 3;
	
	private static SkinManager instance; 
	private Context mContext;
	
	private SkinManager(Context context){
		mContext = context;
		skinSettingPreference = context.getSharedPreferences(SKIN_PREF, Context.MODE_PRIVATE);
	}
	
	/**
	 * The context passed on the first call is the one kept; later contexts are ignored.
	 */
	public static SkinManager getinstance(Context context){
		if(instance==null){
			instance = new SkinManager(context);
		}
		return instance;
	}
	
	/**
	 * Returns blue (0) when nothing has been saved under skin_type.
	 */
	public int getSkinType(){
		String key = "skin_type";
		return skinSettingPreference.getInt(key, SHIN_TYPE_BLUE);
	}
	
	public void setSkinType(int skinType){
		SharedPreferences.Editor editor = skinSettingPreference.edit();
		String key = "skin_type";
		editor.putInt(key, skinType);
        editor.commit();
	}
	
	public int getCurrentSkinRes(int viewid){
		int type = getSkinType();
		// A stored value of 3 or more, such as 5, falls back to blue so the array lookup stays in
		// range.
		if(type>=SHIN_COUNT){
			type = SHIN_TYPE_BLUE;
		}
		// Only the common title view has a skin drawable; any other id returns 0, which
		// setBackgroundResource treats as removing the background.
		switch(viewid){
			case R.id.commen_title:
				return res_title[type];
			default:
				return 0;
		}
		
	}
	
	public static void setCurrentTheme(int theme){
		getinstance(SchoolApp.getInstance()).setSkinType(theme);
	}
	
	public static int getCurrentTheme(){
		return getinstance(SchoolApp.getInstance()).getSkinType();
	}
	
	// *************************************************************
	// util
	// *************************************************************
	
	public static void SetBackground(Activity context, int viewid){
		View view=context.findViewById(viewid);
		if(view!=null){
			view.setBackgroundResource(getinstance(SchoolApp.getInstance()).getCurrentSkinRes(viewid));
		}
	}
	
	public static void SetViewBackground(View v, int viewid){
		View view=v.findViewById(viewid);
		if(view!=null){
			view.setBackgroundResource(getinstance(SchoolApp.getInstance()).getCurrentSkinRes(viewid));
		}
	}
	
}
