/*
 * Drives MainActivity through its storage-permission start. It is built with no permission
 * granted, so it must request READ_EXTERNAL_STORAGE and leave the pager without an adapter. Once
 * the grant is fed back it must show the Songs and Albums tabs, and back followed by destroy must
 * finish it and unbind the one service connection it made.
 */
package mahi.mp3musicpalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void itAsksForStorageShowsTheTabsOnceGrantedAndUnbindsWhenDestroyed() {
        // Registers MusicService's binder for bindService; without it the activity's bind has
        // nothing to connect to, and the unbound-connection count checked at the end would not be
        // 1.
        Phone.bindMusicService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        ViewPager pager = activity.findViewById(R.id.pager);
        // Nothing has been granted yet in this test, so the activity must hold back the pager's
        // adapter until the permission result arrives.
        assertNull(pager.getAdapter());

        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Calling the callback directly stands in for the system dialog, and the shadow grant just
        // above makes later permission checks pass as well.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Songs", tabs.getTabAt(0).getText().toString());
        assertEquals("Albums", tabs.getTabAt(1).getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroy must release the connection made at start-up, and it must show up exactly once
        // in the shadow application's unbound list.
        controller.destroy();
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }
}
