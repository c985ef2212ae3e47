/*
 * Loads the results of one saved search, which the service looks up by the saved search's name.
 * This runner does no paging: run(true) returns a new empty list and leaves the cached list
 * unchanged.
 */
package com.belvator.mobile.task.runner;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.SavedSearch;
import com.belvator.mobile.service.SearchResult;
import com.belvator.mobile.service.Type;

import java.util.ArrayList;

public class SavedSearchRunner implements ListTaskRunner {

    SavedSearch mSavedSearch;
    SearchResult.Navigation mNavigation = null;

    ArrayList<ProfileItem> list = null;

    public SavedSearchRunner(SavedSearch savedSearch) {
        mSavedSearch = savedSearch;
        list = new ArrayList<ProfileItem>();
    }

    @Override
    public ArrayList<ProfileItem> run(Boolean... params) {

        // The flag selects a first load (false) or a further page (true); only a first load
        // contacts the service and replaces the cursor and the cached list.
        if (!params[0]) {
            SearchResult search = BelvatorService.INSTANCE.initSavedSearch(mSavedSearch.getName());
            mNavigation = search.getNav();
            list = search.getList();
            return list;
        } else {
            return new ArrayList<ProfileItem>();
        }
    }

    @Override
    public ArrayList<ProfileItem> getResult() {
        return list;
    }

    @Override
    public boolean needRecordView() {
        return true;
    }
    /**
     * Empty results use the general SEARCH state, every profile gets a timestamp of 0 and the
     * zodiac is shown.
     */
    @Override
    public Type.EmptyResult getEmptyResult() {
        return Type.EmptyResult.SEARCH;
    }
    @Override
    public String getName() {
        return "SAVED";
    }
    @Override
    public int getTimestamp(ProfileItem profile) {
        return 0;
    }
    @Override
    public boolean showZodiac() {
        return true;
    }

}
