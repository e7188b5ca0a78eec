/*
 * Shows message templates on two pages, a private page and a public page. Each page is a
 * pull-to-refresh list that asks mTaskManager for 25 rows per page. onCreate builds the tabs and
 * then the pager, which requests the first private page, then selects tab 0 and opens a blocking
 * progress dialog. Replies come back through onUpdate, which stops the pull animation and passes
 * successful list data to onSucced, which fills the matching adapter. The checked, isEdit and
 * isDataAppend fields are shared by the tab code, the row binding and the reply handling. Tapping
 * a row returns its content text to the caller and finishes the screen.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.Consts;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolListActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.CommonRet;
import com.ralsarex.mobile72.ah.hs.data.TempInfo;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TempActivity extends SchoolListActivity {

    private View muploadProgressBar;
    private View mdownloadProgressBar;
    private View msearchProgressBar;
    
    private TextView mEmpty;
    
    PullToRefreshListView privateListView;
    PullToRefreshListView publicListView;
    
    private RadioGroup mRadioGroup;
    private RadioButton mRadioBtn1;
    private RadioButton mRadioBtn2;
    private LinearLayout bottomRadiolayout;
    
    private MyListAdapter privateListAdapter;
    private MyListAdapter publicListAdapter;
    
    private ProgressDialog mStartProgressDialog;
    
    /**
     * When true, the private list shows remove buttons and row taps ask for confirmation first. It
     * is toggled only by editClick and is acted on only while checked is PRIVATETEMPCHECKED.
     */
    private boolean isEdit = false;
    /**
     * Active tab, either PRIVATETEMPCHECKED or PUBLICTEMPCHECKED. ViewHolder.setData and the row
     * click handlers read it when a row is drawn or tapped to choose the button text and the
     * action.
     */
    private int checked = PRIVATETEMPCHECKED;
    /**
     * Set by the last pull gesture on either list: false for pull-down (replace the rows and
     * restart at page 1), true for pull-up (append the next page). It is read later, when the
     * reply reaches onSucced.
     */
    private boolean isDataAppend;
    
    private ViewPager mViewPager;
    private List<View> listViews;
    private MyPagerAdapter adapter;

    private static final int PRIVATETEMPCHECKED = 1;
    private static final int PUBLICTEMPCHECKED = 2;
    
    /**
     * Does nothing while the private list has no rows. Otherwise it flips isEdit, swaps the right
     * button label and changes the list view's enabled, clickable and focusable state.
     * notifyDataSetChanged then makes every visible row rebind, so setData shows or hides the
     * remove buttons.
     */
    private View.OnClickListener editClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(!privateListAdapter.isEmpty()){
	            if(isEdit) {
	            	isEdit = false;
	            	showRightButton(R.string.temp_edit,0, editClick);
	            	privateListView.setClickable(true);
	            	privateListView.setEnabled(true);
	            	privateListView.setFocusable(true);
	            } else {
	            	isEdit = true;
	            	showRightButton(R.string.temp_uedit,0, editClick);
	            	privateListView.setClickable(false);
	            	privateListView.setEnabled(false);
	            	privateListView.setFocusable(false);
	            }
	            privateListAdapter.notifyDataSetChanged();
            }
        }
    };
    
    /**
     * 设置顶部和RadioButton的选择状态
     * @param checkedId
     */
    private void changeCheckStatus(int checkedId){
	    // Takes a page index: 0 selects the private tab, 1 the public tab, and any other value
	    // takes the private-tab branch. Besides restyling both buttons, it resets the right button
	    // label and sets checked, which later row redraws and clicks depend on.
	    switch (checkedId) {
        case 0:
            showRightButton(R.string.temp_edit,0, editClick);
            checked = PRIVATETEMPCHECKED;
        	mRadioBtn1.setBackgroundResource(R.color.temp_tab_on);
        	mRadioBtn1.setTextColor(0xffffffff);
        	mRadioBtn2.setBackgroundResource(R.color.temp_tab_un);
        	mRadioBtn2.setTextColor(Color.BLUE);
            break;
        case 1:
            showRightButton(R.string.temp_uedit,0, editClick);
            checked = PUBLICTEMPCHECKED;
        	mRadioBtn2.setBackgroundResource(R.color.temp_tab_on);
        	mRadioBtn2.setTextColor(0xffffffff);
        	mRadioBtn1.setBackgroundResource(R.color.temp_tab_un);
        	mRadioBtn1.setTextColor(Color.BLUE);
            break;
        default:
            showRightButton(R.string.temp_edit,0, editClick);
            checked = PRIVATETEMPCHECKED;
        	mRadioBtn1.setBackgroundResource(R.color.temp_tab_on);
        	mRadioBtn1.setTextColor(0xffffffff);
        	mRadioBtn2.setBackgroundResource(R.color.temp_tab_un);
        	mRadioBtn2.setTextColor(Color.BLUE);
            break;
        }
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp);
        setTitleInfo("选择模板");
        InitRadioButton();
        InitViewPager();
        // InitRadioButton must have run before this, because changeCheckStatus uses mRadioBtn1 and
        // mRadioBtn2.
        changeCheckStatus(0);
        // This dialog is closed by a list reply in onSucced, by a failure in onUpdate, or by a
        // load method that finds its adapter already filled.
        showProgressDialog();
    }
    
    /**
     * Tab taps restyle first and then move the pager. When the page actually changes, the pager
     * fires onPageSelected, which restyles again and loads that page if needed.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int checkedId = v.getId();
            switch (checkedId) {
            case R.id.temp_list_tab1:
                changeCheckStatus(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.temp_list_tab2:
                changeCheckStatus(1);
                mViewPager.setCurrentItem(1);
                break;

            default:
                break;
            }
        }
    };

    private void InitRadioButton() {
        bottomRadiolayout = (LinearLayout) findViewById(R.id.linearLayout1);
        mRadioGroup = (RadioGroup) findViewById(R.id.temp_list_tab_rg);
        mRadioBtn1 = (RadioButton) findViewById(R.id.temp_list_tab1);
        mRadioBtn2 = (RadioButton) findViewById(R.id.temp_list_tab2);
        // Here changeCheckStatus receives the checked button's view id. Values other than 0 and 1
        // take its default, private-tab branch.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeCheckStatus(checkedId);
            }
        });
        
        mRadioBtn1.setOnClickListener(mOnClickListener);
        mRadioBtn2.setOnClickListener(mOnClickListener);
    }
    /**
     * The shared pull-list layout is inflated separately for each page, so the two lists and their
     * progress containers are distinct views. Another inflation only supplies the container
     * assigned to mProgressBar.
     */
    private void InitViewPager() {
    	LayoutInflater mInflater = getLayoutInflater();
    	mEmpty = (TextView)mInflater.inflate(R.layout.base_pull_load_list_layout, null)
                				.findViewById(android.R.id.empty);
    	
        final View uploadview = mInflater.inflate(R.layout.base_pull_load_list_layout, null);
        privateListView = (PullToRefreshListView) uploadview.findViewById(R.id.base_pull_list);
        muploadProgressBar = uploadview.findViewById(R.id.progress_container);
        
        final View downloadview = mInflater.inflate(R.layout.base_pull_load_list_layout, null);
        publicListView = (PullToRefreshListView) downloadview.findViewById(R.id.base_pull_list);
        mdownloadProgressBar = downloadview.findViewById(R.id.progress_container);
    	//create progressbar
    	final View progressbar = mInflater.inflate(R.layout.base_pull_load_list_layout, null);
    			
    	mProgressBar = progressbar.findViewById(R.id.progress_container);
    	
    	// BOTH lets each list fire pull-down callbacks, which reload page 1, and pull-up
    	// callbacks, which fetch the next page.
    	privateListView.setMode(PullToRefreshBase.Mode.BOTH);
    	publicListView.setMode(PullToRefreshBase.Mode.BOTH);
    	
    	publicListView.setEnabled(false);
    	publicListView.setClickable(false);
    	publicListView.setFocusable(false);
    	
    	// Each adapter wraps its own list, which starts empty. isEmpty therefore stays true until
    	// the first reply, and that is what triggers each page's first load.
    	List<TempInfo> privateList = new ArrayList<TempInfo>();
    	List<TempInfo> publicList = new ArrayList<TempInfo>();
    	
    	privateListAdapter = new MyListAdapter(privateList);
    	publicListAdapter = new MyListAdapter(publicList);
    	
    	privateListView.setAdapter(privateListAdapter);
    	publicListView.setAdapter(publicListAdapter);
    	
    	
    	privateListView.setOnRefreshListener(mUploadOnRefreshListener);
    	publicListView.setOnRefreshListener(mDownOnRefreshListener);
    	
    	
        mViewPager = (ViewPager) findViewById(R.id.temp_vPager);
        listViews = new ArrayList<View>();
        // The order must match changeCheckStatus and onPageSelected: index 0 is private and index
        // 1 is public.
        listViews.add(privateListView);
        listViews.add(publicListView);
        adapter = new MyPagerAdapter(listViews);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        
        // The private adapter is still empty here, so this always sends the page 1 request.
        doGetTempPrivateList(false);
    }
    
    /**
     * Requests page 1 of 25 private templates when the adapter has no rows or the user pulled
     * down. Otherwise the rows are already loaded and it only closes the start dialog; the null
     * check covers calls before showProgressDialog has created one.
     */
    private void doGetTempPrivateList(boolean pullRefresh) {
        if (privateListAdapter.isEmpty() || pullRefresh) {
            mTaskManager.getPrivateTempList(
            		String.valueOf(getAccount().getUserId()), 25, 1);
        } else {
            if (mStartProgressDialog != null) {
                mStartProgressDialog.dismiss();
            }
        }
    }
    
    /**
     * Uses the adapter's page counter, which add advances only when a reply brings rows, so an
     * empty page is requested again on the next pull-up. Example: once page 1 returns 25 rows, the
     * counter is 2 and this asks for page 2.
     */
    private void doGetTempPrivateMoreList() {
    	mTaskManager.getPrivateTempList(
        		String.valueOf(getAccount().getUserId()), 25, privateListAdapter.getNextPage());
    }
    
    /**
     * Same rule as the private load, but the public request carries no user id.
     */
    private void doGetTempPublicList(boolean pullRefresh) {
        if (publicListAdapter.isEmpty() || pullRefresh) {
            mTaskManager.getPublicTempList(
            		25, 1);
        } else {
            if (mStartProgressDialog != null) {
                mStartProgressDialog.dismiss();
            }
        }
    }
    
    private void doGetTempPublicMoreList() {
    	mTaskManager.getPublicTempList(
        		25, publicListAdapter.getNextPage());
    }
    
    /**
     * Sends the current user's id together with the template id. The reply reaches onUpdate under
     * ADD_TEMP_TO_PRIVATE.
     */
    private void addTempToPrivate(String tempId) {
    	mTaskManager.addTempToPrivate(
        		String.valueOf(getAccount().getUserId()), tempId);
    }
    
    /**
     * The reply reaches onUpdate under DELETE_TEMP_FROM_PRIVATE. By then the row has already been
     * removed from the local list by the button handler.
     */
    private void deleteTempFromPrivate(String tempId) {
    	mTaskManager.deleteTempFromPrivate(
        		String.valueOf(getAccount().getUserId()), tempId);
    }
    
    
    /**
     * isDataAppend is set before each request because onSucced reads it when the reply arrives to
     * decide between replacing and appending rows.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mUploadOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
    	 @Override
         public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    		isDataAppend = false;
    		doGetTempPrivateList(true) ;
         }

         @Override
         public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	isDataAppend = true;
      		doGetTempPrivateMoreList() ;
         }
    };


	/**
	 * Mirrors the private listener for the public list, using its own load methods and adapter
	 * page counter.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mDownOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
   	 @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
   		isDataAppend = false;
   		doGetTempPublicList(true) ;
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	       	isDataAppend = true;
	   		doGetTempPublicMoreList() ;
        }
   };
   
   /**
    * Creates a new non-cancelable dialog and stores it in mStartProgressDialog. The dismiss calls
    * elsewhere close whichever dialog this field holds at that moment.
    */
   private void showProgressDialog(){
		mStartProgressDialog = ProgressDialogUtils
			.showProgressDialog(this, null, "加载中...", true);
		mStartProgressDialog.setCancelable(false);
   }

    /**
     * Holds one tab's rows and the next page number to request. page starts at 1 and goes back to
     * 1 whenever a non-append reply replaces the rows.
     */
    class MyListAdapter extends BaseAdapter {
    	private int page = 1;
        private List<TempInfo> data;

        public MyListAdapter(List<TempInfo> data) {
            this.data = data;
        }
        
        public boolean isEmpty() {
            return data == null || data.size() <= 0;
        }
        
        public void clear() {
            data.clear();
            notifyDataSetChanged();
        }
        
        /**
         * Example: a pull-down reply with 25 rows clears the list, sets page to 1, adds the 25
         * rows and moves page to 2. A later pull-up reply with 0 rows appends nothing and leaves
         * page at 2.
         */
        public void add(List<TempInfo> items, boolean append) {
            if (!append) {
                data.clear();
                page = 1;
            }
            data.addAll(items);
            if(items.size() > 0)
                page++;
            notifyDataSetChanged();
        }
        
        public int getNextPage() {
            return page;
        }
        

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are reused through the ViewHolder tag. Both click listeners are set again
            // on every bind, so each one captures the position of the row currently shown.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TempActivity.this).inflate(R.layout.temp_list, null);
                holder = new ViewHolder();
                holder.content = (TextView) convertView.findViewById(R.id.temp_item_content);
                holder.button = (TextView) convertView.findViewById(R.id.temp_item_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
           
            // setData reads checked and isEdit when the row is drawn, which is why editClick calls
            // notifyDataSetChanged after toggling.
            holder.setData(data.get(position));
            holder.button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The dialog stays up until onUpdate receives the add or delete reply, or a
					// failure.
					showProgressDialog();
					// On the public tab the button adds the row's template to the private set. On
					// the private tab in edit mode it removes the row here, before any reply, and
					// redraws the list so the other rows take their new positions.
					if(checked == PUBLICTEMPCHECKED) {
						addTempToPrivate(
								data.get(position).getTempId());
					} else if(checked == PRIVATETEMPCHECKED && isEdit){
						deleteTempFromPrivate(
								data.get(position).getTempId());
						data.remove(position);
						notifyDataSetChanged();
					}
				}
            });
            // In private edit mode a row tap asks for confirmation: yes returns the content, and
            // no only closes the alert. In every other case the content is returned at once.
            convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(checked == PRIVATETEMPCHECKED && isEdit){
						AlertDialog builder = new AlertDialog.Builder(
								TempActivity.this).setMessage("您确定取消编辑，选择该模板吗？")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														TempActivity.this,
														WriteSmsActivity.class);
												intent.putExtra(
														WriteSmsActivity.BACKCONTENT,
														data.get(position)
																.getContent());
												// setResult comes before finish so the caller
												// receives RESULT_OK with the template content under
												// BACKCONTENT.
												setResult(RESULT_OK, intent);
												TempActivity.this.finish();
											}

										}).setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												
											}
		
										}).create();
								builder.show();
							
					} else {
						Intent intent = new Intent(TempActivity.this,
								WriteSmsActivity.class);
						intent.putExtra(WriteSmsActivity.BACKCONTENT, data
								.get(position).getContent());
						setResult(RESULT_OK, intent);
						TempActivity.this.finish();
					}
				}
            });

            return convertView;
        }

    }

    /**
     * Only onPageSelected does any work. It syncs the tab styling and checked with the new page,
     * then loads that page if its adapter is empty.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        	
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        	
        }

        @Override
        public void onPageSelected(int position) {
        	changeCheckStatus(position);
            if (position == 0) {
                doGetTempPrivateList(false);
            } else {
            	// A dialog is opened only when the public load will send a request. If the adapter
            	// already has rows, doGetTempPublicList just dismisses the current dialog.
            	if(publicListAdapter.isEmpty()){
            		showProgressDialog();
            	}
           	 	doGetTempPublicList(false);
            }
        }

    }
    
    /**
     * Serves a fixed list of page views. Because instantiateItem returns the view itself as its
     * key, isViewFromObject can compare by identity.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;
        
        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        	
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        	
        }

        @Override
        public int getCount() {
        	
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
        	Log.d("instantiateItem", container+" "+position);
        	try{
	         	// A page view can still have a parent when the pager asks for it again. It is
	         	// detached first because ViewGroup.addView throws for a child that already has a
	         	// parent.
	         	if(mListViews.get(position).getParent() == null)
	                 ((ViewPager) container).addView(mListViews.get(position),0);
	             else {
	                 ((ViewGroup)mListViews.get(position).getParent()).removeView(mListViews.get(position));
	                 ((ViewPager) container).addView(mListViews.get(position),0);
	             }
        	}catch (Exception e){
        		Log.d("parent=", ""+mListViews.get(position).getParent());
        		e.printStackTrace();
        	}
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
        	return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        	
        }

        @Override
        public Parcelable saveState() {
        	
            // Returning null, together with the empty restoreState, means no pager state is kept
            // across recreation.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        	
        }

    }
    
    private class ViewHolder {
        TextView content;
        TextView button;

        public void setData(TempInfo info) {
            content.setText(info.getContent());
            if(checked == PUBLICTEMPCHECKED) {
            	button.setVisibility(View.VISIBLE);
            	button.setText("收藏");
            } else if(checked == PRIVATETEMPCHECKED && isEdit){
            	button.setVisibility(View.VISIBLE);
            	button.setText("移除");
            } else {
            	button.setVisibility(View.INVISIBLE);
            }
        }
    }

   @SuppressWarnings("unchecked")
@Override
   public void onUpdate(int what, BaseData data, boolean successed) {
       // Ends the pull animation on the list that was requested (76 private, 95 public), whether
       // the request succeeded or failed.
       switch(what) {
       case Consts.DATA_TYPE.GET_TEMP_LIST:
           privateListView.onRefreshComplete();
           break;
       case 95:
           publicListView.onRefreshComplete();
           break;
       }
       // On failure the data goes to onRequestFail and the current dialog is closed; no adapter
       // rows change here.
       if (!successed) {
           onRequestFail(data);
           L.e(this, "onRequestFail");
           mStartProgressDialog.dismiss();
       } else {
	       // Replies to both list requests go to onSucced, which picks the adapter from the code.
	       if(what == Consts.DATA_TYPE.GET_TEMP_LIST || what == 95) {
	           onSucced(what, data);
	       } else if(what == Consts.DATA_TYPE.ADD_TEMP_TO_PRIVATE) {
	       		mStartProgressDialog.dismiss();
	       		Toast.makeText(TempActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
	       } else if(what == Consts.DATA_TYPE.DELETE_TEMP_FROM_PRIVATE) {
	       		mStartProgressDialog.dismiss();
	       		// This only redraws, because the row already left the local list when its button
	       		// was tapped.
	       		privateListAdapter.notifyDataSetChanged();
	       		Toast.makeText(TempActivity.this, "移除成功！", Toast.LENGTH_SHORT).show();
	       }
       }


   }
   /**
    * Replies are routed by their code (76 the private list, 95 the public one), and isDataAppend
    * is the flag set by the last pull. Both lists share that one flag.
    */
   @SuppressWarnings("unchecked")
   private void onSucced(int what, BaseData data) {
       L.d(this, "onSucced");
       // The cast expects list replies to be a CommonRet whose obj is a list of TempInfo.
       CommonRet<List<TempInfo>> result = (CommonRet<List<TempInfo>>) data;
       mStartProgressDialog.dismiss();
       
       // Any code other than GET_TEMP_LIST is routed to the public adapter; onUpdate calls this
       // method only for the two list codes.
       switch(what == Consts.DATA_TYPE.GET_TEMP_LIST ? PRIVATETEMPCHECKED : PUBLICTEMPCHECKED) {
       case PRIVATETEMPCHECKED:
           privateListAdapter.add(result.getObj(), isDataAppend);
           // The check runs after merging, so the toast appears only when the whole list ends up
           // empty, not when an appended page alone is empty.
           if (privateListAdapter.isEmpty()) {
               UIUtilities.showToast(this, "您暂时还没有模板", false);
           }
		   break;
       case PUBLICTEMPCHECKED:
           publicListAdapter.add(result.getObj(), isDataAppend);
           if (publicListAdapter.isEmpty()) {
               UIUtilities.showToast(this, "你暂时还没有公有模板", false);
           }
		   break;
       }
       
   }
   
}
