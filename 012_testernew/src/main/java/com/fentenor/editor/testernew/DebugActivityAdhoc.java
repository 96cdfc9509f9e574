/*
 * Drives a tester screen that joins or leaves a debug experiment by QR code and shows the SDK
 * version, with a new-version hint. A scan, gated by the camera-permission flow, returns its text
 * to onActivityResult, which sends it to the server. Each server reply arrives in a static
 * callback that holds the activity weakly and hands the result to the main thread through
 * mHandler, either as a Message for handleMessage or as a posted Runnable. The joined experiment
 * name is stored under CURRENT_EXP_KEY so the next onCreate restores the status, and it is blanked
 * on exit. A loading dialog is shown before each request and dismissed when its result is handled.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentenor.abtest.R;
import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.adhocsdk.OnAdHocReceivedData;
import com.fentenor.editor.AdhocEditorUtils;
import com.fentenor.editor.IAdhocDebug;
import com.fentenor.editor.testernew.share.AdhocShareUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * to show experiments.
 */

public class DebugActivityAdhoc extends Activity implements Handler.Callback, View.OnClickListener {
    /**
     * Request code sent with the scanner intent; onActivityResult checks only the result code, not
     * this value.
     */
    public static final int SCAN_CODE = 1;
    /**
     * What-codes for messages to mHandler: Save2ServerIdebug sends these two and handleMessage
     * switches on them.
     */
    public static final int SUCCESS_JOIN_EXP = 1;
    public static final int FAIL_JOIN_EXP = 0;
    /**
     * Further codes handled by handleMessage: success toasts and closes the screen, failure only
     * toasts.
     */
    public static final int UPDATE_FLAG_SUCCESS = 2;
    public static final int UPDATE_FLAG_FAILED = 3;
    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    public final static int REQUEST_CAMERA_CODE = 1;
    /**
     * Preference key holding the joined experiment name; an empty value means no experiment, as
     * written by deleteOnSuccessOp.
     */
    private static String CURRENT_EXP_KEY = "current_exp";
    private TextView mTvScannerResult, mTvStatusTips, mTvVersionName, mTvVersionNew;
    private TextView mTvStatus;
    private Button mBtnEditor;
    /**
     * Client id read from the tracker; when it is empty, getClientId closes the screen.
     */
    private String mClientid;
    /**
     * Created lazily and reused, so dismiss closes whichever loading message is showing.
     */
    private ProgressDialog mProgressDialog; //set as global variable.
    /**
     * Built in initViews with this activity as its Callback; the static callbacks use it to get
     * back to the creating thread before touching views.
     */
    private Handler mHandler;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adhoc_debug);
        AdhocCacheUtils.init(this);
        // initViews must run before getClientId, because getClientId toasts with mContext, which
        // initViews assigns.
        initViews();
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

    private void initViews() {
        // The handler is created first, so it exists before any request whose callback posts to
        // it.
        mHandler = new Handler(this);
        // The application context is used for toasts and preferences, including those made from
        // callbacks.
        mContext = getApplicationContext();
        mTvStatus = findViewById(R.id.tv_status);
        mTvScannerResult = findViewById(R.id.tv_scan_result);
        mTvStatusTips = findViewById(R.id.tv_status_tip);
        mTvVersionName = findViewById(R.id.tv_adhoc_sdk_version_name);
        mTvVersionNew = findViewById(R.id.tv_adhoc_sdk_new_version);
        mBtnEditor = findViewById(R.id.btn_editor);
        mBtnEditor.setOnClickListener(this);
        // Needs mBtnEditor assigned just above.
        refreshBtnEditorState();
        findViewById(R.id.btn_scan).setOnClickListener(this);
        findViewById(R.id.btn_quit_experiment).setOnClickListener(this);
        // Restores the status from the stored name: a non-empty name shows it with the quit
        // button, while an empty or missing one shows the no-experiment state and hides the
        // button.
        String exp = AdhocShareUtils.getInstance().getString(this, CURRENT_EXP_KEY);
        if (!TextUtils.isEmpty(exp)) {
            mTvStatus.setText(getStatusResult(exp));
            mTvStatusTips.setText(R.string.adhoc_tester_tips_3);
            findViewById(R.id.btn_quit_experiment).setVisibility(View.VISIBLE);
        } else {
            mTvStatusTips.setText(R.string.adhoc_tester_tips_1);
            mTvStatus.setText(R.string.adhoc_no_experiments);
            findViewById(R.id.btn_quit_experiment).setVisibility(View.GONE);
        }
        mTvVersionName.setText(String.format("SDK版本号：%s", AdhocTracker.getCurrentVersion()));

        // Starts the asynchronous version check; mTvVersionNew must already be found because the
        // callback reveals it.
        getLatestVersion();
    }

    /**
     * Hides the editor button when isMin reports true. The label still tracks the editing state:
     * the leave text while editing, the enter text otherwise.
     */
    private void refreshBtnEditorState() {
        if (AdhocEditorUtils.isMin()) {
            mBtnEditor.setVisibility(View.GONE);
        }
        mBtnEditor.setText(AdhocEditorUtils.isEditing() ? R.string.adhoc_tester_editor_out : R.string.adhoc_tester_editor_in);
    }

    /**
     * Fills the name into the localized tip format, for example exp "demo" placed at the format's
     * placeholder.
     */
    private String getStatusResult(String exp) {
        return String.format(getString(R.string.adhoc_enter_experiment_tip), exp);
    }

    /**
     * Reads the scanned text from the "result" extra and sends it to the server only when it is
     * non-empty and contains the substring "23462". Other codes are logged and dropped.
     */
    private void dealScanResut(int resultCode, Intent data) {
        if (data == null) {
            AdhocT.i("接收的数据为空");
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            String Qrcode = data.getStringExtra("result");// Qrcode 来此二维码界面传回的二维码
            AdhocT.e("dealScanResut: Qrcode =" + Qrcode);
            // 在这里提交二维码 到服务器即可
            if (!TextUtils.isEmpty(Qrcode) && Qrcode.contains("23462")) {
                save2Server(Qrcode);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mTvScannerResult.setText("");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result is passed on; any other result code returns without touching
        // the views.
        if (resultCode == RESULT_OK) {
            dealScanResut(resultCode, data);
        }

    }

    /**
     * Opens the scanner screen for a result, which comes back through onActivityResult.
     */
    private void startScanCode() {
        Intent intent = new Intent(this, CaptureActivityAdhoc.class);
        startActivityForResult(intent, SCAN_CODE);
    }

    private void getClientId() {
        mClientid = AdhocTracker.getClientId();
        // An empty or null client id shows a tip and finishes the activity.
        if (TextUtils.isEmpty(mClientid)) {
            AdhocToaster.toast(mContext, getString(R.string.adhoc_client_id_empty_tips));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Flips the editing flag, updates the label, then closes the screen.
        if (id == R.id.btn_editor) {
            boolean edit = AdhocEditorUtils.isEditing();
            AdhocEditorUtils.setEditing(!edit);
            refreshBtnEditorState();
            finish();
            return;
        } else if (id == R.id.btn_scan) {
            // If the permission is granted, the scan starts. If a rationale should be shown, an
            // explanation dialog comes before the request; otherwise the request goes out
            // directly. Any error thrown by the permission helpers falls back to scanning
            // directly.
            try {
                String permission = Manifest.permission.CAMERA;
                if (AdhocUtil.check(this, permission)) {
                    startScanCode();
                } else if (AdhocUtil.shouldShowRequestPermissionRationale(this, permission)) {
                    secondDeniedPermissionAlert(permission, REQUEST_CAMERA_CODE);
                } else {
                    AdhocUtil.requestPermission(this, permission, REQUEST_CAMERA_CODE);
                }
            } catch (Throwable e) {
                startScanCode();
            }
            return;
        } else if (id == R.id.btn_quit_experiment) {
            // Starts the exit request; its result arrives through DeleteForceClientCallback.
            deleteForceClient();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each message answers a request that opened the loading dialog, so the dialog is closed
        // first. The method returns false in all cases.
        dismiss();
        switch (msg.what) {
            case FAIL_JOIN_EXP: {
                Bundle data = msg.getData();
                String reson = "";
                // With a Bundle, the "reson" text is formatted into the failure tip; without one,
                // the unknown-failure text fills the tip.
                if (data != null) {
                    reson = data.getString("reson");
                    reson = String.format(getString(R.string.adhoc_join_experiment_failed), reson);
                    AdhocToaster.toast(mContext, reson);
                } else {
                    reson = String.format(getString(R.string.adhoc_join_experiment_failed), getString(R.string.adhoc_failed_unknown));
                    AdhocToaster.toast(mContext, reson);
                }
            }
            break;
            case SUCCESS_JOIN_EXP: {
                Bundle data = msg.getData();
                String exp = "";
                // exp stays "" only when there is no Bundle; Save2ServerIdebug always sets it,
                // using "unknown" when the server gave no name or id.
                if (data != null) {
                    exp = data.getString("exp");
                }
                mTvStatusTips.setText(R.string.adhoc_tester_tips_3);
                mTvStatus.setText(getStatusResult(exp));
                // Persisting the name lets initViews restore the joined state on the next start.
                AdhocShareUtils.getInstance().saveString(mContext, CURRENT_EXP_KEY, exp);
                AdhocToaster.toast(mContext, getString(R.string.adhoc_joined_experiment));
                //update the flag,please use default flag,if you are no define the flag.
                showLoadingDialog(getString(R.string.adhoc_get_flag_tip_message));
                AdhocTracker.asyncGetFlag(null, null, new OnAdHocReceivedData<Integer>() {
                    @Override
                    public void onReceivedData(Integer result) {
                        dismiss();
                        DebugActivityAdhoc.this.finish();
                    }
                });
            }
            break;
            case UPDATE_FLAG_SUCCESS: {
                AdhocToaster.toast(mContext, getString(R.string.adhoc_common_success));
                finish();
            }
            break;
            // A failed update leaves the screen open.
            case UPDATE_FLAG_FAILED:
                AdhocToaster.toast(mContext, getString(R.string.adhoc_commmon_failed));
                break;
        }
        return false;
    }

    /**
     * Shown after an earlier denial: OK requests the permission again with the same request code,
     * while Cancel only shows the no-permission toast.
     */
    private void secondDeniedPermissionAlert(final String permission, final int requestCode) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.adhoc_warning)
                .setMessage(R.string.adhoc_camera_permission_tip_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdhocUtil.requestPermission(DebugActivityAdhoc.this, permission, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showRequestCameraPermissionError();
                    }
                })
                .create();
        alertDialog.show();
    }

    private void showRequestCameraPermissionError() {
        AdhocToaster.toast(this, getString(R.string.adhoc_camera_no_permission_tip));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                // Empty arrays count as a denial; the scan starts only when the first result is a
                // grant.
                if (permissions.length == 0 || grantResults.length == 0) {
                    showRequestCameraPermissionError();
                    return;
                }

                final int result = grantResults[0];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showRequestCameraPermissionError();
                    return;
                }
                startScanCode();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while the activity is finishing; otherwise it reuses one dialog, so a second
     * call only changes its message.
     */
    public void showLoadingDialog(String message) {
        if (!isFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
            }
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    //close window.
    public void dismiss() {
        // Does nothing if no dialog was ever created or the activity is finishing.
        if (!isFinishing() && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Runs on mHandler's thread to reveal the new-version label, holding the view weakly so a
     * queued task does not keep it reachable.
     */
    private static final class NewVersionRunnable implements Runnable {
        WeakReference<TextView> mTvVersionNew;

        NewVersionRunnable(TextView textView) {
            mTvVersionNew = new WeakReference<TextView>(textView);
        }

        @Override
        public void run() {
            if (mTvVersionNew != null && mTvVersionNew.get() != null) {
                mTvVersionNew.get().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the version-check reply. It returns early if the activity is gone or finishing, then
     * reads "tag_name" from the JSON and compares it with the running SDK version. When
     * isHasNewVersion reports true, it posts a NewVersionRunnable. Malformed JSON is only printed,
     * and failures are ignored.
     */
    private static class NewVersionCallback implements IAdhocDebug {
        WeakReference<DebugActivityAdhoc> activityRef;

        NewVersionCallback(DebugActivityAdhoc activity) {
            activityRef = new WeakReference<DebugActivityAdhoc>(activity);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String success) {
            try {
                if (activityRef.get() == null) {
                    return;
                }
                if (activityRef.get().isFinishing()) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(success);
                String new_version = jsonObject.optString("tag_name");
                if (!TextUtils.isEmpty(new_version)) {
                    boolean isHasNewVersion = AdhocEditorUtils.isHasNewVersion(AdhocTracker.getCurrentVersion(), new_version);
                    if (isHasNewVersion) {
                        activityRef.get().mHandler.post(new NewVersionRunnable(activityRef.get().mTvVersionNew));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(String reson) {

        }
    }

    private void getLatestVersion() {
        // Passing the activity into a weakly holding callback lets the activity be collected while
        // the request is pending.
        AdhocEditorUtils.getNewVersion(new NewVersionCallback(this));
    }

    /**
     * Turns the join reply into a Message. The label prefers "experiment_name", then
     * "experiment_id", then "unknown"; for example {"experiment_id":"42"} yields "42". Any
     * exception while parsing or sending goes to onFailed with its message, so the user sees a
     * failure tip.
     */
    private static class Save2ServerIdebug implements IAdhocDebug {
        WeakReference<DebugActivityAdhoc> reference;

        Save2ServerIdebug(DebugActivityAdhoc activity) {
            reference = new WeakReference<DebugActivityAdhoc>(activity);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String success) {
            try {
                JSONObject jsonObject = new JSONObject(success);
                String experiment_name = jsonObject.optString("experiment_name");
                String experiment_id = jsonObject.optString("experiment_id");
                String experiment = TextUtils.isEmpty(experiment_name) ? experiment_id : experiment_name;
                if (TextUtils.isEmpty(experiment)) {
                    experiment = "unknown";
                }
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("exp", experiment);
                message.what = SUCCESS_JOIN_EXP;
                message.setData(bundle);

                // The message is built before the activity check, so nothing is sent if the
                // activity has been collected.
                if (reference == null || reference.get() == null) {
                    return;
                }
                reference.get().mHandler.sendMessage(message);
            } catch (Throwable e) {
                onFailed(e.getMessage());
            }
        }

        @Override
        public void onFailed(String reson) {
            // The failure reason may be null, for example from an exception without a message; it
            // is formatted into the tip as given.
            Bundle bundle = new Bundle();
            bundle.putString("reson", reson);
            if (reference == null || reference.get() == null) {
                return;
            }
            Message message = reference.get().mHandler.obtainMessage();
            message.what = FAIL_JOIN_EXP;
            message.setData(bundle);
            reference.get().mHandler.sendMessage(message);

        }
    }

    private void save2Server(String experiment) {
        // Shows the loading dialog that handleMessage later dismisses, then sends the scanned code
        // to the server.
        showLoadingDialog(getString(R.string.adhoc_dialog_loading));
        AdhocEditorUtils.intoDebugExperiment(experiment, new Save2ServerIdebug(this));
    }


    /**
     * Posted to mHandler after a successful exit, so deleteOnSuccessOp updates views on the
     * handler's thread. Exceptions are logged, not rethrown.
     */
    private static class RunnableDeleteForceClient implements Runnable {
        WeakReference<DebugActivityAdhoc> context;

        public RunnableDeleteForceClient(DebugActivityAdhoc context) {
            this.context = new WeakReference<DebugActivityAdhoc>(context);
        }

        @Override
        public void run() {
            try {
                if (context == null || context.get() == null) {
                    return;
                }
                context.get().deleteOnSuccessOp();
            } catch (Exception e) {
                AdhocT.e(e);
            }
        }
    }

    /**
     * Reuses the parent's weak reference. On failure it closes the dialog and toasts the reason,
     * leaving the stored experiment unchanged.
     */
    private static class RunableDelteForceFail extends RunnableDeleteForceClient {
        String failReason;

        public RunableDelteForceFail(DebugActivityAdhoc context, String reason) {
            super(context);
            failReason = reason;
        }

        @Override
        public void run() {
            try {
                if (context == null || context.get() == null) {
                    return;
                }
                context.get().dismiss();
                String tip = String.format(context.get().getString(R.string.adhoc_exit_experiment_failed), failReason);
                AdhocToaster.toast(context.get(), tip);
            } catch (Exception e) {
                AdhocT.e(e);
            }
        }
    }

    /**
     * Passes the exit result back to the handler thread by posting the success or failure
     * runnable; nothing is posted once the activity has been collected.
     */
    private static class DeleteForceClientCallback implements IAdhocDebug {
        WeakReference<DebugActivityAdhoc> reference;

        DeleteForceClientCallback(DebugActivityAdhoc activity) {
            reference = new WeakReference<DebugActivityAdhoc>(activity);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String success) {
            if (reference == null || reference.get() == null) {
                return;
            }
            reference.get().mHandler.post(new RunnableDeleteForceClient(reference.get()));
        }

        @Override
        public void onFailed(String reson) {
            if (reference == null || reference.get() == null) {
                return;
            }
            reference.get().mHandler.post(new RunableDelteForceFail(reference.get(), reson));
        }
    }

    private void deleteForceClient() {
        // The dialog opened here is closed by deleteOnSuccessOp or by RunableDelteForceFail.
        showLoadingDialog(getString(R.string.adhoc_dialog_loading));
        AdhocEditorUtils.exitDebugExperiment(new DeleteForceClientCallback(this));
    }

    /**
     * to to perform the operation of Successfully delete of experiment.
     */
    public void deleteOnSuccessOp() {
        dismiss();
        // Storing an empty string marks "no experiment", which initViews shows as the idle state
        // on the next start.
        AdhocShareUtils.getInstance().saveString(mContext, CURRENT_EXP_KEY, "");
        mTvStatusTips.setText(R.string.adhoc_tester_tips_1);
        mTvStatus.setText(R.string.adhoc_no_experiments);
        findViewById(R.id.btn_quit_experiment).setVisibility(View.GONE);
        AdhocToaster.toast(mContext, getString(R.string.adhoc_exit_experiment_success));
        // Clears the debug experiment in the editor utilities, then refreshes flags in the
        // background with a callback that ignores the result; the screen stays open.
        AdhocEditorUtils.clearDebugExpNow();
        AdhocTracker.asyncGetFlag(null, null, new OnAdHocReceivedData<String>() {
            @Override
            public void onReceivedData(String data) {

            }
        });
    }
}
