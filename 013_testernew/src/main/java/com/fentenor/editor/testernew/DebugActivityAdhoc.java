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

import com.fentenor.abtest.R;
import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.adhocsdk.OnAdHocReceivedData;
import com.fentenor.editor.EditorUtilsAdhoc;
import com.fentenor.editor.IAdhocDebug;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
public class DebugActivityAdhoc extends Activity implements Handler.Callback, View.OnClickListener {
    /**
     * SCAN_CODE, SUCCESS_JOIN_EXP and REQUEST_CAMERA_CODE share the value 1, so they stay distinct
     * only because each lives in its own channel (activity result, handler message, permission
     * result).
     */
    public static final int SCAN_CODE = 0x01;
    /**
     * FAIL_JOIN_EXP is 0, which is also the default what of a fresh Message, so any empty message
     * posted to mHandler is handled as a failed join.
     */
    public static final int SUCCESS_JOIN_EXP = 0x01;
    public static final int FAIL_JOIN_EXP = 0x00;
    public static final int UPDATE_FLAG_SUCCESS = 0x02;
    public static final int UPDATE_FLAG_FAILED = 0x03;
    public static final int REQUEST_CAMERA_CODE = 0x01;
    private static String CURRENT_EXP_KEY = "current_exp";
    private TextView mTvStatus;
    private TextView mTvScannerResult;
    private TextView mTvStatusTips;
    private TextView mTvVersionName;
    private TextView mTvVersionNew;
    private String mClientid;
    private Handler mHandler;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private Button mBtnEditor;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE) protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adhoc_debug);
        AdhocCacheUtils.init(this);
        initViews();
        getClientId();
    }


    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }


    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE) private void initViews() {
        mHandler = new Handler(this);
        mContext = getApplicationContext();
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvScannerResult = (TextView) findViewById(R.id.tv_scan_result);
        mTvStatusTips = (TextView) findViewById(R.id.tv_status_tip);
        mTvVersionName = (TextView) findViewById(R.id.tv_adhoc_sdk_version_name);
        mTvVersionNew = (TextView) findViewById(R.id.tv_adhoc_sdk_new_version);
        mBtnEditor = (Button) findViewById(R.id.btn_editor);
        mBtnEditor.setOnClickListener(this);
        refreshBtnEditorState();
        findViewById(R.id.btn_scan).setOnClickListener(this);
        findViewById(R.id.btn_quit_experiment).setOnClickListener(this);
        String expName = AdhocShareUtils.getInstance().getString(this, CURRENT_EXP_KEY);
        if (!TextUtils.isEmpty(expName)) {
            mTvStatus.setText(getStatusResult(expName));
            mTvStatusTips.setText(R.string.adhoc_tester_tips_3);
            findViewById(R.id.btn_quit_experiment).setVisibility(View.VISIBLE);
        } else {
            mTvStatusTips.setText(R.string.adhoc_tester_tips_1);
            mTvStatus.setText(R.string.adhoc_no_experiments);
            findViewById(R.id.btn_quit_experiment).setVisibility(View.GONE);
        }
        mTvVersionName.setText(String.format("SDK版本号：%s", AdhocTracker.getCurrentVersion()));
        getLatestVersion();
    }

    private void refreshBtnEditorState() {
        // Hides the button in "min" mode but still sets its label, so later refreshes stay
        // consistent.
        if (EditorUtilsAdhoc.isMin()) {
            mBtnEditor.setVisibility(View.GONE);
        }
        mBtnEditor.setText(EditorUtilsAdhoc.isEditing()? R.string.adhoc_tester_editor_out: R.string.adhoc_tester_editor_in);
    }

    private String getStatusResult(String expName) {
        return String.format(getString(R.string.adhoc_enter_experiment_tip), expName);
    }

    private void dealScanResut(int resultCode, Intent data) {
        if (data == null) {
            AdhocT.i("接受的数据为空");
            return;
        }

        if (resultCode == RESULT_OK) {
            String Qrcode = data.getStringExtra("result");
            AdhocT.e("dealScanResut: Qrcode =" + Qrcode);
            // Only codes that contain the marker "23462" are sent; anything else is dropped with
            // no feedback and leaves no dialog open.
            if (!TextUtils.isEmpty(Qrcode) && Qrcode.contains("23462")) {
                save2Server(Qrcode);
            }
        } else if (resultCode == RESULT_CANCELED) {
            mTvScannerResult.setText("");
        }
    }

    /**
     * Only RESULT_OK is forwarded. This makes the RESULT_CANCELED branch in dealScanResut
     * unreachable from here. requestCode is not checked because SCAN_CODE is the only request this
     * activity starts.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            dealScanResut(resultCode, data);
        }
    }

    private void startScanCode() {
        Intent intent = new Intent(this, CaptureActivityAdhoc.class);
        startActivityForResult(intent, SCAN_CODE);
    }

    /**
     * Runs after initViews, so mContext is already set when the toast is shown. An empty client id
     * closes the screen at once; the version request started in initViews may still answer later,
     * which is why onSuccess checks isFinishing.
     */
    private void getClientId() {
        mClientid = AdhocTracker.getClientId();
        if (TextUtils.isEmpty(mClientid)) {
            AdhocToaster.toast(mContext, getString(R.string.adhoc_client_id_empty_tips));
            finish();
        }
    }

    /**
     * Holds the view only weakly, so a version reply that arrives late does not keep a destroyed
     * activity's layout alive. It only ever reveals the label and never hides it.
     */
    private static final class NewVersionRunnable implements Runnable{
        WeakReference<TextView> mTvVersionNew;

        NewVersionRunnable(TextView textView) {
            this.mTvVersionNew = new WeakReference<TextView>(textView);
        }

        @Override public void run() {
            if (mTvVersionNew != null && mTvVersionNew.get() != null) {
                mTvVersionNew.get().setVisibility(View.VISIBLE);
            }
        }
    }

    private void getLatestVersion() {
        EditorUtilsAdhoc.getNewVersion(new IAdhocDebug() {
            @Override public void onStart() {
            }

            // Only a non-empty "tag_name" that compares newer than the running SDK shows the
            // label. Parse failures are printed and ignored.
            @Override public void onSuccess(String result) {
                try {
                    if (isFinishing()) return;
                    JSONObject object = new JSONObject(result);
                    String new_version = object.optString("tag_name");
                    if (TextUtils.isEmpty(new_version)) {
                        return;
                    }

                    boolean newVersion = EditorUtilsAdhoc.isHasNewVersion(AdhocTracker.getCurrentVersion(), new_version);

                    if (newVersion) {
                        mHandler.post(new NewVersionRunnable(mTvVersionNew));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onFailed(String message) {
            }
        });
    }

    private void save2Server(final String qrcode) {
        showLoadingDialog(getString(R.string.adhoc_dialog_loading));
        EditorUtilsAdhoc.intoDebugExperiment(qrcode,
                new IAdhocDebug() {
                    @Override public void onStart() {

                    }

                    // Called off the UI thread, so the result goes to mHandler instead of touching
                    // views. Name wins over id, and "unknown" covers both being empty; e.g.
                    // {"experiment_id":"42"} shows "42". Any parse error is swallowed and sends no
                    // message, so the loading dialog stays up.
                    @Override public void onSuccess(String s) {
                        try {

                            JSONObject jsonObject = new JSONObject(s);
                            String name = jsonObject.optString("experiment_name");
                            String id = jsonObject.optString("experiment_id");
                            String value =  TextUtils.isEmpty(name)? id: name;
                            if (TextUtils.isEmpty(value)) {
                                value = "unknown";
                            }
                            Message msg = Message.obtain();
                            Bundle bun = new Bundle();
                            bun.putString("exp", value);
                            msg.what = SUCCESS_JOIN_EXP;
                            msg.setData(bun);
                            mHandler.sendMessage(msg);
                        } catch (Throwable e) {
                        }
                    }

                    @Override public void onFailed(String s) {
                        Bundle bun = new Bundle();
                        bun.putString("reson", s);
                        Message msg = mHandler.obtainMessage();
                        msg.what = FAIL_JOIN_EXP;
                        msg.setData(bun);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Posted from the SDK callback onto mHandler. The weak reference lets a closed activity be
     * collected before the reply lands, in which case nothing happens.
     */
    private static class RunableDeleteForceClient implements Runnable {
        WeakReference<DebugActivityAdhoc> context;

        public RunableDeleteForceClient(DebugActivityAdhoc context) {
            this.context = new WeakReference<DebugActivityAdhoc>(context);
        }

        @Override public void run() {
            try {
                if (context != null && context.get() != null) {
                    context.get().deleteOnSuccessOp();
                }
            } catch (Exception e) {
                AdhocT.e(e);
            }
        }
    }

    /**
     * Extends the success runnable only to reuse its weak reference. It replaces run entirely and
     * never calls deleteOnSuccessOp.
     */
    private static class RunableDelteForceFail extends RunableDeleteForceClient {

        String s;

        public RunableDelteForceFail(DebugActivityAdhoc context, String s) {
            super(context);
            this.s = s;
        }

        @Override public void run() {
            try {
                if (context != null && context.get() != null) {
                    context.get().dismiss();
                    String tips = String.format(context.get().getString(R.string.adhoc_exit_experiment_failed), s);
                    AdhocToaster.toast(context.get(), tips);
                }
            } catch (Exception e) {
                AdhocT.e(e);
            }
        }
    }

    private void deleteForceClient() {
        showLoadingDialog(getString(R.string.adhoc_dialog_loading));
        EditorUtilsAdhoc.exitDebugExperiment(new IAdhocDebug() {
            @Override public void onStart() {
            }

            @Override public void onSuccess(String s) {
                mHandler.post(new RunableDeleteForceClient(DebugActivityAdhoc.this));
            }

            @Override public void onFailed(String s) {
                mHandler.post(new RunableDelteForceFail(DebugActivityAdhoc.this, s));

            }
        });
    }

    /**
     * The order matters: the stored experiment is cleared and the UI reset before the SDK debug
     * state is dropped. The flags are then refetched with a callback that ignores the result.
     */
    public void deleteOnSuccessOp() {
        dismiss();
        AdhocShareUtils.getInstance().saveString(mContext, CURRENT_EXP_KEY, "");
        mTvStatusTips.setText(R.string.adhoc_tester_tips_1);
        mTvStatus.setText(R.string.adhoc_no_experiments);
        findViewById(R.id.btn_quit_experiment).setVisibility(View.GONE);
        AdhocToaster.toast(mContext, getString(R.string.adhoc_exit_experiment_success));
        EditorUtilsAdhoc.clearDebugExpNow();
        AdhocTracker.asyncGetFlag(null, null, new OnAdHocReceivedData<String>() {
            @Override public void onReceivedData(String newFlags) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Switching the editing mode ends this screen right away. The button label refresh only
        // matters while the finish is still in progress.
        int viewId = v.getId();
        if (viewId == R.id.btn_editor) {
            boolean isDebug = EditorUtilsAdhoc.isEditing();
            EditorUtilsAdhoc.setEditing(!isDebug);
            refreshBtnEditorState();
            finish();
        } else if (viewId == R.id.btn_scan) {
            // If the permission check itself throws, for example on platforms without runtime
            // permissions, scanning is attempted anyway.
            try {
                String permission = Manifest.permission.CAMERA;
                if (AdhocUtil.check(this, permission)) {
                    startScanCode();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    secondDeniedPermissionAlert(permission, REQUEST_CAMERA_CODE);
                } else {
                    AdhocUtil.requestPermission(this, permission, REQUEST_CAMERA_CODE);
                }
            } catch (Throwable throwable) {
                startScanCode();
            }
        } else if (viewId == R.id.btn_quit_experiment) {
            deleteForceClient();
        }
    }

    /**
     * Runs on the main thread for messages sent from the SDK callbacks. Every message dismisses
     * the loading dialog first, even SUCCESS_JOIN_EXP, which opens a new one right after.
     * Returning false lets the handler's own handleMessage run as well.
     */
    @Override public boolean handleMessage(Message message) {
        dismiss();
        switch (message.what) {
            case FAIL_JOIN_EXP:
                Bundle bundle = message.getData();
                // getData() on a message built from a Bundle never yields null here, so the
                // failure text normally comes from the "reson" key. The formatted text says "null"
                // when the callback passed no reason.
                if (bundle != null) {
                    String reason = bundle.getString("reson");
                    reason = String.format(getString(R.string.adhoc_join_experiment_failed), reason);
                    AdhocToaster.toast(mContext, reason);
                    break;
                } else {
                    String reason = String.format(getString(R.string.adhoc_join_experiment_failed), getString(R.string.adhoc_failed_unknown));
                    AdhocToaster.toast(mContext, reason);
                    break;
                }
            case SUCCESS_JOIN_EXP:
                final Bundle bundleE = message.getData();
                String expName = "";
                // expName falls back to "" and is then stored under CURRENT_EXP_KEY. On the next
                // launch initViews treats that stored "" as "no experiment".
                if (bundleE != null) {
                    expName = bundleE.getString("exp");
                }
                mTvStatusTips.setText(R.string.adhoc_tester_tips_3);
                mTvStatus.setText(getStatusResult(expName));
                AdhocShareUtils.getInstance().saveString(mContext, CURRENT_EXP_KEY, expName);
                AdhocToaster.toast(mContext, getString(R.string.adhoc_joined_experiment));
                showLoadingDialog(getString(R.string.adhoc_get_flag_tip_message));
                // The activity closes only when the flag request answers. If it never calls back,
                // the second loading dialog stays on screen.
                AdhocTracker.asyncGetFlag(null, null, new OnAdHocReceivedData<Integer>() {
                    @Override public void onReceivedData(Integer newFlags) {
                        dismiss();
                        finish();
                    }
                });
                break;
            case UPDATE_FLAG_SUCCESS:
                AdhocToaster.toast(mContext, getString(R.string.adhoc_common_success));
                finish();
                break;
            case UPDATE_FLAG_FAILED:
                AdhocToaster.toast(mContext, getString(R.string.adhoc_commmon_failed));
                break;
            default:
                break;
        }
        return false;
    }

    private void secondDeniedPermissionAlert(final String permission, final int requestCode) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.adhoc_warning)
                .setMessage(R.string.adhoc_camera_permission_tip_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        AdhocUtil.requestPermission(DebugActivityAdhoc.this, permission, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        showRequestCameraPermissionError();
                    }
                }).create().show();
    }

    private void showRequestCameraPermissionError() {
        AdhocToaster.toast(this, getString(R.string.adhoc_camera_no_permission_tip));
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                // Empty arrays mean the request was interrupted, and this is treated the same as a
                // denial.
                if (permissions.length == 0 || grantResults.length == 0) {
                    showRequestCameraPermissionError();
                    return;
                }
                int result = grantResults[0];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showRequestCameraPermissionError();
                    return;
                }
                startScanCode();
                break;
        }
    }


    /**
     * Reuses a single dialog instance and skips showing it once finishing, so a late callback
     * cannot show a dialog on a closing activity.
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

    /**
     * Skipped while finishing, so the dialog is left to close together with the window in that
     * case.
     */
    public void dismiss() {
        if (!isFinishing() && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
