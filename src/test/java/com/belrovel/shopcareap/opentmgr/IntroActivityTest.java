/*
 * Checks that the launcher intent resolves to IntroActivity, and that a freshly created intro
 * screen shows the splash drawable as its background without finishing itself.
 */
package com.belrovel.shopcareap.opentmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void setUp() {
        // The keystore stub provider is installed before each test, ahead of building any
        // activity.
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void launcherActivityOpensWithSplash() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(BuildConfig.APPLICATION_ID);
        // Resolves the launcher entry from the manifest, so the test fails if another activity
        // becomes the launcher.
        String launcher = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        assertEquals(IntroActivity.class.getName(), launcher);

        // Only onCreate runs, so the checks cover the layout inflated at creation, not any later
        // navigation.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).create();
        IntroActivity activity = controller.get();
        LinearLayout background = activity.findViewById(R.id.llIntroBg);
        assertNotNull(background);
        assertEquals(R.drawable.splash_opentmgr, shadowOf(background.getBackground()).getCreatedFromResId());
        assertFalse(activity.isFinishing());
    }
}
