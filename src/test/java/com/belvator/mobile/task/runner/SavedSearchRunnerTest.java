/*
 * Creates one woman whose age falls outside the 25 to 40 range and one whose age falls inside it.
 * The test then logs in as a seed member whose first saved search is named "Women 25 to 40" and
 * installs a SavedSearchRunner for it before opening the main screen. The search list must show
 * the younger woman and not the older one, and every listed age must lie within 25 to 40.
 */
package com.belvator.mobile.task.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.SavedSearch;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.ListGridFragmentTest;
import com.belvator.mobile.ui.MainActivity;

import org.junit.Test;

import java.util.List;

public class SavedSearchRunnerTest extends BackendTestCase {

    @Test
    public void aSavedSearchOfTheServerShowsItsMembersOnTheSearchScreen() {
        ListGridFragmentTest.woman("Senior", 1944, null);
        ListGridFragmentTest.woman("Junior", 1996, null);
        // the seed member who has a saved search
        assertTrue(BelvatorService.INSTANCE.login("ben@example.com", "ben12345").isValid());
        List<SavedSearch> saved = BelvatorService.INSTANCE.getSavedSearch();
        assertEquals("Women 25 to 40", saved.get(0).getName());

        // The runner is set before openMain so the search screen loads with it.
        RunnerManager.INSTANCE.setNewTaskRunner(new SavedSearchRunner(saved.get(0)));
        MainActivity activity = openMain();
        AbsListView list = (AbsListView) activity.findViewById(R.id.absListView);
        List<String> names = ListGridFragmentTest.names(list);
        assertTrue(names.contains("Junior"));
        assertFalse(names.contains("Senior"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int age = ((ProfileItem) list.getAdapter().getItem(i)).getAge();
            assertTrue(names.get(i) + " " + age, age >= 25 && age <= 40);
        }
    }
}
