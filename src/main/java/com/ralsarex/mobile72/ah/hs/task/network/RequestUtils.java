/*
 * Builds the request parameters for the app's server calls. Each static factory takes typed
 * values, converts numbers with String.valueOf and returns a new Bundle whose values are all
 * strings, stored under the field names the requests expect. The methods keep no state and share
 * nothing, so they can be called in any order, and each call yields a fresh bundle owned by the
 * caller. Some builders fill in defaults or change values along the way: null search text becomes
 * empty, fixed origin and province values are added, and some password fields are transformed
 * before they are stored. The nested SendSmsBuilder gathers message fields through chained setters
 * and writes them all out in one build() call.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;
import android.util.Log;

import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.data.MMSInfo;
import com.ralsarex.mobile72.ah.hs.utils.Utilities;

/**
 * Holds only static factories and has no fields, so nothing carries over between calls.
 */
public class RequestUtils {

    /**
     * The login bundle carries the account name, the class id as decimal text and the device
     * details. For example, classid 1024 is stored as "1024". Only the password is changed before
     * it is stored: its key holds the value returned by Utilities.md5(pwd) rather than pwd itself.
     */
    public static Bundle createLoginParams(String name, String pwd,
            long classid, String phoneType, String phoneSysVer,
            String phoneImei, String loginKey) {
        Bundle params = new Bundle();
        params.putString("username", name);

        // Callers pass the password as typed. Passing an already derived value would run it
        // through Utilities.md5 a second time.
        params.putString("password", Utilities.md5(pwd));
        params.putString("classid", String.valueOf(classid));

        params.putString("login_imei", phoneImei);
        params.putString("login_key", loginKey);
        params.putString("phone_model", phoneType);
        params.putString("phone_system", phoneSysVer);
        return params;
    }


    public static Bundle createLoginClazzWorkParams(String id) {
        Bundle params = new Bundle();
        params.putString("userid", id);
        return params;
    }

    /**
     * The type is sent as its decimal text, so 3 becomes "3".
     */
    public static Bundle createCheckPermissionParams(int type) {
        Bundle params = new Bundle();
        params.putString("type", String.valueOf(type));
        return params;
    }

    /**
     * Takes no arguments: type and grouptype are fixed at "2" and "1". These are the same keys
     * createGetSmsContactParams fills, but this bundle has no groupid.
     */
    public static Bundle createGetTeacherClassParams() {
        Bundle params = new Bundle();
        params.putString("type", String.valueOf(2));
        params.putString("grouptype", String.valueOf(1));
        return params;
    }

    /**
     * Uses the same keys as createGetTeacherClassParams plus groupid, with every value supplied by
     * the caller. A long id such as 9000000000 keeps all its digits, because String.valueOf(long)
     * writes the full value.
     */
    public static Bundle createGetSmsContactParams(int type, int groupType, long groupId) {
        Bundle params = new Bundle();
        params.putString("type", String.valueOf(type));
        params.putString("grouptype", String.valueOf(groupType));
        params.putString("groupid", String.valueOf(groupId));
        return params;
    }

    /**
     * Fills the message and file fields of an upload request. The int and long arguments become
     * decimal text, while recivid, filename, fileupload and sendtime are stored exactly as passed,
     * null included. Several keys differ from their parameter names: questType is stored under
     * msgtype, so search by the literal key rather than the parameter name.
     */
    public static Bundle createVoicePicParams(int questType, long sendid,
            int sendmode, String recivid, String recivclassid, String filename,
            int type, String fileupload, int recodetime, String sendtime) {
        Bundle params = new Bundle();
        params.putString("msgtype", String.valueOf(questType));
        params.putString("sendid", String.valueOf(sendid));
        params.putString("sendmode", String.valueOf(sendmode));
        params.putString("recivid", recivid);
        // recivclassid is already a String, so String.valueOf returns it unchanged, except that a
        // null argument is stored as the text "null".
        params.putString("recivclassid", String.valueOf(recivclassid));
        params.putString("filename", filename);
        params.putString("type", String.valueOf(type));
        params.putString("fileupload", fileupload);
        params.putString("recodetime", String.valueOf(recodetime));
        params.putString("sendtime", sendtime);

        return params;
    }

    /**
     * The two-key form of createParams. The five-argument overload sends the same query_type and
     * month and adds paging and search keys.
     */
    public static Bundle createParams(int queryType, String month) {
        Bundle params = new Bundle();
        params.putString("query_type", String.valueOf(queryType));
        params.putString("month", month);
        return params;
    }
    /**
     * Delegates to the five-argument createParams with the query type fixed at 7 and the page size
     * fixed at 25. Only month, the msgid cursor and the search text come from the caller. For
     * example, (month, 0, null) yields query_type "7", page_size "25", msgid "0" and an empty
     * keystring.
     */
    public static Bundle createPingAnInboxParams(String month, long msgid,
           String queryType) {
            return createParams(7, month, 25, msgid, queryType);
        }
 
