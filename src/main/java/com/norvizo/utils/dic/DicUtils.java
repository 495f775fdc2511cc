/*
 * Fetches dictionary lists by type key through LookdoorApi and caches them in a static map.
 * getDicList answers from the cache on the calling thread when a list is already held. Otherwise
 * it starts getDictData with a BaseHandler, whose success message stores the list and passes it
 * on. getCachedList reads the same map without fetching, and the map exists only after getInstance
 * has run once.
 */
package com.norvizo.utils.dic;

import android.os.Handler;
import android.os.Message;

import com.norvizo.watchfield.util.LookdoorApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字典表数据工具类 DicSpinner 用
 */

public class DicUtils {

    //客户端消息回调接口
    public interface IDicCallback {

        void onSuccessList(List<DicVO> list);

        void onError(String msg);

    }

    private static DicUtils instance;
    private static Map<String, List<DicVO>> dicMap;

    private DicUtils() {

        dicMap = new HashMap<>();
    }

    public static DicUtils getInstance() {

        if (instance == null) {
            // Making the instance also makes the static cache that getDicList and getCachedList
            // read.
            instance = new DicUtils();
        }

        return instance;
    }

    //字符
    public static final String EnumCertificateType = "EnumCertificateType";
    public static final String EnumGender = "EnumGender";
    public static final String EnumRelationOfHouseHolder = "EnumRelationOfHouseHolder";
    public static final String EnumEthnic = "EnumEthnic";
    public static final String EnumNationality = "EnumNationality";
    public static final String EnumReligion = "EnumReligion";
    public static final String EnumOccupation = "EnumOccupation";
    public static final String EnumEducation = "EnumEducation";
    public static final String EnumPolitical = "EnumPolitical";
    public static final String EnumMaritalStatus = "EnumMaritalStatus";



    public void getDicList(String type, IDicCallback dicCallback) {

        // A cached list is delivered at once; otherwise the callback fires later from the handler,
        // and two calls for the same uncached type before a reply both send a request.
        if (dicMap.get(type) != null) {

            dicCallback.onSuccessList(dicMap.get(type));

        } else {

            // BaseHandler uses the no-argument Handler constructor, which binds to the calling
            // thread's Looper, so this must run on a thread that has one, such as the main thread.
            LookdoorApi.getDictData(1, -1, type, new BaseHandler<>(dicCallback, type));

        }

    }

    /**
     * handler
     */
    static class BaseHandler<T extends IDicCallback> extends Handler {

        WeakReference<T> callbackRef;
        String dicType;

        private BaseHandler(T dicCallback, String type) {

            // Held weakly, so a callback that nothing else keeps alive gets no result, and its
            // list is then not cached either.
            callbackRef = new WeakReference<>(dicCallback);
            dicType = type;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            T dicCallback = callbackRef.get();
            if (dicCallback == null) {
                return;
            }
            // what 1 carries the list in obj and what -1 carries the error text under "message";
            // any other value is ignored.
            switch (msg.what) {

                case 1:
                    try {

                        // An obj that is not a List throws ClassCastException here, which is
                        // reported through onError.
                        List<DicVO> list = (List<DicVO>) msg.obj;
                        dicMap.put(dicType, list);
                        dicCallback.onSuccessList(list);
                    } catch (Exception e) {
                        dicCallback.onError(e.getMessage());
                    }
                    break;

                case -1:
                    //失败
                    dicCallback.onError(msg.getData().getString("message"));
                    break;
            }

        }
    }

    /**
     * 已取回的字典，没有时为 null
     */
    public static List<DicVO> getCachedList(String type) {
        // Returns null both before getInstance has created the map and when the type has not been
        // fetched yet.
        return dicMap == null ? null : dicMap.get(type);
    }
}
