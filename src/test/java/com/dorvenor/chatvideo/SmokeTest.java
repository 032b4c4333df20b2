package com.dorvenor.chatvideo;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void boots() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("com.dorvenor.chatvideo", c.getPackageName());
    }
}
