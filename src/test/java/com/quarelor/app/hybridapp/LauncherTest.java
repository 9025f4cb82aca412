/*
 * Checks the launcher's two paths. Without storage permission, it asks for the permission with
 * request code 1002, starts only the system's permission dialog, and waits for the answer before
 * opening PersonTabActivity. With the permission already granted, it asks nothing and opens
 * PersonTabActivity at once. Both paths must start exactly one activity and finish the launcher.
 */
package com.quarelor.app.hybridapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quarelor.app.hybridapp.activity.LauncherActivity;
import com.quarelor.app.hybridapp.activity.PersonTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 2: the launcher asks for storage, then opens LAUNCHER_PAGE once and finishes. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static void assertOpensHomeOnce(LauncherActivity activity) {
        // getNextStartedActivity consumes the started intents in order, so a null on the second
        // read proves only one start.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonTabActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForStorageThenOpensHomeAfterTheAnswer() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1002, request.requestCode);
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        // the system's permission dialog, and nothing else yet
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // This second read being null means home was not opened before the user answered.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(1002, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertOpensHomeOnce(activity);
    }

    @Test
    public void opensHomeAtOnceWhenStorageIsGranted() {
        // Granting on the application before the build makes the launcher's permission check pass,
        // so no request is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertOpensHomeOnce(activity);
    }
}
