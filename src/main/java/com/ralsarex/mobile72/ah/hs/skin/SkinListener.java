/*
 * Empty interface in the skin package; it declares no methods.
 */
package com.ralsarex.mobile72.ah.hs.skin;

public interface SkinListener {
	
}
