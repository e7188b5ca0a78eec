/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package com.ralsarex.mobile72.ah.hs.data;

public class ProgressData {

}
