/*
 * Shows contact groups and their contacts in an expandable list with check boxes. Selection is
 * stored on the SmsContact and SmsContactGroup objects themselves, and only contacts whose
 * isOrdered() is true can be toggled; the rest are drawn in another color and ignore clicks. After
 * each change, isSelectedAllNum rewrites the label of the external select-all check box with the
 * selected count and passes the listener a summary of the selected names. getSelectedContactName
 * and getSelectedContactIds read the result, either from the single remembered contact in RADIO
 * mode or by scanning every group in MULTI mode.
 */
package com.ralsarex.mobile72.ah.hs.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.data.SmsContact;
import com.ralsarex.mobile72.ah.hs.data.SmsContactGroup;

import java.util.ArrayList;
import java.util.List;

public class SmsContactListAdapter extends BaseExpandableListAdapter {

    /**
     * RADIO keeps one contact in mCheckedContact; MULTI relies on the selected flag of every
     * ordered contact.
     */
    public enum ChooseMode {
        RADIO, MULTI
    }

    /**
     * ONLY_GROUP makes getChildrenCount return 0, so groups show no contact rows.
     */
    public enum ShowMode {
        ONLY_GROUP, All
    }

    private List<SmsContactGroup> mGroups = new ArrayList<SmsContactGroup>();
    private Context mContext;
    private LayoutInflater mInflater;
    private ShowMode mShowMode;// 展开模式
    private ChooseMode mChooseMode;// 选择方式
    private boolean mCanChooseGroup;// 是否可以选择整个分组
    private OnContactSelectedChangedListener mListener;
    /**
     * Set and cleared only by RADIO-mode clicks, and reset when the groups are replaced.
     */
    private SmsContact mCheckedContact;//选择的发送号码
    /**
     * Must be non-null, because isSelectedAllNum calls setText on it without a check.
     */
    private CheckBox mCheckBoxAll;
    private boolean checkAll;

    public interface OnContactSelectedChangedListener {
        void onContactGroupSelectedChanged(boolean selected, int groupIndex);

        void onContactSelectedChanged(String name);
    }

    /**
     * Defaults to MULTI choose mode with group choosing allowed.
     */
    public SmsContactListAdapter(Context context, ShowMode mode, CheckBox CheckBoxAll) {
        this(context, mode, ChooseMode.MULTI, true, CheckBoxAll);
    }

