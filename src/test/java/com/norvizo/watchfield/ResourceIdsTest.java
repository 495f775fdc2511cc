package com.norvizo.watchfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Literal resource numbers written in the code resolve to the resources public.xml pins at them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    @Test
    public void literalNumbersResolveToPinnedResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // AdviceActivity and others: the title bar's back view, also reached as R.id.v_back.
        assertEquals("v_back", res.getResourceEntryName(2131230932));
        assertEquals(R.id.v_back, 2131230932);
        // FormatUtil's record icon, a drawable named as in R$drawable.java.
        assertEquals("more_neibor_record", res.getResourceEntryName(2131165905));
        assertTrue(res.getDrawable(2131165905, null) != null);
        // The toast text many screens show on a network failure.
        assertEquals(res.getString(R.string.this_internet_fail), res.getString(2131558912));
        // FeedBackAdapter's type names.
        assertTrue(res.getStringArray(2130837504).length > 0);
    }
}
