/*
 * Reads the START_PATH and FORMAT_FILTER extras, and getDirImpl uses them for a single directory
 * read. That read fills mFileList sorted by name and attaches a fresh FileAdapter. After that the
 * search box only swaps the adapter's contents between mFileList and a filtered copy, so typing
 * never reads the disk again. Deleting a row removes the file and drops its item from both the
 * full list and the shown list, which keeps them in step.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.utils.FileSelectionMode;
import com.ralsarex.mobile72.ah.hs.utils.FileUtil;
import com.ralsarex.mobile72.ah.hs.utils.StringUtil;
import com.ralsarex.mobile72.ah.hs.widget.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Lists the files, not folders, of one directory, with name search, open and delete. With OPEN a
 * tap opens the file; without it the screen is a picker and a tap returns the path as RESULT_PATH.
 */
public class FileDownActivity extends SchoolActivity {
	/* 主题*/  
	public static final String THEME = "theme";
	/* 模式*/ 
	public static final String SELECTION_MODE = "SELECTION_MODE";
	/* 过虑格式*/ 
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	/* 结果路径*/
	public static final String RESULT_PATH = "RESULT_PATH";
	/* 能否选择文件夹*/ 
	public static final String CAN_SELECT_DIR = "CAN_SELECT_DIR";
	/* 开始路径*/ 
	public static final String START_PATH = "START_PATH";
	/* 可以返回*/ 
	public static final String CAN_BACK = "CAN_BACK";
	/* 打开*/ 
	public static final String OPEN = "OPEN";
	/**
	 * Full paths in the same name order as mFileList, rebuilt on each directory read.
	 */
	private List<String> path = null;
	private TextView myPath;
	private EditText mFileName;
	private ListView listView;
	/**
	 * Set by getDirImpl; the row actions build their File objects from startPath and the item name
	 * instead.
	 */
	private String currentPath = ROOT;
	/**
	 * Extensions taken from FORMAT_FILTER; null lists every file, otherwise a name is kept when it
	 * ends with any of them, ignoring case.
	 */
	private String[] formatFilter = null;
	/* 存放目录*/ 
	private static final String ROOT = "/mnt"; 
	private String startPath;
	private FileAdapter mAdapter;
	/**
	 * Complete listing of the current directory; search filters from it and delete removes from
	 * it.
	 */
	private ArrayList<FileItem> mFileList;
	private InputMethodManager inputManager;
	private File selectedFile;

