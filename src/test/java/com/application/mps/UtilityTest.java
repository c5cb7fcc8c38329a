/*
 * Checks, under Robolectric, when Utility reports an update for a given server version, and that
 * SelectActivity keeps the current locale when no language is saved.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.application.mps.object.VersionInfo;
import com.application.mps.util.Utility;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * Stores a VersionInfo whose first argument is the version under test, then asks isNeedUpdate
     * against the test application.
     */
    private static boolean needUpdate(String version) {
        Utility.setVersionInfo(new VersionInfo(version, "0", "", Collections.<String>emptyList()));
        return Utility.isNeedUpdate(RuntimeEnvironment.getApplication());
    }

    @Test
    public void updateOnlyForANewerVersionComparedPartByPart() {
        // These cases expect the installed version to compare equal to 1.31. A higher second part
        // or an extra third part counts as newer; an equal or lower version does not.
        assertTrue(needUpdate("1.32"));
        assertTrue(needUpdate("1.31.1"));
        assertFalse(needUpdate("1.31"));
        assertFalse(needUpdate("1.30"));
        assertFalse(needUpdate("0.99"));
    }

    @Test
    public void languageStaysWhenNoneIsSaved() {
        Application app = RuntimeEnvironment.getApplication();
        Locale before = app.getResources().getConfiguration().getLocales().get(0);
        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
        assertEquals(before, activity.getResources().getConfiguration().getLocales().get(0));
    }
}
