/*
 * Grid of faces inside a LinearLayout. The grid is found once inflation finishes, and its item
 * clicks are turned into Face objects that go to whichever listener is set at click time.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.data.adapter.FaceListAdapter;

/**
 * 表情面板（layout face_panel，根视图id为face_panel，内含表情网格face_grid）。
 * 由FaceUtils.install设置Adapter和监听，点击一个表情即回调它。
 */
public class FacePanelView extends LinearLayout {

    public interface OnFaceClickListener {
        void onFaceClick(FaceListAdapter.Face face);
    }

    private GridView mGrid;
    private OnFaceClickListener mListener;

    public FacePanelView(Context context) {
        super(context);
    }

    public FacePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mGrid is set only here, so a panel made with new FacePanelView(context) and never
        // inflated has no grid, and setAdapter would fail.
        mGrid = (GridView) findViewById(R.id.face_grid);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The adapter's items must be Face objects; otherwise the cast fails.
                    mListener.onFaceClick((FaceListAdapter.Face) parent.getAdapter().getItem(position));
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        mGrid.setAdapter(adapter);
    }

    public void setOnFaceClickListener(OnFaceClickListener l) {
        mListener = l;
    }
}
