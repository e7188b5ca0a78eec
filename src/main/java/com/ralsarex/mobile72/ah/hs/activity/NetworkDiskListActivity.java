/*
 * Shows the class's shared files, or one folder's files when the intent carries a "fileId" extra,
 * as a pull-to-refresh list loaded 25 at a time, and downloads a file the user taps. Pull-down and
 * pull-up call doGet or doGetMore through the task manager. The reply arrives in onUpdate, which
 * fills disksList with everything loaded and fills DiskAdapter with what is shown, either all of
 * disksList or the current search matches. A download runs on a worker thread through a FileHelper
 * built with mhandler, and the message codes handled there drive the progress dialog and the
 * toasts. Teachers get a popup menu for upload and downloads, and other users get a single
 * downloads button.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolListActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.DiskRet;
import com.ralsarex.mobile72.ah.hs.data.ListDiskRet;
import com.ralsarex.mobile72.ah.hs.utils.FileHelper;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.StringUtil;
import com.ralsarex.mobile72.ah.hs.widget.ListPopupWindow;
import com.ralsarex.mobile72.ah.hs.widget.MyDialog;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NetworkDiskListActivity extends SchoolListActivity {
    private FileHelper fileHelper;
    private ProgressDialog dialog;
    private MyDialog mMyDialog;
    private DiskRet mDiskRet;
    /**
     * Stays 0 unless the intent has "fileId". The folder-mode requests in doGet and doGetMore send
     * it.
     */
    private int folder_id = 0;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Every item loaded so far, across all pages. doSearch filters from it, and clearing the
     * search box copies it back into the adapter.
     */
    private List<DiskRet> disksList = new ArrayList<DiskRet>();
    /**
     * Rebuilt from disksList on each search keystroke.
     */
    private List<DiskRet> searchList = new ArrayList<DiskRet>();

    /**
     * What-code for a network error. Codes 0 to 4 are the download stages handled in mhandler.
     */
    private static final int MESSAGE_HTTPEXCEPTION = 100;
    private ListPopupWindow mMyPopWindow;

    private DiskAdapter mAdapter;
    private InfoAdapter mInfoAdapter;

    private Animation mRotateDownAnima;
    private Animation mRotateUpAnima;

    /**
     * True for a pull-up page and false for a fresh load. onSucced reads it to decide whether old
     * items are kept.
     */
    private boolean isDataAppend;

    private EditText mSearchText;
    /**
     * Rows of the teacher popup, each as {icon, label}. mMonItemClick acts on the row position, so
     * reordering these rows also changes which screen each row opens.
     */
    private static int[][] info = {
            {
                    R.drawable.more_perinfo,
                    R.string.upload
            }, {
                    R.drawable.more_set,
                    R.string.my_down
            }
    };

    /**
     * Built with the looper of the thread that constructs the activity, so messages posted from
     * the download thread are handled on the UI thread.
     */
    public Handler mhandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                // On a network error, shows a toast and closes any progress dialog.
                case MESSAGE_HTTPEXCEPTION:
                    Toast.makeText(NetworkDiskListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                    break;
                // Download start: clears the stop flag and shows a horizontal progress dialog that
                // can only be left through its cancel button.
                case 0:
                    fileHelper.mIsStop = false;
                    dialog = new ProgressDialog(NetworkDiskListActivity.this);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setTitle("正在下载");
                    dialog.setCancelable(false);
                    dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消下载", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The parameter shadows the field, so the activity's dialog is cleared
                            // through NetworkDiskListActivity.this. That clears the way for
                            // startDown to accept a new download.
                            fileHelper.mIsStop = true;
                            NetworkDiskListActivity.this.dialog = null;
                        }
                    });
                    dialog.show();
                    break;
                case 1:
                    if (dialog != null) {
                        if (dialog.isShowing()) {

                        }
                    }
                case 2:
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            // Percent is downloaded * 100 / total, computed in long so the product
                            // does not overflow int. For example, 512 of 2048 bytes gives 25.
                            dialog.setProgress((int) (fileHelper.downLoadFileSize * 100L / fileHelper.fileSize));
                        }
                    }
                    break;
                // Finished: closes the dialog and nulls it so the next download may start.
                case 3:
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                    Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
                    break;
                // Failed. startDown also sends this code itself when the file name resolves
                // outside the download folder.
                case 4:
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                    Toast.makeText(NetworkDiskListActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down reloads the first page and replaces the list.
            isDataAppend = false;
            doGet();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up fetches the page after the last shown item and appends it.
            isDataAppend = true;
            doGetMore();
        }
    };
    protected View.OnClickListener mMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showPopupWindow();
        }
    };

    private PopupWindow.OnDismissListener mOnDismiss = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            moreView2.startAnimation(mRotateDownAnima);
        }
    };

    /**
     * Opens the popup only when it has rows. The arrow rotates up here, and mOnDismiss rotates it
     * back.
     */
    private void showPopupWindow() {
        if (mInfoAdapter.getCount() > 0) {
            moreView2.startAnimation(mRotateUpAnima);
            mMyPopWindow.show();
        }
    }

    private AdapterView.OnItemClickListener mMonItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position follows the order of the info rows.
            switch (position) {
                case 0:
                    Intent in = new Intent(NetworkDiskListActivity.this, ExFileActivity.class);
                    startActivity(in);
                    break;
                case 1:
                    Intent intent = new Intent(NetworkDiskListActivity.this, FileDownActivity.class);
                    // Opens FileDownActivity at the app's download folder, the same screen the
                    // non-teacher button opens.
                    intent.putExtra("START_PATH", mApp.getWorkspaceDownload().getAbsolutePath());
                    intent.putExtra("OPEN", true);
                    intent.putExtra("theme", R.style.Default);
                    startActivity(intent);
                    break;
            }

            // Closes the popup after any choice, which also fires mOnDismiss.
            mMyPopWindow.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_disk_list);
        setTitleInfo("班级共享");
        // NetworkDiskActivity opens it for one of its folders: the folder's number and name
        if (getIntent().hasExtra("fileId")) {
            folder_id = getIntent().getIntExtra("fileId", 0);
            setTitleInfo(getIntent().getStringExtra("fileStr"));
        }
        hideRightView();
        if (isTeacher()) {
            showRightView(mMoreListener);
        } else {
            showRightButton("我的下载", 0, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NetworkDiskListActivity.this, FileDownActivity.class);
                    intent.putExtra("START_PATH", mApp.getWorkspaceDownload().getAbsolutePath());
                    intent.putExtra("OPEN", true);
                    intent.putExtra("theme", R.style.Default);
                    startActivity(intent);
                }
            });
        }
        // Both pull directions stay enabled until onSucced sees a short page.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter starts empty with its own list, separate from disksList.
        List<DiskRet> disks = new ArrayList<DiskRet>();
        mAdapter = new DiskAdapter(disks);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(mOnRefreshListener);
        // The spinner stays until the first reply reaches onUpdate.
        showProgressBar(true);

        // FileHelper is given mhandler to report download state.
        fileHelper = new FileHelper(mhandler);

        mSearchText = (EditText) findViewById(R.id.search_text);
        mSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = mSearchText.getEditableText().toString();
                // An empty search box restores the whole loaded list and re-enables both pull
                // directions.
                if (StringUtil.isNullOrEmpty(key)) {
                    mList.setMode(PullToRefreshBase.Mode.BOTH);
                    mAdapter.add(disksList, false);
                } else {
                    doSearch(key);
                }
            }
        });
        searchList = new ArrayList<DiskRet>();

        initPopWindow();
        // Requests the first page on creation.
        doGet();

    }

    private void initPopWindow() {
        mRotateUpAnima = AnimationUtils.loadAnimation(this, R.anim.arrow_up);
        mRotateDownAnima = AnimationUtils.loadAnimation(this, R.anim.arrow_down);

        mMyPopWindow = new ListPopupWindow(this);
        mMyPopWindow.setModal(true);
        mMyPopWindow.setAnchorView(moreView2);
        mMyPopWindow.setOnDismissListener(mOnDismiss);
        int popupWidth = (int) getResources().getDimension(R.dimen.popup_window_width);
        mMyPopWindow.setContentWidth(popupWidth);
        // Opens 12 pixels below moreView2, with the width taken from a dimension resource.
        mMyPopWindow.setVerticalOffset(12);
        mMyPopWindow.setOnItemClickListener(mMonItemClick);

        mInfoAdapter = new InfoAdapter();
        mMyPopWindow.setAdapter(mInfoAdapter);
    }

    /**
     * Scans disksList in order and keeps the items whose isHavesKey matches. Pulling is disabled
     * while a filter is active and comes back only when the box is emptied.
     */
    private void doSearch(String key) {
        searchList.clear();
        for (int i = 0; i < disksList.size(); i++) {
            if (disksList.get(i).isHavesKey(key)) {
                searchList.add(disksList.get(i));
            }
        }
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter.add(searchList, false);
    }

    /**
     * First page. In folder mode it requests folder_id's list from cursor 0. Otherwise it requests
     * the class list by class id, passed as a string, from cursor 0 with a page size of 25.
     */
    private void doGet() {
        if (getIntent().hasExtra("fileId")) {
            getTaskManager().getNetDiskFolderList(folder_id, 0L);
            return;
        }
        getTaskManager().getNetDiskList(getAccount().getClassId() + "", 0L, 25);
    }

    /**
     * The cursor is the file_id of the last shown row (getMinid), so the next page continues after
     * it. The cursor is 0 when the adapter is empty.
     */
    private void doGetMore() {
        if (getIntent().hasExtra("fileId")) {
            getTaskManager().getNetDiskFolderList(folder_id, mAdapter.getMinid());
            return;
        }
        getTaskManager().getNetDiskList(getAccount().getClassId() + "", mAdapter.getMinid(), 25);
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // 55: net disk list request
        if (what == GET_NET_DISK_LIST) {
            // Success and failure both stop the spinner and the pull animation.
            showProgressBar(false);
            mList.onRefreshComplete();
            if (!successed) {
                onRequestFail(data);
                setEmpty(R.string.no_disk_data);
            } else {
                onSucced(data);
            }
        }
    }

    /**
     * A fresh load clears disksList first. A page shorter than 25 means there are no more pages,
     * so only pull-down stays: 25 items keeps BOTH, while 10 items switches to PULL_FROM_START.
     */
    private void onSucced(BaseData data) {
        L.d(this, "onSucced");
        ListDiskRet result = (ListDiskRet) data;
        if (!isDataAppend) {
            disksList.clear();
        }
        if (result.getRetList().size() < 25) {
            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mList.setMode(PullToRefreshBase.Mode.BOTH);
        }
        disksList.addAll(result.getRetList());
        // The adapter gets the same page with the same append flag, so it stays in step with
        // disksList.
        mAdapter.add(result.getRetList(), isDataAppend);
        // The empty message depends on the adapter's contents, not on the size of this page.
        if (mAdapter.isEmpty()) {
            setEmpty(R.string.no_disk_data);
            showEmpty(true);
        } else {
            showEmpty(false);
        }
    }

    /**
     * Keeps the list it was given, not a copy. add either replaces or appends its contents and
     * then redraws.
     */
    class DiskAdapter extends BaseAdapter {
        private List<DiskRet> disks = new ArrayList<DiskRet>();

        public DiskAdapter(List<DiskRet> disks) {
            this.disks = disks;
        }

        public void clear() {
            disks.clear();
            notifyDataSetChanged();
        }

        public void add(List<DiskRet> data, boolean append) {
            if (!append) {
                disks.clear();
            }
            disks.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Returns the file_id of the last row, or 0 when empty. The next-page request uses it as
         * its cursor.
         */
        public long getMinid() {
            return disks != null && disks.size() > 0 ? disks.get(getCount() - 1).file_id : 0L;
        }

        @Override
        public int getCount() {
            return disks.size();
        }

        @Override
        public Object getItem(int position) {
            return disks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the item's file_id.
            return disks.get(position).file_id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates the row only once and caches its view lookups in the tag, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(NetworkDiskListActivity.this).inflate(R.layout.network_disk_list_item, null);
                holder = new ViewHolder();
                holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
                holder.file_author = (TextView) convertView.findViewById(R.id.file_author);
                holder.file_size = (TextView) convertView.findViewById(R.id.file_size);
                holder.file_time = (TextView) convertView.findViewById(R.id.file_time);
                holder.downBtn = (Button) convertView.findViewById(R.id.downloadBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.file_name.setText(disks.get(position).file_name);
            holder.file_time.setText(disks.get(position).upload_time);
            holder.file_author.setText("上传者:" + disks.get(position).getFile_author());
            holder.file_size.setText("大小:" + disks.get(position).getFile_size());
            // The listener is replaced on every bind, so a recycled row downloads the item it now
            // shows, not the one it first showed.
            holder.downBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDiskRet = disks.get(position);
                    downFile();
                }
            });
            return convertView;
        }
    }

    /**
     * Asks for confirmation. The negative button starts the download, and the positive button only
     * closes the dialog.
     */
    private void downFile() {
        mMyDialog = new MyDialog(this, "提示", "确定下载该文件吗？", "取消", "下载");
        mMyDialog.show();
        mMyDialog.positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMyDialog.dismiss();
            }
        });
        mMyDialog.negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDown();
                mMyDialog.dismiss();
            }
        });
    }

    /**
     * Only one download at a time: nothing starts while the progress dialog is up. mDiskRet is the
     * item last tapped; the worker keeps the one tapped when it was started.
     */
    private void startDown() {
        if (dialog == null || !dialog.isShowing()) {
            if (mDiskRet != null) {
                final DiskRet mDiskRet = this.mDiskRet;

                new Thread() {
                    @Override
                    public void run() {

                        // The stored URL is URL-decoded before it is fetched.
                        String fileURL = URLDecoder.decode(mDiskRet.file_url);
                        Log.i("***********download_fileurl**************", fileURL + "");

                        // Files are saved into the app's workspace download folder under the
                        // item's own file name.
                        String downloadDir = mApp.getWorkspaceDownload().getAbsolutePath();
                        // A name whose resolved path lies outside the download folder is not
                        // fetched. Code 4 shows the failure toast instead.
                        if (!isInsideFolder(downloadDir, mDiskRet.file_name)) {
                            mhandler.sendEmptyMessage(4);
                            return;
                        }
                        fileHelper.down_file(fileURL, downloadDir,
                                mDiskRet.file_name);
                    }
                }.start();
            }
        }
    }

    /**
     * Canonical paths resolve "." and ".." and symbolic links, and the target must start with the
     * base plus a separator. With folder /d, the name "a.txt" gives /d/a.txt and passes, while
     * "../a.txt" gives /a.txt and fails. A null name returns true, and an IOException returns
     * false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        if (name == null) {
            return true;
        }
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Caches one row's views in the row's tag.
     */
    private class ViewHolder {
        TextView file_name;
        TextView file_author;
        TextView file_size, file_time;
        Button downBtn;
    }

    /**
     * Serves the fixed info rows, so its count is always info.length.
     */
    private class InfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return info.length;
        }

        @Override
        public Object getItem(int position) {
            return info[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses a recycled row and sets its icon and label on every call.
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.userinfo_item, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.ui_image);
            TextView text = (TextView) convertView.findViewById(R.id.ui_text);

            image.setImageResource(info[position][0]);
            text.setText(getResources().getString(info[position][1]));
            return convertView;
        }
    }
}
