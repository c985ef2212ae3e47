/*
 * Hosts the profile edit fragment and saves changed profile items. The fragment hands its current
 * item list to passData, which stores it in editItems. When back or Up is pressed, a
 * SaveOrExitFragment is shown if such a list exists; otherwise the activity closes.
 * onDialogPositiveClick serves both as the save path and as the place where a single edited item
 * from a dialog such as DualSpinnerFragment arrives. It filters the items by layout type and
 * modified flag, runs UpdateProfileTask behind a progress dialog, then either finishes or shows
 * the errors in the fragment. It also drops the cached search runner when the location or interest
 * target changed.
 */
package com.belvator.mobile.ui.editMyProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.service.UpdateResponse;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.UpdateProfileTask;
import com.belvator.mobile.task.runner.RunnerManager;

import java.util.ArrayList;
import java.util.List;

public class EditMyProfileActivity extends AppCompatActivity implements EditMyProfileFragment.OnBackPressedListener, DialogListener {
    private static final String TAG = "EditMyProfileActivity";

    /**
     * The fragment is found under this tag both on recreation and later, when errors are cleared
     * or shown.
     */
    private static final String FRAGMENT_TAG = "editMyProfile";
    /**
     * Null until the fragment first calls passData; saveOrExit and the community type lookup both
     * read it.
     */
    private ArrayList<EditItem> editItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hide the default title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Add a custom title to the actionbar
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.titleview, null);

        TextView actionbarTitle = (TextView) layout.findViewById(R.id.title);
        actionbarTitle.setText(R.string.title_activity_edit_my_profile);

        getSupportActionBar().setCustomView(layout);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored by the framework is found under the tag and reused, so only a first
        // launch builds a new one.
        EditMyProfileFragment fragment = (EditMyProfileFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            fragment = new EditMyProfileFragment();
        }

        fragmentManager.beginTransaction()
                .replace(R.id.edit_my_profile_content, fragment, FRAGMENT_TAG)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow takes the same save-or-exit path as back.
            case android.R.id.home:
                saveOrExit();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; only saveOrExit calls super.onBackPressed, and only when no
        // list has been passed yet.
        saveOrExit();
    }

    private void saveOrExit() {
        // An untouched screen, with editItems still null, closes at once without asking.
        if (editItems != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            DialogFragment dialogFragment = SaveOrExitFragment.newInstance(editItems);
            dialogFragment.show(fragmentManager, "dialog");
        }
        else {
            // super is called so the overridden onBackPressed does not loop back into saveOrExit.
            super.onBackPressed();
        }
    }

    @Override
    public void passData(List<EditItem> editItems) {
        Log.d(TAG, "value changed from DialogFragment, sending it to EditMyProfileActivity");
        // A new ArrayList is made because SaveOrExitFragment needs an ArrayList for its Bundle;
        // the EditItem objects themselves are shared with the caller.
        this.editItems = new ArrayList<>(editItems);
    }

    @Override
    public void onDialogPositiveClick(Intent intent) {
        Log.d("values1", "true");
        // A spinner dialog result carries one item under "editItem"; a save-or-exit result carries
        // none, so the list branch below runs instead.
        EditItem editItem = intent.getParcelableExtra("editItem");
        if (editItem != null) {
            Log.d("editProfileData", editItem.getTextField() + " ");
        }
        ArrayList<EditItem> itemArrayList = new ArrayList<>();
        if (editItem != null) {
            // A single item from a dialog is marked modified here so it can pass the modified
            // filter below.
            editItem.setModified(true);
            itemArrayList.add(editItem);
        } else {
            // Sent from the save-or-exit dialog with the whole list of items
            ArrayList<EditItem> savedItems = intent.getParcelableArrayListExtra("editItems");
            if (savedItems != null) {
                itemArrayList.addAll(savedItems);
            }
        }

        Log.d("editProfileData", itemArrayList.size() + " ");
        // The task gets only what survives both filters: first by ITEM layout type, then by the
        // modified flag.
        itemArrayList = EditItem.getItemsByLayoutType(itemArrayList, EditItem.LayoutType.ITEM);
        final ArrayList<EditItem> modifiedItemsOnly = EditItem.getItemsByModify(itemArrayList, true);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.updating_profile));

        Log.d(TAG, "onDialogPositiveClick modifiedItemsOnly: " + modifiedItemsOnly);

        UpdateProfileTask updateProfileTask = new UpdateProfileTask(modifiedItemsOnly);
        // The community type is looked up in the full list passed by the fragment, not in the
        // filtered items, and is saved to preferences only when one is found.
        Type.CommunityType editingCommunityType = EditItem.getCommunityType(editItems);
        if (editingCommunityType != null) {
            BelvatorPreference preference = new BelvatorPreference(getApplicationContext());
            preference.setEditingCommunityType(editingCommunityType);
        }

        // Old field errors are cleared before the request; an exception while showing the progress
        // dialog is only printed, so the update still runs.
        updateProfileTask.setOnPreExecuteListener(new BaseTask.OnPreExecuteListener() {
            @Override
            public void onFinish() {
                EditMyProfileFragment fragment = (EditMyProfileFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                if (fragment != null) {
                    fragment.clearErrors();
                }
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A null error list counts as success: a centred toast shows and the activity finishes.
        // Otherwise the screen stays open with a general alert and the errors placed on the
        // fragment.
        updateProfileTask.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<UpdateResponse>(){
            @Override
            public void onFinish(UpdateResponse data) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data.getErrors() == null) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            R.string.updating_profile_success, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    finish();
                }
                else {
                    showAlert();
                    showErrors(data);
                }
            }
        });

        // The search cache check below reads only modifiedItemsOnly, so it does not wait for the
        // task's result.
        updateProfileTask.execute();

        boolean containsLocationItem = false;
        boolean containsTargetItem = false;
        // Each loop stops at its first match; a match in either loop is enough to clear the cached
        // search.
        for (EditItem item : modifiedItemsOnly) {
            if (item.getType() == EditItem.Type.LOCATION) {
                containsLocationItem = true;
                break;
            }
        }

        for (EditItem item : modifiedItemsOnly) {
            if (item.getType() == EditItem.Type.MAN_INTERESTED_IN ||
                    item.getType() == EditItem.Type.WOMAN_INTERESTED_IN) {
                containsTargetItem = true;
                break;
            }
        }

        // Cached search results no longer match a changed location or target
        if (containsLocationItem || containsTargetItem) {
            RunnerManager.INSTANCE.removeRunner(Type.RunnerType.SEARCH);
        }
    }

    /**
     * The fragment is looked up by tag each time because the activity keeps no reference to it; if
     * none is found, nothing is shown.
     */
    private void showErrors(UpdateResponse response) {
        EditMyProfileFragment fragment = (EditMyProfileFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null){
            fragment.showErrors(response);
        }
    }

    private void showAlert() {
        Utils.showAlert(this, R.string.save_failed);
    }

    /**
     * Cancel in these dialogs needs no action from the activity.
     */
    @Override
    public void onDialogNegativeClick(Intent intent) {
    }

    /**
     * Static nested class, so the framework can recreate it through the no-argument constructor;
     * its item list lives only in the arguments Bundle.
     */
    public static class SaveOrExitFragment extends DialogFragment {

        DialogListener mListener;

        public SaveOrExitFragment() {
        }

        public static DialogFragment newInstance(ArrayList<EditItem> editItems) {
            Bundle args = new Bundle();
            args.putParcelableArrayList("editItems", editItems);

            DialogFragment fragment = new SaveOrExitFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Read once and captured by the click listener, which runs later.
            final ArrayList<EditItem> editItems = getArguments().getParcelableArrayList("editItems");
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_activity_edit_my_profile)
                    .setItems(R.array.exit_and_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rows of R.array.exit_and_save are matched by position: 0 runs the
                            // host's save path with the whole list, 1 finishes the activity
                            // without saving, 2 only closes the dialog. Reordering the array
                            // changes which row does what.
                            if (which == 0) {
                                Intent intent = new Intent();
                                // Sending "editItems" without "editItem" is what steers
                                // onDialogPositiveClick into its list branch.
                                intent.putExtra("editItems", editItems);
                                mListener.onDialogPositiveClick(intent);
                            }
                            else if (which == 1) {
                                getActivity().finish();
                            }
                            else if (which == 2) {
                                dialog.dismiss();
                            }
                        }
                    });

            // Create the AlertDialog object and return it
            return builder.create();
        }

        /**
         * After super.onAttach, getActivity returns the same host that was passed in, so the cast
         * checks the activity hosting this dialog.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Verify that the host activity implements the callback interface
            try {
                // Instantiate the DialogListener so we can send events to the host
                mListener = (DialogListener) getActivity();
            } catch (ClassCastException e) {
                // The activity doesn't implement the interface, throw exception
                throw new ClassCastException(getParentFragment().toString()
                        + " must implement DialogListener");
            }
        }
    }

}
