/*
 * Models a logged-in account as a serializable data holder. fromCursor fills it from one database
 * row, and callers read it back through plain getters and setters. Each column is matched to a
 * field by name through CursorHelper. The parent and teacher class arrays are not columns, so they
 * stay null until setParentClass or setTeacherClass is called. toString writes every scalar field
 * and then, when present, each class array as a bracketed, comma-separated list of braced entries.
 */
package com.ralsarex.mobile72.ah.hs.data;

import android.database.Cursor;

import com.ralsarex.mobile72.ah.hs.data.utils.CursorHelper;

public class Account extends BaseData {

    /**
     * Changing this value makes Account objects serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -2245077908630633334L;
    private String accountName;
    private String accountPassword;
    private String userName;
    private long userId;
    private int userType;
    /**
     * Filled from the xxt_access_token column; sqAccessToken comes from sq_access_token.
     */
    private String xxtAccessToken;
    private String sqAccessToken;
    /**
     * The current class, read from current_class_name and current_class_id, separate from the
     * class arrays below.
     */
    private String className;
    private long classId;
    /**
     * Never read by fromCursor; it stays null unless set, and toString then leaves out its section
     * entirely.
     */
    private ParentClass[] parentClass;
    private TeacherClass[] teacherClass;
    /**
     * Read from the last_login_date column.
     */
    private long lastLoginTime;
    /**
     * Kept as an int read from the remember column, not as a boolean.
     */
    private int remember;
    /**
     * Read from last_sync_teacher_class_date; the two contact sync values come from
     * last_sync_home_sms_contact and last_sync_job_sms_contact.
     */
    private long lastSyncTeacherClass;
    private long lastSyncHomeSmsContact;
    private long lastSyncJobSmsContact;
    /**
     * Read from the im_token column, with imId from im_id.
     */
    private String imAccessToken;
    private long imId;
    private String sign;
    
    
    /**
     * Every value is looked up by column name through CursorHelper, so each string here must match
     * a column of the table the cursor came from. Renaming a column requires changing the matching
     * string. Values are taken from whichever row the cursor currently points at.
     */
    public static Account fromCursor(Cursor cursor) {

        CursorHelper helper = new CursorHelper(cursor);
        Account accountMeta = new Account();
        accountMeta.setAccountName(helper.getString("account_name"));
        accountMeta.setAccountPassword(helper.getString("account_password"));
        accountMeta.setUserId(helper.getLong("user_id"));
        accountMeta.setUserName(helper.getString("user_name"));
        accountMeta.setUserType(helper.getInt("user_type"));
        accountMeta.setXxtAccessToken(helper.getString("xxt_access_token"));
        accountMeta.setSqAccessToken(helper.getString("sq_access_token"));
        accountMeta.setClassId(helper.getLong("current_class_id"));
        accountMeta.setClassName(helper.getString("current_class_name"));
        accountMeta.setLastLoginTime(helper.getLong("last_login_date"));
        accountMeta.setLastSyncTeacherClass(helper.getLong("last_sync_teacher_class_date"));
        accountMeta.setLastSyncHomeSmsContact(helper.getLong("last_sync_home_sms_contact"));
        accountMeta.setLastSyncJobSmsContact(helper.getLong("last_sync_job_sms_contact"));
        accountMeta.setRemember(helper.getInt("remember"));
        accountMeta.setimAccessToken(helper.getString("im_token"));
        accountMeta.setimId(helper.getLong("im_id"));
        accountMeta.setSign(helper.getString("sign"));
        return accountMeta;
    }
    

