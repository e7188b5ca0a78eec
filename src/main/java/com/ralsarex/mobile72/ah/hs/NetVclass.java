package com.ralsarex.mobile72.ah.hs;

/**
 * 登录结果中的年级标志，登录时写入。
 */
public class NetVclass {

    /** LoginResult.getGrade() of the last login; registration is open to parents only when it is 1. */
    public static int GRADE = 0;
}