    /**
     * msgid is a cursor sent as text alongside page_size. The search text goes out under
     * keystring, not under a key named after its parameter.
     */
    public static Bundle createParams(int queryType, String month, int page_size,
            long msgid, String queryType2) {
        
        Bundle params = new Bundle();
        params.putString("query_type", String.valueOf(queryType));
        params.putString("month", month);
        params.putString("page_size", String.valueOf(page_size));
        params.putString("msgid", String.valueOf(msgid));
        // A null search string is replaced by an empty one, so keystring is always present with a
        // non-null value.
        if(queryType2==null){
        	queryType2="";
        }
        // Logs the numeric query type at info level on every call, including calls made through
        // createPingAnInboxParams.
        Log.i("*****************************************querytype***", String.valueOf(queryType)) ;
        params.putString("keystring", queryType2);
        return params;
    }

    /**
     * A page-numbered variant. Where createParams sends a msgid cursor, this sends a pages number
     * together with page_size and a caller-supplied id string.
     */
    public static Bundle createhistoryParams(int queryType, String month, int pages, int page_size,
            String id) {

    	Bundle params = new Bundle();
    	params.putString("query_type", String.valueOf(queryType));
    	params.putString("month", month);

    	params.putString("pages", String.valueOf(pages));
    	params.putString("page_size", String.valueOf(page_size));
    	params.putString("id", id);
    	return params;
    }

