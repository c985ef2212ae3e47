/*
 * Shows the user's profile as a list of editable rows and routes each edit back into that list. On
 * first creation a background task loads the profile. It builds a fixed row list, with the
 * interest row picked by sex, fills the rows from the profile and installs the adapter; after a
 * rotation the saved rows and profile are restored instead. Tapping a row opens an editor dialog
 * chosen by the row's type, with this fragment as target. The dialog reports back through
 * onDialogPositiveClick or onDateSet, which mark the row modified, refresh the list and pass the
 * full row list to the host activity.
 */
package com.belvator.mobile.ui.editMyProfile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.common.ViewSwitcher;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.service.UpdateResponse;
import com.belvator.mobile.task.ViewSwitcherTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class EditMyProfileFragment extends ListFragment implements DatePickerDialog.OnDateSetListener, DialogListener {

    protected static final String TAG = "EditMyProfileFragment";
    private static final String TAG_DIALOG = "tagDialog";
    /**
     * Host activity, cast in onAttach; each edit and each restore pushes the current rows to it
     * through passData.
     */
    private OnBackPressedListener mOnBackPressedListener;



    public interface OnBackPressedListener {
        public void passData(List<EditItem> items);
    }

    /**
     * Set together with the adapter, either when the load finishes or from saved state, so any row
     * that can be clicked has a profile to read.
     */
    protected MyProfile myProfile;
    private ListView list;
    private LinearLayout loading;
    private ViewSwitcher viewSwitcher;
    private BelvatorPreference pref;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Restored items are used when present, so a rotation does not fetch the profile again; a
        // rotation during the load saved none, and loads it again.
        View view = inflater.inflate(R.layout.fragment_edit_my_profile, null);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        list = (ListView) view.findViewById(android.R.id.list);
        viewSwitcher = new ViewSwitcher(list, loading);
        pref = new BelvatorPreference(getActivity().getApplicationContext());
        if (savedInstanceState != null && savedInstanceState.containsKey("editItems")) {
            myProfile = savedInstanceState.getParcelable("myProfile");
            ArrayList<EditItem> items = savedInstanceState.getParcelableArrayList("editItems");
            SettingsArrayAdapter adapter = new SettingsArrayAdapter(getActivity());
            adapter.addAll(items);
            setListAdapter(adapter);
            // onAttach has already run by now, so the listener is set; the host gets the restored
            // rows just as it would after an edit.
            mOnBackPressedListener.passData(items);

        } else {
            getMyProfile();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter is set only after the profile load finishes, so there are no items to save
        // before then.
        SettingsArrayAdapter adapter = (SettingsArrayAdapter) getListAdapter();
        if (adapter != null && adapter.getItems() != null) {

            // putParcelableArrayList needs an ArrayList, so the adapter's rows are copied into
            // one.
            outState.putParcelableArrayList("editItems",
                    new ArrayList<EditItem>(adapter.getItems()));

        }
        // Stored even when still null because the load is running; only the editItems key decides
        // whether onCreateView restores.
        outState.putParcelable("myProfile", myProfile);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Runs before onCreateView, which relies on this listener on restore; a host that does
            // not implement the interface fails here at attach time.
            mOnBackPressedListener = (OnBackPressedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement DialogListener");
        }
    }

    private void getMyProfile() {
        // The service's held profile is cleared before the load, and the runner then asks the
        // service for it again.
        BelvatorService.INSTANCE.clearMyProfile();

        ViewSwitcherTask.TaskCallBack<MyProfile> callBack = new ViewSwitcherTask.TaskCallBack<MyProfile>() {

            @Override
            public void onPostExecute(MyProfile result) {
                // The fragment may have been detached while the task ran, and there is no Context
                // to build the adapter without it; with no profile (a failed load) there is
                // nothing to edit.
                if (getActivity() == null || result == null) {
                    return;
                }
                SettingsArrayAdapter adapter = new SettingsArrayAdapter(getActivity());
                // Rows are built from the loaded profile's sex, so the interest row matches the
                // switch that onClick later picks.
                adapter.addAll(createSettingsList(result.isMale()));
                myProfile = result;
                if(myProfile!=null){
                    // The profile's display is set from the stored preference before the rows are
                    // filled from the profile.
                    myProfile.setCurrentDisplay(pref.getEditingCommunityType());
                }

                // getItems returns a new list holding the adapter's own item objects, so filling
                // through that list changes the rows themselves.
                EditItem.populateItemsWithMyProfile(adapter.getItems(), result);
                setListAdapter(adapter);
            }
        };

        ViewSwitcherTask.TaskRunner<MyProfile, Void> taskRunner = new ViewSwitcherTask.TaskRunner<MyProfile, Void>() {

            @Override
            public MyProfile run(Void... params) {
                return BelvatorService.INSTANCE.getMyProfile();

            }
        };
        // The task is handed the switcher over the list and loading views, along with the runner
        // and the callback.
        ViewSwitcherTask<Void, Void, MyProfile> viewSwitcherTask = new ViewSwitcherTask<Void, Void, MyProfile>(
                callBack, viewSwitcher, taskRunner);
        viewSwitcherTask.execute();
    }

    /**
     * Builds 25 rows in display order, with IDEAL_DATE last, which clickOnIdealDate relies on;
     * FAST_FACT and the two headers are rows too but get no editor.
     */
    private static List<EditItem> createSettingsList(boolean isMale) {
        List<EditItem> items = new ArrayList<EditItem>();
        items.add(new EditItem(EditItem.Type.NICKNAME));
        items.add(new EditItem(EditItem.Type.AGE));
        items.add(new EditItem(EditItem.Type.LOCATION));
        items.add(new EditItem(EditItem.Type.OPENING_LINE));
        items.add(new EditItem(getInterestIn(isMale)));
        items.add(new EditItem(EditItem.Type.FAST_FACT));
        items.add(new EditItem(EditItem.Type.RELATIONSHIP_TYPE));
        items.add(new EditItem(EditItem.Type.STATUS));
        items.add(new EditItem(EditItem.Type.INTERESTS));
        items.add(new EditItem(EditItem.Type.FIND_ME_AT));
        items.add(new EditItem(EditItem.Type.PERSONALITIY));
        items.add(new EditItem(EditItem.Type.ETHNIC_BACKGROUND));
        items.add(new EditItem(EditItem.Type.HEIGHT));
        items.add(new EditItem(EditItem.Type.BODY_TYPE));
        items.add(new EditItem(EditItem.Type.SMOKING));
        items.add(new EditItem(EditItem.Type.DRINKING));
        items.add(new EditItem(EditItem.Type.RELIGION));
        items.add(new EditItem(EditItem.Type.LANGUAGE));
        items.add(new EditItem(EditItem.Type.CHILDREN));
        items.add(new EditItem(EditItem.Type.EDUCATION));
        items.add(new EditItem(EditItem.Type.INCOME));
        items.add(new EditItem(EditItem.Type.ABOUT_ME_HEADER));
        items.add(new EditItem(EditItem.Type.ABOUT_ME));
        items.add(new EditItem(EditItem.Type.IDEAL_DATE_HEADER));
        items.add(new EditItem(EditItem.Type.IDEAL_DATE));
        return items;

    }

    private static EditItem.Type getInterestIn(boolean isMale) {
        return isMale ? EditItem.Type.MAN_INTERESTED_IN : EditItem.Type.WOMAN_INTERESTED_IN;
    }

    /**
     * Adapter over the profile rows; it is created empty and filled with addAll, and the
     * fragment's edit and error methods all work on its items.
     */
    public class SettingsArrayAdapter extends ArrayAdapter<EditItem> {

        public SettingsArrayAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EditItem item = getItem(position);
            // A new row is inflated on every call, with the layout taken from the item, so rows of
            // different types can use different layouts; convertView is not reused.
            View row = LayoutInflater.from(getContext()).inflate(item.getLayout(), null);
            TextView title = (TextView) row.findViewById(R.id.title);
            TextView value = (TextView) row.findViewById(R.id.value);
            TextView error = (TextView) row.findViewById(R.id.error);

            title.setText(item.getTitle());
            // Value and error views are optional in a row layout; an empty text leaves the value
            // view as the layout defines it.
            if (value != null && !TextUtils.isEmpty(item.getTextField())) {

                value.setText(item.getTextField());
            }
            if (error != null) {
                // The error view is hidden again once the message is cleared, for example after
                // clearErrors and a refresh.
                if (!TextUtils.isEmpty((item.getErrorMessage()))) {
                    error.setText(item.getErrorMessage());
                    error.setVisibility(View.VISIBLE);
                } else {
                    error.setVisibility(View.GONE);
                }
            }
            row.setOnClickListener(new CustomOnClickListener(item));
            return row;
        }

        /**
         * Returns the first row of the given type, or null when none exists; createSettingsList
         * adds each type once.
         */
        public EditItem findItemByType(EditItem.Type type) {
            for (EditItem item : getItems()) {
                if (item.getType() == type) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Builds a fresh list on each call and never returns null; the items are the adapter's own
         * objects, so changes made through the list show after notifyDataSetChanged.
         */
        public List<EditItem> getItems() {
            List<EditItem> items = new ArrayList<EditItem>();
            for (int i = 0; i < getCount(); i++) {
                items.add(getItem(i));
            }
            return items;
        }

        public class CustomOnClickListener implements View.OnClickListener {

            private EditItem item;

            public CustomOnClickListener(EditItem item) {
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick item: " + item.getType());

                // Only rows for which isItem holds open an editor.
                if (item.isItem()) {
                    DialogFragment newFragment = null;
                    // The switch is picked by the profile's sex, matching the interest row that
                    // createSettingsList chose.
                    if (myProfile.isMale()) {
                        newFragment = getMaleSwitch(item);
                    } else {
                        newFragment = getFemaleSwitch(item);
                    }
                    // The switches give null for FAST_FACT and the header types, so those taps do
                    // nothing; the tap also stops when the fragment is detached.
                    if (newFragment == null || getActivity() == null) {
                        return;
                    }

                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    // Setting this fragment as target lets the dialog's onAttach find its
                    // DialogListener, so the result comes back through onDialogPositiveClick.
                    newFragment.setTargetFragment(EditMyProfileFragment.this, 0);
                    newFragment.setCancelable(true);
                    newFragment.show(fm, TAG_DIALOG);
                }

            }
        }

        public void clickOnIdealDate() {
            // Checks the last position, which is the IDEAL_DATE row (position 24 of 25).
            getListView().setItemChecked(getCount() - 1, true);

        }
    }

    /**
     * Maps a row type to its editor dialog for a male profile; a type with no case here, such as
     * WOMAN_INTERESTED_IN, yields null.
     */
    private DialogFragment getMaleSwitch(EditItem item) {
        DialogFragment dFragment = null;
        switch (item.getType()) {
            case LOCATION:
                dFragment = LocationDialog.newInstance(item);
                break;
            case NICKNAME:
            case OPENING_LINE:
            case ABOUT_ME:
            case IDEAL_DATE:
                dFragment = TextFieldDialog.newInstance(item);
                break;

            case STATUS:
            case SMOKING:
            case RELIGION:
            case INCOME:
            case PERSONALITIY:
            case ETHNIC_BACKGROUND:
            case BODY_TYPE:
            case EDUCATION:
            case DRINKING:
            case MAN_INTERESTED_IN:
                dFragment = SingleChoiceFragment.newInstance(item);
                break;
            case AGE:
                dFragment = DatePickerFragment.newInstance(item);

                break;
            case HEIGHT:
                dFragment = HeightFragment.newInstance(item);
                break;
            case INTERESTS:
            case FIND_ME_AT:
            case LANGUAGE:
            case RELATIONSHIP_TYPE:
                dFragment = MultipleChoiceFragment.newInstance(item);
                break;
            case CHILDREN:
                dFragment = DualSpinnerFragment.newInstance(item);
                break;
            case FAST_FACT:
                break;
            case ABOUT_ME_HEADER:
                break;
            case IDEAL_DATE_HEADER:
                break;
        }

        return dFragment;
    }

    /**
     * Same mapping as getMaleSwitch, except that WOMAN_INTERESTED_IN replaces MAN_INTERESTED_IN as
     * the single-choice interest row.
     */
    private DialogFragment getFemaleSwitch(EditItem item) {
        DialogFragment dFragment = null;
        switch (item.getType()) {
            case LOCATION:
                dFragment = LocationDialog.newInstance(item);
                break;
            case NICKNAME:
            case OPENING_LINE:
            case ABOUT_ME:
            case IDEAL_DATE:
                dFragment = TextFieldDialog.newInstance(item);
                break;
            case STATUS:
            case SMOKING:
            case RELIGION:
            case INCOME:
            case PERSONALITIY:
            case ETHNIC_BACKGROUND:
            case BODY_TYPE:
            case EDUCATION:
            case DRINKING:
            case WOMAN_INTERESTED_IN:
                dFragment = SingleChoiceFragment.newInstance(item);
                break;
            case AGE:
                dFragment = DatePickerFragment.newInstance(item);

                break;
            case HEIGHT:
                dFragment = HeightFragment.newInstance(item);
                break;
            case FIND_ME_AT:
            case INTERESTS:
            case RELATIONSHIP_TYPE:
            case LANGUAGE:
                dFragment = MultipleChoiceFragment.newInstance(item);
                break;
            case CHILDREN:
                dFragment = DualSpinnerFragment.newInstance(item);
                break;
            case FAST_FACT:
                break;
            case ABOUT_ME_HEADER:
                break;
            case IDEAL_DATE_HEADER:
                break;
        }

        return dFragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        SettingsArrayAdapter adapter = (SettingsArrayAdapter) getListAdapter();
        EditItem item = adapter.findItemByType(EditItem.Type.AGE);
        if (item != null) {
            // DatePicker months start at 0, so the birthday gets the month plus one (March: 2
            // becomes 3), while getAge is given the picker's raw values.
            item.setBirthDay(year, monthOfYear + 1, dayOfMonth);
            item.setTextField(Utils.getAge(year, monthOfYear, dayOfMonth));
            item.setModified(true);
            // The host gets the rows after the row is marked modified and before the list is
            // redrawn.
            mOnBackPressedListener.passData(adapter.getItems());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDialogPositiveClick(Intent data) {
        Log.d("Vales", "true");
        SettingsArrayAdapter adapter = (SettingsArrayAdapter) getListAdapter();
        EditItem returnedItem = data.getParcelableExtra("editItem");
        // The dialog's result arrives as a parcelable extra; the adapter's row is looked up again
        // by type, and the log records whether it is the same object.
        EditItem item = adapter.findItemByType(returnedItem.getType());
        Log.d(TAG, "onDialogPositiveClick editItem == editItemExtra: " + (item == returnedItem));
        if (item != null) {
            // A successful edit clears this row's error only; other rows keep theirs.
            item.setModified(true);
            item.setErrorMessage(null);
            mOnBackPressedListener.passData(adapter.getItems());
            if (item.getType() == EditItem.Type.OPENING_LINE) {
                // For these three text types the new text is also written into the profile's
                // commitment.
                myProfile.getCommitment().setOpeningLine(returnedItem.getTextField());
            }
            if (item.getType() == EditItem.Type.NICKNAME) {
                myProfile.getCommitment().setNickname(returnedItem.getTextField());
            }
            if (item.getType() == EditItem.Type.ABOUT_ME) {

                myProfile.getCommitment().setImow(returnedItem.getTextField());
            }
            if (item.getType() == EditItem.Type.RELATIONSHIP_TYPE) {

                // The community cannot be switched while any row shows an error; the early return
                // skips the redraw, although the row was already marked modified and passed to the
                // host.
                if(hasErrors()){
                    Utils.showAlert(getActivity(), R.string.clear_errors_relationship);
                    return;
                }else{
                    clearErrors();
                }
                // The single choice is a position into CommunityType.values(), so the order of the
                // shown choices must match that enum order.
                Type.CommunityType communityType = (Type.CommunityType) Utils.findByPosition(Type.CommunityType.values(),
                        item.getSingleChoice());
                myProfile.setCurrentDisplay(communityType);
                //Reset the three items when switch community
                EditItem nicknameEditItem = EditItem.getItemByType(adapter.getItems(), EditItem.Type.NICKNAME);
                EditItem openingLineEditItem = EditItem.getItemByType(adapter.getItems(), EditItem.Type.OPENING_LINE);
                EditItem aboutMeEditItem = EditItem.getItemByType(adapter.getItems(), EditItem.Type.ABOUT_ME);
                // After the display switches, the three text rows are reloaded from the
                // commitment, so they show the new community's values.
                if(nicknameEditItem!=null){
                    nicknameEditItem.setTextField(myProfile.getCommitment().getNickname());
                }
                if(openingLineEditItem!=null){
                    openingLineEditItem.setTextField(myProfile.getCommitment().getOpeningline());
                }
                if(aboutMeEditItem!=null){
                    aboutMeEditItem.setTextField(myProfile.getCommitment().getImow());
                }
            }
            ((SettingsArrayAdapter) getListAdapter()).notifyDataSetChanged();
        }

    }

    @Override
    public void onDialogNegativeClick(Intent data) {

    }
    /**
     * Each server field error is matched to a row by its server field name, and errors with no
     * matching row are dropped; a null error list returns without redrawing.
     */
    public void showErrors(UpdateResponse updateResponse){

        ArrayList<UpdateResponse.FieldError> fieldErrors = updateResponse.getErrors();
        SettingsArrayAdapter adapter = (SettingsArrayAdapter) getListAdapter();
        if(fieldErrors == null){
            return;
        }
        for (UpdateResponse.FieldError error : fieldErrors) {
            Log.d(TAG, "showErrors error: " + error);
            EditItem item= EditItem.findItemByServerField(adapter.getItems(), error.getField());
            if(item!=null){
                item.setErrorMessage(error.getAllErrors());
            }
        }
        ((SettingsArrayAdapter) getListAdapter()).notifyDataSetChanged();

    }
    /**
     * True when any row has a non-empty error message; false while the adapter is not yet set.
     */
    public boolean hasErrors() {
        SettingsArrayAdapter settingsAdapter = (SettingsArrayAdapter) getListAdapter();
        if(settingsAdapter!=null){
            List<EditItem> items = settingsAdapter.getItems();
            if(items!=null){
                for(EditItem item: items){
                    if(TextUtils.isEmpty(item.getErrorMessage())==false){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Does not redraw the list; the caller must refresh, as onDialogPositiveClick does at its end.
     */
    public void clearErrors(){
        SettingsArrayAdapter settingsAdapter = (SettingsArrayAdapter) getListAdapter();
        if(settingsAdapter!=null){
            List<EditItem> items = settingsAdapter.getItems();
            if(items!=null){
                for(EditItem item: items){
                    item.setErrorMessage(null);
                }
            }
        }
        
    }
}
