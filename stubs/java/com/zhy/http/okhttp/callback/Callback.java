/*
 * Stand-in for the com.zhy okhttputils library, which no registry serves: only the members the
 * app calls, handing each request on to okhttp3.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Turns a response into a result (background thread) and gets it or the error (main thread).
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