    /**
     * The phone number is sent under username, and msgtype is fixed at "11" for every call.
     */
    public static Bundle createVCodeParams(String phoneNbr) {
        Bundle params = new Bundle();
        params.putString("username", phoneNbr);
        params.putString("msgtype", String.valueOf(11));
        return params;
    }
    /**
     * Builds the bundle in two stages. The plain fields go in first, then newpassword is added
     * with the value returned by SchoolApp.getInstance().encrypt(password).
     */
    public static Bundle createResetPwdParams(String username, int usertype,
            String dentify, String password) {
        Bundle params = new Bundle();
        params.putString("username", username);
        params.putString("usertype", String.valueOf(usertype));
        params.putString("dentify", dentify);
        // If encrypt throws, the stack trace is printed and the bundle is still returned. It then
        // holds username, usertype and dentify but no newpassword key, so a caller can detect the
        // failure only by checking for that key.
        try {
		    Bundle originBundle = params;
			params.putString("newpassword",
					SchoolApp.getInstance().encrypt(password));
			params = originBundle;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return params;
    }
    /**
     * Unlike the login and reset builders, this stores both passwords exactly as passed, with no
     * transformation.
     */
    public static Bundle createUpdatePwdParams(String opwd, String pwd) {
        Bundle params = new Bundle();
        params.putString("original_pwd", opwd);
        params.putString("new_pwd", pwd);
        return params;
    }

    /**
     * The id is sent under msg_id as decimal text.
     */
    public static Bundle createUnFavoriteSmsParams(long smsId) {
        Bundle params = new Bundle();
        params.putString("msg_id", String.valueOf(smsId));
        return params;
    }
    /**
     * Uses cursor paging: maxId is sent under msgid and pageSize under page_size, with the class
     * under clazz_id.
     */
    public static Bundle createGetDiscussListParams(long classId, long maxId, int pageSize) {
        Bundle params = new Bundle();
        params.putString("msgid", String.valueOf(maxId));
        params.putString("page_size", String.valueOf(pageSize));
        params.putString("clazz_id", String.valueOf(classId));
        return params;
    }

    /**
     * Produces the same three keys and values as createGetDiscussListParams for the same
     * arguments.
     */
    public static Bundle createGetAlbumsParams(long classId, long maxId, int pageSize) {
        Bundle params = new Bundle();
        params.putString("msgid", String.valueOf(maxId));
        params.putString("page_size", String.valueOf(pageSize));
        params.putString("clazz_id", String.valueOf(classId));
        return params;
    }

    /**
     * Adds the album id under aid to the msgid, page_size and clazz_id keys used by the album
     * list.
     */
    public static Bundle createGetAlbumImagesParams(long classId, long id, long maxId, int pageSize) {
        Bundle params = new Bundle();
        params.putString("aid", String.valueOf(id));
        params.putString("msgid", String.valueOf(maxId));
        params.putString("page_size", String.valueOf(pageSize));
        params.putString("clazz_id", String.valueOf(classId));
        return params;
    }
    /**
     * All three ids are longs converted to text. albumId goes under aid and imageId under
     * photo_id, matching the keys of createGetAlbumImagesParams.
     */
    public static Bundle createDeleteAlbumImageParams(long albumId, long imageId, long classId) {
        Bundle params = new Bundle();
        params.putString("aid", String.valueOf(albumId));
        params.putString("photo_id", String.valueOf(imageId));
        params.putString("clazz_id", String.valueOf(classId));
        return params;
    }

    /**
     * Overloaded with the four-argument createGetImageCommentsParams, and Java picks between them
     * by argument count. This version sends uid and photo_id, and stores its int argument under
     * the key page.
     */
    public static Bundle createGetImageCommentsParams(long id, long userid, int pageSize) {
        Bundle params = new Bundle();
        params.putString("uid", String.valueOf(userid));
        params.putString("photo_id", String.valueOf(id));
        params.putString("page", String.valueOf(pageSize));
        return params;
    }

    /**
     * Overloaded with the version that takes a String username. When the third argument is a long,
     * Java selects this one, which sends uid instead of username and adds no origin key.
     */
    public static Bundle createAddImageCommentParams(long imageId, String content, long userId) {
        Bundle params = new Bundle();
        params.putString("photo_id", String.valueOf(imageId));
        params.putString("content", content);
        params.putString("uid", String.valueOf(userId));
        return params;
    }

    public static Bundle createGetDiscussDetailParams(long id) {
        Bundle params = new Bundle();
        params.putString("discuss_id", String.valueOf(id));
        return params;
    }

    /**
     * invitees carries the userid string as given, and class_id and tab_flag go out as decimal
     * text. The two-argument overload sends only name and desc.
     */
    public static Bundle creatNewGroupParams(String name, String desc,String userid,long class_id,long tab_flag) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("desc", desc);
        bundle.putString("invitees", userid);
        bundle.putString("class_id", String.valueOf(class_id));
        bundle.putString("tab_flag", String.valueOf(tab_flag));
        return bundle;
    }
    /**
     * createGetDiscussComments and createGetDiscussForwards build identical bundles: the
     * discussion under id, the cursor under msgid, and page_size.
     */
    public static Bundle createGetDiscussComments(long discussId, long maxId, int pageSize) {
        Bundle params = new Bundle();
        params.putString("id", String.valueOf(discussId));
        params.putString("msgid", String.valueOf(maxId));
        params.putString("page_size", String.valueOf(pageSize));
        return params;
    }
    public static Bundle createGetDiscussForwards(long discussId, long maxId, int pageSize) {
        Bundle params = new Bundle();
        params.putString("id", String.valueOf(discussId));
        params.putString("msgid", String.valueOf(maxId));
        params.putString("page_size", String.valueOf(pageSize));
        return params;
    }
    /**
     * forwardflag is sent as decimal text next to the comment. sendorigin is always the fixed
     * value "a01", as in the other posting builders here.
     */
    public static Bundle createAddDiscussComment(long discussId, String content,
              String username,long classid, int forwardFlag) {
        Bundle params = new Bundle();
        params.putString("content", content);
        params.putString("forwardflag", String.valueOf(forwardFlag));
        params.putString("id", String.valueOf(discussId));
        params.putString("username", username);
        params.putString("clazz_id", String.valueOf(classid));
        params.putString("sendorigin", "a01");
        return params;
    }
    /**
     * The file variant of createAddDiscussComment. fileupload replaces content, and type plus
     * filename are added. forwardflag, id, username, clazz_id and sendorigin are filled in the
     * same way.
     */
    public static Bundle createAddDiscussCommentFile(long discussId, String file,
            String username, long classid, int forwardFlag, int type, String filename) {
        Bundle params = new Bundle();
        params.putString("fileupload", file);
        params.putString("forwardflag", String.valueOf(forwardFlag));
        params.putString("id", String.valueOf(discussId));
        params.putString("username", username);
        params.putString("clazz_id", String.valueOf(classid));
        params.putString("type", String.valueOf(type));
        params.putString("filename", filename);
        params.putString("sendorigin", "a01");
        return params;
    }
    /**
     * The forwarded item's id goes under o_id as text, and picpath holds the cpaths string.
     */
    public static Bundle createWriteDiscussParams(String content, long classId, String cpaths, long forwardId,
            String username) {

        Bundle params = new Bundle();
        params.putString("content", content);
        params.putString("clazz_id", String.valueOf(classId));
        // A null cpaths becomes an empty string, so picpath is always present with a non-null
        // value.
        if (cpaths == null) {
            cpaths = "";
        }
        params.putString("picpath", cpaths);
        params.putString("o_id", String.valueOf(forwardId));
        params.putString("username", username);
        params.putString("sendorigin", "a01");
        return params;
    }
    /**
     * The content argument is stored under fileupload, not under a content key. type and filename
     * travel with it.
     */
    public static Bundle createWriteDiscussFileParams(String content, long classId, String filename,
            long forwardId, int type, String username) {

        Bundle params = new Bundle();
        params.putString("fileupload", content);
        params.putString("clazz_id", String.valueOf(classId));
        params.putString("filename", filename);
        params.putString("o_id", String.valueOf(forwardId));
        params.putString("type", String.valueOf(type));
        params.putString("username", username);
        params.putString("sendorigin", "a01");
        return params;
    }
    public static Bundle deleteDiscussParams(long id) {
        Bundle params = new Bundle();
        params.putString("id", String.valueOf(id));
        return params;
    }