    public SmsContactListAdapter(Context context, ShowMode mode, ChooseMode chooseMode,
            boolean canChooseGroup,CheckBox CheckBoxAll) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mShowMode = mode;
        mChooseMode = chooseMode;
        mCanChooseGroup = canChooseGroup;
        mCheckBoxAll = CheckBoxAll;
        checkAll = false;
    }

    public List<SmsContactGroup> getSmsContactGroups() {
        return mGroups;
    }
    
    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        notifyDataSetChanged();
    }

    public void setChooseMode(ChooseMode mode) {
        mChooseMode = mode;
        notifyDataSetChanged();
    }
    
    public int getSendMode(){
    	return 0;
    }
    /**
     * True only when there are no groups; groups with no contacts still count as data.
     */
    public boolean isEmpty(){
    	return mGroups.isEmpty();
    }

	/**
	 * RADIO returns the remembered contact's name or "". MULTI lists up to three ordered, selected
	 * names joined by "、", and from four upward appends "等N人" with the total. With A to E
	 * selected, num reaches 4 at D, so D and E are skipped and the result is "A、B、C等5人"; with
	 * exactly three it is "A、B、C".
	 */
	public String getSelectedContactName() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		if (mChooseMode == ChooseMode.RADIO) {
			if (mCheckedContact != null) {
				sb.append(mCheckedContact.getName());
			}
		} else if (mChooseMode == ChooseMode.MULTI) {
			int num = 0;
			for (SmsContactGroup group : mGroups) {
				for (SmsContact contact : group.getContact()) {
					if (contact.isOrdered() && contact.isSelected()) {
						num++;
						if(num<4){
							if (first) {
								first = false;
							} else {
								sb.append("、");
							}
							sb.append(contact.getName());
						}
					}
				}
			}
			if(num>=4){
				sb.append("等"+num+"人");
			}
		}
		return sb.toString();
	}

    /**
     * Ids come out in group order, separated by commas, covering only contacts that are both
     * ordered and selected. When nothing is picked the result is "".
     */
    public String getSelectedContactIds() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (mChooseMode == ChooseMode.RADIO) {
            if (mCheckedContact != null) {
                sb.append(mCheckedContact.getId());
            }
        } else if (mChooseMode == ChooseMode.MULTI) {
            for (SmsContactGroup group : mGroups) {
                for (SmsContact contact : group.getContact()) {
                    if (contact.isOrdered() && contact.isSelected()) {
                        if (first) {
                            first = false;
                        } else {
                            sb.append(",");
                        }
                        sb.append(contact.getId());
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * The caller's contacts are copied by reference into this adapter's own list, so later adds to
     * or removals from the caller's list are not seen.
     */
    public void setSmsContactGroups(List<SmsContactGroup> groups) {
        // the single pick belongs to the old groups' contacts
        mCheckedContact = null;
        mGroups.clear();
        mGroups.addAll(groups);
        notifyDataSetChanged();
    }

    public void setOnContactSelectedChangedListener(OnContactSelectedChangedListener listener) {
        mListener = listener;
    }
    
	/**
	 * Sets the flag on every group, but only on ordered contacts; unordered contacts keep whatever
	 * selected state they had. The label, the listener and a redraw then follow.
	 */
	public void selecteAllContact(boolean selecte) {
		int i = 0;
		int groupNum = mGroups.size();
		int num = 0;
		while (i < groupNum) {
			SmsContactGroup group = mGroups.get(i);
			group.setSelected(selecte);
			List<SmsContact> contactList = mGroups.get(i).getContact();
			for (SmsContact item : contactList) {
				if(item.isOrdered()){
					num++;
					item.setSelected(selecte);
				}
			}
			i++;
		}
		isSelectedAllNum();
		checkAll = selecte?true:false;
		notifyDataSetChanged();
	}
    
	/**
	 * An out-of-range groupIndex throws.
	 */
	public void selecteGroupContact(boolean selecte,int groupIndex) {
		// The group flag is set even when none of its contacts are ordered.
		SmsContactGroup group = mGroups.get(groupIndex);
		group.setSelected(selecte);
		List<SmsContact> contactList = mGroups.get(groupIndex).getContact();
		for (SmsContact item : contactList) {
			if(item.isOrdered()){
				item.setSelected(selecte);
			}
		}
		isSelectedAllNum();
		notifyDataSetChanged();
	}
    
	/**
	 * 判断是否是全选
	 */
	private boolean isSelectedAll(){
		int i = 0;
		int groupNum = mGroups.size();
		while(i<groupNum){
			List<SmsContact> contactList = mGroups.get(i).getContact();
			int j = 0;
			while(j<contactList.size()){
				SmsContact item = contactList.get(j);
				//没有权限的置空判断
				if(item.isOrdered()&&!item.isSelected()){	
					return false;
				}
				j++;
			}
			i++;
		}
		return true;
	}
	
	/**
	 * 判断是否选择了多少人
	 */
	private void isSelectedAllNum(){
		int i = 0;
		int groupNum = mGroups.size();
		int num = 0 ;
		while(i < groupNum){
			List<SmsContact> contactList = mGroups.get(i).getContact();
			for(SmsContact item : contactList){
				if(item.isSelected())
				num++;
			}
			i++;
		}
		mCheckBoxAll.setText("全选（已选择 " + num + "人 ）");
		if(mListener != null){
    		mListener.onContactSelectedChanged(getSelectedContactName());
    	}
	}
	
	/**
	 * 判断选择的人数
	 */
	private String isSelectedGroupNum(int groupNum){
		int num = 0 ;
		List<SmsContact> contactList = mGroups.get(groupNum).getContact();
		for (SmsContact item : contactList) {
			if (item.isSelected())
				num++;
		}
		return num + "/" + mGroups.get(groupNum).getContact().size();
		
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 in ONLY_GROUP mode or when a group's contact list is null.
        return mShowMode == ShowMode.ONLY_GROUP ? 0 : (mGroups.get(groupPosition).getContact() != null ? mGroups
                .get(groupPosition).getContact().size() : 0);
    }

    @Override
    public SmsContactGroup getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public SmsContact getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).getContact().get(childPosition);
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    // 此分组是否已经全选
    public boolean isGroupSelectedAll(int groupPosition) {
        int childCount = getChildrenCount(groupPosition);
        for (int i = 0; i < childCount; i++) {
            SmsContact item = getChild(groupPosition, i);
            if (item.isOrdered() && !item.isSelected()) {//没有权限的置空判断
                return false;
            }
        }
        return true;
    }
    
    // 此分组是否全部没有权限
    public boolean isAllNoOrder(int groupPosition) {
        int childCount = getChildrenCount(groupPosition);
        	for (int i = 0; i < childCount; i++) {
                SmsContact item = getChild(groupPosition, i);
                if (item.isOrdered()) {//有权限
                	return false;
                }
                
                
            }
        
        return true;
    }
    /**
     * Changes only ordered contacts and leaves the group's own flag unchanged.
     */
    private void chooseGroup(int groupPosition,boolean choose) {
        int childCount = getChildrenCount(groupPosition);
        for (int i = 0; i < childCount; i++) {
            SmsContact item = getChild(groupPosition, i);
            if(item.isOrdered())
            item.setSelected(choose);
        }
    }
    
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sms_contact_group_item, parent, false);
        }
        final SmsContactGroup item = getGroup(groupPosition);
        TextView nameView = (TextView) convertView.findViewById(R.id.group_name);
        TextView choose_number = (TextView) convertView.findViewById(R.id.choose_number);
        nameView.setText(item.getName());
        final CheckBox ck = (CheckBox)convertView.findViewById(R.id.check_box);
        // Built from isSelectedGroupNum as "selected/total".
        final String num = isSelectedGroupNum(groupPosition);
        choose_number.setText("选择   " + num + " 人");
        if (mChooseMode == ChooseMode.MULTI) {
        	// shown again: a view bound in RADIO mode had it hidden
        	ck.setVisibility(View.VISIBLE);
        	ck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						if(mListener != null){
				        	// item.isSelected() is read before selecteGroupContact changes it, so
				        	// the listener and the group update get the same new value.
				        	mListener.onContactGroupSelectedChanged(!item.isSelected(), groupPosition);
						}
						selecteGroupContact(!item.isSelected(), groupPosition);
						isSelectedAllNum();
				}
			});
			  // The box follows the group flag, not its children, so selecting every contact one
			  // by one does not tick the group box.
			  if (item.isSelected()) {
				  ck.setChecked(true);
			  }
			  else {
				  ck.setChecked(false);
			  }
        } else if (mChooseMode == ChooseMode.RADIO) {
        	// RADIO hides the group box, so no whole-group choice is offered in that mode.
        	ck.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void onGroupCheckBoxClick(int groupPosition, SmsContactGroup item) {
        chooseGroup(groupPosition, !item.isSelected());
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sms_contact_item, parent, false);
        }
        final SmsContact item = getChild(groupPosition, childPosition);

        TextView nameView = (TextView) convertView.findViewById(R.id.contact_name);
        nameView.setText(item.getName());
        TextView phoneView = (TextView) convertView.findViewById(R.id.contact_phone);
        // Sets the phone number as a hint with a "TEL:" prefix; the text itself is not set here.
        phoneView.setHint("TEL:"+item.getTelphone());
        CheckBox ck = (CheckBox)convertView.findViewById(R.id.check_box);

        // Only ordered rows get a click listener. An unordered row clears its listener and unticks
        // its box, because a recycled view may still hold the state of an ordered contact.
        if (item.isOrdered()) {
        	ck.setChecked(item.isSelected());
        	convertView.setBackgroundColor(mContext.getResources().getColor(R.color.sms_contact_order));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChildCheckBoxClick(item);
                    // onChildCheckBoxClick refreshes the label in MULTI mode only, so this call
                    // also covers RADIO clicks.
                    isSelectedAllNum();
                }
            });
        } else {
        	convertView.setBackgroundColor(mContext.getResources().getColor(R.color.sms_contact_no_order));
        	convertView.setOnClickListener(null);
            ck.setChecked(false);
        }

        return convertView;
    }

    /**
     * MULTI flips the flag. In RADIO, clicking the remembered contact clears it; clicking another
     * clears the old one first. For example, with A picked, a click on B leaves A unselected and B
     * selected, and mCheckedContact becomes B. Group flags are untouched in both modes.
     */
    private void onChildCheckBoxClick(SmsContact item) {
        if (mChooseMode == ChooseMode.MULTI) {
            item.setSelected(!item.isSelected());
            isSelectedAllNum();
        	notifyDataSetChanged();
        } else if (mChooseMode == ChooseMode.RADIO) {
            if (item.isSelected()) {
                item.setSelected(false);
                mCheckedContact = null;
                notifyDataSetChanged();
            } else {
                if (mCheckedContact != null) {
                    mCheckedContact.setSelected(false);
                }
                item.setSelected(true);
                mCheckedContact = item;
                notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
