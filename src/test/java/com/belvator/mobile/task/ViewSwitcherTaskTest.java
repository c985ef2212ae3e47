/*
 * Runs a ViewSwitcherTask whose runner returns the length of its string parameter. get waits for
 * the background work, then idling the main looper lets the post-execute step run. The callback
 * records the result and the content view's visibility at that moment, which shows the switcher
 * made the content visible before calling back.
 */
package com.belvator.mobile.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.belvator.mobile.common.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewSwitcherTaskTest {

    @Test
    public void runsTheRunnerAndShowsTheContentBeforeTheCallback() throws Exception {
        final View content = new View(RuntimeEnvironment.getApplication());
        View progress = new View(RuntimeEnvironment.getApplication());
        final List<Integer> seen = new ArrayList<>();
        ViewSwitcherTask<String, Void, Integer> task = new ViewSwitcherTask<>(
                result -> { seen.add(result); seen.add(content.getVisibility()); },
                new ViewSwitcher(content, progress),
                params -> params[0].length());

        task.execute("four").get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(4, View.VISIBLE), seen);
    }
}
