/*
 * Builds the school home screen, with an ad gallery and its page dots above a list of module
 * entries. Entries come from a role-specific table of message boxes followed by the common table,
 * and open() routes each by its first column. Ads show first from local storage and then from the
 * server reply in onUpdate, which also stores them. Unread badges are recomputed in updateCounts
 * on every resume and on each count update, from the stored old and latest counts for the current
 * month.
 */
package com.ralsarex.mobile72.ah.hs.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.ClassSpaceActivity;
import com.ralsarex.mobile72.ah.hs.activity.NetworkDiskActivity;
import com.ralsarex.mobile72.ah.hs.activity.RegisterActivity;
import com.ralsarex.mobile72.ah.hs.activity.SmsBoxActivity;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.Ad;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.ListAd;
import com.ralsarex.mobile72.ah.hs.data.SmsCount;
import com.ralsarex.mobile72.ah.hs.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.hs.topic.TopicActivity;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.SmsCountUtils;
import com.ralsarex.mobile72.ah.hs.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校园首页：顶部广告图（点击打开广告链接），下面是各模块入口，短信类入口带未读数
 */
public class SchoolHomeFragment extends SchoolFragment {

	/** 入口：短信箱（按类型）、班级空间、精彩专栏、个人网盘、聊天记录、活动报名 */
	private static final int ENTRY_CLASS_SPACE = 100;
	/**
	 * Values start at 100 so they never clash with the SmsBoxActivity types 1–4 used in the role
	 * tables.
	 */
	private static final int ENTRY_TOPIC = 101;
	private static final int ENTRY_DISK = 102;
	private static final int ENTRY_CHATS = 103;
	private static final int ENTRY_REGISTER = 104;

	/**
	 * Each row is {entry, string, drawable}; entries below 100 are SmsBoxActivity request types.
	 * Teachers see the boxes SmsBoxActivity counts for them (job notices, class notices) and the
	 * score box they write to (exam scores),
	 * parents theirs (class notices, exam scores, pingan sms).
	 */
	private static int[][] tEntries = new int[][] {
			{ 1, R.string.job_sms, R.drawable.campus_sms },
			{ 2, R.string.notice, R.drawable.campus_notice },
			{ 3, R.string.exam_scores, R.drawable.campus_result },
	};

	/**
	 * Only parents get type 4; teachers' tables have no row for it.
	 */
	private static int[][] pEntries = new int[][] {
			{ 2, R.string.notice, R.drawable.campus_notice },
			{ 3, R.string.exam_scores, R.drawable.campus_result },
			{ 4, R.string.pingan_sms, R.drawable.campus_sms },
	};

	/**
	 * Appended after the role rows, so module entries always come last.
	 */
	private static int[][] commonEntries = new int[][] {
			{ ENTRY_CLASS_SPACE, R.string.class_space, R.drawable.campus_space },
			{ ENTRY_TOPIC, R.string.home_topic, R.drawable.home_icon_xxt },
			{ ENTRY_DISK, R.string.personal_network_disk, R.drawable.icon_file },
			{ ENTRY_CHATS, R.string.chat_hislist, R.drawable.im_chats },
			{ ENTRY_REGISTER, R.string.home_register, R.drawable.ic_auditorium },
	};

	private Gallery mGallery;
	private LinearLayout mPoints;
	private ListView mList;
	private AdAdapter mAdAdapter;
	private EntryAdapter mEntryAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.schoolhome, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView, so the adapters and listeners
		// below rely on the inflated layout already being attached.
		mGallery = (Gallery) findViewById(R.id.image_wall_gallery);
		mPoints = (LinearLayout) findViewById(R.id.gallery_point_linear);
		mList = (ListView) findViewById(R.id.sc_listView);

		mAdAdapter = new AdAdapter();
		mGallery.setAdapter(mAdAdapter);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A missing or empty ad_url makes the click do nothing, so locally stored ads
				// without links stay inert.
				String url = mAdAdapter.getItem(position).getAd_url();
				if (!StringUtil.isNullOrEmpty(url)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the dots in step with the gallery as the user swipes.
				showPoint(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Role rows come first, then the five common ones; a teacher's list has 3 + 5 = 8 rows.
		List<int[]> entries = new ArrayList<int[]>();
		for (int[] e : isTeacher() ? tEntries : pEntries) {
			entries.add(e);
		}
		for (int[] e : commonEntries) {
			entries.add(e);
		}
		mEntryAdapter = new EntryAdapter(entries);
		mList.setAdapter(mEntryAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Routes by the entry id in column 0, not by position, so reordering the tables
				// needs no change here.
				open(mEntryAdapter.getItem(position)[0]);
			}
		});

