/*
 * Parses a "groupList" reply into SmsContactGroup objects, each with its own list of SmsContact
 * members read from the nested "group_members" array. Both factory methods read the same keys in
 * the same order and build identical results. The outer loop fills the group fields, and the inner
 * loop builds the member list, which is attached before the group is added. Every field is read
 * with a get accessor, so a single missing or mistyped key anywhere aborts the whole parse with
 * JSONException.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSmsContact extends BaseData {

	private static final long serialVersionUID = 6776818898286560051L;
	private List<SmsContactGroup> smsContact;

	public static ListSmsContact fromJsonObject(JSONObject json) throws JSONException {
		JSONArray jsonArray = json.getJSONArray("groupList");
		
		int groupNum = jsonArray.length();
		
		ListSmsContact result = new ListSmsContact();
		
		List<SmsContactGroup> contacts  = new ArrayList<SmsContactGroup>(groupNum);
		for (int i = 0; i < groupNum; i++) {
			JSONObject groupJson = jsonArray.getJSONObject(i);
			SmsContactGroup group = new SmsContactGroup();
			group.setId(groupJson.getLong("group_id"));
			group.setName(groupJson.getString("group_name"));
			// memberNum comes straight from "group_members_count" and is never compared with the
			// length of "group_members". The two can differ if the server sends them
			// inconsistently.
			group.setMemberNum(groupJson.getInt("group_members_count"));
			JSONArray jsonContactArr = groupJson.getJSONArray("group_members");
			
			int contactNum = jsonContactArr.length();
			List<SmsContact> groupContact = new ArrayList<SmsContact>(contactNum);
			
			for (int j = 0; j < contactNum; j++) {
				JSONObject contactJson = jsonContactArr.getJSONObject(j);
				SmsContact contact = new SmsContact();
				contact.setId(contactJson.getLong("id"));
				contact.setName(contactJson.getString("name"));
				contact.setOrderDes(contactJson.getString("order_des"));
				contact.setOrderStatus(contactJson.getInt("order_status"));
				contact.setProvince(contactJson.getString("province_add"));
				contact.setTelphone(contactJson.getString("tel"));
				groupContact.add(contact);
			}
			// The member list is attached only after the inner loop has filled it. A group whose
			// "group_members" array is empty still gets an empty, non-null list.
			group.setContact(groupContact);
			contacts.add(group);
		}
		result.setSmsContact(contacts);
		return result;
	}
	/**
	 * Reads exactly the same keys as fromJsonObject and returns the same structure. Any change to
	 * the reply format has to be made in both methods.
	 */
	public static ListSmsContact fromJsonObjectAddressBook(JSONObject json) throws JSONException {
		JSONArray jsonArray = json.getJSONArray("groupList");
		
		int groupNum = jsonArray.length();
		
		ListSmsContact result = new ListSmsContact();
		
		List<SmsContactGroup> contacts  = new ArrayList<SmsContactGroup>(groupNum);
		for (int i = 0; i < groupNum; i++) {
			JSONObject groupJson = jsonArray.getJSONObject(i);
			SmsContactGroup group = new SmsContactGroup();
			group.setId(groupJson.getLong("group_id"));
			group.setName(groupJson.getString("group_name"));
			group.setMemberNum(groupJson.getInt("group_members_count"));
			JSONArray jsonContactArr = groupJson.getJSONArray("group_members");
			
			int contactNum = jsonContactArr.length();
			List<SmsContact> groupContact = new ArrayList<SmsContact>(contactNum);
			
			for (int j = 0; j < contactNum; j++) {
				JSONObject contactJson = jsonContactArr.getJSONObject(j);
				SmsContact contact = new SmsContact();
				contact.setId(contactJson.getLong("id"));
				contact.setName(contactJson.getString("name"));
				contact.setOrderDes(contactJson.getString("order_des"));
				contact.setOrderStatus(contactJson.getInt("order_status"));
				contact.setProvince(contactJson.getString("province_add"));
				contact.setTelphone(contactJson.getString("tel"));
				groupContact.add(contact);
			}
			group.setContact(groupContact);
			contacts.add(group);
		}
		result.setSmsContact(contacts);
		return result;
	}
	public List<SmsContactGroup> getSmsContact() {
		return smsContact;
	}

	public void setSmsContact(List<SmsContactGroup> smsContact) {
		this.smsContact = smsContact;
	}

}
