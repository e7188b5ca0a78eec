/*
 * Contract that screens implement so shared code can ask who is logged in and in which role, and
 * can react to an expired token.
 */
package com.ralsarex.mobile72.ah.hs;

import com.ralsarex.mobile72.ah.hs.data.Account;

/**
 * 界面组件（Activity / Fragment）共有的账号与 token 失效处理。
 * User type 1 is a teacher, 3 a parent.
 */
public interface ISchoolComponent {

    /** 用户 token 失效 */
    void onTokenExpires();

    Account getAccount();

    boolean isTeacher();

    boolean isParent();

    String getAccountName();
}
