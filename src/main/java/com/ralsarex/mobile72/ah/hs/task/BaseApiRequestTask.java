package com.ralsarex.mobile72.ah.hs.task;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.exceptions.SchoolException;
import com.ralsarex.mobile72.ah.hs.exceptions.TokenExpiresException;
import com.ralsarex.mobile72.ah.hs.utils.L;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 家校通接口任务基类。
 * POSTs the task's parameters plus {@code command} = getCommandType() (and {@code access_token}
 * when the task needs auth) to the task's URL. A parameter {@code fileupload} holding a local path
 * makes the request multipart, with that file as part {@code fileupload}. The reply is a JSON
 * object: result 1 is success and goes to onHandleResponse; error expired_token/access_denied
 * gives TokenExpiresException; any other result gives SchoolException(desc).
 */
public abstract class BaseApiRequestTask<T> extends AbstractAsyncRequestTask<T> {

    public static final String DEFAULT_URL = "http://edu.school.example:8801/classSpace/module/terminal/terminal";

    private static final String KEY_COMMAND = "command";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String UPLOAD_FILE_KEY = "fileupload";

    private static final String ERROR_ACCESS_DENIED = "access_denied";
    private static final String ERROR_EXPIRED_TOKEN = "expired_token";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Bundle mParams;

    /**
     * Default URL, auth on.
     */
    public BaseApiRequestTask(Bundle params) {
        this(true, params);
    }

    public BaseApiRequestTask(boolean needAuth, Bundle params) {
        this(DEFAULT_URL, needAuth, params);
    }

    public BaseApiRequestTask(String requestUrl, boolean needAuth, Bundle params) {
        super(requestUrl, needAuth, RequestMethod.POST);
        mParams = params == null ? new Bundle() : params;
    }

    /**
     * 接口命令名
     */
    protected abstract String getCommandType();

    protected abstract T onHandleResponse(JSONObject json) throws Exception;

    @Override
    protected HttpPost getHttpPost() throws Exception {
        HttpPost httpPost = new HttpPost(mRequestUrl);
        Bundle params = new Bundle(mParams);
        String file = params.getString(UPLOAD_FILE_KEY);
        params.remove(UPLOAD_FILE_KEY);
        params.putString(KEY_COMMAND, getCommandType());
        if (mNeedAuth) {
            params.putString(KEY_ACCESS_TOKEN, SchoolApp.getInstance().getXxtAccessToken());
        }
        if (!TextUtils.isEmpty(file)) {
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF_8);
            for (String key : params.keySet()) {
                multipartEntity.addPart(key, new StringBody(valueOf(params, key), UTF_8));
            }
            multipartEntity.addPart(UPLOAD_FILE_KEY, new FileBody(new File(file)));
            httpPost.setEntity(multipartEntity);
        } else {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            for (String key : params.keySet()) {
                nvps.add(new BasicNameValuePair(key, valueOf(params, key)));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
        }
        return httpPost;
    }

    private static String valueOf(Bundle params, String key) {
        Object value = params.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    protected T handleResponse(String body) throws Exception {
        L.d(this, getCommandType() + " response:" + body);
        JSONObject json = new JSONObject(body);
        int result = json.optInt("result", 0);
        if (result != 1) {
            String error = json.optString("error");
            String desc = json.optString("desc");
            if (ERROR_EXPIRED_TOKEN.equals(error) || ERROR_ACCESS_DENIED.equals(error)) {
                throw new TokenExpiresException(TextUtils.isEmpty(desc) ? error : desc);
            }
            throw new SchoolException(desc);
        }
        return onHandleResponse(json);
    }
}
