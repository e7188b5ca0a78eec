/*
 * Builds a list screen of recommended in-app features followed by external partner apps, and lets
 * the user open, launch or look up each one. showData assembles a mixed list of String headers and
 * AppInfo rows, picking the recommended set by whether the user is a teacher and reading partner
 * apps, with their installed state, from parallel resource arrays. AppListAdapter draws Strings as
 * headers and AppInfo as rows. Clicks lead to an internal activity, an installed app's component,
 * or an info page for apps not installed. The list is created in onActivityCreated and rebuilt in
 * every onResume.
 */
package com.ralsarex.mobile72.ah.hs.fragment.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.AuditoriumActivity;
import com.ralsarex.mobile72.ah.hs.activity.FindAppInfoActivity;
import com.ralsarex.mobile72.ah.hs.activity.FreeBooksListActivity;
import com.ralsarex.mobile72.ah.hs.activity.GrowListActivity;
import com.ralsarex.mobile72.ah.hs.data.AppInfo;
import com.ralsarex.mobile72.ah.hs.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.hs.task.network.CheckPermissionTask;
import com.ralsarex.mobile72.ah.hs.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.hs.utils.FileUtil;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FindFragment extends SchoolFragment {

	private ListView mList;
	private AppListAdapter mAdapter;
	Intent intent;

	/**
	 * Each row pairs a display-name string resource with the drawable shown for it; the drawable
	 * id also becomes the AppInfo type, which the adapter treats as marking an internal entry.
	 * This set is used when isTeacher is false.
	 */
	private static int[][] pRecommended = new int[][] {
			{ R.string.auditorium, R.drawable.ic_auditorium },
			{ R.string.grow_up, R.drawable.ic_grow_up },
			{ R.string.freebook, R.drawable.ic_freebook },
			};

	/**
	 * The teacher set holds only the auditorium entry.
	 */
	private static int[][] tRecommended = new int[][] {
			{ R.string.auditorium, R.drawable.ic_auditorium },
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// findViewById works here because onCreateView has already inflated the layout before
		// onActivityCreated runs.
		mList = (ListView) findViewById(R.id.find_list);
		mAdapter = new AppListAdapter(showData());
		mList.setAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.find, container, false);
	}

	@Override
	public void onResume() {
		// The rows are replaced rather than appended, so installed flags are re-read each time the
		// fragment returns, for example after the user installs an app from its info page.
		// mAdapter already exists because onActivityCreated runs before the first onResume.
		mAdapter.add(showData(), false);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Rows come out in this order: recommended header, recommended entries, partner header,
	 * partner apps. For a non-teacher with four partner apps that is 1 + 3 + 1 + 4 = 9 rows; for a
	 * teacher it is 1 + 1 + 1 + 4 = 7.
	 */
	private List<Object> showData() {
		List<Object> showLst = new ArrayList<Object>();
		int[][] items;
		if (isTeacher()) {
			items = tRecommended;
		} else {
			items = pRecommended;
		}
		ArrayList<AppInfo> itemList = new ArrayList<AppInfo>();
		for (int i = 0; i < items.length; i++) {
			AppInfo info = new AppInfo();
			info.setName(getResources().getString(items[i][0]));
			info.setType(items[i][1]);
			itemList.add(info);
		}
		// The items are inserted at index 0 and then the header at index 0, which puts the header
		// first; the size check leaves out the header when the set is empty.
		if (itemList.size() > 0) {
			showLst.addAll(0, itemList);
			showLst.add(0, "精彩推荐");
		}
		// The partner apps follow under their own header.
		showLst.add(getResources().getString(R.string.app_list));
		showLst.addAll(getData());
		return showLst;
	}

	/**
	 * The seven resource arrays are read in parallel by index, so each must have at least as many
	 * entries as the name array or the loop throws ArrayIndexOutOfBoundsException. The type is
	 * left unset here; the adapter takes the external-app path only when it reads as 0.
	 */
	private List<AppInfo> getData() {

		String[] app_names = getResources().getStringArray(R.array.app_name);

		String[] app_pack = getResources().getStringArray(R.array.app_package);

		String[] app_url = getResources().getStringArray(R.array.app_url);

		String[] app_img = getResources().getStringArray(R.array.app_img);

		String[] app_activity = getResources().getStringArray(
				R.array.app_activity);

		String[] app_introImage = getResources().getStringArray(R.array.app1);

		String[] app_des = getResources().getStringArray(R.array.app_description);

		List<AppInfo> list = new ArrayList<AppInfo>();

		for (int i = 0; i < app_names.length; i++) {
			AppInfo appInfo = new AppInfo();
			appInfo.setName(app_names[i]);
			appInfo.setPackage_name(app_pack[i]);
			appInfo.setFileurl(app_url[i]);
			appInfo.setImg(app_img[i]);
			appInfo.setIntroImage(app_introImage[i]);
			appInfo.setStartActivity(app_activity[i]);
			appInfo.setDescription(app_des[i]);
			// Installed state is queried once per rebuild and keeps that value until the next
			// onResume.
			appInfo.setExist(checkAppIsExist(app_pack[i]));
			list.add(appInfo);
		}

		return list;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed; catching it
	 * leaves the result false.
	 */
	private boolean checkAppIsExist(String name) {
		boolean exist = false;
		try {
			PackageInfo app = getPackageManager().getPackageInfo(name, 0);
			if (app != null) {
				exist = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return exist;

	}

	/**
	 * Builds an explicit component from the package name and activity class name, attaches a
	 * bundle with a "mobile" extra, and starts it from the hosting activity.
	 */
	private void start(String pack, String plus) {
		ComponentName componetName = new ComponentName(pack, plus);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("mobile", "");
		intent.putExtras(bundle);
		intent.setComponent(componetName);
		getSchoolActivity().startActivity(intent);
	}

	private class AppListAdapter extends BaseAdapter {
		private List<Object> mData = new ArrayList<Object>();

		public AppListAdapter(List<Object> data) {
			if (data == null) {
				mData = new ArrayList<Object>();
			} else {
				mData = data;
			}
		}

		public void clear() {
			mData.clear();
			notifyDataSetChanged();
		}

		/**
		 * With append false the current rows are dropped first, so the list then holds exactly the
		 * new data.
		 */
		public void add(List<Object> data, boolean append) {
			if (!append) {
				mData.clear();
			}
			mData.addAll(data);
			notifyDataSetChanged();
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		/**
		 * Positions double as ids because rows have no stable identity.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Object obj = getItem(position);
			// String items are section headers and use their own layout.
			if (obj instanceof String) {
				// A fresh view is inflated on every call instead of reusing convertView, so a
				// header row and an app row never share a recycled layout.
				convertView = LinearLayout.inflate(getSchoolActivity(),
						R.layout.find_list_item1, null);
				TextView txt = (TextView) convertView
						.findViewById(R.id.find_app_title);
				txt.setText(obj.toString());
			}
			if (obj instanceof AppInfo) {
				convertView = LinearLayout.inflate(getSchoolActivity(),
						R.layout.find_list_item, null);
				final ViewHolder holder = new ViewHolder();
				holder.app_image = (ImageView) convertView
						.findViewById(R.id.app_image);
				holder.app_name = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.downbtn = (Button) convertView
						.findViewById(R.id.btn_down);
				convertView.setTag(holder);
				holder.app_name.setText(((AppInfo) obj).getName());

				// type 0 marks an external app; otherwise type is a drawable id
				if (((AppInfo) obj).getType() == 0) {
					ImageUtils.displayCacheInMemImage(
							((AppInfo) obj).getImg(), holder.app_image);

					// Captured as final so the click listener acts on the installed state read
					// when the row was bound.
					final boolean app_isInstall = ((AppInfo) obj).isExist();
					if (app_isInstall) {
						holder.downbtn.setText(R.string.app_start);
					} else {
						holder.downbtn.setText(R.string.download);
					}

					String fileURL = URLDecoder.decode(((AppInfo) obj)
							.getFileurl());
					FileUtil.doesExisted(mSchoolApp.getWorkspaceDownload()
							.getAbsolutePath(), ((AppInfo) obj).getName()
							+ "." + FileUtil.getFileExtension(fileURL));

					holder.downbtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (app_isInstall) {
								// One app name needs a CheckPermissionTask check before it is
								// launched. On success the app is started; on failure a toast is
								// shown and the error is passed to onRequestFail.
								if ("E辅导".equals(((AppInfo) obj).getName())) {
									CheckPermissionTask checkTask = new CheckPermissionTask(
											RequestUtils.createCheckPermissionParams(2)) {

										@Override
										protected void onFailed(Exception e) {
											L
													.w(this,
															"CheckPermissionTask  error");
											Toast.makeText(
													getActivity(),
													"暂无订购信息",
													Toast.LENGTH_SHORT).show();
											onRequestFail(new RemoteErrorData(e));		
										}

										@Override
										protected void onSucceed(Result result) {
											FindFragment.this.start(((AppInfo) obj)
													.getPackage_name(),
													((AppInfo) obj)
															.getStartActivity());
										}
									};
									checkTask.execute();
								} else {
									FindFragment.this.start(((AppInfo) obj).getPackage_name(),
											((AppInfo) obj).getStartActivity());
								}
							} else {
								// An app that is not installed opens its info page, which receives
								// the whole AppInfo.
								FindAppInfoActivity.start(getActivity(),
										(AppInfo) obj);
							}
						}
					});
				} else {
					// Internal entries use their type as the icon resource and hide the button, so
					// the whole row becomes the click target.
					holder.app_image.setImageResource(((AppInfo) obj).getType());
					holder.downbtn.setVisibility(View.GONE);
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Dispatch goes by display name, so it depends on the string resources
							// for these entries matching these literals exactly; a name that
							// matches none does nothing.
							if (((AppInfo) obj).getName() != null
									&& "成长无忧".equals(((AppInfo) obj).getName())) {
								Intent intent = new Intent();
								intent.setClass(getSchoolActivity(),
										GrowListActivity.class);
								startActivity(intent);
							} else if (((AppInfo) obj).getName() != null
									&& "名师大讲堂"
											.equals(((AppInfo) obj).getName())) {
								Intent intent = new Intent();
								intent.setClass(getSchoolActivity(),
										AuditoriumActivity.class);
								startActivity(intent);
							} else if (((AppInfo) obj).getName() != null
									&& "图书免费读"
											.equals(((AppInfo) obj).getName())) {
								Intent intent = new Intent();
								intent.setClass(getSchoolActivity(),
										FreeBooksListActivity.class);
								startActivity(intent);
							} 
						}
					});
				}
			}

			return convertView;
		}

	}

	/**
	 * Holds the row's views. It is set as the row's tag, but every row is built fresh.
	 */
	private class ViewHolder {
		ImageView app_image;
		TextView app_name;
		Button downbtn;
	}

}
