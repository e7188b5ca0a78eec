package com.ralsarex.mobile72.ah.hs.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.SchoolApp;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
    private Context context;

    private String filePath;

    private String folder_id = "0";

    private ProgressDialog pd;

    private long totalSize;

    public HttpMultipartPost(Context context, String filePath, String folder_id) {
        this.context = context;
        this.filePath = filePath;
        this.folder_id = folder_id;
    }

    public HttpMultipartPost(Context context, String filePath) {
        this(context, filePath, "0");
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        pd.setMessage("文件正在上传");
        pd.setCancelable(false);
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消上传", new DialogInterface.OnClickListener() {

        	public void onClick(DialogInterface dialog, int which) {
                HttpMultipartPost.this.cancel(true);
                pd.dismiss();
            }
        });
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String serverResponse = null;

        HttpClient httpClient = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        
		String baseURL = "http://edu.school.example:8801/classSpace/module/terminal/terminal";
        
        HttpPost httpPost = new HttpPost(ServerUrl.map(baseURL + "/"));
        try {
            try {
                CustomMultipartEntity multipartContent = new CustomMultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"),
                        new CustomMultipartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            	L.i("*****num", num+"");
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                // 上传文件夹id
                L.d(this, "folder_id:" + folder_id);
                multipartContent.addPart("folder_id", new StringBody(folder_id));

                String token = SchoolApp.getInstance().getXxtAccessToken();
                // accesstoken
                multipartContent.addPart("access_token", new StringBody(token));

                // We use FileBody to transfer the file
                multipartContent.addPart("fileupload", new FileBody(new File(filePath)));

                totalSize = multipartContent.getContentLength();
                httpPost.setEntity(multipartContent);
                HttpResponse response = httpClient.execute(httpPost, httpContext);
                serverResponse = EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                // something went wrong. connection with the server error
            	e.printStackTrace();
            }
        } catch (Throwable e) {
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return serverResponse;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        pd.setProgress((int) (progress[0]));
    }

    @Override
    protected void onPostExecute(String result) {
        pd.dismiss();
        String msg = "上传失败";
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                msg = json.getString("desc");
            } catch (JSONException e) {
            }
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCancelled() {
    }
}
