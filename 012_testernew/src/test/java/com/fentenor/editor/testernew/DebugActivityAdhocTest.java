/*
 * Robolectric tests for DebugActivityAdhoc. They cover the same debug-screen flows as the editor
 * module's tests, plus the status tip, the quit button's visibility and the SDK version line. Each
 * test starts a ServerStub for client "c1", stores an experiment name under "current_exp" and then
 * builds the activity, so the screen starts joined or not joined. The server's effects are read
 * from the requests the stub recorded, after Sdk.await.
 */
package com.fentenor.editor.testernew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.fentenor.abtest.R;
import com.fentenor.Sdk;
import com.fentenor.editor.AdhocEditorUtils;
import com.fentenor.editor.testernew.share.AdhocShareUtils;
import com.fentenor.stubs.ServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityAdhocTest {
    private ServerStub server;
    private Application app;

    @Before
    public void setUp() {
        server = Sdk.start("c1");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The stored value must be set before setup, because the screen shows it as soon as it is
     * built. An empty string gives the not-joined state.
     */
    private DebugActivityAdhoc launch(String storedExp) {
        AdhocShareUtils.getInstance().saveString(app, "current_exp", storedExp);
        return Robolectric.buildActivity(DebugActivityAdhoc.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Joined means tip adhoc_tester_tips_3 and a VISIBLE quit button. Not joined means tip
     * adhoc_tester_tips_1 and the button GONE, not merely INVISIBLE.
     */
    private static void assertJoined(Activity activity, boolean joined) {
        assertEquals(activity.getString(joined ? R.string.adhoc_tester_tips_3 : R.string.adhoc_tester_tips_1),
                text(activity, R.id.tv_status_tip));
        assertEquals(joined ? View.VISIBLE : View.GONE, activity.findViewById(R.id.btn_quit_experiment).getVisibility());
    }

    @Test
    public void showsStoredExperiment() {
        DebugActivityAdhoc activity = launch("Button color");
        assertEquals("Joined experiment: Button color", text(activity, R.id.tv_status));
        assertJoined(activity, true);
    }

    @Test
    public void editorButtonFlipsEditingAndCloses() {
        boolean before = AdhocEditorUtils.isEditing();
        DebugActivityAdhoc activity = launch("");
        activity.findViewById(R.id.btn_editor).performClick();
        assertEquals(!before, AdhocEditorUtils.isEditing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanOf23462JoinsAndOtherCodesAreIgnored() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DebugActivityAdhoc activity = launch("");
        // The scan starts from the not-joined state, so the later checks prove a change.
        assertJoined(activity, false);
        activity.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "other"));
        int flagFetches = server.getReceived("/get_flags_async").size();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "23462-button-blue"));
        Sdk.await(activity::isFinishing);
        // The scanned text is sent unchanged as qr_code, and only once, because "other" led to no
        // request.
        assertEquals("23462-button-blue", server.getReceived("/force_clients").get(0).getString("qr_code"));
        assertEquals(1, server.getReceived("/force_clients").size());
        assertEquals("Joined experiment: Button color", text(activity, R.id.tv_status));
        assertTrue(server.getReceived("/get_flags_async").size() > flagFetches);
    }

    @Test
    public void quitClearsExperimentOnServerAndLocally() throws Exception {
        DebugActivityAdhoc activity = launch("Button color");
        activity.findViewById(R.id.btn_quit_experiment).performClick();
        // The wait ends when the quit button turns GONE. Only then are the server request, the
        // cleared "current_exp" and the status text checked.
        Sdk.await(() -> activity.findViewById(R.id.btn_quit_experiment).getVisibility() == View.GONE);
        assertEquals("c1", server.getReceived("/delete_all_force_clients").get(0).getString("client_id"));
        assertEquals("", AdhocShareUtils.getInstance().getString(app, "current_exp"));
        assertEquals("Not in any experiment", text(activity, R.id.tv_status));
        assertJoined(activity, false);
    }

    @Test
    public void refusedCameraShowsTip() {
        DebugActivityAdhoc activity = launch("");
        activity.findViewById(R.id.btn_scan).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(DebugActivityAdhoc.REQUEST_CAMERA_CODE, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No camera permission", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The version label carries the SDK version name, 2.0.0 here. The new-version hint appears
     * later, after an asynchronous check, so the test waits for it.
     */
    @Test
    public void newVersionHintShowsForNewerRelease() throws Exception {
        DebugActivityAdhoc activity = launch("");
        assertEquals("SDK版本号：2.0.0", text(activity, R.id.tv_adhoc_sdk_version_name));
        Sdk.await(() -> activity.findViewById(R.id.tv_adhoc_sdk_new_version).getVisibility() == View.VISIBLE);
    }
}
