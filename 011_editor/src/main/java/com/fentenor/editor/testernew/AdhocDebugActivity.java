/*
 * Debug screen for joining or leaving a test experiment by QR code and for toggling edit mode. A
 * scan goes through a camera permission check to CaptureActivity, and its result is sent to the
 * server. The server's reply becomes a message on mHandler, so the status text, the stored
 * experiment name and the progress dialog are updated on the thread that created the handler.
 * After a successful join the screen fetches the experiment flags and closes itself once they
 * report EXPERIMENT_OK. Leaving clears the stored name, and the screen closes at once if no client
 * id is available.
 */
package com.fentenor.editor.testernew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.adhocsdk.ExperimentFlags;
import com.fentenor.adhocsdk.OnAdHocReceivedData;
import com.fentenor.editor.AdhocEditorUtils;
import com.fentenor.editor.IAdhocDebug;
import com.fentenor.editor.R;
import com.fentenor.editor.testernew.share.AdhocShareUtils;
import com.adhocsdk.editor.zxing.client.android.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实验调试
 */

@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
public class AdhocDebugActivity extends Activity implements Handler.Callback, View.OnClickListener{
    /**
     * Message codes for mHandler. They share one switch in handleMessage, so each must stay
     * distinct.
     */
    public static final int SUCCESS_JOIN_EXP = 1;
    public static final int FAIL_JOIN_EXP = 0;  //加入实验失败
    public static final int UPDATE_FLAG_SUCCESS = 2;  //加入实验成功后，更新标识符
    public static final int UPDATE_FLAG_FAILED = 3;  //加入实验成功后，更新标识符
    private TextView mTvStatus;
    private TextView mTvScannerResult;
    private Button mBtnEditor;
    private Context mContext;
    private Handler mHandler;
    /**
     * Request code for the scanner activity. It has the same value as REQUEST_CAMERA_CODE and
     * SUCCESS_JOIN_EXP, but those belong to separate code spaces: permission results and handler
     * messages.
     */
    public final static int SCAN_CODE = 1;
    private ProgressDialog mProgressDialog;
    private String mClientid;
    public final static int REQUEST_CAMERA_CODE = 1;

    private static final String TAG = "AdhocDebugActivity";
    /**
     * Key under which AdhocShareUtils keeps the joined experiment's name. initViews reads it to
     * restore the status when the screen is reopened, and leaving an experiment sets it to an
     * empty string.
     */
    private static String CURRENT_EXP_KEY = "current_exp"; //当前进入的实验

