/*
 * Wraps the SDK's editor state and the three calls the debug assist makes to the experiment host:
 * joining the debug experiment group with a scanned code, leaving it, and fetching the latest SDK
 * version. Each network method returns at once when its callback is null, otherwise calls onStart
 * and enqueues a request on HttpManager. Joining and leaving read the client id from
 * ClientIdManager through AdhocTracker.sAdhocContext, which AdhocConfig.apply sets. Results come
 * back only through the callback, and every failure text starts with "AdhocDebugError\n".
 */
package com.fentenor.editor;

import android.app.Activity;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.ClientIdManager;
import com.fentenor.CommonUtils;
import com.fentenor.DebugUtils;
import com.fentenor.ExperimentManager;
import com.fentenor.HttpCallback;
import com.fentenor.HttpManager;
import com.fentenor.HttpRequest;
import com.fentenor.HttpResponse;
import com.fentenor.EditorState;
import com.fentenor.AdhocLog;
import com.fentenor.SdkFlavor;

import org.json.JSONObject;

public class AdhocEditorUtils {
    private static final String TAG = "AdhocEditorUtils";


    public static boolean isMin() {
        return  SdkFlavor.isMin();
    }

    public static boolean isEditing() {
        return  EditorState.isEditing();
    }

    public static void setEditing(boolean isEditing) {
        EditorState.setEditing(isEditing);
    }

    /**
     * The editor acts on the app's screens while the debug assist is on, never on the SDK's own.
     */
    public static boolean isCanEditor(Activity activity) {
        String name = activity.getClass().getName();
        // False in the min flavor, when debug mode is off, or for any class under the two editor
        // packages; e.g. a class named com.fentenor.editor.Panel gives false even in debug mode.
        return !isMin() && DebugUtils.isDebugMode() && !name.startsWith("com.fentenor.editor.")
                && !name.startsWith("com.adhocsdk.editor.");
    }


    /**
     * 进入调试实验分组
     */
    public static void intoDebugExperiment(String interactiveCode,final IAdhocDebug callback) {

        // A null callback means nothing is sent, and onStart fires only after this check passes.
        if (callback == null) {
            return;
        }
        final String clientId = ClientIdManager.getInstance(AdhocTracker.sAdhocContext).getClientId();
        callback.onStart();
        JSONObject jsonObject = new JSONObject();

        // A failed put is only logged; the request is still sent with whatever fields were added.
        try {
            jsonObject.put("client_id", clientId);
            jsonObject.put("qr_code", interactiveCode);

        } catch (Exception e) {
            AdhocLog.error(e);
        }
        // Sends client_id and qr_code as a JSON body, with a timeout of 15000.
        HttpRequest sRequest = HttpRequest.newBuilder()
                .body(jsonObject.toString())
                .timeout(15000)
                .url("https://experiment.abtest.example/force_clients");

        HttpManager.getInstance().enqueue(sRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                // A null response is reported as a failure instead of being dereferenced; a
                // non-success status passes the server's message through, and any exception while
                // reading the body becomes the generic "Unknown error." text.
                if (response == null) {
                    callback.onFailed("AdhocDebugError\n Adhoc http response is null.");
                    return;
                }
                boolean isSuccess = response.isSuccessful();
                try {
                    if (isSuccess) {
                        String result = response.getBody().asString();
                        AdhocLog.info(TAG,"onSuccess -------- " + result);
                        callback.onSuccess(result);
                    } else {
                        callback.onFailed("AdhocDebugError\n" + response.getMessage());
                    }
                } catch (Throwable e) {
                    AdhocLog.error(e);
                    callback.onFailed("AdhocDebugError\n" + "Unknown error.");
                }
            }

            @Override
            public void onFailed(HttpRequest request, HttpResponse response) {
                // Transport failures land here; the text comes from HttpResponse.getErrorMessage,
                // under the same prefix as the other failures.
                String error = HttpResponse.getErrorMessage(response);
                callback.onFailed("AdhocDebugError\n" + error);
            }
        });
    }

    //退出调试实验分组
    public static void exitDebugExperiment(final IAdhocDebug callback) {
        if (callback == null) {
            return;
        }

        final String clientId = ClientIdManager.getInstance(AdhocTracker.sAdhocContext).getClientId();
        callback.onStart();
        // Leaving sends no body; the client id travels as the client_id query parameter instead.
        HttpRequest sRequest = HttpRequest.newBuilder()
                .timeout(15000).url("https://experiment.abtest.example/delete_all_force_clients?" +
                        "client_id=" + clientId);

        HttpManager.getInstance().enqueue(sRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                if (response == null) {
                    callback.onFailed("AdhocDebugError\n Adhoc http response is null.");
                    return;
                }
                boolean isSuccess = response.isSuccessful();
                try {
                    // Same result handling as intoDebugExperiment, without logging the body.
                    if (isSuccess) {
                        callback.onSuccess(response.getBody().asString());
                    } else {
                        callback.onFailed("AdhocDebugError\n" + response.getMessage());
                    }
                } catch (Throwable e) {
                    AdhocLog.error(e);
                    callback.onFailed("AdhocDebugError\n" + "Unknown error.");
                }

            }

            @Override
            public void onFailed(HttpRequest request, HttpResponse response) {
                String error = HttpResponse.getErrorMessage(response);
                callback.onFailed("AdhocDebugError\n" + error);
            }
        });
    }



    /**
     * Asks the experiment host for the latest SDK version, which the answer holds as tag_name.
     */
    public static void getNewVersion(final IAdhocDebug callback) {
        if (callback == null) {
            return;
        }
        callback.onStart();
        HttpRequest sRequest = HttpRequest.newBuilder()
                .timeout(15000).url("https://experiment.abtest.example/sdk_latest_version");

        HttpManager.getInstance().enqueue(sRequest, new HttpCallback() {
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                callback.onSuccess(response.getBody().asString());
            }

            @Override
            public void onFailed(HttpRequest request, HttpResponse response) {
                callback.onFailed("AdhocDebugError\n" + HttpResponse.getErrorMessage(response));
            }
        });
    }

    public static boolean isHasNewVersion(String current, String latest) {
        // The arguments are swapped on the way in: true only when compareVersion(latest, current)
        // is positive, that is when latest ranks above current.
        return CommonUtils.compareVersion(latest, current) > 0;
    }

    /**
     * Drops the flags of the debug experiment at once, before new ones are fetched.
     */
    public static void clearDebugExpNow() {
        ExperimentManager.getInstance().clear();
    }
}
