package com.norvizo.watchfield.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.norvizo.drarivik.client.vo.hjapp.confirm.MerchantInfoVo;
import com.norvizo.watchfield.activity.filing.AuthResultActivity;
import com.norvizo.watchfield.activity.filing.BusinessAuthActivity;
import com.norvizo.watchfield.activity.filing.FilingIndexActivity;

public class NavigationUtils {

    //根据商户认证状态跳转
    public static void navigateAfterAuth(Activity currentActivity, Message msg) {
        Context context = currentActivity.getApplicationContext();
        MerchantInfoVo merchantInfoVo=(MerchantInfoVo)msg.obj;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (merchantInfoVo != null) {
            switch (merchantInfoVo.getCheckFlag()) {
                case 0:intent.setClass(context,BusinessAuthActivity.class);
                    break;
                case 1: intent.setClass(context,AuthResultActivity.class);
                    break;
                case 2:
                    intent.setClass(context,FilingIndexActivity.class);
                    break;
                case 3: intent.setClass(context,AuthResultActivity.class);
                    break;
                default:intent.setClass(context,BusinessAuthActivity.class);
            }
        }else{
            intent.setClass(context,BusinessAuthActivity.class);
        }
        bundle.putSerializable("MerchantInfoVo",merchantInfoVo);
        intent.putExtras(bundle);
        currentActivity.startActivity(intent);
        currentActivity.finish();
    }

    public static void saveCredentials(Context context,String userAccount,String userPassword) {
        //        清除登陆错误
        PreferenceUtil.remove2(context, "PASSWORD_ERROR");
        PreferenceUtil.putString(context, "kUa", Base64.encodeToString(userAccount.getBytes(), Base64.DEFAULT));
        PreferenceUtil.putString(context, "kUP", Base64.encodeToString(userPassword.getBytes(), Base64.DEFAULT));
    }
}