    /**
     * The labels are not uniform: xxtAccessToken, sqAccessToken, remember, imAccessToken and imId
     * have no colon, and the last three scalars end with a period instead of a space. For userId 7
     * and userType 1 the text contains "id:7 name:... type:1 ".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("accountName:").append(accountName).append(" ");
        sb.append("accountPassword:").append(accountPassword).append(" ");
        sb.append("id:").append(userId).append(" ");
        sb.append("name:").append(userName).append(" ");
        sb.append("type:").append(userType).append(" ");
        sb.append("className:").append(className).append(" ");
        sb.append("classId:").append(classId).append(" ");
        sb.append("xxtAccessToken").append(xxtAccessToken).append(" ");
        sb.append("sqAccessToken").append(sqAccessToken).append(" ");
        sb.append("lastLoginTime:").append(lastLoginTime).append(" ");
        sb.append("lastSyncTeacherClass:").append(lastSyncTeacherClass).append(" ");
        sb.append("lastSyncHomeSmsContact:").append(lastSyncHomeSmsContact).append(" ");
        sb.append("lastSyncJobSmsContact:").append(lastSyncJobSmsContact).append(" ");
        sb.append("remember").append(remember).append(".");
        sb.append("imAccessToken").append(imAccessToken).append(".");
        sb.append("imId").append(imId).append(".");
        // isFirst suppresses the comma before the first entry only, so two entries give
        // parentClass:[{a},{b}], where a and b are the entries' own toString output.
        if (parentClass != null) {
            sb.append("parentClass:[");
            boolean isFirst = true;
            for (ParentClass pc : parentClass) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append(",");
                }
                sb.append("{").append(pc.toString()).append("}");
            }
            sb.append("]");
        }
        // Uses the same layout as the parent list; an empty array prints teacherClass:[], while
        // null omits the section.
        if (teacherClass != null) {
            sb.append("teacherClass:[");
            boolean isFirst = true;
            for (TeacherClass tc : teacherClass) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append(",");
                }
                sb.append("{").append(tc.toString()).append("}");
            }
            sb.append("]");
        }
        return sb.toString();

    }


    public int getRemember() {
        return remember;
    }

    public void setRemember(int remember) {
        this.remember = remember;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    public long getUserId() {
        return userId;
    }
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
    /**
     * Placed among the sign accessors, but it only sets userId.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public String getXxtAccessToken() {
        return xxtAccessToken;
    }

    public void setXxtAccessToken(String accessToken) {
        this.xxtAccessToken = accessToken;
    }

    public String getSqAccessToken() {
        return sqAccessToken;
    }

    public void setSqAccessToken(String sqAccessToken) {
        this.sqAccessToken = sqAccessToken;
    }


    public String getAccountName() {
        return accountName;
    }


    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }


    public ParentClass[] getParentClass() {
        return parentClass;
    }


    public void setParentClass(ParentClass[] parentClass) {
        this.parentClass = parentClass;
    }


    public TeacherClass[] getTeacherClass() {
        return teacherClass;
    }


    public void setTeacherClass(TeacherClass[] teacherClass) {
        this.teacherClass = teacherClass;
    }


    public long getLastLoginTime() {
        return lastLoginTime;
    }


    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }


    public long getLastSyncTeacherClass() {
        return lastSyncTeacherClass;
    }


    public void setLastSyncTeacherClass(long lastSyncTeacherClass) {
        this.lastSyncTeacherClass = lastSyncTeacherClass;
    }


    public long getLastSyncHomeSmsContact() {
        return lastSyncHomeSmsContact;
    }


    public void setLastSyncHomeSmsContact(long lastSyncHomeSmsContact) {
        this.lastSyncHomeSmsContact = lastSyncHomeSmsContact;
    }


    public long getLastSyncJobSmsContact() {
        return lastSyncJobSmsContact;
    }


    public void setLastSyncJobSmsContact(long lastSyncJobSmsContact) {
        this.lastSyncJobSmsContact = lastSyncJobSmsContact;
    }

    public String getimAccessToken() {
        return imAccessToken;
    }


    /**
     * The lowercase "im" prefix differs from the other accessors; fromCursor calls this exact
     * name.
     */
    public void setimAccessToken(String imAccessToken) {
        this.imAccessToken = imAccessToken;
    }


    public long getimId() {
        return imId;
    }


    public void setimId(long imId) {
        this.imId = imId;
    }


}
