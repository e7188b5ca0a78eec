/*
 * Shows the user's subscribed topics as a horizontally paged set of two-column GridViews, six
 * topics per page, with a dot indicator kept in step with the visible page. On create it fills
 * data from the topic cache, or seeds the cache from a JSON string resource when none exists.
 * refresh() then splits data into pagedata and builds one GridView per page, and it runs again
 * whenever data changes. A null entry after the last topic shows as an add tile that opens
 * TopicListActivity; a RESULT_OK from there reloads the cache and rebuilds. A long press on a
 * topic offers removal, which rebuilds the pages and writes data back to the cache.
 */
package com.ralsarex.mobile72.ah.hs.topic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.activity.LoginActivity;
import com.ralsarex.mobile72.ah.hs.activity.base.BaseActivity;
import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.utils.CacheUtil;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.Utilities;
import com.umeng.analytics.MobclickAgent;
import com.xintong.android.school.ext.model.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：精彩专栏首页
 */
public class TopicActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ScrollLayout scrolllayout;
	private MainIndexDotView indexdotview;
	/**
	 * One GridView per page, in page order: createPageView appends here and then reads back by
	 * page index, so the list must be empty before pages are rebuilt.
	 */
	private ArrayList<GridView> gridViews = new ArrayList<GridView>();
	private static final int MENU_ITEM_DELETE = Menu.FIRST;
	private TextView btn_profile;
	/**
	 * Static, so the value set by start() reaches the new instance without Intent extras; a later
	 * start() overwrites it.
	 */
	private static int pic_type;
	private static Boolean isExit = false;
	private static Boolean hasTask = false;

	private LinearLayout linearLayout_add;
	public final static int REQUESTCODE_TOPICLIST = 1;
	public final static int REQUESTCODE_SET = 3;
	/**
	 * Last page reported by the ScrollLayout; it survives refresh() and is clamped in setupview
	 * when the page count shrinks.
	 */
	private int currentpage = 0;
	LinearLayout.LayoutParams param;
	/**
	 * data cut into pages of at most PAGE_SIZE topics, plus one trailing null for the add tile;
	 * grid and tile tags index it as pagedata[page][item].
	 */
	ArrayList<ArrayList<Topic>> pagedata = new ArrayList<ArrayList<Topic>>();
	/**
	 * Flat list of subscribed topics in display order; it is what gets written back to the cache.
	 */
	List<Topic> data = new ArrayList<Topic>();
	static final int PAGE_SIZE = 6;
	protected final SchoolApp mSchoolApp = SchoolApp.getInstance();
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	public static void start(Context context, int type) {
		pic_type = type;
		context.startActivity(new Intent(context, TopicActivity.class));
	}
	/**
	 * True only when the stored account has a non-empty IM token, and in that case it also starts
	 * an IM login with that token, an empty user name and user type 1.
	 */
	private boolean isEverLogined() {
		boolean result = false;
		Account account = getAccountManager().getAccount();
		if (account != null) {
			final String imToken = account.getimAccessToken();
			if (null != imToken && !"".equalsIgnoreCase(imToken)) {
				loginIm(imToken, "", 1);
				result = true;
			}
		}
		return result;
	}
	
	private void sendToLoginActivity() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are bound first, then data is loaded, then refresh() builds pages, which needs
		// both.
		ScrollLayout.Configure.init(this);
		init();
		loaddata();
		refresh();
	}
	
	/**
	 * 描述:加载数据
	 */
	private void loaddata(){
		// Cleared so a reload after TopicListActivity replaces the list instead of appending to
		// it.
		data.clear();
		//首先加载缓存，缓存丢失，加载默认topic列表
		List<Topic> cache=null;
		if(CacheUtil.isExistDataCache(this, TopicConfig.CACHEKEY_TOPIC)){
			cache=(List<Topic>) CacheUtil.readObject(this, TopicConfig.CACHEKEY_TOPIC);
		}else{
			String default_data=getResources().getString(R.string.topicdefault);
			// gettopicinfolist returns null on malformed JSON; the size check below then leaves
			// data empty.
			cache=TopicConfig.gettopicinfolist(default_data);
			//保存到缓存
			CacheUtil.saveObject(this, cache, TopicConfig.CACHEKEY_TOPIC);
		}
		if (cache != null && cache.size()>0 ) {
			data.addAll(cache);
		}
	}

	@SuppressLint("NewApi")
	private void init() {
		setContentView(R.layout.topicactivity);
		scrolllayout = (ScrollLayout) findViewById(R.id.scroll_layout);

		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Margins are in pixels (20 left, top and right, 10 bottom), and this one param object is
		// shared by every page's grid.
		param.setMargins(20, 20, 20, 10);
		indexdotview = (MainIndexDotView) findViewById(R.id.mainIndexDotView);
		indexdotview.setOnDotClickListListener(new MainIndexDotView.OnDotClickListListener() {
			@Override
			public void onClick(int position) {
				scrolllayout.setToScreen(position);
			}
		});
		RelativeLayout home_bottombar =(RelativeLayout)findViewById(R.id.home_bottombar);
		home_bottombar.setOnClickListener(this);
		
		btn_profile = (TextView) findViewById(R.id.btn_profile);
		btn_profile.setOnClickListener(this);
		
		linearLayout_add = (LinearLayout) findViewById(R.id.linearLayout_add);
		linearLayout_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The bottom bar and the profile button both close the screen, whatever pic_type holds.
		switch (v.getId()) {
			case R.id.linearLayout_add:
				intent = new Intent(this, TopicListActivity.class);
				startActivityForResult(intent, REQUESTCODE_TOPICLIST);
				break;
			case R.id.home_bottombar:
			case R.id.btn_profile:
				if(pic_type==0){
					finish();
				}else{
					finish();
				}
				break;
			default:
				break;
		}
	}
	
	private String  findPlugins() { 
        PackageManager pm = getPackageManager(); 
         List<PackageInfo> pkgs= pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES); 
         String packageName;
         for(PackageInfo pkg:pkgs){ 
                 packageName= pkg.packageName;            
                String sharedUserId=pkg.sharedUserId; 
                if("com.ralsarex.mobile72.sh".equals(sharedUserId)&&!"com.ralsarex.mobile72.sh".equals(packageName)){
                return packageName;
                 } 
         } 
         packageName="";
         return packageName;
 } 
	
	/**
	 * Silent login runs only for a remembered account (getRemember() == 1), using its stored name
	 * and password; otherwise the user goes to LoginActivity.
	 */
	private void startLogin() {
        Account account = mAccountManager.getAccount();
        if (null != account && account.getRemember() == 1) {
                showDialog(LoginingDialog.class);
                final String username = account.getAccountName();
                final String password = account.getAccountPassword();
                MobclickAgent.onEvent(this, "login");
                getTaskManager().login(username, password, 0L, Utilities.model(), Utilities.sdk(), Utilities.getIMEI(this),
                        Utilities.formatNow(null));
         } else {//如果登录信息不存在则进入登录页面
                sendToLoginActivity();
        }
}


	@Override
	public void onUpdate(int what, BaseData result, boolean successed) {
		// Only LOGIN updates are handled; any other what is ignored.
		if (what == LOGIN) {
			if (successed) {
				onLoginSucceed();
			} else {
				loginFailed(result);
			}
		}
	}

	private void onLoginSucceed() {
		L.d(this, "onLoginSucceed");
		dismissDialog(LoginingDialog.class);

		finish();
	}

	/**
	 * Finishing after opening LoginActivity means back from the login screen does not return here.
	 */
	private void loginFailed(BaseData result) {
		L.e(this, "loginFailed");
		dismissDialog(LoginingDialog.class);
		sendToLoginActivity();
		finish();
	}

	/***
	 * 刷新
	 */
	private void refresh() {
		// Old grids and page views are dropped first because createPageView appends and reads
		// gridViews by page index; leftovers would shift every index.
		gridViews.clear();
		scrolllayout.removeAllViews();
		preparedata();
		setupview();
	}

	private void setupview() {
		for (int i = 0; i < ScrollLayout.Configure.countPages; i++) {
			scrolllayout.addView(createPageView(i));
		}
		indexdotview.setpagesize(ScrollLayout.Configure.countPages);
		// Clamp after pages shrink: with currentpage 2 and countPages now 2, it becomes 1.
		if (currentpage >= ScrollLayout.Configure.countPages) {
			currentpage = ScrollLayout.Configure.countPages - 1;
		}
		indexdotview.setpage(currentpage);
		// The listener is set again on each rebuild and keeps currentpage and the dots in sync
		// with scrolling.
		scrolllayout.setPageListener(new ScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				setCurPage(page);
			}
		});
	}

	private void preparedata() {

		// Page count before the add tile: 13 topics give ceil(13/6.0) = 3 pages holding 6, 6 and
		// 1; 0 topics give 0.
		ScrollLayout.Configure.countPages = (int) Math.ceil(data.size() / (float) PAGE_SIZE);
		for (ArrayList<Topic> d : pagedata) {
			d.clear();
		}
		pagedata.clear();
		for (int i = 0; i < ScrollLayout.Configure.countPages; i++) {
			pagedata.add(new ArrayList<Topic>());
			// Upper bound is min((i+1)*6, size): with 13 topics, page 2 takes only j = 12.
			for (int j = i * PAGE_SIZE; j < ((i + 1) * PAGE_SIZE > data.size() ? data.size() : (i + 1) * PAGE_SIZE); j++) {
				pagedata.get(i).add(data.get(j));
			}
		}

		// 末尾追加一个空项作为“添加”按钮，最后一页已满时另起一页
		if (ScrollLayout.Configure.countPages > 0 && pagedata.get(ScrollLayout.Configure.countPages - 1).size() < PAGE_SIZE) {
			pagedata.get(ScrollLayout.Configure.countPages - 1).add(null);
		} else {
			ScrollLayout.Configure.countPages += 1;
			pagedata.add(new ArrayList<Topic>());
			pagedata.get(ScrollLayout.Configure.countPages - 1).add(null);
		}

	}

	private LinearLayout createPageView(int i) {
		LinearLayout layout = new LinearLayout(this);
		GridView gridView = new GridView(this);
		// The page index is stored on the grid and read back in onItemClick and the context menu
		// handlers.
		gridView.setTag(i);
		gridView.setAdapter(new TopicGridviewAdapter(this, pagedata.get(i),gridView));
		gridView.setOnItemClickListener(this);
		// Two columns with tiles a third of the grid height tall (see the adapter) fit the six
		// topics of a page in three rows.
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(10);
		gridView.setVerticalSpacing(10);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridViews.add(gridView);
		// Reading gridViews.get(i) relies on pages being created in order 0..n-1 on a cleared
		// list, so the grid just added is at index i.
		layout.addView(gridViews.get(i), param);
		registerForContextMenu(gridView);
		return layout;
	}

	public void setCurPage(int page) {
		currentpage = page;
		indexdotview.setpage(page);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tile tag is its position in the page, set by the adapter's getView; a null entry
		// there is the add tile.
		int pageIndex = (Integer) parent.getTag();
		int itemIndex = (Integer) view.getTag();

		Topic topic = pagedata.get(pageIndex).get(itemIndex);
		if (topic == null) {
			Intent intent = new Intent(this, TopicListActivity.class);
			startActivityForResult(intent, REQUESTCODE_TOPICLIST);
		} else {
			ArticleListActivity.start(this, topic);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the topic list triggers a reload; TopicListActivity sets it
		// whenever it saves on exit.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_TOPICLIST:
				loaddata();
				refresh();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 声明创建上下文菜单方法
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo menuinfo;
		try {
			// Menu info of another type means no menu is built.
			menuinfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (Exception ex) {
			return;
		}

		// The tile's parent is its GridView, whose tag is the page index; this local shadows the
		// currentpage field and leaves it unchanged.
		int currentpage = (Integer) ((View) menuinfo.targetView.getParent()).getTag();
		int itemIndex = (Integer) menuinfo.targetView.getTag();
		Topic topic = pagedata.get(currentpage).get(itemIndex);
		// The add tile (null entry) gets no menu.
		if (topic != null) {
			menu.setHeaderTitle(topic.getTitle());
			menu.add(0, MENU_ITEM_DELETE, 0, "取消订阅");
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		AdapterView.AdapterContextMenuInfo menuinfo;
		try {
			menuinfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		} catch (ClassCastException ex) {
			return false;
		}
		int currentpage = (Integer) ((View) menuinfo.targetView.getParent()).getTag();
		int itemIndex = (Integer) menuinfo.targetView.getTag();
		// Flat index into data: page 1, item 2 gives 6 + 2 = 8. This holds because every page
		// before the last has exactly PAGE_SIZE topics.
		final int index = currentpage * PAGE_SIZE + itemIndex;

		// The add tile maps to index data.size() (e.g. 13 topics, page 2, item 1 gives 13), so it
		// falls through here.
		if (index >= data.size()) {
			return super.onContextItemSelected(aItem);
		}

		switch (aItem.getItemId()) {
		case MENU_ITEM_DELETE:
			// Remove, rebuild the pages, then save, so the cache matches what is shown.
			data.remove(index);
			refresh();

			CacheUtil.saveObject(this, data, TopicConfig.CACHEKEY_TOPIC);

			return true;
		}
		return super.onContextItemSelected(aItem);
	}
	
	private void loginIm(final String token,final String userName,final int userType) {
        // The IM login is queued until the chat service is connected; a RemoteException is only
        // printed.
        SchoolApp.getInstance().callWhenServiceConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    SchoolApp.getInstance().getChatService().login(token, userName, userType);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

	
	/**
	 * Progress dialog shown during startLogin with the logining string; cancelling it calls
	 * stopAll on the task manager.
	 */
	public static class LoginingDialog extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.logining);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopAll();
		}

	}

}