    /**
     * Sends the file reference with the class and the fixed "a01" origin, but without a username,
     * unlike createUploadFileNetDiskParams.
     */
    public static Bundle createUploadDiscussImageParams(String filePath, long classId) {
        Bundle params = new Bundle();
        params.putString("fileupload", filePath);
        params.putString("clazz_id", String.valueOf(classId));
        params.putString("sendorigin", "a01");
        return params;
    }
    /**
     * The keys User_id and Clazz_id are capitalised, unlike the clazz_id used elsewhere in this
     * class. Bundle keys are case-sensitive, so these must stay exactly as written.
     */
    public static Bundle createGetSchoolNewsParams(long uid, long classId, long maxId, int pageSize) {
        Bundle params = new Bundle();
        params.putString("User_id", String.valueOf(uid));
        params.putString("Clazz_id", String.valueOf(classId));
        params.putString("news_id", String.valueOf(maxId));
        params.putString("page_size", String.valueOf(pageSize));
        return params;
    }

    /**
     * News_id is capitalised too, unlike the lower-case news_id key in createGetSchoolNewsParams.
     */
    public static Bundle createGetSchoolNewsDetailParams(long userid, long newsid) {
        Bundle params = new Bundle();
        params.putString("User_id", String.valueOf(userid));

        params.putString("News_id", String.valueOf(newsid));
        return params;
    }

    public static Bundle createAddAlbumParams(String name, long classId, String time) {
        Bundle params = new Bundle();
        params.putString("time", time);
        params.putString("clazz_id", String.valueOf(classId));
        params.putString("name", name);
        return params;
    }

    /**
     * id is already a String, so String.valueOf leaves it unchanged, apart from turning null into
     * the text "null". classid is stored as passed.
     */
    public static Bundle createDelAlbumParams(String id, String classid) {
        Bundle params = new Bundle();
        params.putString("id", String.valueOf(id));
        params.putString("clazz_id", classid);
        return params;
    }

    /**
     * Java selects this overload for (long, long, long, int) calls. It pages comments with the
     * msgid cursor and page_size and names the album under aid.
     */
    public static Bundle createGetImageCommentsParams(long id, long album, long maxId, int pageSize) {
        Bundle params = new Bundle();
        params.putString("aid", String.valueOf(album));
        params.putString("photo_id", String.valueOf(id));
        params.putString("msgid", String.valueOf(maxId));
        params.putString("page_size", String.valueOf(pageSize));
        return params;
    }

    /**
     * Sends the commenter as username and adds origin "a01". The key here is origin, while the
     * discussion and upload builders use sendorigin.
     */
    public static Bundle createAddImageCommentParams(long imageId, String content, String username) {
        Bundle params = new Bundle();
        params.putString("photo_id", String.valueOf(imageId));
        params.putString("content", content);
        params.putString("username", username);
        params.putString("origin", "a01");
        return params;
    }

    /**
     * The remoteId, name and type keys take userid, username and cip. grouptype and groupid are
     * always sent as "0", whatever int values are passed.
     */
    public static Bundle createGetClassWorkContact(String userid, String username, String cip, int grouptype, int groupid) {
        Bundle params = new Bundle();
        params.putString("remoteId", userid);
        params.putString("name", username);
        params.putString("type", cip);
        params.putString("grouptype", "0");
        params.putString("groupid", "0");
        return params;
    }

    public static Bundle creatModifyGroupNameParams(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("groupid", id);
        bundle.putString("groupname", name);
        return bundle;
    }

    public static Bundle createPostClassWorkContact(String userid) {
        Bundle params = new Bundle();
        params.putString("xxtuserinfo", userid);
        return params;
    }

    /**
     * The clientinfo string is passed through as one value.
     */
    public static Bundle createCheckUpdateParams(String clientinfo) {
        Bundle params = new Bundle();
        params.putString("clientinfo", clientinfo);
        return params;
    }

    /*
     * 获取私有模板
     */
    public static Bundle getPrivateTemp(String uid, int pageSize,int pages) {
        // Paging here uses the keys pages and pagesize without underscores, unlike page_size in
        // the cursor builders.
        Bundle params = new Bundle();
        params.putString("userid", uid);
        params.putString("pagesize", String.valueOf(pageSize));
        params.putString("pages", String.valueOf(pages));
        return params;
    }

    /*
     * 获取公共模板
     */
    public static Bundle getPublicTemp(int pageSize,int pages) {
        // Uses the same paging keys as getPrivateTemp, without a userid.
        Bundle params = new Bundle();
        params.putString("pagesize", String.valueOf(pageSize));
        params.putString("pages", String.valueOf(pages));
        return params;
    }

    /*
     * 新增私有模板
     */
    public static Bundle addPrivateTemp(String uid, String tempId) {
        // addPrivateTemp and deletePrivateTemp produce the same two keys, userid and tempid.
        Bundle params = new Bundle();
        params.putString("userid", uid);
        params.putString("tempid", tempId);
        return params;
    }

