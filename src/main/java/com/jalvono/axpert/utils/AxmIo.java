/*
 * Builds requests for three service endpoints and sends each through enqueue, which runs the
 * Retrofit call asynchronously. enqueue reports back on the main thread through one of two
 * callbacks. Each call takes its client from RetroFitClient, so after a reset the next request
 * uses the current Const.BASE_URL. The Context arguments are not kept.
 */
package com.jalvono.axpert.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.jalvono.axpert.Network.APIError;
import com.jalvono.axpert.Network.ErrorUtils;
import com.jalvono.axpert.Network.RetroFitApiInterface;
import com.jalvono.axpert.Network.RetroFitClient;
import com.jalvono.axpert.Network.RetrofitResultInterface;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Calls the web services at Const.BASE_URL; each answer reaches the RetrofitResultInterface on the
 * main thread.
 */
public class AxmIo {
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread Retrofit
     * answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AxmIo(Context context) {
    }

    /**
     * Creates the service proxy on every request instead of caching it, so it follows a rebuilt
     * client.
     */
    private RetroFitApiInterface getApi() {
        return RetroFitClient.getClient().create(RetroFitApiInterface.class);
    }

    /**
     * Runs sql on the cloud service for the project Const.PROJECT_NAME.
     */
    public void getChoice_CLientID(String user, String pwd, String sql, String direct, Context context,
                                   RetrofitResultInterface resultInterface) {
        // Request body shape: {"getchoices": {"project", "username", "password", "sql",
        // "direct"}}.
        JsonObject getchoices = new JsonObject();
        getchoices.addProperty("project", Const.PROJECT_NAME);
        getchoices.addProperty("username", user);
        getchoices.addProperty("password", pwd);
        getchoices.addProperty("sql", sql);
        getchoices.addProperty("direct", direct);
        JsonObject request = new JsonObject();
        request.add("getchoices", getchoices);
        enqueue(getApi().getChoiceCall(request), resultInterface);
    }

    public void postHybridInfo(JsonObject hybridInfo, RetrofitResultInterface resultInterface) {
        enqueue(getApi().postHybridInfo(hybridInfo), resultInterface);
    }

    public void logoutinfo(RetrofitResultInterface resultInterface) {
        enqueue(getApi().logoutInfo(), resultInterface);
    }

    /**
     * A success hands on the body; an HTTP error hands on the error body's msg (if any) and the
     * HTTP message; a failure hands on its message.
     */
    private void enqueue(Call<ResponseBody> call, final RetrofitResultInterface resultInterface) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String body = "";
                    try {
                        // string() reads the whole body into memory. A null body becomes an empty
                        // string, not a failure.
                        body = response.body() != null ? response.body().string() : "";
                    } catch (IOException e) {
                        // A read error is sent through onFailure, so the caller still gets
                        // onGetFailed.
                        onFailure(call, e);
                        return;
                    }
                    final String result = body;
                    mainHandler.post(() -> resultInterface.onGetSuccess(result));
                } else {
                    String msg = null;
                    try {
                        // errorMsg stays null when the body is not the service's error object or
                        // has no msg. The caller still gets "code message", e.g. "404 Not Found".
                        APIError error = ErrorUtils.parseError(response);
                        msg = error != null ? error.getMsg() : null;
                    } catch (RuntimeException e) {
                        // the error body is not the service's error object
                    }
                    final String errorMsg = msg;
                    final String httpMessage = response.code() + " " + response.message();
                    mainHandler.post(() -> resultInterface.onGetFailed(errorMsg, httpMessage));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // String.valueOf turns a null message into the text "null". The same text is
                // passed as both arguments.
                final String message = String.valueOf(t.getMessage());
                mainHandler.post(() -> resultInterface.onGetFailed(message, message));
            }
        });
    }
}