	private EditText mSearchText;
	private List<FileItem> searchList;
	private MyDialog mMyDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.file_dialog_main);
		setTitleInfo("我的下载");
		hideRightView();

		listView = (ListView) findViewById(android.R.id.list);

		// Without a START_PATH extra the listing starts at ROOT.
		startPath = getIntent().getStringExtra(START_PATH);
		startPath = startPath != null ? startPath : ROOT;
		formatFilter = getIntent().getStringArrayExtra(FORMAT_FILTER);

		mSearchText = (EditText)findViewById(R.id.search_text);
		
		mSearchText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
				String key = mSearchText.getEditableText().toString();
				// An empty box restores the full list; any other text shows only the names
				// containing it, with case as typed.
				if(StringUtil.isNullOrEmpty(key)){
					mAdapter.add(mFileList, false);
				}else{
					doSearch(key);
				}
			}
		});
		
		searchList = new ArrayList<FileItem>();
		
		getDir(startPath);
	}
	
	/**
	 * Rebuilds searchList from mFileList on every change, so removing a character widens the
	 * result again. For the key "ab", "lab.doc" matches and "AB.doc" does not.
	 */
	private void doSearch(String key){
		searchList.clear();
		for (int i = 0; i < mFileList.size(); i++) {
			if(mFileList.get(i).isHavesKey(key)){
				searchList.add(mFileList.get(i));
			}
		}
		mAdapter.add(searchList, false);
	}

	private void getDir(String dirPath) {
		getDirImpl(dirPath);
	}

	@SuppressLint("DefaultLocale")
	private void getDirImpl(String dirPath) {

		currentPath = dirPath;

		path = new ArrayList<String>();
		mFileList = new ArrayList<FileItem>();

		File f = new File(currentPath);
		File[] files = f.listFiles();
		if (files == null) {
			files = new File[0];
		}

		// TreeMaps keyed by name give natural String order, which puts uppercase before lowercase,
		// so "B.pdf" comes before "a.doc". Names in one directory are unique, so no entry is
		// overwritten.
		TreeMap<String, String> filesMap = new TreeMap<String, String>();
		TreeMap<String, String> filesPathMap = new TreeMap<String, String>();

		for (File file : files) {
			if (file.isDirectory())
				continue;
			String fileName = file.getName();
			String fileNameLwr = fileName.toLowerCase();
			if (formatFilter != null) {
				boolean contains = false;
				for (int i = 0; i < formatFilter.length; i++) {
					String formatLwr = formatFilter[i].toLowerCase();
					// Example: the filter ".PDF" becomes ".pdf" and matches "Notes.Pdf".
					if (fileNameLwr.endsWith(formatLwr)) {
						contains = true;
						break;
					}
				}
				if (contains) {
					filesMap.put(fileName, fileName);
					filesPathMap.put(fileName, file.getPath());
				}
			} else {
				filesMap.put(fileName, fileName);
				filesPathMap.put(fileName, file.getPath());
			}
		}

		// tailMap("") covers every key, because the empty string sorts before all others.
		path.addAll(filesPathMap.tailMap("").values());
		
		mAdapter = new FileAdapter(this);
		/* 文件显示图标的处理*/ 
		for (String file : filesMap.tailMap("").values()) {
			addItem(file, getFileIcon(file));
		}
		listView.setAdapter(mAdapter);
		mAdapter.add(mFileList, false);
	}

	/**
	 * The extension keeps its dot and starts at the last dot: "a.tar.gz" gives ".gz", and a name
	 * with no dot gets an empty extension.
	 */
	private void addItem(String fileName, int imageId) {
		FileItem item = new FileItem();
		item.icon = imageId;
		item.name = fileName;
		int dot = fileName.lastIndexOf(".");
		item.extension = dot >= 0 ? fileName.substring(dot,
				fileName.length()) : "";
		mFileList.add(item);
	}

	/**
	 * Looks up an icon name for the file. With no name it falls back to icon_file, and when the
	 * name is not a drawable in this package it falls back to ex_file, since getIdentifier returns
	 * 0 for unknown names.
	 */
	public int getFileIcon(String fileName) {
		int result = 0;

		String iconName = FileSelectionMode.getFileIcon(fileName);

		if (iconName == null) {
			result = R.drawable.icon_file;
		} else {
			Resources res = getResources();
			result = res.getIdentifier(iconName, "drawable", getPackageName());
			if (result <= 0) {
				result = R.drawable.ex_file;
			}
		}

		return result;
	}

	/**
	 * Parses the package archive at path without installing it; pointing sourceDir and
	 * publicSourceDir at the file lets loadIcon read the icon from that archive. Returns null when
	 * the file cannot be parsed as a package.
	 */
	public Drawable getApkIcon(String path) {
		PackageManager pm = this.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				appInfo.sourceDir = path;
				appInfo.publicSourceDir = path;
			}
			return appInfo.loadIcon(pm);
		} else {
			return null;
		}
	}

	public static class FileItem {
		public int icon;
		public String name;
		public String extension;
		public boolean isFolder;
		public boolean selection;// 是否可选
		
		/**
		 * Equality is by name alone, so List.remove in the delete action removes the first item
		 * with the same name.
		 */
		public boolean equals(Object o) {
			if (o instanceof FileItem) {
				String otherName = ((FileItem) o).name;
				if (otherName != null && otherName.equals(this.name)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Case-sensitive substring test on name; an empty key or empty name never matches.
		 */
		public boolean isHavesKey(String key){
			if(StringUtil.isNullOrEmpty(key)||StringUtil.isNullOrEmpty(name)){
				return false;
			}else if(name.indexOf(key)!=-1){
				return true;
			}else{
				return false;
			}
		}
	}

	public class FileAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<FileItem> mList;

		public FileAdapter(Context context) {
			mList = new ArrayList<FileItem>();
			mLayoutInflater = LayoutInflater.from(context);
		}

		/**
		 * With append false the shown list is replaced. mList is its own list object, so later
		 * changes to searchList or mFileList do not show until add is called again.
		 */
		public void add(List<FileItem> data, boolean append) {
			if (append == false)
				mList.clear();

			mList.addAll(data);
			notifyDataSetChanged();
		}

		public int getCount() {
			return (mList != null) ? mList.size() : 0;
		}

		public Object getItem(int position) {
			return (mList != null) ? mList.get(position) : null;
		}

		public long getItemId(int position) {
			return mList == null ? 0 : position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.file_dialog_row,
						parent, false);

				holder = new ViewHolder();

				holder.iconView = (ImageView) convertView
						.findViewById(R.id.fdrowimage);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.fdrowtext);
				holder.deleteBtn = (Button) convertView
						.findViewById(R.id.fdrowbtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FileItem item = mList.get(position);
			holder.deleteBtn.setVisibility(View.VISIBLE);
			holder.iconView.setImageResource(item.icon);
			holder.nameView.setText(item.name);

			// Each bind gives the button a listener for this row's item, so a recycled view acts
			// on the file it now shows.
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					mMyDialog = new MyDialog(FileDownActivity.this, "提示",
							"确定删除该文件吗？", "取消",
							"删除");
					mMyDialog.show();
					mMyDialog.positive.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							mMyDialog.dismiss();
						}
					});
					// negative is the button that deletes; positive only closes the dialog.
					mMyDialog.negative.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							File f = new File(startPath, item.name);
							if(f!=null){
								f.delete();
								// The item leaves both the full list and the shown list, so
								// clearing or changing the search cannot bring it back.
								mFileList.remove(item);
								mList.remove(item);
								notifyDataSetChanged();
							}
							mMyDialog.dismiss();
						}
					});
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					File f = new File(startPath, item.name);
					if (getIntent().getBooleanExtra(OPEN, false)) {
						FileUtil.openfile(getApplicationContext(), f);
					} else {
						setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, f.getPath()));
						finish();
					}
				}
			});
			holder.iconView.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
			
			// The icon set from item.icon above is replaced here by one chosen from the extension,
			// compared exactly as stored, so ".DOC" gets the default drawable.
			if(item.extension.equals(".doc")){
				holder.iconView.setImageResource(R.drawable.res_info_ext_doc);
			}else if(item.extension.equals(".ppt")){
				holder.iconView.setImageResource(R.drawable.res_info_ext_ppt);
			}else if(item.extension.equals(".pdf")){
				holder.iconView.setImageResource(R.drawable.res_info_ext_pdf);
			}else if(item.extension.equals(".rar")){
				holder.iconView.setImageResource(R.drawable.res_info_ext_rar);
			}else if(item.extension.equals(".xls")){
				holder.iconView.setImageResource(R.drawable.res_info_ext_xls);
			}else if(item.extension.equals(".zip")){
				holder.iconView.setImageResource(R.drawable.res_info_ext_zip);
			}else if(item.extension.equals(".swf")){
				holder.iconView.setImageResource(R.drawable.res_info_ext_swf);
			}else{
				holder.iconView.setImageResource(R.drawable.res_info_ext_deault);
			}
			return convertView;
		}

		private class ViewHolder {
			private ImageView iconView;
			private TextView nameView;
			private Button deleteBtn;
		}
	}
}