    /*
     * 删除私有模板
     */
    public static Bundle deletePrivateTemp(String uid, String tempId) {
        Bundle params = new Bundle();
        params.putString("userid", uid);
        params.putString("tempid", tempId);
        return params;
    }

    /*
     * 获取课程表
     */
    public static Bundle createGetSchoolTimeTableParams(long classId, String time) {
        // The time argument is sent under the key date exactly as passed.
        Bundle params = new Bundle();
        params.putString("clazz_id", String.valueOf(classId));
        params.putString("date", time);
        return params;
    }

    /**
     * Both ids are stored as given, so a null id is stored as null.
     */
    public static Bundle createGetNetDiskListParams(String folderid, String fileid) {
        Bundle params = new Bundle();
        params.putString("folder_id", folderid);
        params.putString("file_id", fileid);
        return params;
    }
    /**
     * The int and long filters are converted to text, while subject_id, keystring, grade_id and
     * version are stored as passed. A null keystring therefore stays null here, whereas
     * createParams replaces it with an empty string.
     */
    public static Bundle createGetResourcesListParams(int typeId, String subject_id,
            int tag,String keystring,int page_size, String grade_id,String version, long last_id) {
        Bundle params = new Bundle();
        params.putString("type_id", String.valueOf(typeId));
        params.putString("subject_id", subject_id);
        params.putString("tag", String.valueOf(tag));
        params.putString("keystring", keystring);
        params.putString("page_size", String.valueOf(page_size));
        params.putString("grade_id", grade_id);
        params.putString("version", version);
        params.putString("last_id", String.valueOf(last_id));
        return params;
    }
    public static Bundle createGetResourcesInfoParams(long resid) {
        Bundle params = new Bundle();
        params.putString("res_id", String.valueOf(resid));
        return params;
    }

    /**
     * Despite its name, this only wraps temp under the key pic.
     */
    public static Bundle getUserInfo(String temp){
        Bundle params = new Bundle();
        params.putString("pic", temp);
        return params;
    }

    /**
     * Holds only the file reference under fileupload, with no class, username or origin key.
     */
    public static Bundle createUploadAvatarParams(String filePath) {
        Bundle params = new Bundle();
        params.putString("fileupload", filePath);
        return params;
    }
    public static Bundle createUploadPhotoParams(String filePath, String id, String desc, String clazzid, String username) {
        Bundle params = new Bundle();
        params.putString("fileupload", filePath);
        params.putString("aid", id);
        // The caption always gets one trailing space, so "trip" is sent as "trip " and a null desc
        // as "null ".
        params.putString("caption", desc + " ");
        params.putString("clazz_id", clazzid);
        params.putString("username", username);
        params.putString("sendorigin", "a01");
        return params;
    }

    /**
     * uid goes under user_id, pageNo under page and maxCount under count, all as decimal text.
     */
    public static Bundle createGetShuoShuoListParams(long uid, int pageNo, int maxCount) {
        Bundle params = new Bundle();
        params.putString("user_id", String.valueOf(uid));
        params.putString("page", String.valueOf(pageNo));
        params.putString("count", String.valueOf(maxCount));
        return params;
    }

    public static Bundle createAddShuoShuoParams(String content) {
        Bundle params = new Bundle();
        // String.valueOf turns a null content into the text "null" rather than leaving the key
        // out.
        params.putString("content", String.valueOf(content));
        return params;
    }

    public static Bundle createGetShuoShuoComments(long id, int page) {
        Bundle params = new Bundle();
        params.putString("id", String.valueOf(id));
        params.putString("page", String.valueOf(page));
        // appid is fixed at "9002" in both comment builders, this one and
        // createAddShuoShuoAddComment.
        params.putString("appid", String.valueOf(9002));
        return params;
    }

    public static Bundle createAddShuoShuoAddComment(long uid, long id, String content) {
        Bundle params = new Bundle();
        params.putString("id", String.valueOf(id));
        params.putString("content", content);
        params.putString("uid", String.valueOf(uid));
        params.putString("appid", String.valueOf(9002));
        return params;
    }
    
    /**
     * 查询亲情号码
     */
    public static Bundle createQueryFamiliarityNumberParams() {
    	// Returns an empty bundle. createFamiliarityNumberParams does the same, so both requests
    	// carry no parameters.
    	return new Bundle();
    }
    
    /**
     * 老师即时通话
     */
	public static Bundle createTeacherp2pDialParams(int type, String tel, long studentid) {
		// type and studentid become decimal text, and tel is stored as given.
		Bundle params = new Bundle();
		params.putString("type", String.valueOf(type));
		params.putString("tel", tel);
		params.putString("studentid", String.valueOf(studentid));
		return params;
	}
    
	/**
	 * 获取p2p拨号分组通讯录
	 */
	
