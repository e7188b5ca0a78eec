/*
 * Screen with three tabs. Each tab is backed by a BookPage that owns its own pull-to-refresh list,
 * book list and page counter. The tabs and the pager mirror each other, and the first visit to a
 * tab starts its load. Because every reply arrives under one result code, load lets only one
 * request out at a time and records the tab and page it was for. onUpdate fills that tab, then
 * retries the tab now on screen if it is still empty.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.Book;
import com.ralsarex.mobile72.ah.hs.data.ListBook;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书免费读：小学、初中、高中三个标签页，每页一个可以翻页的图书列表。
 */
public class FreeBooksListActivity extends SchoolActivity {

	private static final int PAGE_SIZE = 25;

	/** The "class" each tab asks the server for, in tab order. */
	private static final String[] CLASSES = { "小学", "初中", "高中" };
	/**
	 * Index i of TAB_IDS, CLASSES, TAB_ICONS and mPages all describe the same tab, so the arrays
	 * must keep the same length and order.
	 */
	private static final int[] TAB_IDS = { R.id.fb_list_tab1, R.id.fb_list_tab2, R.id.fb_list_tab3 };
	/** Tab icons {normal, checked}. */
	private static final int[][] TAB_ICONS = { { R.drawable.fb_xx_n, R.drawable.fb_xx_p },
			{ R.drawable.fb_cz_n, R.drawable.fb_cz_p }, { R.drawable.fb_gz_n, R.drawable.fb_gz_p } };

	private RadioGroup mTabs;
	private ViewPager mPager;
	private BookPage[] mPages = new BookPage[CLASSES.length];

	/**
	 * The tab whose request is out, -1 when none. Replies (code 85) do not say which class they
	 * answer, so only one request is out at a time.
	 */
	private int mLoadingTab = -1;
	/**
	 * The page number of the request that is out. onUpdate reads it to choose between replacing
	 * and appending.
	 */
	private int mLoadingPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freebook_list);
		setTitleInfo(R.string.freebook);
		hideRightView();

		mTabs = (RadioGroup) findViewById(R.id.fb_list_tab_rg);
		mPager = (ViewPager) findViewById(R.id.vPager);
		for (int i = 0; i < mPages.length; i++) {
			mPages[i] = new BookPage(i);
		}
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each tab's view is built once in its BookPage. destroyItem only detaches it, so
				// its rows survive being paged away.
				View v = mPages[position].mListView;
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab bar in step with swipes. RadioGroup.check ignores the id that is
				// already checked, so the two listeners do not loop.
				mTabs.check(TAB_IDS[position]);
			}
		});
		mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					boolean checked = TAB_IDS[i] == checkedId;
					((RadioButton) findViewById(TAB_IDS[i])).setCompoundDrawablesWithIntrinsicBounds(0,
							TAB_ICONS[i][checked ? 1 : 0], 0, 0);
					if (checked) {
						mPager.setCurrentItem(i);
						loadIfEmpty(i);
					}
				}
			}
		});
		// Checked after the listener is set, so this call itself selects page 0 and starts its
		// first load.
		mTabs.check(TAB_IDS[0]);
	}

	/** The first page of a tab that has none yet, shown as a pull-down refresh. */
	private void loadIfEmpty(int tab) {
		// mPage 0 means nothing is loaded yet. setRefreshing shows the header and leads to
		// onPullDownToRefresh, that is, load(tab, 1). A tab that is already refreshing is left
		// alone.
		if (mPages[tab].mPage == 0 && !mPages[tab].mListView.isRefreshing()) {
			mPages[tab].mListView.setRefreshing();
		}
	}

	private void load(int tab, int page) {
		// Example: tab 0 is loading and the user moves to tab 1. load(1, 1) only ends tab 1's
		// spinner; when tab 0's reply is in, onUpdate sees that tab 1 still has mPage 0 and loads
		// it.
		if (mLoadingTab != -1) {
			// Another tab's request is out; this tab is loaded when its reply is in.
			mPages[tab].mListView.onRefreshComplete();
			return;
		}
		mLoadingTab = tab;
		mLoadingPage = page;
		mTaskManager.getFreeBookList(page, PAGE_SIZE, CLASSES[tab]);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// A reply with no request recorded is ignored.
		if (what == GET_FREE_BOOK_LIST && mLoadingTab != -1) {
			int tab = mLoadingTab;
			// Cleared before anything else, so the retry at the end of this method can send a new
			// request.
			mLoadingTab = -1;
			BookPage p = mPages[tab];
			p.mListView.onRefreshComplete();
			if (!successed) {
				L.e(this, "onRequestFail");
				onRequestFail(data);
			} else {
				List<Book> books = ((ListBook) data).getbList();
				// Page 1 is a refresh and replaces the tab's books; later pages append.
				if (mLoadingPage == 1) {
					p.mBooks.clear();
				}
				// Example: a 25-book reply keeps pull-up on below, and a 10-book reply removes it.
				p.mBooks.addAll(books);
				// Set only on success, so a failed first load leaves mPage at 0 and loadIfEmpty
				// will try that tab again.
				p.mPage = mLoadingPage;
				p.mAdapter.notifyDataSetChanged();
				// A short page is the last one: only pull-down stays.
				p.mListView.setMode(books.size() < PAGE_SIZE ? PullToRefreshBase.Mode.PULL_FROM_START
						: PullToRefreshBase.Mode.BOTH);
			}
			// The user may have gone to another tab meanwhile.
			int current = mPager.getCurrentItem();
			if (current != tab) {
				loadIfEmpty(current);
			}
		}
	}

	/** One tab: its list view, its books and the last page loaded (0 = none yet). */
	private class BookPage {
		final PullToRefreshListView mListView;
		final List<Book> mBooks = new ArrayList<Book>();
		final BookAdapter mAdapter = new BookAdapter(mBooks);
		int mPage;

		BookPage(final int tab) {
			mListView = new PullToRefreshListView(FreeBooksListActivity.this);
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			mListView.setAdapter(mAdapter);
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					load(tab, 1);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// After page 2 is loaded, pull-up asks for page 3.
					load(tab, mPage + 1);
				}
			});
		}
	}

	private class BookAdapter extends BaseAdapter {

		private final List<Book> mBooks;

		BookAdapter(List<Book> books) {
			mBooks = books;
		}

		@Override
		public int getCount() {
			return mBooks.size();
		}

		@Override
		public Book getItem(int position) {
			return mBooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(FreeBooksListActivity.this).inflate(
						R.layout.freebook_list_item, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.fb_bookName);
				holder.author = (TextView) convertView.findViewById(R.id.fb_bookAuthor);
				holder.publishing = (TextView) convertView.findViewById(R.id.fb_bookPublishing);
				holder.read = convertView.findViewById(R.id.fb_readBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Book book = getItem(position);
			holder.name.setText(getString(R.string.fb_name, book.getbName()));
			holder.author.setText(getString(R.string.fb_author, book.getbAuthor()));
			holder.publishing.setText(getString(R.string.fb_publishing, book.getbPulishing()));
			// The listener is set on every bind, so a recycled row opens the book it now shows,
			// not the one it showed before.
			holder.read.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the book's path, parsed as a URI, to whichever app views it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(book.getbPath())));
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		TextView name;
		TextView author;
		TextView publishing;
		View read;
	}
}
