/*
 * Holds one contact group with a stored member count and an in-memory member list. The factory
 * reads only the group's own columns. The caller attaches members afterwards, so the list size and
 * memberNum can differ.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import com.ralsarex.mobile72.ah.hs.data.utils.CursorHelper;

/**
 * 短信通讯录的一个分组（班级或工作组）及其成员。
 */
public class SmsContactGroup extends BaseData {

	private static final long serialVersionUID = 1477172371420812999L;

	private long id;
	private String name;
	private int memberNum;
	/**
	 * Starts as an empty list, so getContact is non-null until someone passes null to setContact.
	 */
	private List<SmsContact> contact = new ArrayList<SmsContact>();
	private boolean selected;

	/**
	 * A row of the sms_contact_group table. The members are not loaded; the list stays empty
	 * until setContact.
	 */
	public static SmsContactGroup fromCursorHelper(CursorHelper helper) {
		SmsContactGroup group = new SmsContactGroup();
		group.id = helper.getLong("id");
		group.name = helper.getString("name");
		// Read from column "member_count"; 0 when the column is absent.
		group.memberNum = helper.getInt("member_count");
		return group;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The member count as the server reported it, not the size of the contact list.
	 */
	public int getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(int memberNum) {
		this.memberNum = memberNum;
	}

	public List<SmsContact> getContact() {
		return contact;
	}

	public void setContact(List<SmsContact> contact) {
		// Keeps the caller's list itself, so later changes to that list show up here.
		this.contact = contact;
	}

	/**
	 * Selection state in the recipient picker; never stored.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