		// 先显示本地保存的广告，再从服务器取最新的
		setAds(mDataSource.getAdList());
		// The reply arrives in onUpdate as GET_AD_LIST and replaces the local ads shown just
		// before.
		mTaskManager.getAdList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume so badges drop after the user has read a box in
		// SmsBoxActivity.
		updateCounts();
	}

	private void open(int entry) {
		switch (entry) {
		case ENTRY_CLASS_SPACE:
			startActivity(new Intent(getActivity(), ClassSpaceActivity.class));
			break;
		case ENTRY_TOPIC:
			TopicActivity.start(getActivity(), 0);
			break;
		case ENTRY_DISK:
			startActivity(new Intent(getActivity(), NetworkDiskActivity.class));
			break;
		case ENTRY_CHATS:
			startActivity(new Intent(getActivity(), ChatsActivity.class));
			break;
		case ENTRY_REGISTER:
			startActivity(new Intent(getActivity(), RegisterActivity.class));
			break;
		default:
			// Any id not matched above is passed on as the box type, which is why box ids must
			// stay below 100.
			startActivity(SmsBoxActivity.getIntent(getActivity(), entry));
			break;
		}
	}

	/**
	 * 未读数：本月最新数量相对已读数量的增量，与SmsBoxActivity记已读的方式一致
	 */
	private void updateCounts() {
		// Returns early when the list is not built yet or nobody is logged in, since the counts
		// are stored per account name.
		if (mEntryAdapter == null || getAccount() == null) {
			return;
		}
		// The counts are kept per month, so only the current month's unread messages are badged.
		String month = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
		SmsCountUtils utils = SmsCountUtils.getinstance(getApplicationContext());
		SmsCount.SmsCountDelta delta = SmsCountUtils.compare(utils.getCountOld(getAccountName(), month),
				utils.getCountLasted(getAccountName(), month));
		// Clearing first stops keys from an earlier pass lingering in the map.
		mEntryAdapter.counts.clear();
		if (isTeacher()) {
			// A teacher's score row (key 3) gets no count and so never shows a badge.
			mEntryAdapter.counts.put(1, delta.jobmsg_delta);
			mEntryAdapter.counts.put(2, delta.homemsg_delta);
		} else {
			mEntryAdapter.counts.put(2, delta.notice_delta);
			mEntryAdapter.counts.put(3, delta.score_delta);
			mEntryAdapter.counts.put(4, delta.safemsg_delta);
		}
		// Redraws the rows so getView re-reads the counts map.
		mEntryAdapter.notifyDataSetChanged();
	}

	private void setAds(List<Ad> ads) {
		// A null list becomes empty, so the gallery and dots show nothing rather than failing.
		mAdAdapter.ads = ads == null ? new ArrayList<Ad>() : ads;
		mAdAdapter.notifyDataSetChanged();
		// One dot per ad, rebuilt on every call so the dot count matches the new list.
		mPoints.removeAllViews();
		for (int i = 0; i < mAdAdapter.getCount(); i++) {
			ImageView point = new ImageView(getActivity());
			point.setPadding(4, 0, 4, 0);
			mPoints.addView(point);
		}
		// With no ads the selected position is -1, which matches no dot, so none is highlighted.
		showPoint(mGallery.getSelectedItemPosition());
	}

	private void showPoint(int position) {
		// A position outside the dots, such as -1, leaves every dot unhighlighted.
		for (int i = 0; i < mPoints.getChildCount(); i++) {
			((ImageView) mPoints.getChildAt(i)).setImageResource(i == position ? R.drawable.feature_point_cur
					: R.drawable.feature_point);
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch (what) {
		case GET_AD_LIST:
			if (successed) {
				List<Ad> ads = ((ListAd) data).getAdList();
				L.d(this, "ads: " + ads.size());
				// Stored before display, so the next launch starts from these ads.
				mDataSource.insertAdList(ads, true);
				setAds(ads);
			} else {
				onRequestFail(data);
			}
			break;
		case GET_SMS_COUNT:
			// Recomputed from stored counts; the reply's data itself is not read here.
			updateCounts();
			break;
		default:
			break;
		}
	}

	/**
	 * setAds replaces its ads field directly and then notifies.
	 */
	private class AdAdapter extends BaseAdapter {
		List<Ad> ads = new ArrayList<Ad>();

		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public Ad getItem(int position) {
			return ads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gallery_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.gallery_image);
			String url = getItem(position).getAd_image();
			// 本地保存的广告没有图片地址，只显示底图
			if (StringUtil.isNullOrEmpty(url)) {
				// Clears the image of a recycled cell so the previous ad's picture does not stay
				// behind.
				image.setImageDrawable(null);
			} else {
				ImageUtils.displayWebImage(url, image);
			}
			return convertView;
		}
	}

	/**
	 * counts maps an entry id to its unread number; updateCounts fills it and getView reads it.
	 */
	private class EntryAdapter extends BaseAdapter {
		private List<int[]> entries;
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

		EntryAdapter(List<int[]> entries) {
			this.entries = entries;
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public int[] getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.schoolhome_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.sc_it_image);
				holder.text = (TextView) convertView.findViewById(R.id.sc_it_text);
				holder.num = (TextView) convertView.findViewById(R.id.sc_it_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int[] entry = getItem(position);
			holder.image.setImageResource(entry[2]);
			holder.text.setText(entry[1]);
			Integer count = counts.get(entry[0]);
			// A missing, zero or negative count hides the badge; GONE rather than INVISIBLE frees
			// its space in the row.
			if (count != null && count > 0) {
				holder.num.setText(String.valueOf(count));
				holder.num.setVisibility(View.VISIBLE);
			} else {
				holder.num.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Cached on the row through setTag so a reused row skips the three findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView text;
		TextView num;
	}

	/**
	 * 聊天记录（ChatsFragment）的宿主：点其标题关闭
	 */
	public static class ChatsActivity extends SchoolActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// After recreation the fragment manager restores the fragment, so adding it again
			// would stack a second copy.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatsFragment()).commit();
			}
		}
	}
}
