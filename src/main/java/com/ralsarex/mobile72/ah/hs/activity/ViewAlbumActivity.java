/*
 * Shows one album's photos in a three-column pull-to-refresh grid and lets the user upload more.
 * Callers build the launch intent with the static getIntent, and onCreate reads its class id,
 * album id and name before loading the first page. Pulling down reloads from the start and pulling
 * up asks for images after the last one loaded; both replies come back through onUpdate into
 * mImages, the list the grid adapter reads. Tapping an image opens the pager and the upload button
 * opens a photo chooser; either can lead to a reload in onActivityResult.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolGridActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.Image;
import com.ralsarex.mobile72.ah.hs.data.ListImageResult;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class ViewAlbumActivity extends SchoolGridActivity {

    private static final String EXTRAS_CLASS_ID = "extras_class_id";
    private static final String EXTRAS_ALBUM_ID = "extras_album_id";
    private static final String EXTRAS_ALBUM_NAME = "extras_album_name";
    
    private long mClassId;
    private long mAlbumId;
    private String mAlbumName;
    
    private GridImageAdapter mAdapter;
    private List<Image> mImages;
    
    int page=1;
    
    /**
     * Static overload that takes arguments; the no-argument getIntent() used in handleIntent is
     * still the activity's own launch intent.
     */
    public static Intent getIntent(Context from, long classId, long albumId, String albumName) {
        Intent intent = new Intent(from, ViewAlbumActivity.class);
        intent.putExtra(EXTRAS_CLASS_ID, classId);
        intent.putExtra(EXTRAS_ALBUM_ID, albumId);
        intent.putExtra(EXTRAS_ALBUM_NAME, albumName);
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_album);
        handleIntent();
        // Order matters: doGet uses mAdapter and the mList settings made in handleIntent.
        doGet();
    }
    
    private void handleIntent() {
        Bundle extras = getIntent().getExtras();
        // Without extras the activity finishes, and the grid, adapter and upload button are not
        // set up.
        if (extras == null) {
            L.e(this, "no extras");
            finish();
        }else{
            mClassId = extras.getLong(EXTRAS_CLASS_ID);
            mAlbumId = extras.getLong(EXTRAS_ALBUM_ID);
            mAlbumName = extras.getString(EXTRAS_ALBUM_NAME);
            
            setTitleInfo(mAlbumName);
            setEmpty(R.string.no_photo);
            mList.setOnRefreshListener(mRefreshListener);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    onImageItemClick(position);
                }
            });

            GridView gridView = mList.getRefreshableView();
            gridView.setNumColumns(3);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setGravity(Gravity.CENTER);
            int hGap = (int) getResources().getDimension(R.dimen.album_image_h_gap);
            int vGap = (int) getResources().getDimension(R.dimen.album_image_v_gap);

            gridView.setHorizontalSpacing(hGap);
            gridView.setVerticalSpacing(vGap);

            // The adapter reads mImages directly, so every change to the list must be followed by
            // notifyDataSetChanged.
            mImages = new ArrayList<Image>();
            mAdapter = new GridImageAdapter();
            mList.setAdapter(mAdapter);

            showRightButton(R.string.upload,0,mRightButtonClickListener);
        }
    }

    private PullToRefreshBase.OnRefreshListener2<GridView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            doGet();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
           doGetMore();
        }
    };

    private View.OnClickListener mRightButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showChoseImageDialog();
        }
    };
    

    private void onImageItemClick(int position) {
        // The cast holds because mImages is created only as an ArrayList; request code 300 is
        // matched in onActivityResult.
        Intent intent = ImagePagerActivity.getIntent(ViewAlbumActivity.this, (ArrayList<Image>)mImages, mAlbumName, position);
        startActivityForResult(intent, 300);
    }
    
    private void doGet() {
        // The progress bar shows only while nothing has been loaded yet; the list and empty view
        // stay hidden until the GET_ALBUM_IMAGES reply arrives.
        if (mAdapter.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mList.setVisibility(View.GONE);
        mEmpty.setVisibility(View.GONE);
        syncFromNetwork();
    }

    private void syncFromNetwork() {
        // A full reload restarts page at 1, and onSucced then raises it to 2.
        page=1;
        getTaskManager().getAlbumImages(mClassId, mAlbumId);
    }
    
    private void doGetMore() {
        // Paging is keyed by the pid of the last loaded image, not by page number; with no images
        // loaded, no request is sent.
        if (mImages.size()>0) {
        long id = mImages.get(mImages.size() - 1).getPid();
        getTaskManager().getAlbumImagesMore(mClassId, mAlbumId, id);
        }

    }
    
    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // Both branches end the pull animation, but only the first-page branch hides the progress
        // bar and shows the grid again.
        if (what == GET_ALBUM_IMAGES) {
            mList.onRefreshComplete();
            mProgressBar.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            if (!successed) {
                L.e(this, "onRequestMoreFail");
                onRequestFail(data);
            } else {
                onSucced(data);
            }
        }else if (what == GET_ALBUM_IMAGES_MORE) {
            mList.onRefreshComplete();
            if (!successed) {
                L.e(this, "onRequestMoreFail");
                onRequestFail(data);
            } else {
                onMoreSucced(data);
            }
        }
    }

    /**
     * Replaces the whole list with the first page. Exactly 10 images turns on pull-up as well, so
     * more pages can be loaded; any other count, such as 7, leaves the mode as it was.
     */
    private void onSucced(BaseData data) {
        L.d(this, "onSucced");
        page++;
        ListImageResult result = (ListImageResult) data;
        mImages.clear();
        mImages.addAll(result.getImages());
        mAdapter.notifyDataSetChanged();
        showEmpty(mAdapter.isEmpty());
        if(mAdapter.getCount()==10){
            mList.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Appends a further page after the current images. A page of fewer than 10, for example 4,
     * limits the grid to pull-down, so pull-up no longer asks for more.
     */
    private void onMoreSucced(BaseData data) {
        L.d(this, "onMoreSucced");
        page++;
        ListImageResult result = (ListImageResult) data;
        mImages.addAll(result.getImages());
        mAdapter.notifyDataSetChanged();
        if(result.getCount()<10){
            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Grid adapter over mImages: item ids are plain positions, and each cell shows the image's
     * tiny URL, reusing a recycled view when one is given.
     */
    private class GridImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Image getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ViewAlbumActivity.this).inflate(R.layout.album_grid_image_item, parent, false);
            }
            Image image = getItem(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image);
            ImageUtils.displayWebImage(image.getUrl_tiny(), imageView);
            return convertView;
        }
    }

    /**
     * The chooser is built from the takePhoto_method array. Indexes 0 and 1 start the implicit
     * album-photo action with the album id, the album name and the index as type, using request
     * code 2, which onActivityResult matches; other indexes do nothing.
     */
    private void showChoseImageDialog() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,getResources().getStringArray(R.array.takePhoto_method));
        new AlertDialog.Builder(this)
        .setTitle(R.string.takePhoto)
        .setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("com.ralsarex.mobile72.ah.hs.photo.album");
                intent.putExtra("albumid", mAlbumId);
                intent.putExtra("albumname", mAlbumName);
                intent.putExtra("type", which);
                switch (which) {
                    case 0:
                    case 1:
                        startActivityForResult(intent,2);
                        break;
                    default:
                        break;
                }
            }
        }).create().show();
    }
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // The album reloads after an upload (request 2) and after the image pager (request 300)
        // reports isChanged. With RESULT_OK, the pager's data must carry extras, or this throws.
        if (result == RESULT_OK && request == 2) {
            doGet();
        } else if (result == RESULT_OK && request == 300) {
            boolean flag = data.getExtras().getBoolean("isChanged");
            if(flag){
                doGet();
            }
            
        }
    }
}
