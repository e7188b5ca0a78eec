package com.ralsarex.mobile72.ah.hs.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;

import com.ralsarex.mobile72.ah.hs.SchoolApp;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class HttpExecuter {

    private static int sLastNetworkType = -1;

    private static AndroidHttpClient mClient = AndroidHttpClient.newInstance("xt-android");

    public static HttpResponse executeGet(HttpGet request) throws ClientProtocolException,
            IOException {
        NetworkInfo info = SchoolApp.getInstance().getActiveNetworkInfo();
        if (info != null && info.getType() != sLastNetworkType) {
            sLastNetworkType = info.getType();
            resetClient();
        }
        
        if(info != null && info.getType() != ConnectivityManager.TYPE_WIFI){ //是否为wap上网
        	SchoolApp.getInstance().setIsCwap(false);
        }

        return mClient.execute(request);
    }

    public static HttpResponse executePost(HttpPost request) throws ClientProtocolException,
            IOException {
        NetworkInfo info = SchoolApp.getInstance().getActiveNetworkInfo();
        if (info != null && info.getType() != sLastNetworkType) {
            sLastNetworkType = info.getType();
            resetClient();
        }
        
        if(info != null && info.getType() != ConnectivityManager.TYPE_WIFI){//是否为wap上网
        	SchoolApp.getInstance().setIsCwap(false);
        }

        return mClient.execute(request);
    }

    public static void resetClient() {
        if (mClient != null) {
            mClient.close();
        }
        mClient = AndroidHttpClient.newInstance("xt-android");
        mClient.getParams().setBooleanParameter("http.protocol.handle-redirects",true);
    }

    static {
        mClient.getParams().setBooleanParameter("http.protocol.handle-redirects", true);
    }
}