	public static Bundle createGetP2pDialGroupsParams(int grouptype, long groupid) {
		Bundle params = new Bundle();
		params.putString("grouptype", String.valueOf(grouptype));
		// A groupid of -1 leaves the key out entirely. (1, -1) gives a bundle holding only
		// grouptype "1", while (1, 5) adds groupid "5".
		if (groupid != -1) {
			params.putString("groupid", String.valueOf(groupid));
		}
		return params;
	}
	
	/**
	 * 获取亲情号码
	 */
	
	public static Bundle createFamiliarityNumberParams() {
    	return new Bundle();
    }
	
	/**
	 * 编辑亲情号码
	 */
	
	public static Bundle createEditFamiliarityNumberParams(int type, String name,
			String tel, int position) {
		// type and position are sent as decimal text, and name and tel are stored as passed.
		Bundle params = new Bundle();
		params.putString("type",String.valueOf(type));
		params.putString("name", name);
		params.putString("tel", tel);
		params.putString("position", String.valueOf(position));
		return params;
	}
	
	/**
	 * 上传附件
	 */
	
	 public static Bundle createUploadAttachmentParams(String value,String contentType) {
	        // Holds the file value and its content type under file and contentType. The camel-case
	        // key differs from the underscore style used elsewhere.
	        Bundle params = new Bundle();
	        params.putString("file", value);
	        params.putString("contentType", contentType);
	        return params;
	    }
	    /*
	     * 添加老师收藏
	     */
	     public static Bundle createFavoriteAddParams(String content, String id,String province ,String currentuserid) {
	        // All four values are stored as given. Here province is a caller argument, whereas the
	        // group builders below fix it.
	        Bundle params = new Bundle();
	        params.putString("content", content);
	        params.putString("id", id); 
	        params.putString("province", province);
	        params.putString("currentuserid", currentuserid);
	        return params;
	    }
	    /*
	     * 收藏列表
	     */
	    
	     public static Bundle createFavoriteListParams(String value, String id) {
		        // value goes under keyword and id under currentuserid.
		        Bundle params = new Bundle();
		        params.putString("keyword", value);
		        params.putString("currentuserid", id);
		        return params;
		    }
	     /*
	      * 移除收藏
	      */
	      public static Bundle createFavoriteDelParams(String favoriteid, String currentuserid) {
		        Bundle params = new Bundle();
		        params.putString("favoriteid", favoriteid);
		        params.putString("currentuserid", currentuserid);
		        return params;
		    }
    /*
     * 创建工作交流组
     */
      public static Bundle creatNewGroupParams(String name, String desc) {
        // The two-argument overload of creatNewGroupParams sends only name and desc, with no
        // invitees, class or tab flag.
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("desc", desc);
        return bundle;
      }
      
	  /*
       * 解散分组
       */
        public static Bundle creatDissolveGroupParams(String id) {
		    Bundle bundle = new Bundle();
		    bundle.putString("id", id);
		    return bundle;
		}
      
      /**
       * 搜索工作交流组
       */
        
        public static Bundle createSearchGroupParams(String name) {
    		Bundle bundle = new Bundle();
    		bundle.putString("name", name);
    		return bundle;
    	}
        
        /**
         * 申请加入该组
         */
        
        public static Bundle createInviteGroupParams(String groupid, String userid) {
    		// createInviteGroupParams and creatQuitGroupParams build the same groupid and userid
    		// pair.
    		Bundle bundle = new Bundle();
    		bundle.putString("groupid", groupid);
    		bundle.putString("userid", userid);
    		return bundle;
    	}
    	
    		/**
    		 * 获取审核列表
    		 */
    	
    	public static Bundle creatAddGroupTask(String groupid) {
    		Bundle bundle = new Bundle();
    		bundle.putString("groupid", groupid);
    		return bundle;
    	}
    	
    	/**
    	 * 同意加入该组
    	 */
    	
    	public static Bundle creatAuditGroupMemberParms(String group_id,String id,String state) {
    		// group_id and id are renamed to groupid and userid. province is always set to the
    		// same fixed text, as in createGetGroupParams and createGroupMemberListParams.
    		Bundle bundle = new Bundle();
    		bundle.putString("groupid", group_id);
    		bundle.putString("userid", id);
    		bundle.putString("state", state);
    		bundle.putString("province", "安徽");
    		return bundle;
    	}
    	
    	/**
    	 * 工作交流组群列表show
    	 */
    	
    	public static Bundle createGetGroupParams(String user_id,String type,String groupid) {
    		// The three arguments are stored as passed, and province is filled with the fixed
    		// value.
    		Bundle params = new Bundle();
    		params.putString("userid", user_id);
    		params.putString("type", type);
    		params.putString("groupid", groupid);
    		params.putString("province", "安徽");
    		return params;
    	}
    	
    	/**
    	 * 获取组群用户详情
    	 */
    	public static Bundle createGroupMemberListParams(String id, String type) {
    		Bundle params = new Bundle();
    		params.putString("groupid", id);
    		params.putString("type", type);
    		params.putString("province", "安徽");
    		return params;
    	}
    	
