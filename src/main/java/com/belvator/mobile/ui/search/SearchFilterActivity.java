/*
 * Edits the SearchFilter taken from BelvatorApplication. The age, height and distance bars write
 * into that object as they move, and each multi-choice row writes through onDialogPositiveClick.
 * The five spinners and the online box are copied in only when Save is pressed, which then stores
 * the filter and returns RESULT_OK. An AsyncTask loads the member's saved searches and adds one
 * row for each. Tapping a row installs a SavedSearchRunner and returns RESULT_OK without saving
 * the filter.
 */
package com.belvator.mobile.ui.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.common.RangeSeekBar;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.SavedSearch;
import com.belvator.mobile.service.SearchFilter;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.task.runner.RunnerManager;
import com.belvator.mobile.task.runner.SavedSearchRunner;
import com.belvator.mobile.ui.BelvatorApplication;
import com.belvator.mobile.ui.editMyProfile.DialogListener;
import com.belvator.mobile.ui.editMyProfile.EditItem;
import com.belvator.mobile.ui.editMyProfile.MultipleChoiceFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Search page's filter, started for Constants.START_FILTER_REQUEST: shows the application's
 * search filter, saves the member's changes to it, or runs one of the member's saved searches.
 * Either way the result is RESULT_OK and the Search page reloads.
 */
public class SearchFilterActivity extends AppCompatActivity implements DialogListener {
	/** The profile editor's items for the multi-choice filters, in FilterMultiSelectionValue's order. */
	private static final List<EditItem.Type> CHOICE_TYPES = Arrays.asList(EditItem.Type.ETHNIC_BACKGROUND,
			EditItem.Type.BODY_TYPE, EditItem.Type.LANGUAGE, EditItem.Type.RELIGION, EditItem.Type.EDUCATION,
			EditItem.Type.INCOME, EditItem.Type.INTERESTS, EditItem.Type.FIND_ME_AT);

