/*
 * Robolectric tests for the floating editor icon and the debug screen. Each test runs against a
 * ServerStub started for client "c1" before the test and stopped after it. The icon tests add an
 * AdhocFloatWindowManager to a plain Activity and find its view among the window manager's views
 * by the tag "adhoc_float". The screen tests first store an experiment name under "current_exp"
 * and then launch AdhocDebugActivity, so the screen starts with that state. Asynchronous work is
 * waited on with Sdk.await before the tests check the requests the server recorded.
 */
package com.fentenor.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentenor.ExperimentManager;
import com.fentenor.Sdk;
import com.fentenor.editor.testernew.AdhocDebugActivity;
import com.fentenor.editor.testernew.share.AdhocShareUtils;
import com.fentenor.stubs.ServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AdhocDebugActivityTest {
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
     * The experiment is saved before the activity is built, because the screen has already read
     * "current_exp" when setup returns. An empty string is the not-joined state.
     */
    private AdhocDebugActivity launch(String storedExp) {
        AdhocShareUtils.getInstance().saveString(app, "current_exp", storedExp);
        return Robolectric.buildActivity(AdhocDebugActivity.class).setup().get();
    }

    /**
     * Returns the first window view tagged "adhoc_float", or null when none is attached. The
     * removal check relies on that null.
     */
    private static View floatIcon(Activity activity) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        for (View view : windowManager.getViews()) {
            if ("adhoc_float".equals(view.getTag())) {
                return view;
            }
        }
        return null;
    }

    /**
     * A click on the icon must start AdhocDebugActivity, and remove must take the view off the
     * window manager again.
     */
    @Test
    public void floatIconIsAddedOpensDebugScreenAndGoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdhocFloatWindowManager manager = new AdhocFloatWindowManager(app);
        manager.add(activity);
        ImageView icon = (ImageView) floatIcon(activity);
        assertNotNull(icon.getDrawable());
        icon.performClick();
        assertEquals(AdhocDebugActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        manager.remove(activity);
        assertNull(floatIcon(activity));
    }

    @Test
    public void dragMovesIconKeepsItsPlaceAndOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdhocFloatWindowManager manager = new AdhocFloatWindowManager(app);
        manager.add(activity);
        View icon = floatIcon(activity);
        // The touch goes down at (100,100), moves to (300,400) and goes up there. The move makes
        // it a drag, so the click must not start an activity.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 400, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 400, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        manager.remove(activity);

        // After the icon is removed and added to a new activity, its window position must be the
        // last touch point minus the icon's size. This shows the manager keeps the dragged spot
        // from one screen to the next.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        manager.add(next);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatIcon(next).getLayoutParams();
        // For example, the drag ends at x = 300, so the expected params.x is 300 - icon width.
        assertEquals(300 - icon.getWidth(), params.x);
        assertEquals(400 - icon.getHeight(), params.y);
    }

    @Test
    public void showsStoredExperiment() {
        TextView status = launch("Button color").findViewById(R.id.tv_status);
        assertEquals("Joined experiment: Button color", status.getText().toString());
    }

    /**
     * The editing flag is compared with its value before the click rather than with a fixed value,
     * so the test holds whatever state earlier code left.
     */
    @Test
    public void editorButtonFlipsEditingAndCloses() {
        boolean before = AdhocEditorUtils.isEditing();
        AdhocDebugActivity activity = launch("");
        activity.findViewById(R.id.btn_editor).performClick();
        assertEquals(!before, AdhocEditorUtils.isEditing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanOf23462JoinsAndOtherCodesAreIgnored() throws Exception {
        // The camera permission is granted up front, so the scan button starts the scanner for a
        // result instead of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AdhocDebugActivity activity = launch("");
        activity.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A result of "other" must cause no join request. The count of flag fetches is taken after
        // it, so the later comparison only counts fetches caused by the valid code.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "other"));
        int flagFetches = server.getReceived("/get_flags_async").size();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "23462-button-red"));
        // The valid scan joins through a single /force_clients request and the screen then
        // finishes. Waiting on isFinishing covers the asynchronous request.
        Sdk.await(activity::isFinishing);
        assertEquals(1, server.getReceived("/force_clients").size());
        assertEquals("Joined experiment: Button color", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        // Joining must trigger at least one new flag fetch, and the flags it brings set
        // button_color to "red".
        assertTrue(server.getReceived("/get_flags_async").size() > flagFetches);
        assertEquals("red", ExperimentManager.getInstance().getFlag("button_color"));
    }

    /**
     * Quitting must post this client's id to /delete_all_force_clients and empty "current_exp".
     * The wait polls the stored value because clearing it may finish after the click returns.
     */
    @Test
    public void quitClearsExperimentOnServerAndLocally() throws Exception {
        AdhocDebugActivity activity = launch("Button color");
        activity.findViewById(R.id.btn_quit_experiment).performClick();
        Sdk.await(() -> AdhocShareUtils.getInstance().getString(app, "current_exp").isEmpty());
        assertEquals("c1", server.getReceived("/delete_all_force_clients").get(0).getString("client_id"));
        assertEquals("Not in any experiment", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
    }

    /**
     * With no camera permission granted, the scan click requests it. Feeding back
     * PERMISSION_DENIED under REQUEST_CAMERA_CODE must show the "No camera permission" toast.
     */
    @Test
    public void refusedCameraShowsTip() {
        AdhocDebugActivity activity = launch("");
        activity.findViewById(R.id.btn_scan).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(AdhocDebugActivity.REQUEST_CAMERA_CODE, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No camera permission", ShadowToast.getTextOfLatestToast());
    }
}
