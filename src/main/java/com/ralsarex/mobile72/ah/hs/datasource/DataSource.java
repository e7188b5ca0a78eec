/*
 * Thin facade over SchoolDB that the app calls to store and read accounts, classes, SMS, contacts,
 * discussions, albums, ads, notices, auditorium entries and short-number relations. Apart from
 * getDb, each public method fetches the database through getDb and forwards its arguments. A few
 * add a little logic: the two SMS contact-group readers pick between two queries, getIMContacts
 * turns the grade id into a String, getContactGroupById fixes its third argument, and
 * deleteDataByAccountName chains five deletes. One SchoolDB instance is created lazily and then
 * shared by every call on this object.
 */
package com.ralsarex.mobile72.ah.hs.datasource;

import android.content.ContentValues;
import android.content.Context;

import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.data.Ad;
import com.ralsarex.mobile72.ah.hs.data.Album;
import com.ralsarex.mobile72.ah.hs.data.Auditorium;
import com.ralsarex.mobile72.ah.hs.data.CornetRelationRet;
import com.ralsarex.mobile72.ah.hs.data.Discuss;
import com.ralsarex.mobile72.ah.hs.data.LocalSmsMeta;
import com.ralsarex.mobile72.ah.hs.data.ParentClass;
import com.ralsarex.mobile72.ah.hs.data.Sms;
import com.ralsarex.mobile72.ah.hs.data.SmsContactGroup;
import com.ralsarex.mobile72.ah.hs.data.TeacherClass;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.datasource.database.SchoolDB;

import java.util.List;

public class DataSource {

    /**
     * Context that getDb passes to the SchoolDB constructor; it is kept so getDb can build the
     * instance whenever mSchoolDb is still null.
     */
    private Context mAppContext;

    /**
     * Created once by getDb and reused after that. Every method below reaches the database through
     * getDb, never through this field directly.
     */
    private SchoolDB mSchoolDb;

    /**
     * Builds the SchoolDB eagerly through getDb, so mSchoolDb is already set when the constructor
     * returns. The app context is stored as given.
     */
    public DataSource(Context app) {
        mAppContext = app;
        getDb();
    }

    /**
     * Lazy initialisation under the object's monitor. Synchronized stops two threads that both see
     * null from each creating a SchoolDB. After the first call, every caller gets the same
     * instance.
     */
    public synchronized SchoolDB getDb() {
        if (mSchoolDb == null) {
            mSchoolDb = new SchoolDB(mAppContext);
        }
        return mSchoolDb;
    }

    /*****************************************************
     * account data source reading
     *****************************************************/
    public long addAccount(ContentValues cv) {
        // Calls replaceAccount rather than an insert. DataSchema declares account_name unique,
        // which is the column a replace conflicts on. The returned long is whatever SchoolDB
        // reports.
        return getDb().replaceAccount(cv);
    }

    public Account getDefaultAccount() {
        return getDb().getDefaultAccount();
    }

    /**
     * The class list is written under accountName. insertParentClass below does the same for the
     * parent_class store.
     */
    public boolean insertTeacherClass(String accountName, List<TeacherClass> clsses) {
        return getDb().insertTeacherClass(accountName, clsses);
    }

    public boolean insertParentClass(String accountName, List<ParentClass> clsses) {
        return getDb().insertParentClass(accountName, clsses);
    }

    public Account[] getAccounts() {
        return getDb().getAccounts();
    }

    public int setDefaultAccount(String accountName, boolean isDefault) {
        return getDb().setDefaultAccount(accountName, isDefault);
    }

    public int clearDefaultAccount() {
        return getDb().clearDefaultAccount();
    }


    public int deleteAccount(final String accountName) {
        return getDb().deleteAccount(accountName);
    }

    public int updateAccountSyncTeacherClassTime(String accountName, long time) {
        return getDb().updateAccountSyncTeacherClassTime(accountName, time);
    }

    public Account getIMAccount(String userName) {
        return getDb().getIMAccount(userName);
    }

    public int updateAccountSyncHSContactTime(String accountName, long time) {
        return getDb().updateAccountSyncHSContactTime(accountName, time);
    }

    public int updateAccountSyncJSContactTime(String accountName, long time) {
        return getDb().updateAccountSyncJSContactTime(accountName, time);
    }

