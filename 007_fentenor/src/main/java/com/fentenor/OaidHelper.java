/*
 * Obtains the device OAID through MdidSdkHelper and caches it in preferences under "_oaid". The
 * singleton starts from the cached value. loadOaid either answers the callback at once or starts
 * the SDK, whose asynchronous OnSupport updates the field, persists it and notifies the callback.
 * setCallback must come first, or results go unreported.
 */
package com.fentenor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class OaidHelper implements IIdentifierListener {
    private OaidCallback callback;
    private String oaid;

    public String getOaid() {
        return oaid;
    }

    /**
     * Valid means non-empty and not the "unknown" placeholder that the callback receives on
     * failure.
     */
    public boolean isOaidValid() {
        return !TextUtils.isEmpty(oaid) && !"unknown".equals(oaid);
    }

    public void setCallback(OaidCallback callback) {
        this.callback = callback;
    }

    private OaidHelper() {
        String cachedOaid = PrefsHelper.getString("_oaid", "");
        if (!TextUtils.isEmpty(cachedOaid)) {
            oaid = cachedOaid;
        }
    }

    public static OaidHelper getInstance() {
        return OaidHolder.instance;
    }

    public void loadOaid(Context context) {
        // When support is unavailable, the cached value or "unknown" is reported and the SDK is
        // never initialized.
        if (!OaidSupport.isAvailable(context)) {
            if (callback != null) {
                if (isOaidValid()) {
                    callback.onOaidResult(oaid);
                } else {
                callback.onOaidResult("unknown");
                }
            }
            return;
        }
        // A valid cached id short-circuits initialization.
        if (isOaidValid()) {
            if (callback != null) {
                callback.onOaidResult(oaid);
            }
            return;
        }
        long startTime = System.currentTimeMillis();
        int errCode = initSdk(context);
        long time = System.currentTimeMillis() - startTime;

        // Each of five specific return codes logs its own message; every code, listed or not, is
        // then printed.
        if (errCode == 1008612) {
            SdkLogger.error("不支持的设备");
        } else if (errCode == 1008613) {
            SdkLogger.error("加载配置文件出错");
        } else if (errCode == 1008611) {
            SdkLogger.error("不支持的设备厂商");
        } else if (errCode == 1008614) {
            SdkLogger.error("获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (errCode == 1008615) {
            SdkLogger.error("反射调用出错");
        }

        SdkLogger.print("return value: " + errCode);

    }

    private int initSdk(Context context) {
        // Passing this as the listener routes the result to OnSupport.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    /**
     * OAID 获取结果回调
     * @param isSupport
     * @param idSupplier
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // A null supplier leaves the field unchanged and fires no callback.
        if(idSupplier == null){
            return;
        }
        oaid = idSupplier.getOAID();
        // Only non-empty ids are cached in the preferences, and with no callback set none is.
        if (callback != null) {
            if (!TextUtils.isEmpty(oaid)) {
                callback.onOaidResult(oaid);
                PrefsHelper.putString("_oaid", oaid);
            } else {
                callback.onOaidResult("unknown");
            }
        }
    }

    static class OaidHolder {
        public static OaidHelper instance = new OaidHelper();
    }

    public interface OaidCallback {
        void onOaidResult(@NonNull String oaid) ;
    }
}
