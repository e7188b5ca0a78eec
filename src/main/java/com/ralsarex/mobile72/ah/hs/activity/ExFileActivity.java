/*
 * Lets the user browse external storage, tick files and upload them one after another to the class
 * share. Tapping a file row toggles its tick and the chooseNum counter. Tapping a directory row,
 * or the parent entry, reloads mData for that directory and clears all choices. The upload button
 * starts a chain of messages on upHandler: ticked paths are queued in fileList, a spinner dialog
 * opens, and each upload started through mTaskManager reports back in onUpdate, which posts the
 * next step. The batch ends by reloading the directory, clearing the queue and counter, and
 * dismissing the dialog.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.network.UploadNetDiskFileTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级共享
 */
public class ExFileActivity extends SchoolActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	/**
	 * Rows for the current directory, rebuilt by getData on every navigation and after each batch;
	 * the adapter reads this list directly.
	 */
	private List<FileMeta> mData = new ArrayList<FileMeta>();
	private MyAdapter adapter;
	/**
	 * Directory being listed; it starts at the external storage root, the only directory for which
	 * getData adds no parent entry.
	 */
	private String mDir = Environment.getExternalStorageDirectory().getPath();
	private ProgressDialog mDialog;
	private Button upload;
	/**
	 * Number of ticked files shown on the upload button; the row click listener keeps it in step
	 * with the tick flags, and it is set back to 0 whenever mData is rebuilt, since new FileMeta
	 * rows start unticked.
	 */
	private int chooseNum = 0;
	/**
	 * Queue of paths still to upload in the running batch; upLoadFileTask takes from its head, so
	 * its size tells whether another upload follows.
	 */
	private List<String> fileList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.file_ex);

		mListView = (ListView) findViewById(R.id.file_ex_list);
		upload = (Button) findViewById(R.id.upload);
		upload.setText(getString(R.string.start_upload, chooseNum));
		upload.setOnClickListener(uploadListener);
		setTitleInfo("班级共享");
		hideRightView();
		mData.addAll(getData());
		adapter = new MyAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Batch steps posted to upHandler: INIT and START once, UPLOADING and COMPLET once per file,
	 * and DESTORY at the end, on failure or on cancel.
	 */
	private static final int INIT_PROSSGRESS = 1;
	private static final int START_UPLOAD = 2;
	private static final int UPLOADING = 3;
	private static final int UPLOAD_COMPLET = 4;
	private static final int DESTORY_PROSSGERSS = 5;
	
	private View.OnClickListener uploadListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With nothing ticked no batch starts, so the queue and dialog are never set up for an
			// empty upload.
			if(chooseNum<1){
				Toast.makeText(ExFileActivity.this, "请选择上传的文件", Toast.LENGTH_SHORT).show();
			}else{
				upHandler.sendEmptyMessage(INIT_PROSSGRESS);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler upHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_PROSSGRESS:
				//首先初始化文件列表
				uploadFile();
				break;
			case START_UPLOAD:
				//开始上传文件
				
				initProgressView();
				mDialog.show();
				upHandler.sendEmptyMessage(UPLOADING);
				break;
			case UPLOADING:
				//正在上传
				upLoadFileTask();
				break;
			case UPLOAD_COMPLET:
				//本次任务上传成功
				if(chooseNum>0){
					chooseNum--;
				}
				upload.setText(getString(R.string.start_upload, chooseNum));
				if(fileList.size()>0){
					upHandler.sendEmptyMessage(UPLOADING);
					//继续
				}else{
					//任务完成
					upHandler.sendEmptyMessage(DESTORY_PROSSGERSS);
				}
				break;
			case DESTORY_PROSSGERSS:
				// Resets the whole batch: the queue is emptied, rows are reloaded unticked so
				// chooseNum is set back to 0, the dialog closes and any upload task still
				// registered is stopped. It runs on success, failure and cancel alike.
				fileList.clear();
				mData.clear();
				mData.addAll(getData());
				chooseNum = 0;
				upload.setText(getString(R.string.start_upload, chooseNum));
				adapter.notifyDataSetChanged();
				mDialog.dismiss();
				mTaskManager.stopTask(UploadNetDiskFileTask.class);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Copies the paths of all ticked rows, in list order, into the queue, then moves on to
	 * START_UPLOAD; only file rows show a checkbox, so only files can be queued.
	 */
	private void uploadFile() {
		for (int i = 0; i < mData.size(); i++) {
			if(mData.get(i).isCheck()){
				fileList.add(mData.get(i).getInfo());
			}
		}
		upHandler.sendEmptyMessage(START_UPLOAD);
	}
	
	/**
	 * The head of the queue is removed before its task starts, so when onUpdate reports the result
	 * the queue holds only the files still waiting.
	 */
	private void upLoadFileTask(){
		String file = fileList.remove(0);
		mTaskManager.uploadNetDiskFile(file, String.valueOf(getAccount().getClassId()),getAccountName());
		// For an absolute path such as /sdcard/a.txt the first slash is at index 0, so the whole
		// path is shown.
		mDialog.setMessage("正在上传："+file.substring(file.indexOf("/")));
	}

	/**
	 * Called by both the back key and the dialog's cancel listener, so either one ends the batch
	 * the same way.
	 */
	private void stopUpload() {
		mTaskManager.stopTask(UploadNetDiskFileTask.class);
		upHandler.sendEmptyMessage(DESTORY_PROSSGERSS);
	}
	
	private void initProgressView() {
		mDialog = new ProgressDialog(this);  
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		mDialog.setTitle("正在上传");  
		mDialog.setMessage("准备上传...");  
		mDialog.setIcon(null);  
		mDialog.setIndeterminate(false);  
		mDialog.setCancelable(true);
		// The dialog takes the back key itself: cancelling it stops the batch.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopUpload();
			}
		});
	}
	
	/**
	 * Builds rows for mDir: a parent entry first when mDir is below the storage root, then one row
	 * per child in the order listFiles gives them. When listFiles returns null, as for an
	 * unreadable directory, the list holds only the parent entry or is empty.
	 */
	private List<FileMeta> getData() {
		List<FileMeta> list = new ArrayList<FileMeta>();

		File f = new File(mDir);
		File[] files = f.listFiles();
		if (!mDir.equals(Environment.getExternalStorageDirectory().getPath())) {
			FileMeta m1 = new FileMeta();
			m1.setTitle("返回上级");
			// The parent entry carries the parent directory's path, so tapping it goes through the
			// same directory branch as any folder row.
			m1.setInfo(f.getParent());
			/* 返回上级图标*/ 
			m1.setImg(R.drawable.ex_folder);
			list.add(m1);
		}

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					FileMeta m = new FileMeta();
					m.setTitle(files[i].getName());
					m.setInfo(files[i].getPath());
					/* 文件夹图标*/ 
					m.setImg(R.drawable.ex_folder);
					list.add(m);
				} else {
					FileMeta m = new FileMeta();
					m.setTitle(files[i].getName());
					m.setInfo(files[i].getPath());
					/* 文件图标*/ 
					m.setImg(R.drawable.ex_file);
					m.setCheck(false);
					list.add(m);
				}
			}
			return list;
		} else {
			return list;
		}
	}

	private class ViewHolder {
		public TextView title;
		public ImageView img;
		public CheckBox checkbox;
	}

	private class FileMeta {
		String title;/* 文件标题*/ 
		String info;/* 文件路径*/ 
		int img;/* 图标ID*/ 
		boolean check;/* 选择*/ 

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public int getImg() {
			return img;
		}

		public void setImg(int img) {
			this.img = img;
		}

		public boolean isCheck() {
			return check;
		}

		public void setCheck(boolean check) {
			this.check = check;
		}
		

	}

	/**
	 * Binds mData directly; each checkbox takes its state from its FileMeta, so a recycled row
	 * shows the right tick.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.simple_list_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.im);
				holder.title = (TextView) convertView.findViewById(R.id.info);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FileMeta meta = mData.get(position);
			holder.img.setBackgroundResource(meta.getImg());
			holder.title.setText(meta.getTitle());
			File f = new File(meta.getInfo());
			// The parent entry and folders are directories on disk, so they get no visible
			// checkbox and cannot be ticked.
			if(!f.isDirectory()){
				holder.checkbox.setVisibility(View.VISIBLE);
			}else{
				holder.checkbox.setVisibility(View.GONE);
			}
			holder.checkbox.setChecked(meta.isCheck());
			
			final ViewHolder holderRef = holder;
			
			// The row's own listener handles both ticking and folder navigation; the tick changes
			// on the FileMeta and the checkbox together, so a later rebind shows the same state.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					File f = new File(meta.getInfo());
					File[] files = f.listFiles();

					if (files != null && files.length > 0) {
						Log.v("files.length", " " + files.length);
					} else {
						Log.v("files.length", " " + 0);
					}
					if(!f.isDirectory()){
						if(holderRef.checkbox.isChecked()){
							meta.setCheck(false);
							holderRef.checkbox.setChecked(false);
							if(chooseNum>0){
								chooseNum--;
							}
						}else{
							holderRef.checkbox.setChecked(true);
							meta.setCheck(true);
							chooseNum++;
						}
						upload.setText(getString(R.string.start_upload, chooseNum));
					}else{
						// Entering a folder replaces mData with fresh unticked rows, so the
						// counter is reset to match.
						mDir = meta.getInfo();
						mData.clear();
						mData.addAll(getData());
						adapter.notifyDataSetChanged();
						chooseNum = 0;
						upload.setText(getString(R.string.start_upload, chooseNum));
					}
					
				}
			});
			return convertView;
		}
	}

	/**
	 * Takes task results: a success moves the batch on through UPLOAD_COMPLET, while a failure is
	 * reported through onRequestFail and ends the batch, dropping any files still queued.
	 */
	public void onUpdate(int what, BaseData data,boolean successed) {
		// Only updates with what == UPLOAD_NET_DISK_FILE are handled here. All others are ignored.
		if(what == UPLOAD_NET_DISK_FILE){
			if(successed){
				//一个上传成功
				upHandler.sendEmptyMessage(UPLOAD_COMPLET);
				Result result = (Result)data;
				// The queue is already empty only when the last file has finished, so the server
				// summary is shown once per batch.
				if(fileList.size()<1){
					Toast.makeText(this, result.getSummary(), Toast.LENGTH_SHORT).show();
				}
			}else{
				//上传失败
				onRequestFail(data);
				upHandler.sendEmptyMessage(DESTORY_PROSSGERSS);
			}
		}
	}

	/**
	 * Opens only directory rows, the same way as the row listener, and resets the counter; file
	 * rows are ignored here.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		File f = new File(mData.get(position).getInfo());
		File[] files = f.listFiles();

		if (files != null && files.length > 0) {
			Log.v("files.length", " " + files.length);
		} else {
			Log.v("files.length", " " + 0);
		}

		if (f.isDirectory()) {
			mDir = mData.get(position).getInfo();
			mData.clear();
			mData.addAll(getData());
			adapter.notifyDataSetChanged();
			chooseNum = 0;
			upload.setText(getString(R.string.start_upload, chooseNum));
		}
	}
	
	/**
	 * While the upload dialog is showing, back ends the batch and returns false; otherwise the
	 * base class decides.
	 */
	public boolean onBackEvent() {
		if(mDialog!=null&&mDialog.isShowing()){
			stopUpload();
			return false;
		}else{
			return super.onBackEvent();
		}
	}
	
	/**
	 * Returns the given path to the caller as a file URI with a directory MIME type and an empty
	 * extras bundle, then closes the screen.
	 */
	public void funSure(String result) {

		Bundle bundle = new Bundle();

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);

		Uri startDir = Uri.fromFile(new File(result));

		mIntent.setDataAndType(startDir, "vnd.android.cursor.dir/lysesoft.andexplorer.file");
		setResult(RESULT_OK, mIntent);

		finish();
	}
}