    	/**
    	 * 忽略该组
    	 */
    	
    	public static Bundle creatQuitGroupParams(String groupid, String userid) {
    		Bundle bundle = new Bundle();
    		bundle.putString("groupid", groupid);
    		bundle.putString("userid", userid);
    		return bundle;
    	}
    	public static Bundle createInviteMemberParams(String groupid) {
			Bundle params = new Bundle();
			params.putString("groupid", groupid);
			return params;
		}
    	

		/**
		 * cityno is sent as decimal text, with month stored as passed.
		 */
		public static Bundle createGrowListParams(int cityno, String month) {
			Bundle params = new Bundle();
			params.putString("cityno", String.valueOf(cityno));
			params.putString("month", month);
			return params;
		}
		public static Bundle createGrowDetailParams(String m_id) {
			Bundle params = new Bundle();
			params.putString("m_id", m_id);
			return params;
		}

		/**
		 * Copies five fields of the MMSInfo item into p_-prefixed keys. item must not be null,
		 * since each getter is called on it directly, but the field values it returns may be null.
		 */
		public static Bundle createGrowFav(MMSInfo item) {

			Bundle params = new Bundle();
			params.putString("p_title", item.getTitle());
			params.putString("p_sub_title", item.getSubtitle());
			params.putString("p_time", item.getTime());
			params.putString("p_url", item.getUrl());
			params.putString("p_content", item.getContent());
			return params;
		}

		/**
		 * Uses page_num and page_size, the numbered paging shared with the auditorium and free
		 * book builders.
		 */
		public static Bundle createGetGrowFavListParams(int page_num, int page_size) {
			Bundle params = new Bundle();
			params.putString("page_num", String.valueOf(page_num));
			params.putString("page_size", String.valueOf(page_size));

			return params;
		}

		/**
		 * createGetGrowFav and createCanelGrowFav build the same single p_id key.
		 */
		public static Bundle createGetGrowFav(String p_id) {
			Bundle params = new Bundle();
			params.putString("p_id", p_id);
			return params;
		}
		public static Bundle createCanelGrowFav(String p_id) {
			Bundle params = new Bundle();
			params.putString("p_id", p_id);
			return params;
		}
		
		public static Bundle createAuditoriumParams(int page_num, int page_size) {
			Bundle params = new Bundle();

			params.putString("page_num", String.valueOf(page_num));
			params.putString("page_size", String.valueOf(page_size));
			return params;
		}
		
		/**
		 * Adds the id of the item being paged to the same page_num and page_size keys as
		 * createAuditoriumParams.
		 */
		public static Bundle createAuditoriumProParams(String id, int page_num, int page_size) {
			Bundle params = new Bundle();
			params.putString("id", id);
			params.putString("page_num", String.valueOf(page_num));
			params.putString("page_size", String.valueOf(page_size));
			return params;
		}
		public static Bundle createAuditoriumDetailParams(String id) {
			Bundle params = new Bundle();
			params.putString("id", id);
			return params;
		}
		
		public static Bundle createFreeBookParams(int page_num, int page_size, String clazz) {
			Bundle params = new Bundle();
			params.putString("page_num", String.valueOf(page_num));
			params.putString("page_size", String.valueOf(page_size));
			// The key is class. clazz is already a String, so only a null value changes, becoming
			// the text "null".
			params.putString("class", String.valueOf(clazz));
			return params;
		}

		/**
		 * Returns an empty bundle, so the request carries no parameters from the caller.
		 */
		public static Bundle createAdParams() {
			Bundle params = new Bundle();

			return params;
		}

		/**
		 * The argument order differs from the key order. Positional callers must pass topicnum,
		 * cityid, pages, pageSize; pageSize goes to pagesize and cityid to city_id.
		 */
		public static Bundle createArticleListParams(int topicnum, int cityid, int pages,
				int pageSize) {
			Bundle params = new Bundle();
			
			params.putString("topicnum", String.valueOf(topicnum));
			params.putString("pagesize", String.valueOf(pageSize));
			params.putString("pages", String.valueOf(pages));
			params.putString("city_id", String.valueOf(cityid));
			return params;
		}
		
		public static Bundle createArticleParams(String id) {
			Bundle params = new Bundle();
			params.putString("id", id);
			return params;
		}
		
		/**
		 * Page-numbered paging with pages and the underscored page_size, a different pairing from
		 * the article list's pagesize.
		 */
		public static Bundle createTopListParams(int pages, int page_size) {
			Bundle params = new Bundle();
			
			params.putString("pages", String.valueOf(pages));
			params.putString("page_size", String.valueOf(page_size));
			return params;
		}