    /*****************************************************
     * sms data source reading
     *****************************************************/

    public boolean insertHomeSmsContact(String username, List<SmsContactGroup> groupList) {
        return getDb().insertHomeSmsContact(username, groupList);
    }

    /**
     * includePhoneNumber only picks which SchoolDB query runs. onlyGroup is passed through to
     * either query unchanged.
     */
    public List<SmsContactGroup> getHomeSmsContactGroups(String username, boolean onlyGroup, boolean includePhoneNumber) {
        if (includePhoneNumber) {
            return getDb().getHomeSmsContactGroupsWithTel(username, onlyGroup);
        }
        return getDb().getHomeSmsContactGroups(username, onlyGroup);
    }

    public boolean insertJobSmsContact(String username, List<SmsContactGroup> groupList) {
        return getDb().insertJobSmsContact(username, groupList);
    }

    /**
     * Same split as the home contacts: the flag picks the query with or without telephone numbers,
     * and onlyGroup is passed through unchanged.
     */
    public List<SmsContactGroup> getJobSmsContactGroups(String username, boolean onlyGroup, boolean includePhoneNumber) {
        if (includePhoneNumber) {
            return getDb().getJobSmsContactGroupsWithTel(username, onlyGroup);
        }
        return getDb().getJobSmsContactGroups(username, onlyGroup);
    }

    public boolean insertSms(String username, int box, String month, List<Sms> data, boolean append) {
        return getDb().insertSms(username, box, month, data, append);
    }
    /**
     * Takes the same arguments as insertSms but goes to SchoolDB's insertSmsHistory. DataSchema
     * gives sms_history fewer columns than sms: it has no favorite flag, record time or outbound
     * status.
     */
    public boolean insertSmsHistory(String username,int box,String month,List<Sms> data,boolean append){
        return getDb().insertSmsHistory( username, box, month, data, append);
    }

    /**
     * values carries the column updates, and session_id is passed separately; sms_history has a
     * matching sms_session_id text column.
     */
    public int updateSmsHistory(String username, int box, ContentValues values, String session_id){
        return getDb().updateSmsHistory(username, box, values, session_id);
    }

    public List<LocalSmsMeta> getSmsHistory(String username, String month, int smsType){
        return getDb().getSmsHistory(username, month, smsType);
    }
    /**
     * Same as getSmsHistory with an extra content string forwarded as it is.
     */
    public List<LocalSmsMeta> querySmsHistory(String username, String month, int smsType,String content){
        return getDb().querySmsHistory(username, month, smsType,content);
    }


    public List<LocalSmsMeta> getSms(String username, String month, int smsType) {
        return getDb().getSms(username, month, smsType);
    }
    /*****************************************************
     * contact data source reading
     *****************************************************/
    public boolean insertContact(String accountName, List<ClazzWorkContactGroup> groupList) {
        // Delegates to SchoolDB.insertContacts, the plural name, with the groups for accountName.
        return getDb().insertContacts(accountName, groupList);
    }

    public List<ClazzWorkContactGroup> getContactGroups(String accountName, boolean isGetTeacherContacts, boolean onlyGroup, String classid) {
       return getDb().getContactGroups(accountName,isGetTeacherContacts,onlyGroup,classid);
    }

    public List<ClazzWorkContactGroup> getGradeClassNamesGroupList(String classid){
        return getDb().getGradeClassNamesGroupList(classid);
    }

    /**
     * grade_id is converted with String.valueOf before the call, so getIMContactsForTeacher
     * receives text. For example, 42 becomes "42" and -1 becomes "-1".
     */
    public List<ClazzWorkContact> getIMContacts(String accountName, boolean isTeacher, long grade_id) {
        return getDb().getIMContactsForTeacher(accountName, isTeacher, String.valueOf(grade_id));
    }

    public List<ClazzWorkContact> getAllIMContacts(String accountName, String keyWord) {
        return getDb().getAllIMContacts(accountName, keyWord);
    }
    /**
     * insert discusses by accountName,classId
     */
    public boolean insertDiscusses(String accountName, long classId, List<Discuss> discusseList, boolean append) {
        return getDb().insertDiscusses(accountName, classId, discusseList, append);
    }

    /**
     * get discusses by accountName,classId
     */
    public List<Discuss> getDiscusses(String accountName, long classId) {
        return getDb().getDiscusses(accountName, classId);
    }

