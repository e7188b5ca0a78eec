/*
 * Shows one image full screen in a zoomable view, loaded according to the scheme of the intent's
 * data URI. http and assets URIs go to ImageUtils.displayWebImage, while file URIs are decoded
 * locally and scaled to the screen width. When the edit action starts the screen, a toolbar
 * appears whose OK button returns the same URI with RESULT_OK, so the caller gets back what it
 * passed in.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.widget.ZoomableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BigImageActivity extends SchoolActivity {
    
    private static final String ACTION_EDIT = "action_edit";

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private ZoomableImageView mImageView;
    Bitmap mloadedImage;
    private View mToolBar;
    private View mOkBtn;

    String action;
    Uri data;

    /**
     * Plain viewing intent; with no action set, the toolbar stays hidden.
     */
    public static Intent getViewIntent(Context from, Uri uri) {
        Intent intent = new Intent(from, BigImageActivity.class);
        intent.setData(uri);
        return intent;
    }

    /**
     * Edit intent for use with startActivityForResult; the OK button sends the URI back as the
     * result data.
     */
    public static Intent getEditIntent(Activity from, Uri uri) {
        Intent intent = new Intent(from, BigImageActivity.class);
        intent.setAction(ACTION_EDIT);
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_image);
        setTitleInfo(R.string.photo);
        hideRightView();

        mImageView = (ZoomableImageView) findViewById(R.id.zoomable_image);

        action = getIntent().getAction();
        data = getIntent().getData();

        // With no URI there is nothing to show, so the screen closes at once.
        if (data == null) {
            L.e(this, "uri data is null");
            finish();
        } else {
            String scheme = data.getScheme();
            L.w(this, scheme+" ********************************");
            // Schemes other than http, file and assets load nothing into the view.
            if ("http".equals(scheme)) {
                ImageUtils.displayWebImage(data.toString(),mImageView);
            } else if ("file".equals(scheme)) {
                viewFile(data.getPath());
            } else if ("assets".equals(scheme)) {
                ImageUtils.displayWebImage(data.toString(),mImageView);
            }

            if (ACTION_EDIT.equals(action)) {
                mToolBar = findViewById(R.id.big_image_tool_bar);
                mToolBar.setVisibility(View.VISIBLE);

                mOkBtn = findViewById(R.id.ok_btn);
                mOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setData(data);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }
    }

    private void viewFile(String filePath) {
        // A decode failure is only printed, leaving the view without an image.
        try {
           DisplayMetrics  displayMetrics=getResources().getDisplayMetrics();   
            int screenWidth = displayMetrics.widthPixels;    
            // The screen width is passed as both size arguments of scaleImage.
            mImageView.setImageBitmap(ImageUtils.scaleImage(filePath, screenWidth, screenWidth));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