		/**
		 * clazz_id is a String here, unlike the long class ids elsewhere, while msgid is the long
		 * cursor.
		 */
		public static Bundle createNetDiskParams(String clazz_id, long msgid,
				int page_size) {
			Bundle params = new Bundle();
	        params.putString("clazz_id", clazz_id);
	        params.putString("msgid", String.valueOf(msgid));
	        params.putString("page_size", String.valueOf(page_size));
	        return params;
		}
		

		/**
		 * The same upload shape as createUploadDiscussImageParams, with the class id already a
		 * string and the uploader's username added.
		 */
		public static Bundle createUploadFileNetDiskParams(String path,
				String classid,String username) {
			Bundle params = new Bundle();
	        params.putString("fileupload", path);
	        params.putString("clazz_id", classid);
	        params.putString("username", username);
	        params.putString("sendorigin", "a01");
			return params;
		}

		/**
		 * is_public is sent as decimal text, so 1 becomes "1".
		 */
		public static Bundle createTellPublicParams(int is_public) {
			Bundle params = new Bundle();
			
			params.putString("is_public", String.valueOf(is_public));
			return params;
		}

		/**
		 * Only round and sex are converted from int. All other registration fields, including
		 * cityid, are stored exactly as passed.
		 */
		public static Bundle createRegisterInfoParams(int round, String cityid,
				String username, int sex, String person_num,
				String school_name, String tel, String address) {
			Bundle params = new Bundle();
			
			params.putString("round", String.valueOf(round));
			params.putString("cityid", cityid);
			params.putString("username", username);
			params.putString("sex", String.valueOf(sex));
			params.putString("person_num", person_num);
			params.putString("school_name", school_name);
			params.putString("tel", tel);
			params.putString("address", address);
			return params;
		}
		/**
		 * Collects the fields of one outgoing message through setters, and build() turns them into
		 * a request bundle. The fields keep their values between builds, so one builder can
		 * produce several bundles, each a new object.
		 */
		public static class SendSmsBuilder {

	        /**
	         * Unset int and long fields default to 0, so build() sends "0" for any number that was
	         * never set.
	         */
	        private int smsType;
	        private long senderId;
	        private int sendMode;
	        private String receiverIds;
	        private String receivedClassIds;
	        private long replyedSmsId;
	        private String retype;
	        private String sendTime;
	        private String content;
	        private String sign;
	        /**
	         * modify_sign is written under modifysign and sign under issign.
	         */
	        private int modify_sign;
	        

	        public SendSmsBuilder setModify_sign(int modify_sign) {
				this.modify_sign = modify_sign;
				return this;
			}

			public SendSmsBuilder setSign(String sign) {
				this.sign = sign;
				return this;
			}

			public SendSmsBuilder setSmsType(int smsType) {
	            this.smsType = smsType;
	            return this;
	        }
	        
	        /**
	         * Returns void rather than the builder, so it cannot sit in a setter chain. Call it as
	         * a separate statement on the builder variable.
	         */
	        public void setRetype(String retype) {
				this.retype = retype;
			}

			public SendSmsBuilder setSenderId(long senderId) {
	            this.senderId = senderId;
	            return this;
	        }

	        public SendSmsBuilder setSendMode(int sendMode) {
	            this.sendMode = sendMode;
	            return this;
	        }

	        public SendSmsBuilder setReceiverIds(String receiverIds) {
	            this.receiverIds = receiverIds;
	            return this;
	        }

	        public SendSmsBuilder setReceivedClassIds(String receivedClassIds) {
	            this.receivedClassIds = receivedClassIds;
	            return this;
	        }

	        public SendSmsBuilder setReplyedSmsId(long replyedSmsId) {
	            this.replyedSmsId = replyedSmsId;
	            return this;
	        }

	        public SendSmsBuilder setSendTime(String sendTime) {
	            this.sendTime = sendTime;
	            return this;
	        }

	        public SendSmsBuilder setContent(String content) {
	            this.content = content;
	            return this;
	        }

	        /**
	         * Each call creates a new Bundle from the current field values without changing them.
	         */
	        public Bundle build() {
	            Bundle params = new Bundle();
	            params.putString("msgtype", String.valueOf(this.smsType));
	            params.putString("sendid", String.valueOf(this.senderId));
	            params.putString("sendmode", String.valueOf(this.sendMode));
	            // Reference fields left unset or null pass through String.valueOf and become the
	            // text "null". sendtime, messagecontent and issign are stored directly, so they
	            // can hold null.
	            params.putString("recivclassid", String.valueOf(this.receivedClassIds));
	            params.putString("recivid", String.valueOf(this.receiverIds));
	            // The replied message id is sent under msgid, as "0" when setReplyedSmsId was
	            // never called.
	            params.putString("msgid", String.valueOf(this.replyedSmsId));
	            params.putString("retype", String.valueOf(this.retype));
	            params.putString("sendtime", this.sendTime);
	            params.putString("messagecontent", this.content);
	            params.putString("issign", sign);
	            params.putString("modifysign", String.valueOf(this.modify_sign));
	            return params;
	        }

	    }


}
