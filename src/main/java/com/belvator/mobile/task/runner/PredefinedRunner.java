/*
 * Shared loader for server-defined profile lists that are paged through a navigation cursor.
 * run(false) starts the search named by getName and replaces the cached list and the cursor.
 * run(true) fetches the next page with the stored cursor, appends it to the cached list and
 * returns only the new page.
 */
package com.belvator.mobile.task.runner;

import com.google.gson.JsonSyntaxException;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.SearchResult;
import com.belvator.mobile.service.Type;

import java.util.ArrayList;

public abstract class PredefinedRunner implements ListTaskRunner {
    public static final String BLOCKED_RUNNER = "blocklist";
    public static String VIEW_ME_RUNNER = "viewedMe";
    public static String VIEW_YOU_RUNNER = "viewedYou";
    public static String HOT_LIST_RUNNER = "hotlist";
    public static String LIKE_SENT_RUNNER = "smileSent";
    public static String LIKE_RECEIVED_RUNNER = "smileReceived";
    public static String CONNECTION_RUNNER = "connection";

    ArrayList<ProfileItem> list = null;
    SearchResult.Navigation mNavigation = null;

    public PredefinedRunner(){
        list = new ArrayList<ProfileItem>();
    }
    @Override
    public ArrayList<ProfileItem> getResult() {
        return list;
    }

    @Override
    public ArrayList<ProfileItem> run(Boolean... params) {
        // params[0] is unboxed here, so the caller must pass a non-null flag.
        if (!params[0]) {
            SearchResult search = BelvatorService.INSTANCE.initPredefinedSearch(getName());
            // When the search is null, the previous list and cursor are kept, and the previous
            // list is returned.
            if (search != null) {
                mNavigation = search.getNav();
                list = search.getList();
            }
            return list;
        } else {
            if (mNavigation != null) {
                SearchResult sr = null;
                try {
                    sr = BelvatorService
                    .INSTANCE.nextSearch(mNavigation, Type.CommunityType.DATING);
                } catch (JsonSyntaxException e) {
                    // A parse failure or a null response returns null, unlike the empty list below
                    // that signals there is no cursor.
                    return null;
                }
                if (sr == null) {
                    return null;
                }
                mNavigation = sr.getNav();
                ArrayList<ProfileItem> nextlist = sr.getList();
                // Appending keeps getResult growing across pages: 20 profiles plus a 20-profile
                // page gives 40, while the caller gets only the new 20.
                if (list != null && nextlist != null && !nextlist.isEmpty()) {
                    list.addAll(nextlist);
                }
                return nextlist;
            } else {
                return new ArrayList<ProfileItem>();
            }
        } 
    }
    @Override
    public boolean needRecordView() {
        return true;
    }

}
