package com.fentenor.editor;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.ClientIdManager;
import com.fentenor.AdhocHttpCallback;
import com.fentenor.AdhocHttpClient;
import com.fentenor.AdhocRequest;
import com.fentenor.AdhocResponse;
import com.fentenor.EditorState;
import com.fentenor.AdhocLog;
import com.fentenor.SdkFlavor;

import org.json.JSONObject;

/**
 * Thin wrappers over SdkFlavor and EditorState, plus two requests that put this client id into a
 * debug experiment group or take it out.
 */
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
     * 进入调试实验分组
     */
    public static void intoDebugExperiment(String interactiveCode,final IAdhocDebug callback) {

        // With no callback nothing is sent, so the caller gets no signal at all.
        if (callback == null) {
            return;
        }
        final String clientId = ClientIdManager.getInstance(AdhocTracker.sAdhocContext).getClientId();
        // onStart runs on the calling thread, before the request is queued.
        callback.onStart();
        JSONObject jsonObject = new JSONObject();

        // A failed put is only logged. The request still goes out with whatever fields were set.
        try {
            jsonObject.put("client_id", clientId);
            jsonObject.put("qr_code", interactiveCode);

        } catch (Exception e) {
            AdhocLog.error(e);
        }
        AdhocRequest sRequest = AdhocRequest.newBuilder()
                .body(jsonObject.toString())
                .timeout(15000)
                .url("https://experiment.abtest.example/force_clients");

        AdhocHttpClient.getInstance().enqueue(sRequest, new AdhocHttpCallback() {
            @Override
            public void onSuccess(AdhocRequest request, AdhocResponse response) {
                // A null response on the success path is reported as a failure.
                if (response == null) {
                    callback.onFailed("AdhocDebugError\n Adhoc http response is null.");
                    return;
                }
                boolean isSuccess = response.isSuccessful();
                // Errors while reading the body become a generic failure. An exception thrown from
                // callback.onSuccess is caught here too, so the callback can then also receive
                // onFailed.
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
            public void onFailed(AdhocRequest request, AdhocResponse response) {
                // Every failure message starts with "AdhocDebugError\n", followed by the detail.
                String error = AdhocResponse.getErrorMessage(response);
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
        // There is no body here; the client id travels only as the client_id query parameter.
        AdhocRequest sRequest = AdhocRequest.newBuilder()
                .timeout(15000).url("https://experiment.abtest.example/delete_all_force_clients?" +
                        "client_id=" + clientId);

        AdhocHttpClient.getInstance().enqueue(sRequest, new AdhocHttpCallback() {
            @Override
            public void onSuccess(AdhocRequest request, AdhocResponse response) {
                if (response == null) {
                    callback.onFailed("AdhocDebugError\n Adhoc http response is null.");
                    return;
                }
                // Same handling as the join request: a null response, an unsuccessful response or
                // an error reading the body all end in onFailed.
                boolean isSuccess = response.isSuccessful();
                try {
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
            public void onFailed(AdhocRequest request, AdhocResponse response) {
                String error = AdhocResponse.getErrorMessage(response);
                callback.onFailed("AdhocDebugError\n" + error);
            }
        });
    }



}
