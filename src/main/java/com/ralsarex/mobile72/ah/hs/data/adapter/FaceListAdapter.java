/*
 * Feeds a grid of emoticon cells. Each Face pairs a text code with a drawable. The adapter indexes
 * the caller's list by position and draws the drawable into a recycled cell, with the code as
 * accessibility text. Whoever holds the list must call notifyDataSetChanged after changing it.
 */
package com.ralsarex.mobile72.ah.hs.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsarex.mobile72.ah.hs.R;

import java.util.List;

/**
 * 表情面板的Adapter：每格一个表情图片（face_grid_item）。
 */
public class FaceListAdapter extends BaseAdapter {

    /**
     * 一个表情：文字代码如"(#微笑)"，和它的图片。
     */
    public static class Face {
        /**
         * Both fields are public and final, so the getters and direct reads give the same values.
         */
        public final String text;
        public final int resId;

        public Face(String text, int resId) {
            this.text = text;
            this.resId = resId;
        }

        public String getText() {
            return text;
        }

        public int getResId() {
            return resId;
        }
    }

    private final List<Face> mFaces;
    private final LayoutInflater mInflater;

    public FaceListAdapter(Context context, List<Face> faces) {
        // Keeps the caller's list, not a copy; the list must be non-null because getCount reads
        // its size.
        mFaces = faces;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mFaces.size();
    }

    @Override
    public Face getItem(int position) {
        return mFaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are inflated only when none is offered for reuse; every field set below is set on
        // each call, so a reused cell keeps nothing from its last face.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.face_grid_item, parent, false);
        }
        Face face = getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.face_image);
        image.setImageResource(face.resId);
        // The text code becomes the image's content description, so screen readers announce the
        // code.
        image.setContentDescription(face.text);
        return convertView;
    }
}