    @Override
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adhoc_debug);
        // Must run before anything uses AdhocCacheUtils; calls after the first do nothing.
        AdhocCacheUtils.init(this);

        initViews();
        // finish() here only schedules closing, so onCreate still returns normally with the views
        // already set up.
        getClientId();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void initViews() {
        // Created on the UI thread in onCreate, so messages sent from the server callbacks are
        // handled by handleMessage on that thread.
        mHandler = new Handler(this);
        mContext = getApplicationContext();
        mTvStatus = findViewById(R.id.tv_status);
        mTvScannerResult = findViewById(R.id.tv_scan_result);

        mBtnEditor = findViewById(R.id.btn_editor);
        mBtnEditor.setOnClickListener(this);
        refreshBtnEditorState();

        findViewById(R.id.btn_scan).setOnClickListener(this);
        findViewById(R.id.btn_quit_experiment).setOnClickListener(this);
        // Restores the status line from the name saved by the last successful join; an empty or
        // missing value shows the no-experiment text.
        String expName = AdhocShareUtils.getInstance().getString(this, CURRENT_EXP_KEY);
        if (!TextUtils.isEmpty(expName)) {
            mTvStatus.setText(getStatusResult(expName));
        } else {
            mTvStatus.setText(R.string.adhoc_no_experiments);
        }
    }

    /**
     * 显示关闭所按钮状态
     */
    private void refreshBtnEditorState() {
        // The label depends on AdhocEditorUtils.isEditing(), so it has to be refreshed after every
        // setEditing call.
        mBtnEditor.setText(AdhocEditorUtils.isEditing() ? R.string.adhoc_tester_editor_out : R.string.adhoc_tester_editor_in);
    }

    private String getStatusResult(String expName) {
        // The tip string is a format pattern that receives the experiment name.
        return String.format(getString(R.string.adhoc_enter_experiment_tip), expName);
    }

    private void dealScanResut(int resultCode, Intent data) {
        if(data == null){
            AdhocT.i("\u63a5\u53d7\u7684\u6570\u636e\u4e3a\u7a7a");
            return;
        }
        if (resultCode == RESULT_OK) {
            String Qrcode = data.getStringExtra("result");  //解析到的二维码信息
            AdhocT.e("dealScanResut: Qrcode =" + Qrcode);
            // Only scanned text containing the substring 23462 is sent to the server; any other
            // text is ignored without feedback.
            if (!TextUtils.isEmpty(Qrcode) && Qrcode.indexOf("23462") != -1) {  //二维码需包含 23462
                save2Server(Qrcode);
            }
        } else if (resultCode == RESULT_CANCELED) {  //取消扫描
            mTvScannerResult.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            dealScanResut(resultCode, data);
        }
    }

    private void startScanCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // The result arrives in onActivityResult, where the scanned text is read from the "result"
        // extra.
        startActivityForResult(intent, SCAN_CODE);
    }

    private void getClientId() {
        mClientid = AdhocTracker.getClientId();
        if (TextUtils.isEmpty(mClientid)) {
            AdhocToaster.toast(mContext, getString(R.string.adhoc_client_id_empty_tips));
            finish();
        }
    }

    /**
     * @param qrCode 二维码信息
     */
    private void save2Server(String qrCode) {
        // The dialog stays up until handleMessage or one of the exit callbacks calls dismiss().
        showLoadingDialog(getString(R.string.adhoc_dialog_loading));
        AdhocEditorUtils.intoDebugExperiment(qrCode, new IAdhocDebug() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                // The reply is JSON, and the shown name falls back to experiment_id and then to
                // "unknown". For example, {"experiment_id":"42"} yields "42", because optString
                // gives an empty string for a missing key.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String expName = jsonObject.optString("experiment_name");
                    String expId = jsonObject.optString("experiment_id");

                    expName = TextUtils.isEmpty(expName) ? expId : expName;
                    if (TextUtils.isEmpty(expName)) {
                        expName = "unknown";
                    }
                    // The result goes through mHandler as a message instead of touching views
                    // here, so the UI update happens on the handler's thread.
                    Message msg = Message.obtain();
                    Bundle bun = new Bundle();
                    bun.putString("exp", expName);
                    msg.what = SUCCESS_JOIN_EXP;
                    msg.setData(bun);
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    // A reply that is not valid JSON is reported like a server failure, with the
                    // parser's message as the reason.
                    onFailed(e.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                Bundle bun = new Bundle();
                // The key "reson" must match the one read in the FAIL_JOIN_EXP branch of
                // handleMessage.
                bun.putString("reson", errorMsg);
                Message msg = mHandler.obtainMessage();
                msg.what = FAIL_JOIN_EXP;
                msg.setData(bun);
                mHandler.sendMessage(msg);
            }
        });
    }

    private void deleteForceClient() {
        showLoadingDialog(getString(R.string.adhoc_dialog_loading));

        AdhocEditorUtils.exitDebugExperiment(new IAdhocDebug() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                // Exit results are posted as runnables instead of messages, so they never pass
                // through handleMessage.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        // Clearing the stored name makes the next opening of this screen show no
                        // experiment.
                        AdhocShareUtils.getInstance().saveString(mContext, CURRENT_EXP_KEY, "");
                        mTvStatus.setText(R.string.adhoc_no_experiments);
                        AdhocToaster.toast(mContext, getString(R.string.adhoc_exit_experiment_success));
                    }
                });
            }

            @Override
            public void onFailed(final String errorMsg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        String tips = String.format(getString(R.string.adhoc_exit_experiment_failed), errorMsg);
                        AdhocToaster.toast(mContext, tips);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_editor) {
            boolean isEditing = AdhocEditorUtils.isEditing();
            // Flips the global editing flag and then closes the screen.
            AdhocEditorUtils.setEditing(!isEditing);
            refreshBtnEditorState();
            finish();
        } else if (id == R.id.btn_scan) {
            String permission = Manifest.permission.CAMERA;
            // With the camera permission already granted, the tap goes straight to the scanner;
            // otherwise the request path depends on whether the user has denied it before.
            if (AdhocUtil.check(this, permission)) {
                startScanCode();
            } else {
                // 非首次拒绝则显示原因，首次申请则会直接进行系统申请
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    secondDeniedPermissionAlert(permission, REQUEST_CAMERA_CODE);
                } else {
                    AdhocUtil.requestPermission(this, permission, REQUEST_CAMERA_CODE);
                }
            }
        } else if (id == R.id.btn_quit_experiment) {
            deleteForceClient();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message first closes the loading dialog; the join-success branch opens it again
        // for the flag request.
        dismiss();
        switch (msg.what) {
            case SUCCESS_JOIN_EXP:
                Bundle bundle = msg.getData();
                String expName = "";
                if (bundle != null) {
                    expName = bundle.getString("exp");
                }
                mTvStatus.setText(getStatusResult(expName));
                AdhocShareUtils.getInstance().saveString(mContext, CURRENT_EXP_KEY, expName);
                AdhocToaster.toast(mContext, getString(R.string.adhoc_joined_experiment));

                showLoadingDialog(getString(R.string.adhoc_get_flag_tip_message));
                // The flag callback reports back through mHandler with UPDATE_FLAG_SUCCESS or
                // UPDATE_FLAG_FAILED, and those two cases end this flow.
                AdhocTracker.asyncGetFlag(new OnAdHocReceivedData<ExperimentFlags>() {
                    @Override
                    public void onReceivedData(ExperimentFlags experimentFlags) {
                        // Only the exact state string EXPERIMENT_OK counts as success.
                        boolean isSuccess = experimentFlags.getFlagState().equals("EXPERIMENT_OK");
                        mHandler.sendEmptyMessage(isSuccess ? UPDATE_FLAG_SUCCESS : UPDATE_FLAG_FAILED);
                    }
                });
                break;
            case FAIL_JOIN_EXP:
                Bundle failedBundle = msg.getData();
                if (failedBundle != null) {
                    String failedResult = failedBundle.getString("reson");
                    failedResult = String.format(getString(R.string.adhoc_join_experiment_failed), failedResult);
                    AdhocToaster.toast(mContext, failedResult);

                } else {
                    String failedResult = String.format(getString(R.string.adhoc_join_experiment_failed), getString(R.string.adhoc_failed_unknown));
                    AdhocToaster.toast(mContext, failedResult);
                }
                break;

            case UPDATE_FLAG_SUCCESS:
                // 更新标识符成功
                AdhocToaster.toast(mContext, getString(R.string.adhoc_common_success));
                // The screen closes only after the flags are confirmed; on failure it stays open.
                finish();
                break;

            case UPDATE_FLAG_FAILED:
                // 更新标识符失败
                AdhocToaster.toast(mContext, getString(R.string.adhoc_commmon_failed));
                break;
        }
        // Returning false also lets the Handler run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * 拒绝后二次申请
     */
    private void secondDeniedPermissionAlert(final String permission, final int requestCode) {
        // Explains why the camera is needed before asking again. OK repeats the system request,
        // and Cancel only shows the no-permission toast.
        new AlertDialog.Builder(this)
                .setTitle(R.string.adhoc_warning)
                .setMessage(R.string.adhoc_camera_permission_tip_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AdhocUtil.requestPermission(AdhocDebugActivity.this, permission, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showRequestCameraPermissionError();
                    }
                })
                .create()
                .show();
    }

    private void showRequestCameraPermissionError() {
        AdhocToaster.toast(this, getString(R.string.adhoc_camera_no_permission_tip));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                // Empty arrays, which the system delivers when a request is interrupted, are
                // treated as a denial.
                if (permission.length == 0 || grantResults.length == 0) {
                    showRequestCameraPermissionError();
                    return;
                } else {
                    // Only one permission is requested, so the first result decides.
                    int curResult = grantResults[0];
                    if (curResult != PackageManager.PERMISSION_GRANTED) {
                        showRequestCameraPermissionError();
                    } else {
                        startScanCode();
                    }
                }
                break;
        }
    }

    public void showLoadingDialog(String message) {
        // One ProgressDialog is created lazily and reused; only its message changes between calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void dismiss() {
        // Skipped once the activity is finishing, and also before any dialog has been created.
        if (!this.isFinishing() && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private static class AdhocHanlder extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
