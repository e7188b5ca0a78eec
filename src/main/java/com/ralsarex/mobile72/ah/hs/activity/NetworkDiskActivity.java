/*
 * Shows a personal network disk: a sliding menu whose folder entries each embed a
 * NetworkDiskListActivity, started through the ActivityGroup's local activity manager, into the
 * menu's body view. Switching folders records the chosen id in folder_id. The upload button opens
 * FileDownActivity as a file picker and onActivityResult uploads the picked file with
 * HttpMultipartPost into whichever folder was last shown, after checking that the file exists and
 * is under 20 MiB. upload_flag stops the picker from being opened twice before a result comes
 * back.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.utils.HttpMultipartPost;
import com.ralsarex.mobile72.ah.hs.widget.SlidingMenuView;

import java.io.File;

public class NetworkDiskActivity extends ActivityGroup {

    private TextView centerView;
    private TextView leftButton;
    private TextView rightButton;
    private ViewGroup tabcontent;
    private SlidingMenuView slidingMenuView;
    /**
     * True from opening the picker until onActivityResult resets it, so repeated taps open one
     * picker.
     */
    private Boolean upload_flag = false;

    private String uploadFilePath;
    private HttpMultipartPost post;
    private static final int REQUEST_EX = 1;
    /**
     * Folder of the currently embedded list; sent as the upload target, so it must follow every
     * tab switch.
     */
    private int folder_id = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.network_disk);

        centerView = (TextView) findViewById(R.id.title_name);
        leftButton = (TextView) findViewById(R.id.title_btn_left);
        rightButton = (TextView) findViewById(R.id.title_btn_right_text2);

        centerView.setText(R.string.personal_network_disk);
        leftButton.setText(R.string.back);
        rightButton.setText(R.string.upload);

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        // 上传按钮
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!upload_flag) {
                    upload_flag = true;
                    Intent intent = new Intent(getBaseContext(), FileDownActivity.class);
                    // 设置起始的路径
                    intent.putExtra("START_PATH", Environment
                            .getExternalStorageDirectory().getPath());
                    // 是否可以选择目录
                    intent.putExtra("CAN_SELECT_DIR", true);
                    // 设置文件过滤器
                    String[] filters = {
                            "png", "jpg", "gif", "jpeg", "bmp", "pdf", "ppt", "pptx", "doc", "docx",
                            "xlsx", "xls", "zip", "rar", "mp3", "mp4", "avi", "rm", "rmvb", "flv",
                            "wmv", "pdf", "swf", "txt"
                    };
                    intent.putExtra("FORMAT_FILTER", filters);
                    // REQUEST_EX lets onActivityResult tell the picker's result from others.
                    startActivityForResult(intent, REQUEST_EX);
                }
            }
        });

        slidingMenuView = (SlidingMenuView) this.findViewById(R.id.sliding_menu_view);
        // Embedded folder views are placed in the sliding body, which is looked up inside the
        // sliding menu view.
        tabcontent = (ViewGroup) slidingMenuView.findViewById(R.id.sliding_body);

        showDefaultTab();
    }

    public void hideMenu(View view) {
        slidingMenuView.scrollRight();
    }

    public void showMenu(View view) {
        slidingMenuView.scrollLeft();
    }

    /**
     * Each changeTabN embeds the list for folder N under activity id "N", passing N and its title
     * string, and replaces whatever the body showed before.
     */
    public void changeTab0(View view) {
        Intent i = new Intent(this, NetworkDiskListActivity.class);
        // Set before the list starts so a later upload goes to this folder.
        folder_id = 0;
        i.putExtra("fileId", 0);
        i.putExtra("fileStr", getResources().getString(R.string.disk_file_0));
        View v = getLocalActivityManager().startActivity("0", i).getDecorView();
        tabcontent.removeAllViews();
        tabcontent.addView(v);
    }

    public void changeTab1(View view) {
        Intent i = new Intent(this, NetworkDiskListActivity.class);
        folder_id = 1;
        i.putExtra("fileId", 1);
        i.putExtra("fileStr", getResources().getString(R.string.disk_file_1));
        View v = getLocalActivityManager().startActivity("1", i).getDecorView();
        tabcontent.removeAllViews();
        tabcontent.addView(v);
    }

    public void changeTab2(View view) {
        Intent i = new Intent(this, NetworkDiskListActivity.class);
        folder_id = 2;
        i.putExtra("fileId", 2);
        i.putExtra("fileStr", getResources().getString(R.string.disk_file_2));
        View v = getLocalActivityManager().startActivity("2", i).getDecorView();
        tabcontent.removeAllViews();
        tabcontent.addView(v);
    }

    public void changeTab3(View view) {
        Intent i = new Intent(this, NetworkDiskListActivity.class);
        folder_id = 3;
        i.putExtra("fileId", 3);
        i.putExtra("fileStr", getResources().getString(R.string.disk_file_3));
        View v = getLocalActivityManager().startActivity("3", i).getDecorView();
        tabcontent.removeAllViews();
        tabcontent.addView(v);
    }

    public void changeTab4(View view) {
        Intent i = new Intent(this, NetworkDiskListActivity.class);
        folder_id = 4;
        i.putExtra("fileId", 4);
        i.putExtra("fileStr", getResources().getString(R.string.disk_file_4));
        View v = getLocalActivityManager().startActivity("4", i).getDecorView();
        tabcontent.removeAllViews();
        tabcontent.addView(v);
    }

    public void changeTab5(View view) {
        Intent i = new Intent(this, NetworkDiskListActivity.class);
        folder_id = 5;
        i.putExtra("fileId", 5);
        i.putExtra("fileStr", getResources().getString(R.string.disk_file_5));
        View v = getLocalActivityManager().startActivity("5", i).getDecorView();
        tabcontent.removeAllViews();
        tabcontent.addView(v);
    }

    // 首次打开默认显示id为0的文件夹
    void showDefaultTab() {
        Intent i = new Intent(this, NetworkDiskListActivity.class);
        folder_id = 0;
        i.putExtra("fileId", 0);
        i.putExtra("fileStr", getResources().getString(R.string.disk_file_0));
        View v = getLocalActivityManager().startActivity("0", i).getDecorView();
        tabcontent.removeAllViews();
        tabcontent.addView(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Reset for every result, including cancel, so the upload button works again.
        upload_flag = false;
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EX) {
            // 获取单选的文件路径
            uploadFilePath = intent.getStringExtra("RESULT_PATH");

            File file = new File(uploadFilePath);
            // The file may have been removed between picking and returning, hence the existence
            // check.
            if (file.exists()) {
                // 20971520 bytes is 20 × 1024 × 1024, so a file of exactly 20 MiB is rejected
                // along with anything larger.
                if (file.length() >= 20971520) {
                    Toast.makeText(this, "文件大小需小于20M,请重新选择文件上传", Toast.LENGTH_LONG).show();
                } else {
                    // folder_id is sent as text, for example "3" after changeTab3.
                    post = new HttpMultipartPost(this, uploadFilePath, String.valueOf(folder_id));
                    post.execute();

                }
            } else {
                Toast.makeText(this, "文件已经不存在了", Toast.LENGTH_LONG).show();

            }

        }
    }

}