	private SearchFilter mFilter;
	/**
	 * Index i here lines up with CHOICE_TYPES, mChoiceItems and mChoiceValues; reordering one list
	 * without the others would pair the wrong filters with the wrong rows.
	 */
	private List<FilterMultiSelectionValue> mChoices = FilterMultiSelectionValue.createFilterMultiSelectionValue();
	private List<EditItem> mChoiceItems = new ArrayList<EditItem>();
	private List<TextView> mChoiceValues = new ArrayList<TextView>();
	private Spinner mLookingFor, mSmoking, mDrinking, mHaveChildren, mWantChildren;
	private CheckBox mOnline;
	private TextView mAgeText, mHeightText, mDistanceText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_filter);
		setTitle(R.string.menu_filter);
		mFilter = BelvatorApplication.getInstance().getSearchFilter();

		// LookingFor is stored as an enum, so its position picks the row; the other four spinners
		// take the stored numbers directly as rows.
		mLookingFor = initSpinner(R.id.filter_looking_for, mFilter.getLookingFor().getPosition());
		mSmoking = initSpinner(R.id.filter_smoking, mFilter.getSmoking());
		mDrinking = initSpinner(R.id.filter_drinking, mFilter.getDrinking());
		mHaveChildren = initSpinner(R.id.filter_have_children, mFilter.getHaveChildren());
		mWantChildren = initSpinner(R.id.filter_want_children, mFilter.getWantChildren());
		mOnline = (CheckBox) findViewById(R.id.filter_online);
		mOnline.setChecked(mFilter.isOnlineMember());
		mAgeText = (TextView) findViewById(R.id.filter_age_text);
		mHeightText = (TextView) findViewById(R.id.filter_height_text);
		mDistanceText = (TextView) findViewById(R.id.filter_distance_text);
		// Called before the bars exist, so the texts show the stored values before any drag.
		showRanges();

		RangeSeekBar<Integer> ageBar = new RangeSeekBar<Integer>(SearchFilter.MIN_AGE, SearchFilter.MAX_AGE, this);
		ageBar.setSelectedMinValue(mFilter.getMinAge());
		ageBar.setSelectedMaxValue(mFilter.getMaxAge());
		// With notify-while-dragging set, the filter and texts update on each move, not only on
		// release.
		ageBar.setNotifyWhileDragging(true);
		ageBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				mFilter.setMinAge(minValue);
				mFilter.setMaxAge(maxValue);
				showRanges();
			}
		});
		((LinearLayout) findViewById(R.id.filter_age_seek)).addView(ageBar);

		// Heights are the filter's offsets above SearchFilter.MIN_HEIGHT, 0 (no bound) to 7'4".
		RangeSeekBar<Integer> heightBar = new RangeSeekBar<Integer>(0, 40, this);
		heightBar.setSelectedMinValue(mFilter.getMinHeight());
		heightBar.setSelectedMaxValue(mFilter.getMaxHeight());
		heightBar.setNotifyWhileDragging(true);
		heightBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				mFilter.setMinHeight(minValue);
				mFilter.setMaxHeight(maxValue);
				showRanges();
			}
		});
		((LinearLayout) findViewById(R.id.filter_height_seek)).addView(heightBar);

		SeekBar distanceBar = (SeekBar) findViewById(R.id.filter_distance);
		// Set before the listener is attached, so this initial value does not call back into
		// setDistance.
		distanceBar.setProgress(mFilter.getDistance());
		distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Also fires for changes not made by the user, since fromUser is not checked.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mFilter.setDistance(progress);
				showRanges();
			}

			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});

		// One row for each multi-choice filter; a tap opens the profile editor's choice dialog.
		LinearLayout choiceRows = (LinearLayout) findViewById(R.id.filter_choices);
		for (int i = 0; i < mChoices.size(); i++) {
			// Copied into a final local so each row's listener opens its own item rather than the
			// one at the loop's last index.
			final int index = i;
			EditItem item = new EditItem(CHOICE_TYPES.get(i));
			boolean[] selection = mFilter.getSelection(mChoices.get(i).getName());
			// Each true flag becomes a choice index: {false, true, true} adds choices 1 and 2. A
			// null selection leaves the item with no choices.
			for (int choice = 0; selection != null && choice < selection.length; choice++) {
				if (selection[choice]) {
					item.getMultipleChoice().add(choice);
				}
			}
			View row = getLayoutInflater().inflate(R.layout.edit_list_item, choiceRows, false);
			((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
			TextView value = (TextView) row.findViewById(R.id.value);
			value.setText(EditItem.getMultipleChoiceOptionString(getResources().getStringArray(item.getChoices()), item.getMultipleChoice()));
			mChoiceItems.add(item);
			mChoiceValues.add(value);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is read at click time, so a reopened row shows the item that the
					// last onDialogPositiveClick put in its place.
					MultipleChoiceFragment.newInstance(mChoiceItems.get(index)).show(getSupportFragmentManager(), "dialog");
				}
			});
			choiceRows.addView(row);
		}

		findViewById(R.id.filter_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row positions are written back as they are; LookingFor is looked up from its
				// position.
				mFilter.setLookingFor((Type.LookingFor) Utils.findByPosition(Type.LookingFor.values(), mLookingFor.getSelectedItemPosition()));
				mFilter.setSmoking(mSmoking.getSelectedItemPosition());
				mFilter.setDrinking(mDrinking.getSelectedItemPosition());
				mFilter.setHaveChildren(mHaveChildren.getSelectedItemPosition());
				mFilter.setWantChildren(mWantChildren.getSelectedItemPosition());
				mFilter.setOnlineMember(mOnline.isChecked());
				// Only this path stores the filter; the saved-search rows finish without storing
				// it.
				BelvatorApplication.getInstance().saveSearchFilter(mFilter);
				setResult(RESULT_OK);
				finish();
			}
		});

		new AsyncTask<Void, Void, List<SavedSearch>>() {
			@Override
			protected List<SavedSearch> doInBackground(Void... params) {
				// Runs on a worker thread; its result reaches the views only through onPostExecute
				// on the main thread.
				return BelvatorService.INSTANCE.getSavedSearch();
			}

			@Override
			protected void onPostExecute(List<SavedSearch> savedSearches) {
				showSavedSearches(savedSearches);
			}
		}.execute();
	}

	/** The age, height and distance the filter holds, beside their bars. */
	private void showRanges() {
		mAgeText.setText(getString(R.string.carousel_age) + String.format(" (%d - %d)", mFilter.getMinAge(), mFilter.getMaxAge()));
		mHeightText.setText(getString(R.string.height) + " (" + mFilter.getMinHeightString() + " - " + mFilter.getMaxHeightString() + ")");
		// The lower distance bound is always shown as 0; only the upper bound comes from the
		// filter.
		mDistanceText.setText(getString(R.string.carousel_distance) + String.format(" (%d - %d)", 0, mFilter.getDistance()));
	}

	/** A spinner of the layout at the given row; "no preference" (-1) shows as "Doesn't matter". */
	private Spinner initSpinner(int id, int position) {
		Spinner spinner = (Spinner) findViewById(id);
		// A negative position selects the last row: -1 in a four-row spinner selects row 3. The
		// layout's array must therefore end with the "Doesn't matter" entry.
		spinner.setSelection(position < 0 ? spinner.getCount() - 1 : position);
		return spinner;
	}

	/** Picking a saved search runs it on the Search page, in place of the filter. */
	private void showSavedSearches(List<SavedSearch> savedSearches) {
		LinearLayout rows = (LinearLayout) findViewById(R.id.filter_saved_searches);
		// A null list adds no rows.
		for (final SavedSearch savedSearch : savedSearches != null ? savedSearches : new ArrayList<SavedSearch>()) {
			TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, rows, false);
			row.setText(savedSearch.getName());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The runner is set before finish(), so it is already in place when the Search
					// page handles RESULT_OK.
					RunnerManager.INSTANCE.setNewTaskRunner(new SavedSearchRunner(savedSearch));
					setResult(RESULT_OK);
					finish();
				}
			});
			rows.addView(row);
		}
	}

	@Override
	public void onDialogPositiveClick(Intent intent) {
		EditItem item = intent.getParcelableExtra("editItem");
		// The dialog returns a new item. Its type finds the filter's index, and the new item
		// replaces the old one so the next open shows the new choices.
		int index = CHOICE_TYPES.indexOf(item.getType());
		mChoiceItems.set(index, item);
		// One flag per choice row, in the same form that getSelection returns in onCreate.
		mFilter.updateSelection(mChoices.get(index).getName(), item.getMultipleChoiceBooleanArray());
		mChoiceValues.get(index).setText(item.getTextField());
	}

	/**
	 * Cancelling the dialog leaves both the item and the filter unchanged.
	 */
	@Override
	public void onDialogNegativeClick(Intent intent) {
	}
}
