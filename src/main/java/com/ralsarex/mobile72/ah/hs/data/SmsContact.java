/*
 * Holds one recipient-picker contact. The static factory maps a database row through CursorHelper,
 * and the setters cover other sources. isOrdered derives the ordering rule from the stored status.
 * The picker's selection flag lives on the same object but is never read from the row.
 */
package com.ralsarex.mobile72.ah.hs.data;

import com.ralsarex.mobile72.ah.hs.data.utils.CursorHelper;

/**
 * 短信通讯录里的一个联系人。ListSmsContact fills it from "group_members".
 */
public class SmsContact extends BaseData {

	private static final long serialVersionUID = 5520473122737497481L;

	private long id;
	private String name;
	private String orderDes;
	private int orderStatus;
	private String province;
	private String telphone;
	private boolean selected;

	/**
	 * A row of the sms_contact table.
	 */
	public static SmsContact fromCursorHelper(CursorHelper helper) {
		// The helper gives null or 0 for any column the row lacks, so a partial row still yields a
		// contact; selected is not read and starts false.
		SmsContact contact = new SmsContact();
		contact.id = helper.getLong("id");
		contact.name = helper.getString("name");
		contact.province = helper.getString("province");
		contact.telphone = helper.getString("telphone");
		// The status comes from column "order_state" and the text from "order_desc"; the names
		// differ from the fields.
		contact.orderStatus = helper.getInt("order_state");
		contact.orderDes = helper.getString("order_desc");
		return contact;
	}

	/**
	 * Only a contact who has ordered the service (order status 1) can be chosen as a recipient.
	 */
	public boolean isOrdered() {
		// Any other value gives false, including the 0 a missing order_state column yields.
		return orderStatus == 1;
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

	public String getOrderDes() {
		return orderDes;
	}

	public void setOrderDes(String orderDes) {
		this.orderDes = orderDes;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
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
