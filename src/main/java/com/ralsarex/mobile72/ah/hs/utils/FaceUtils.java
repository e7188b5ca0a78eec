package com.ralsarex.mobile72.ah.hs.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.data.adapter.FaceListAdapter;
import com.ralsarex.mobile72.ah.hs.widget.FacePanelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceUtils {
    private static final Integer[] FACE_IMAGE_IDS = { 
            R.drawable.daxiao,
            R.drawable.deyi,
            R.drawable.ganga,
            R.drawable.fennu,
            R.drawable.keai,
            R.drawable.chanzui,
            R.drawable.bukaixin,
            R.drawable.heng,
            R.drawable.bishi,
            R.drawable.biti,
            R.drawable.bizui,
            R.drawable.dasheng,
            R.drawable.chi,
            R.drawable.chijing,
            R.drawable.danu,
            R.drawable.koubi,
            R.drawable.guzhang,
            R.drawable.huaixiao,
            R.drawable.kelian,
            R.drawable.kouzhao,
            R.drawable.ku,
            R.drawable.kun,
            R.drawable.liuhan,
            R.drawable.liulei,
            R.drawable.shengbing,
            R.drawable.qian,
            R.drawable.qinqin,
            R.drawable.sajiao,
            R.drawable.se,
            R.drawable.shiai,
            R.drawable.shuai,
            R.drawable.tu,
            R.drawable.weiqu,
            R.drawable.weixiao,
            R.drawable.wuyu,
            R.drawable.xindong,
            R.drawable.xu,
            R.drawable.yanjing,
            R.drawable.yihuo,
            R.drawable.yiwen,
            R.drawable.youhengheng,
            R.drawable.yun,
            R.drawable.zhaohu,
            R.drawable.zhayan,
            R.drawable.zhuakuang,
            R.drawable.ziya,
            R.drawable.zuohengheng
            };
    
    private static final String[] FACE_TEXTS = { 
    	    "(#大笑)",
    	    "(#得意)",
    	    "(#尴尬)",
    	    "(#愤怒)",
    	    "(#可爱)",
    	    "(#馋嘴)",
    	    "(#不开心)",
    	    "(#哼)",
    	    "(#鄙视)",
    	    "(#鼻涕)",
    	    "(#闭嘴)",
    	    "(#大声)",
    	    "(#吃)",
    	    "(#吃惊)",
    	    "(#大怒)",
    	    "(#抠鼻)",
    	    "(#鼓掌)",
    	    "(#坏笑)",
    	    "(#可怜)",
    	    "(#口罩)",
    	    "(#哭)",
    	    "(#困)",
    	    "(#流汗)",
    	    "(#流泪)",
    	    "(#生病)",
    	    "(#钱)",
    	    "(#亲亲)",
    	    "(#撒娇)",
    	    "(#色)",
    	    "(#示爱)",
    	    "(#衰)",
    	    "(#吐)",
    	    "(#委屈)",
    	    "(#微笑)",
    	    "(#无语)",
    	    "(#心动)",
    	    "(#嘘)",
    	    "(#眼镜)",
    	    "(#疑惑)",
    	    "(#疑问)",
    	    "(#右哼哼)",
    	    "(#晕)",
    	    "(#招呼)",
    	    "(#眨眼)",
    	    "(#抓狂)",
    	    "(#龇牙)",
    	    "(#左哼哼)"
    	};

    public static List<FaceListAdapter.Face> FACES = new ArrayList<FaceListAdapter.Face>();

    // [^()] rather than \w: outside Android's ICU regex \w matches no Chinese, so no face was found
    public static Pattern PATTERN_FACE = Pattern.compile("(\\(#[^()]+\\))");

    public static Map<String, Integer> FACES_MAP = new HashMap<String, Integer>();

    static {
        for (int i = 0; i < FACE_IMAGE_IDS.length; i++) {
            FaceListAdapter.Face face = new FaceListAdapter.Face(FACE_TEXTS[i], FACE_IMAGE_IDS[i]);
            FACES.add(face);

            FACES_MAP.put(FACE_TEXTS[i], FACE_IMAGE_IDS[i]);
        }
    }

    public static SpannableString replaceFace(Context context, String str) {
        if (str == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(str);

        Matcher matcher = PATTERN_FACE.matcher(str);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            Integer faceResId = FACES_MAP.get(matcher.group());
            if (faceResId != null) {
                spannableString.setSpan(getImageSpan(context, faceResId), start,
                        end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }
    
    public static SpannableString replaceFaceSmall(Context context, String str) {
        if (str == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(str);

        Matcher matcher = PATTERN_FACE.matcher(str);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            Integer faceResId = FACES_MAP.get(matcher.group());
            if (faceResId != null) {
                spannableString.setSpan(getImageSpanSmall(context, faceResId), start,
                        end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    public static ImageSpan getImageSpan(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int width = 30;
        int height = 30;
        Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        ImageSpan imageSpan = new ImageSpan(context,bitmap,ImageSpan.ALIGN_BASELINE);
        
        return imageSpan;
    }

    public static ImageSpan getImageSpanSmall(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int width = 20;
        int height = 20;
        Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        ImageSpan imageSpan = new ImageSpan(context,bitmap,
        		ImageSpan.ALIGN_BASELINE);
        
        return imageSpan;
    }

    public static void install(Activity activity, FacePanelView.OnFaceClickListener listener) {
        FacePanelView facePanelView = (FacePanelView) activity
                .findViewById(R.id.face_panel);
        if (facePanelView != null) {
            facePanelView.setAdapter(new FaceListAdapter(activity, FACES));
            facePanelView.setOnFaceClickListener(listener);
        }
    }

    public static void toggleFacePanel(Activity activity) {
        View view = activity.findViewById(R.id.face_panel);
        if (view != null) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
