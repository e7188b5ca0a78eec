package com.ralsarex.mobile72.ah.hs.task.clazzwork;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.task.AbstractAsyncRequestTask;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseClazzWorkRequestTask<T> extends
		AbstractAsyncRequestTask<T> {
	private Bundle mParams;
	private String data;
	private static final String BOUNDARY = "7cd4a6d158c";
	private static final String MP_BOUNDARY = "--" + BOUNDARY;
	private static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";
	private static final String MULTIPART_FORM_DATA = "multipart/form-data";
	private static final String UPLOAD_FILE_KEY = "file";
	protected boolean needsig = false;

	private static final int MAX_UPLOAD_IMAGE_SIZE = 400;
	protected String mUploadFileKey = UPLOAD_FILE_KEY;

	private static final String ERROR_ACCESS_DENIED = "access_denied";
	private static final String ERROR_EXPIRED_TOKEN = "expired_token";

	public BaseClazzWorkRequestTask(RequestMethod method, String data) {
		super("http://203.0.113.10:8802", false, method);
		this.data = data;

	}

	public BaseClazzWorkRequestTask(String requestUrl, boolean needAuth,
			RequestMethod method, Bundle param) {
		super(requestUrl, needAuth, method);
		mParams = param;
	}

	public BaseClazzWorkRequestTask(Bundle params, RequestMethod method) {
		this("http://203.0.113.10:8802", method, params);
		L.d("",	"BaseSheQuApiRequestTask===========");
		
	}

	public BaseClazzWorkRequestTask(boolean needAuth, RequestMethod method,
			Bundle params) {
		this("http://203.0.113.10:8802", needAuth, method, params);
	}

	public BaseClazzWorkRequestTask(String basePath, RequestMethod method,
			Bundle params) {
		this(basePath, true, method, params);
		
	}

	private void handleRequestUrl() {
		String path = getRequestPath();
		if (!TextUtils.isEmpty(path)) {
			if (mRequestUrl.endsWith("/")) {
				mRequestUrl += path;
			} else {
				mRequestUrl += "/" + path;
			}
		}
	}

	protected abstract String getRequestPath();

	public void setUploadFileKey(String key) {
		mUploadFileKey = key;
	}

	@Override
	protected HttpPost getHttpPost() throws Exception {
		handleRequestUrl();
		HttpPost httpPost = new HttpPost(mRequestUrl);
		L.w(this, "============================================");
		String fileFlag = "";
		if(mParams!=null)
		{
			fileFlag = mParams.getString(mUploadFileKey);//upload file path
			mParams.remove(mUploadFileKey);
		}	
		if (mNeedAuth) {
			mParams.putString("token", SchoolApp.getInstance()
					.getClazzWorkToken());
			Log.e("==", "=token:==" + SchoolApp.getInstance().getClazzWorkToken());
			if (needsig) {
				StringBuilder sigSB = new StringBuilder();
				Set<String> sigKeys = new TreeSet<String>(mParams.keySet());
				for (String sigKey : sigKeys) {
					if (mUploadFileKey.equals(sigKey))
						continue;
					sigSB.append(sigKey
							+ "="
							+ mParams.getString(sigKey));
				}
				mParams.putString("sig", Utilities.md5(sigSB.toString()));
			}
			
			if (!TextUtils.isEmpty(fileFlag)) {
				MultipartEntity multipartEntity = new MultipartEntity();
				for (String key : mParams.keySet()) {
					multipartEntity.addPart(key,
							new StringBody(mParams.getString(key)));
				}
				multipartEntity.addPart(mUploadFileKey, new FileBody(new File(
						fileFlag)));
				httpPost.setEntity(multipartEntity);
			} else {
				httpPost.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                for (String key : mParams.keySet()) {
                	
                	if(!key.equalsIgnoreCase("attachments")){
                		nvps.add(new BasicNameValuePair(key,
								mParams.getString(key)));
                	}else {
						String att = mParams.getString("attachments");
						if("".equalsIgnoreCase(att)){
							continue;
						}
						att = att.substring(0,att.length()-1);
						String[] attachies = att.split(",");
						for(int i = 0 ;i < attachies.length; i++){
							L.d("",	"BaseSheQuApiRequestTask=========:=="+attachies[i]);
							nvps.add(new BasicNameValuePair("attachments",attachies[i]));
						}
						
					}
				}
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvps,
						"UTF-8");
				httpPost.setEntity(formEntity);
			}
		} else {
			if (mParams != null) {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				httpPost.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				for (String key : mParams.keySet()) {
					nvps.add(new BasicNameValuePair(key, mParams
							.getString(key)));
				}
			
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvps,
						"UTF-8");
				httpPost.setEntity(formEntity);
			} else {
				httpPost.addHeader("Content-Type", "application/json");

				StringEntity se = new StringEntity(data,"UTF-8");
				
				httpPost.setEntity(se);
			}

		}

		return httpPost;
	}

	@Override
	protected HttpGet getHttpGet() throws Exception {
		handleRequestUrl();
		if (mNeedAuth) {
			mParams.putString("token", SchoolApp.getInstance()
					.getClazzWorkToken());
			if (needsig) {
				StringBuilder sigSB = new StringBuilder();
				Set<String> sigKeys = new TreeSet<String>(mParams.keySet());
				for (String sigKey : sigKeys) {
					sigSB.append(sigKey
							+ "="
							+ mParams.getString(sigKey));
				}
				mParams.putString("sig", Utilities.md5(sigSB.toString()));
			}

			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (String key : mParams.keySet()) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				sb.append(key + "=" + URLEncoder.encode(mParams.getString(key), "UTF-8"));
			}
			mRequestUrl += "?" + sb.toString();
		} else {
			if (mParams != null) {
				StringBuilder sb = new StringBuilder();
				boolean first = true;
				for (String key : mParams.keySet()) {
					if (first) {
						first = false;
					} else {
						sb.append("&");
					}
					sb.append(key + "=" + URLEncoder.encode(mParams.getString(key), "UTF-8"));
				}
				mRequestUrl += "?" + sb.toString();
			}
		}
		
		Log.i("*********url********", mRequestUrl);

		HttpGet httpGet = new HttpGet(mRequestUrl);
		httpGet.setHeader("Referer", mRequestUrl);
		return httpGet;
	}

	@Override
	protected T handleResponse(String str) throws Exception {

		L.d(this, "handleResponse**********:" + str);
		return onHandleResponse(str);
	}

	@Override
	protected void HandleServerException(int statusCode, String statusReason)
			throws Exception {
		super.HandleServerException(statusCode, statusReason);
	}

	protected abstract T onHandleResponse(String str) throws Exception;

	/**
	 * 处理文件
	 * 
	 * @param bos
	 * @param file
	 * @throws java.io.IOException
	 */
	protected void HandleFile(ByteArrayOutputStream bos, String file)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append(MP_BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"")
				.append(UPLOAD_FILE_KEY).append("\"; filename=\"")
				.append(UPLOAD_FILE_KEY).append("\"").append("\r\n");
		sb.append("\r\n\r\n");
		bos.write(sb.toString().getBytes());
		bos.write(("\r\n\r\n" + END_MP_BOUNDARY).getBytes());
	}
}
