package com.belvator.mobile.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.task.runner.RunnerManager;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.ListGridFragment;

import java.util.ArrayList;

/**
 * The blocked members, opened from Settings: the BLOCKED list, whose rows open ProfileActivity,
 * where a member is unblocked; the members unblocked there leave the list.
 */
public class BlockedActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// Each visit loads the list again: members may have been blocked since the last one.
			RunnerManager.INSTANCE.removeRunner(Type.RunnerType.BLOCKED);
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, ListGridFragment.newInstance(Type.RunnerType.BLOCKED)).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ProfileActivity answers 3 with the members unblocked there
		if (requestCode == Constants.PROFILL_VIEW_REQUEST && resultCode == Constants.ResultCode.DELETE && data != null) {
			ListGridFragment list = (ListGridFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
			ArrayList<AbstractItem> items = data.getParcelableArrayListExtra(Constants.ITEMS);
			for (AbstractItem item : items) {
				list.remove((ProfileItem) item);
			}
		}
	}
}
