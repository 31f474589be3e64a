// Stand-in for the Webby request library's WebbyManager (com.swampmobile.webby), written from the
// app's calls. Requests run on Retrofit 1.9; responses go to the listener on the main looper.
package com.swampmobile.webby;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.swampmobile.webby.requests.WebbyRequest;
import com.swampmobile.webby.requests.WebbyResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends WebbyRequests off the main thread and hands each one exactly one WebbyResponse, on the main
 * looper, through the listener's onWebbyResponse(WebbyResponse) method (looked up anywhere in the
 * listener's class hierarchy; a listener without one gets none). Responses arriving while stopped
 * are dropped; requests already sent are not cancelled. Nothing is cached: every request reaches
 * the network.
 */
public class WebbyManager {
    private static final String TAG = "WebbyManager";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "webby");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Object listener;
    private volatile boolean started;

    public WebbyManager(Context context, Object listener) {
        this.listener = listener;
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    public void addRequest(final WebbyRequest<?> request) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deliver(execute(request));
            }
        });
    }

    private static <T> WebbyResponse execute(WebbyRequest<T> request) {
        Response response = null;
        Throwable error = null;
        try {
            T webservice = new RestAdapter.Builder().setEndpoint(request.getBaseUrl()).build().create(request.getApiClass());
            response = request.doWebServiceCall(webservice);
        } catch (RetrofitError e) {
            // Non-2xx statuses throw, carrying the response; network failures carry none.
            response = e.getResponse();
            error = e;
        } catch (Throwable e) {
            error = e;
        }
        if (error != null) {
            Log.w(TAG, "Request " + request.getUri() + " failed: " + error);
        }
        return new WebbyResponse(request.getUri(), response, error);
    }

    private void deliver(final WebbyResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    Log.d(TAG, "Stopped, dropping response for " + response.getResourceId());
                    return;
                }
                try {
                    Method handler = findHandler(listener.getClass());
                    if (handler == null) {
                        // A listener without a handler only sends (e.g. a post whose answer is not shown).
                        Log.d(TAG, "No onWebbyResponse, dropping response for " + response.getResourceId());
                        return;
                    }
                    handler.invoke(listener, response);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static Method findHandler(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("onWebbyResponse", WebbyResponse.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // Look in the superclass.
            }
        }
        return null;
    }
}
