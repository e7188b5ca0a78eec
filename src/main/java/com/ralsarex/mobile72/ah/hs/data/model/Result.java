/*
 * Serializable holder for an int result and three public text fields.
 */
package com.ralsarex.mobile72.ah.hs.data.model;

import java.io.Serializable;

public class Result implements Serializable {
	public int result;
	public String desc;
	
	public String description;
	public String msg;
}
