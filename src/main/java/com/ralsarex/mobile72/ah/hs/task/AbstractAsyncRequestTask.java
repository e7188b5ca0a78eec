/*
 * Base for HTTP request tasks. A subclass supplies the URL and method, may build its own HttpGet
 * or HttpPost, and turns the body into a result in handleResponse. request() checks the network,
 * rewrites the URL through ServerUrl, runs the request with HttpExecuter, reads the body and
 * checks the status. execute runs it on a shared daemon pool and posts the outcome to the main
 * looper, while syncExecute stays on the caller's thread. deliver then sets the flags and calls
 * onSucceed or onFailed once, unless stop came first.
 */
package com.ralsarex.mobile72.ah.hs.task;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.exceptions.NetworkNotAvaiableException;
import com.ralsarex.mobile72.ah.hs.exceptions.ServerException;
import com.ralsarex.mobile72.ah.hs.utils.HttpExecuter;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.ServerUrl;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求任务基类。
 * execute() sends the request on a worker thread and delivers onSucceed/onFailed on the UI thread;
 * syncExecute() does both on the caller's thread. Every failure reaches onFailed as an Exception:
 * NetworkNotAvaiableException when there is no network, ServerException for an HTTP status other
 * than 200, and whatever handleResponse throws. After stop() no callback is delivered.
 */
public abstract class AbstractAsyncRequestTask<T> implements IManageableTask {

    public enum RequestMethod {
        GET, POST
    }

    /**
     * Shared by every task. The cached pool adds a thread per concurrent request and reuses idle
     * ones, the daemon threads do not keep the process alive, and the counter only numbers their
     * names, for example request-task-3.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private int mCount = 0;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "request-task-" + (++mCount));
            t.setDaemon(true);
            return t;
        }
    });

    protected String mRequestUrl;
    protected boolean mNeedAuth;
    private RequestMethod mMethod;
    /**
     * Subclasses parse responses with this; dates are read in the form yyyy-MM-dd HH:mm:ss.
     */
    protected Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * These flags are volatile because stop, deliver and isSucceed may run on threads other than
     * the one doing the request.
     */
    private volatile boolean mStopped = false;
    private volatile boolean mFinished = false;
    private volatile boolean mSucceed = false;
    /**
     * The request in flight, set by redirect just before it runs and cleared once a response
     * arrives, so stop can abort it.
     */
    private volatile HttpRequestBase mRequest;

    public AbstractAsyncRequestTask(String requestUrl, boolean needAuth, RequestMethod method) {
        mRequestUrl = requestUrl;
        mNeedAuth = needAuth;
        mMethod = method;
    }

    /**
     * Runs the request on a worker thread; the result comes back on the UI thread.
     */
    public void execute() {
        // The handler is bound to the main looper whatever thread calls execute, so callbacks
        // always arrive on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    // Any exception, including those thrown by handleResponse or
                    // HandleServerException, is carried to deliver instead of escaping the worker
                    // thread.
                    result = request();
                } catch (Exception e) {
                    error = e;
                }
                final T r = result;
                final Exception ex = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(r, ex);
                    }
                });
            }
        });
    }

    /**
     * Runs the request and the callback on the caller's thread; isSucceed() tells the outcome.
     */
    public void syncExecute() {
        T result = null;
        Exception error = null;
        try {
            result = request();
        } catch (Exception e) {
            error = e;
        }
        deliver(result, error);
    }

    public boolean isSucceed() {
        return mSucceed;
    }

    @Override
    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public void stop(boolean mayInterruptIfRunning) {
        // Also sets finished, so a stopped task counts as done, and deliver later returns at once
        // so neither callback runs. An abort makes the running request throw, and that error is
        // then dropped.
        mStopped = true;
        mFinished = true;
        HttpRequestBase request = mRequest;
        if (mayInterruptIfRunning && request != null) {
            request.abort();
        }
    }

    private void deliver(T result, Exception error) {
        // A result that arrives after stop is discarded, whether it is a success or a failure.
        if (mStopped) {
            return;
        }
        mFinished = true;
        if (error == null) {
            mSucceed = true;
            onSucceed(result);
        } else {
            L.w(this, "request failed: " + error);
            mSucceed = false;
            onFailed(error);
        }
    }

    private T request() throws Exception {
        if (!SchoolApp.getInstance().isNetworkAvailable()) {
            throw new NetworkNotAvaiableException();
        }
        HttpResponse response;
        if (mMethod == RequestMethod.GET) {
            HttpGet get = getHttpGet();
            redirect(get);
            response = HttpExecuter.executeGet(get);
        } else {
            HttpPost post = getHttpPost();
            redirect(post);
            response = HttpExecuter.executePost(post);
        }
        // Cleared once the response is in, so a later stop has nothing to abort.
        mRequest = null;
        // The body is read first so that the connection is released whatever the status.
        HttpEntity entity = response.getEntity();
        String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
        // Example: status 404 goes to HandleServerException, which by default throws
        // ServerException(404, reason) and skips handleResponse. A subclass override that does not
        // throw lets the body reach handleResponse.
        int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK) {
            HandleServerException(status, response.getStatusLine().getReasonPhrase());
        }
        return handleResponse(body);
    }

    /**
     * Every request of both task families passes here, so the server setting (ServerUrl) applies
     * to all API calls.
     */
    private void redirect(HttpRequestBase request) {
        // The URI is replaced only when map returns a different string. mRequest is set after any
        // rewrite, so stop aborts the request that actually runs.
        String url = request.getURI().toString();
        String mapped = ServerUrl.map(url);
        if (!url.equals(mapped)) {
            request.setURI(URI.create(mapped));
        }
        L.d(this, request.getMethod() + " " + mapped);
        mRequest = request;
    }

    /**
     * Override to add a body or headers; the default posts to mRequestUrl with no body.
     */
    protected HttpPost getHttpPost() throws Exception {
        return new HttpPost(mRequestUrl);
    }

    protected HttpGet getHttpGet() throws Exception {
        return new HttpGet(mRequestUrl);
    }

    /**
     * Turns the response body into the result.
     */
    protected abstract T handleResponse(String body) throws Exception;

    /**
     * Called for an HTTP status other than 200.
     */
    protected void HandleServerException(int statusCode, String statusReason) throws Exception {
        throw new ServerException(statusCode, statusReason);
    }

    protected void onSucceed(T result) {
    }

    protected void onFailed(Exception e) {
    }
}
