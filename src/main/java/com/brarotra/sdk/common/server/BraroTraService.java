/*
 * Fetches native ads over HTTP on an IntentService worker and hands the parsed result to a
 * ResponseCallback. loadNativeAd starts the service with the block id and a ResultReceiver.
 * onHandleIntent reads SERVER_URL from the app's manifest meta-data, requests /native, and sends
 * the status and body back. deliver then turns that body into a success or error response on the
 * main thread.
 */
package com.brarotra.sdk.common.server;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.brarotra.sdk.internal.server.callbacks.ResponseCallback;
import com.brarotra.sdk.internal.server.request.impl.data.LoadAdData;
import com.brarotra.sdk.internal.server.response.BaseResponse;
import com.brarotra.sdk.internal.server.response.impl.ErrorResponse;
import com.brarotra.sdk.internal.server.response.impl.LoadNativeSuccessResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the ad server at the manifest's SERVER_URL setting for ads and hands the reply back on the
 * main thread.
 */
public class BraroTraService extends IntentService {
    public static final String SERVER_URL = "com.brarotra.sdk.SERVER_URL";
    private static final String EXTRA_BLOCK_ID = "blockId";
    private static final String EXTRA_RECEIVER = "receiver";
    private static final String EXTRA_BODY = "body";
    /**
     * Result code for an interrupted request, distinct from any HTTP status and from the 0 used
     * for other failures.
     */
    private static final int CANCELLED = -1;

    public BraroTraService() {
        super("BraroTraService");
    }

    public static void loadNativeAd(Context context, LoadAdData data, final ResponseCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // With no handler, onReceiveResult runs on the sender's thread, so the result is re-posted
        // to the main thread.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle result) {
                main.post(() -> deliver(code, result.getString(EXTRA_BODY), callback));
            }
        };
        context.startService(new Intent(context, BraroTraService.class)
                .putExtra(EXTRA_BLOCK_ID, data.blockId)
                .putExtra(EXTRA_RECEIVER, receiver));
    }

    /**
     * A 200 body with an ads array gives a LoadNativeSuccessResponse; any other status, or a body
     * that fails to parse, gives an ErrorResponse. Example: status 500 with
     * {"errorCode":7,"message":"x"} gives ErrorResponse(500, 7, "x").
     */
    private static void deliver(int code, String body, ResponseCallback callback) {
        if (code == CANCELLED) {
            callback.onCancelled();
            return;
        }

        BaseResponse response;
        try {
            JSONObject json = new JSONObject(body);
            response = code == HttpURLConnection.HTTP_OK
                    ? new LoadNativeSuccessResponse(code, json.getJSONArray("ads"))
                    : new ErrorResponse(code, json.optInt("errorCode"), json.optString("message"));
        } catch (JSONException e) {
            response = new ErrorResponse(code, 0, e.getMessage());
        }

        // onResponse comes first, then exactly one of onSuccess or onError.
        callback.onResponse(response);
        if (response instanceof LoadNativeSuccessResponse) {
            callback.onSuccess(response);
        } else {
            callback.onError(response);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        Bundle result = new Bundle();
        int code;
        try {
            String server = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(SERVER_URL);
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/native?blockId="
                    + intent.getIntExtra(EXTRA_BLOCK_ID, 0)).openConnection();
            code = connection.getResponseCode();
            // Bodies for statuses of 400 and above come on the error stream, and getInputStream
            // throws for them.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The \A delimiter matches only at input start, so next() reads the whole stream as
            // one token; an empty body throws and lands in the catch.
            result.putString(EXTRA_BODY, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            connection.disconnect();
        } catch (Exception e) {
            // An interrupted request has no reply; any other failure is an error with code 0.
            code = Thread.interrupted() ? CANCELLED : 0;
            result.putString(EXTRA_BODY, "{\"message\":" + JSONObject.quote(e.getMessage()) + "}");
        }
        receiver.send(code, result);
    }
}
