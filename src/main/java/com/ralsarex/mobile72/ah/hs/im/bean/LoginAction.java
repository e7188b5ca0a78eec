/*
 * Builds a login action carrying the access token and "android".
 */
package com.ralsarex.mobile72.ah.hs.im.bean;

public class LoginAction extends Action{
	
	public LoginAction(String accessToken){
		put(KEY_ACTION, VALUE_LOGIN);
		put("token", accessToken);
		put("from", "android");
	}
	
}
