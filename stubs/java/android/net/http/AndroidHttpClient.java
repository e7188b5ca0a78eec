/*
 * Stand-in for android.net.http.AndroidHttpClient, which is no longer part of the Android platform
 * (removed in API 23) and so is missing from the SDK this app builds against.
 *
 * This is NOT the platform class: it is a small replacement that offers only what the app uses
 * (newInstance(String), execute(HttpUriRequest), getParams(), close()) and hands every call on to
 * Apache HttpClient 4.5 (DefaultHttpClient with a pooling, thread-safe connection manager, like the
 * original). Timeouts follow the original's 60 seconds; the user agent is the given string.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    private final DefaultHttpClient mDelegate;

    private AndroidHttpClient(String userAgent) {
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
        manager.setDefaultMaxPerRoute(20);
        manager.setMaxTotal(40);
        // Unlike the platform class, which turns off redirect following and stale-connection
        // checks, these params keep DefaultHttpClient's defaults, so redirects are followed and
        // pooled connections are checked before reuse.
        mDelegate = new DefaultHttpClient(manager);
        HttpParams params = mDelegate.getParams();
        HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return mDelegate.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
        return mDelegate.execute(request);
    }

    /**
     * Releases the connections; the client must not be used afterwards.
     */
    public void close() {
        mDelegate.getConnectionManager().shutdown();
    }
}
