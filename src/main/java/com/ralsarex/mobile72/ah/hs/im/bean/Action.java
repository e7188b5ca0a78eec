/*
 * Defines the "action" key and its string values; subclasses put the key with one of these values
 * into an outgoing message to choose the operation.
 */
package com.ralsarex.mobile72.ah.hs.im.bean;

public class Action extends MessageOut{
	
	public static final String KEY_ACTION = "action";
	
	/**
	 * 发送消息
	 */
	public static final String VALUE_SEND = "send";
	/**
	 * 登陆
	 */
	public static final String VALUE_LOGIN = "login";
	/**
	 * 心跳
	 */
	public static final String VALUE_HB = "hb";
	/**
	 * 获取联系人
	 */
	public static final String VALUE_GET_CONTACT = "roster";
	/**
	 * 新建分组
	 */
	public static final String VALUE_CREATE_GROUP = "create_group";
	
	/**
	 * 退出群组
	 */
	public static final String VALUE_EXIT_GROUP = "quit_group";
	
}