    /**
     * insert albums by accountName,classId
     */
    public boolean insertAlbums(String accountName, long classId, List<Album> albumList, boolean append) {
        // Delegates to SchoolDB.insertAlbumes with all four arguments unchanged. getAlbums below
        // reads through getAlbumes the same way.
        return getDb().insertAlbumes(accountName, classId, albumList, append);
    }

    /**
     * get albums by accountName,classId
     */
    public List<Album> getAlbums(String accountName, long classId) {
        return getDb().getAlbumes(accountName, classId);
    }

    /**
     * Ads take no account argument, and AdTable has no account column. deleteOld is forwarded, and
     * SchoolDB decides what it clears.
     */
    public boolean insertAdList(List<Ad> adlist,boolean deleteOld){
        return getDb().insertAdList(adlist, deleteOld);
    }

    /**
     * AdTable declares ad_lasttime as a text column, and the value comes back here as a String.
     */
    public String getLastAdTime(){
        return getDb().getLastAdTime();
    }

    public List<Ad> getAdList(){
        return getDb().getAdList();
    }

    public ClazzWorkContact getContactById(String accountName, long contactId) {
        return getDb().getContactById(accountName, contactId);
    }

    public ClazzWorkContactGroup getContactGroupById(String accountName,long groupId){
        // Always passes true as the third argument, so callers of this facade have no way to
        // request false.
        return getDb().getContactGroupById(accountName, groupId, true);
    }

    /**
     * SMSNoticeTable makes smsid not null and unique, so a second plain insert of the same id
     * conflicts. replaceSMSNotice takes a full ContentValues instead.
     */
    public boolean insertSMSNotice(String smsID){
        return getDb().insertSMSNotice(smsID);
    }

    public long replaceSMSNotice(ContentValues cv) {
        return getDb().replaceSMSNotice(cv);
    }

    public Boolean getSMSNoticeCount(String SMSID) {
        return getDb().getSMSNoticeCount(SMSID);
    }

    /**
     * Clears five per-account stores in this fixed order: parent classes, SMS, SMS contacts, SMS
     * contact groups, teacher classes. Each call's return value is discarded, and nothing here
     * wraps them in a transaction, so if one throws, the later tables keep their rows. The account
     * row, discussions, albums and class-work contacts are not touched by this method.
     */
    public void deleteDataByAccountName(String accountName){
        getDb().deleteParentClass(accountName);
        getDb().deleteSms(accountName);
        getDb().deleteSmsContact(accountName);
        // Contacts are removed before their groups. DataSchema also defines a group_delete trigger
        // that deletes sms_contact rows whose group_id matches a deleted group's id.
        getDb().deleteSmsContactGroup(accountName);
        getDb().deleteTeacherClass(accountName);
    }
    
    public boolean insertAuditoriumAction(List<Auditorium> list){
    	return getDb().insertAuditoriumAction(list);
    }
    
    /**
     * r_id is a String key; getAuditoriumProList takes the same key for reading.
     */
    public boolean insertAuditoriumProAction(String r_id,List<Auditorium> list){
    	return getDb().insertAuditoriumProAction(r_id,list);
    }
    
    /**
     * Delegates to SchoolDB.deleteAuditoriumList and takes no account argument. The int result
     * comes straight from SchoolDB.
     */
    public int clearAuditoriumList(){
    	return getDb().deleteAuditoriumList();
    }
    
    public List<Auditorium> getAuditoriumList(){
    	return getDb().getAuditoriumList();
    }
    
    public List<Auditorium> getAuditoriumProList(String r_id){
    	return getDb().getAuditoriumProList(r_id);
    }

    /**
     * Writes one short-number relation. The cornerelational table requires short_dn to be non-null
     * but has no unique constraint, so the table itself does not reject a repeated short number.
     */
    public boolean insertCornetRelational(String short_d, String name, int type, String class_name){
        return getDb().insertCornetRelational(short_d, name, type, class_name);
    }
    public int clearCornetRelation(){
        return getDb().deleteCornetRelation();
    }
    /**
     * Looks up by the same short_dn string that insertCornetRelational writes.
     */
    public CornetRelationRet queryCornetRelationByDn(String short_dn){
        return getDb().queryCornetRelationByDn(short_dn);
    }

}
