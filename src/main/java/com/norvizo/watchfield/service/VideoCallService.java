/*
 * Sends one request for each intent it receives. The intent's bizId and bizCode extras are
 * forwarded to the switchToAc endpoint under LookdoorApi.apiBaseUrl, using getWithCookies. The
 * work runs synchronously on the IntentService worker thread, one intent at a time. The response
 * is only logged, and failures are printed and swallowed, so the caller never gets a result back.
 */
package com.norvizo.watchfield.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import app.http.HttpClient;
import app.http.RequestParams;

import com.norvizo.watchfield.util.LookdoorApi;

public class VideoCallService extends IntentService {

    private String tag = VideoCallService.class.getSimpleName();

    public VideoCallService() {
        super("VideoCallService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.i(tag, "onHandleIntent");
        // A null intent carries no extras, so no request is made.
        if (intent == null) {
            Log.i(tag, "intent is null");
            return;
        }
        String bizId = intent.getStringExtra("bizId");
        String bizCode = intent.getStringExtra("bizCode");
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        params.putParam("bizId", bizId);
        params.putParam("bizCode", bizCode);
        // This blocks the worker thread until the call returns, and the main thread is never held
        // up by it.
        try {
            String response = httpClient.getWithCookies(LookdoorApi.apiBaseUrl, "/func/hjapp/im/v1/switchToAc.json", params);
            Log.i(tag, response + " bizId-" + bizId + " " + "\t" + bizCode + " bizCode ok ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
