/*
 * Common serializable base for the data classes; toString defers to Object, giving the class name
 * and hash code.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.io.Serializable;

/**
 * 一个空的基类
 */
public class BaseData implements Serializable {

    private static final long serialVersionUID = -3315314175507739235L;
    public String toString() {
        return super.toString();
    }
}
