package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Stand-in for the vendor OAID SDK (not served), which needs the device maker's identifier
 * service. This machine has none: it answers at once that the device gives no identifier.
 */
public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLogEnabled, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, new IdSupplier() {
                @Override
                public String getOAID() {
                    return "";
                }
            });
        }
        return 0;
    }
}
