/*
 * Receives the WeChat payment result and reports it to the user. onCreate and onNewIntent hand the
 * launching intent to the IWXAPI, which calls back onResp with the outcome. onResp shows a toast
 * chosen by errCode and then closes the activity.
 */
package com.drarivik.watchfield.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drarivik.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    /**
     * The app id passed to WXAPIFactory.createWXAPI when the API object is built in onCreate.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this newest payment
		// callback, not the one that first started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // -2 shows "payment cancelled", -1 shows "payment failed" and 0 shows "payment succeeded";
        // any other code shows no toast.
        switch (resp.errCode) {
            case -2:
                ToastUtils.showShort(this, "取消支付");
                break;

            case -1:
                ToastUtils.showShort(this, "支付失败");
                break;

            case 0:
                ToastUtils.showShort(this, "支付成功");
                break;
        }

        // Runs for every response code, so the activity always closes after a single result.
        finish();
	}
}
