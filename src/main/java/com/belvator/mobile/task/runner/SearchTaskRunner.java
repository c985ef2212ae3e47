/*
 * Builds search requests from a SearchFilter and pages through the results as a list runner. The
 * first run call, with deep false, turns the filter into repeated name/value pairs, sends them
 * through BelvatorService.initSearch, and keeps both the first page and its navigation cursor.
 * Later calls with deep true send that cursor to nextSearch, append each new page to the kept list
 * and return only the new page. getResult returns the accumulated list, while the remaining
 * methods give fixed answers for this runner.
 */
package com.belvator.mobile.task.runner;

import android.util.Log;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.SearchFilter;
import com.belvator.mobile.service.SearchResult;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.search.FilterMultiSelectionValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchTaskRunner implements ListTaskRunner {
    private static final String TAG = "SearchTaskRunner";
    private MyProfile myProfile;
    /**
     * Request names are paired by position with the filters that
     * FilterMultiSelectionValue.createFilterMultiSelectionValue returns, so the two orders must
     * match.
     */
    private String[] searchParamters = {"ethnicityType",
            "bodyType",
            "spokenLanguage",
            "religionType",
            "educationType",
            "incomeType",
            "interestIn",
            "findMeAt"};

    /**
     * Accumulated results: starts empty, is replaced by the first page, and then grows with each
     * later page.
     */
    ArrayList<ProfileItem> list = null;
    /**
     * Paging cursor from the last response; it is null until a first search succeeds, and while it
     * is null no further page can be fetched.
     */
    SearchResult.Navigation mNavigation = null;
    SearchFilter mFilter;

    public SearchTaskRunner(SearchFilter aFilter) {
        list = new ArrayList<ProfileItem>();
        mFilter = aFilter;
    }

    @Override
    public ArrayList<ProfileItem> run(Boolean... deep) {
        myProfile = BelvatorService.INSTANCE.getMyProfile();
        // For a profile outside the USA the filter distance is scaled by 0.62137 and rounded, so
        // 50 becomes round(31.07) = 31; with no profile loaded the value is sent unchanged.
        int searchDist = mFilter.getDistance();
        if (myProfile!=null && myProfile.getCountryId()!=Constants.Countries.USA) {
            // converting the distance from kilometers to miles
            searchDist = (int)Math.round(searchDist*0.62137);
        }

        // deep[0] false starts a new search; callers must pass at least one non-null Boolean,
        // since an empty array or a null element would throw here.
        if (!deep[0]) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("c", mFilter.getLookingFor().getServerValue()));
            params.add(new BasicNameValuePair("minAge", String.valueOf(mFilter.getMinAge())));
            params.add(new BasicNameValuePair("maxAge", String.valueOf(mFilter.getMaxAge())));
            params.add(new BasicNameValuePair("dist", String.valueOf(searchDist)));

            params.add(new BasicNameValuePair("picture", "true"));
            // Each height bound is sent in three forms (inches, feet and centimetres), all derived
            // from the same total-inch value; a bound of 0 or less adds none of them.
            if (mFilter.getMinHeight() > 0) {
                int h = SearchFilter.getTotalInch(mFilter.getMinHeight());
                int inch = SearchFilter.getInch(h);
                int feet = SearchFilter.getFeet(h);
                int cm = SearchFilter.getCmFromInch(h);
                params.add(new BasicNameValuePair("minHeightIn", String.valueOf(inch)));
                params.add(new BasicNameValuePair("minHeightFt", String.valueOf(feet)));
                params.add(new BasicNameValuePair("minHeightCm", String.valueOf(cm)));
            }
            if (mFilter.getMaxHeight() > 0) {
                int h = SearchFilter.getTotalInch(mFilter.getMaxHeight());
                int inch = SearchFilter.getInch(h);
                int feet = SearchFilter.getFeet(h);
                int cm = SearchFilter.getCmFromInch(h);
                params.add(new BasicNameValuePair("maxHeightIn", String.valueOf(inch)));
                params.add(new BasicNameValuePair("maxHeightFt", String.valueOf(feet)));
                params.add(new BasicNameValuePair("maxHeightCm", String.valueOf(cm)));
            }
            if (mFilter.isOnlineMember()) {
                params.add(new BasicNameValuePair("onlineActivity", "31"));
            }
            params.add(new BasicNameValuePair("seekingWomen", "any"));
            params.add(new BasicNameValuePair("seekingMen", "any"));
            params.add(new BasicNameValuePair("seekingCouple", "any"));
            // -1 means no smoking filter; 0 sends every smoker value as repeated smokerType pairs,
            // 1 sends only the non-smoker value, and any other value adds nothing. The drinking
            // and has-children blocks below follow the same rule.
            if (mFilter.getSmoking() > -1) {
                int smoking = mFilter.getSmoking();
                if (smoking == 0) {
                    params.add(new BasicNameValuePair("smokerType", Type.Smoking.OCCASIONALLY.getServerValue()));
                    params.add(new BasicNameValuePair("smokerType", Type.Smoking.PREFER_NOT_SAY.getServerValue()));
                    params.add(new BasicNameValuePair("smokerType", Type.Smoking.REGULARLY.getServerValue()));
                    params.add(new BasicNameValuePair("smokerType", Type.Smoking.TRYING_TO_QUIT.getServerValue()));
                } else if (smoking == 1) {
                    params.add(new BasicNameValuePair("smokerType", Type.Smoking.DO_NOT_SMOKE.getServerValue()));
                }
            }
            if (mFilter.getDrinking() > -1) {
                int drinking = mFilter.getDrinking();
                if (drinking == 0) {
                    params.add(new BasicNameValuePair("drinkerType", Type.Drinking.OFTEN.getServerValue()));
                    params.add(new BasicNameValuePair("drinkerType", Type.Drinking.PREFER_NOT_SAY.getServerValue()));
                    params.add(new BasicNameValuePair("drinkerType", Type.Drinking.SOCIALLY.getServerValue()));
                } else if (drinking == 1) {
                    params.add(new BasicNameValuePair("drinkerType", Type.Drinking.NON_DRINKER.getServerValue()));
                }
            }
            if (mFilter.getHaveChildren() > -1) {
                int childrenNo = mFilter.getHaveChildren();
                if (childrenNo == 0) {
                    params.add(new BasicNameValuePair("hasChildrenType", Type.HasChildren.HAVE_DO_NOT.getServerValue()));
                    params.add(new BasicNameValuePair("hasChildrenType", Type.HasChildren.HAVE_LIVE.getServerValue()));
                    params.add(new BasicNameValuePair("hasChildrenType", Type.HasChildren.HAVE_LIVE_PART.getServerValue()));
                    params.add(new BasicNameValuePair("hasChildrenType", Type.HasChildren.PREFER_NOT_SAY.getServerValue()));
                } else if (childrenNo == 1) {
                    params.add(new BasicNameValuePair("hasChildrenType", Type.HasChildren.HAVE_NONE.getServerValue()));
                }
            }
            // Here 1 selects the do-not-want value and 0 the want value, which is the reverse of
            // the 0/1 order in the blocks above.
            if (mFilter.getWantChildren() > -1) {
                int wantChildrenNo = mFilter.getWantChildren();
                if (wantChildrenNo == 1) {
                    params.add(new BasicNameValuePair("childPlansType", Type.WantsChildren.DO_NOT_WANT.getServerValue()));
                } else if (wantChildrenNo == 0) {
                    params.add(new BasicNameValuePair("childPlansType", Type.WantsChildren.WANT.getServerValue()));
                }
            }
            // Each multi-selection filter adds one pair per ticked box, so selection {true, false,
            // true} with values {a, b, c} adds name=a and name=c. A null selection, or one whose
            // length differs from the values, adds nothing.
            int index = 0;
            for (FilterMultiSelectionValue filter : FilterMultiSelectionValue.createFilterMultiSelectionValue()) {
                String name = searchParamters[index];
                boolean[] selection = mFilter.getSelection(filter.getName());
                String[] values = filter.getValues();
                if (selection != null && selection.length > 0 && values != null && values.length == selection.length) {
                    for (int i = 0; i < selection.length; i++) {
                        if (selection[i]) {
                            Log.d("ST", "name:" + name + " param:" + values[i]);
                            params.add(new BasicNameValuePair(name, values[i]));
                        }
                    }
                }
                index++;
            }
            Log.d(TAG, "params: " + params);
            SearchResult searchResult=BelvatorService.INSTANCE.initSearch(params,
                    mFilter.getCommunityType());
            // A null response leaves list and mNavigation unchanged, so the earlier list is
            // returned. A null page sets list to null, and later pages then skip appending to it.
            if (searchResult !=null) {
                mNavigation = searchResult.getNav();
                list = searchResult.getList();
            }
        } else if (mNavigation != null) {
            SearchResult searchResult = BelvatorService.INSTANCE.nextSearch(mNavigation,
                    mFilter.getCommunityType());
            // null tells the caller the page request failed, as opposed to the empty list returned
            // when no cursor remains.
            if (searchResult == null) {
                // Error
                return null;
            }
            mNavigation = searchResult.getNav();
            ArrayList<ProfileItem> l = searchResult.getList();
            if (list != null && l != null && !l.isEmpty()) {
                list.addAll(l);
            }
            // Returns only the newly fetched page, which may be null or empty, while getResult
            // keeps the whole list.
            return l;
        } else {
            // no more
            return new ArrayList<ProfileItem>();
        }
        return list;
    }

    @Override
    public ArrayList<ProfileItem> getResult() {
        return list;
    }

    @Override
    public String getName() {
        return "CUSTOM";
    }

    @Override
    public int getTimestamp(ProfileItem profileItem) {
        // Every item gets 0 here; the viewed runners read a view time from the item instead.
        return 0;
    }

    @Override
    public boolean needRecordView() {
        return true;
    }

    @Override
    public boolean showZodiac() {
        return true;
    }

    @Override
    public Type.EmptyResult getEmptyResult() {
        return Type.EmptyResult.SEARCH;
    }
}
