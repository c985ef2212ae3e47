/*
 * Lets the user browse their public or private photos, chosen by an intent extra, in a swipeable
 * full-size pager or in a grid, and delete a photo or set it as profile or gallery.
 * LoadAllPicturesTask fetches the list, and loadView gives the same list to both adapters; each
 * delete or update task reloads it when done. mPhotos, mViewPagerCurrentPos and isGridView are
 * shared by the adapters, the footer, the options menu and saved state, so a recreated activity
 * can restore them without a new load. The footer shows the position, type and rating of the page
 * in view.
 */
package com.belvator.mobile.ui.editMyProfile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.common.ViewPagerWithZoom;
import com.belvator.mobile.common.VolleySingleton;
import com.belvator.mobile.service.Photo;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.DeletePictureTask;
import com.belvator.mobile.task.LoadAllPicturesTask;
import com.belvator.mobile.task.UpdatePictureTask;
import com.belvator.mobile.ui.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class ManagePhotosActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

	protected static final String TAG = ManagePhotosActivity.class.getSimpleName();

	private static final String VIEW_PAGER_CURRENT_POSITION = "currentPosition";
	private static final String PHOTOS = "Photos";
	private static final String IS_GRIDVIEW = "isGridView";

	private PhotosPagerAdapter mPagerAdapter;
	private PhotoListAdapter listAdapter;
	private ViewPagerWithZoom mViewPager;
	private GridView mGridView;
	private RelativeLayout footer;
	/**
	 * The list shown, shared by both adapters and indexed by pager position for every menu action;
	 * it is null until the first load or restore.
	 */
	protected ArrayList<Photo> mPhotos;

	/**
	 * The last page reported to onPageSelected; it is saved on recreation and reapplied by
	 * loadView after each reload.
	 */
	private int mViewPagerCurrentPos;
	private boolean isGridView;
	private String photoCountString;

	private TextView count;
	private TextView type;
	private TextView rating;
	private ProgressBar progressBar;
	private View emptyResult;
	private TextView emptyResultText;
	private TextView emptyResultFineText;
	private boolean isPrivate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_photos);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		isPrivate = getIntent().getBooleanExtra(Constants.Extra.SHOW_PRIVATE_PHOTOS, false);

		View customView = LayoutInflater.from(ManagePhotosActivity.this).inflate(R.layout.titleview, null);
		final TextView title = (TextView) customView.findViewById(R.id.title);

		if (isPrivate) {
			title.setText(R.string.title_activity_manage_private_photos);
		} else {
			title.setText(R.string.title_activity_manage_photos);
		}

		getSupportActionBar().setCustomView(customView);

		// Saved state is read before the adapters exist, so the check below can reuse the saved
		// list instead of loading again.
		if (savedInstanceState != null) {
			isGridView = savedInstanceState.getBoolean(IS_GRIDVIEW);
			mViewPagerCurrentPos = savedInstanceState.getInt(VIEW_PAGER_CURRENT_POSITION, 0);
			mPhotos = savedInstanceState.getParcelableArrayList(PHOTOS);
		}

		mPagerAdapter = new PhotosPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPagerWithZoom) findViewById(R.id.pager);
		listAdapter = new PhotoListAdapter(this);
		mGridView = (GridView) findViewById(R.id.grid_view);
		count = (TextView) findViewById(R.id.count);
		photoCountString = getResources().getString(R.string.manage_photo_count);
		type = (TextView) findViewById(R.id.type);
		rating = (TextView) findViewById(R.id.rating);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		footer = (RelativeLayout) findViewById(R.id.footer);
		emptyResult = findViewById(R.id.empty_result);
		emptyResultText = (TextView) findViewById(R.id.empty_result_text);
		emptyResultFineText = (TextView) findViewById(R.id.empty_result_text_fine);
		emptyResultText.setText(R.string.photos_empty);
		emptyResultFineText.setText(R.string.photos_fine_empty);

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Keeps three page fragments alive on each side of the current one.
		mViewPager.setOffscreenPageLimit(3);
		mGridView.setAdapter(listAdapter);

		// A tapped grid cell opens the pager at the same index; the positions match because both
		// adapters hold the same list.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mViewPager.setCurrentItem(position, false);
				mViewPager.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				showFooter(true);
				isGridView = false;
				invalidateOptionsMenu();
			}
		});

		// An empty saved list counts as no list and starts a fresh load.
		if (mPhotos != null && !mPhotos.isEmpty()) {
			loadView(mPhotos);
		} else {
			loadAllPhotos();
		}
	}

	public void loadAllPhotos() {
		LoadAllPicturesTask task = new LoadAllPicturesTask();
		task.setOnPreExecuteListener(new BaseTask.OnPreExecuteListener() {
			@Override
			public void onFinish() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});

		task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<ArrayList<Photo>>() {
			@Override
			public void onFinish(ArrayList<Photo> photos) {
				ArrayList<Photo> displayPhotos;

				// The full list is fetched, filtered by the isPrivate mode and then reversed, so
				// pager and grid indexes refer to the reversed order.
				if (isPrivate) {
					displayPhotos = Photo.getPrivate(photos);
				} else {
					displayPhotos = Photo.getPublic(photos);
				}

				Collections.reverse(displayPhotos);
				mPhotos = displayPhotos;
				loadView(mPhotos);
				progressBar.setVisibility(View.GONE);
			}
		});
		task.executeParallel();
	}

	/**
	 * A non-empty list refills both adapters and restores the view mode, page and footer; an empty
	 * list hides everything except the empty-result view.
	 */
	private void loadView(ArrayList<Photo> photos) {
		if (!photos.isEmpty()) {
			// Clearing first stops a reload from adding to the old grid items; the pager adapter
			// replaces its list reference instead.
			listAdapter.clear();
			mPagerAdapter.addAll(photos);
			mPagerAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(mViewPagerCurrentPos, false);
			listAdapter.addAll(photos);
			listAdapter.notifyDataSetChanged();

			if (isGridView) {
				mViewPager.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			} else {
				mViewPager.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
			}

			// Called directly so the footer matches the restored page even when setCurrentItem
			// does not move the pager and reports no page change.
			onPageSelected(mViewPagerCurrentPos);
			invalidateOptionsMenu();
			showFooter(!isGridView);
		} else {
			footer.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
			mViewPager.setVisibility(View.GONE);
			emptyResult.setVisibility(View.VISIBLE);
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putBoolean(IS_GRIDVIEW, isGridView);
		outState.putInt(VIEW_PAGER_CURRENT_POSITION, mViewPagerCurrentPos);
		outState.putParcelableArrayList(PHOTOS, mPhotos);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The pager's live position, not the field. This is the photo the actions below act on.
		final int currentPosition = mViewPager.getCurrentItem();

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_grid_or_full:
			if (mViewPager.getVisibility() == View.VISIBLE) {
				mViewPager.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				isGridView = true;
			} else {
				mViewPager.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				isGridView = false;
			}

			showFooter(!isGridView);
			invalidateOptionsMenu();
			return true;
		case R.id.delete:
			try {
				// Any exception while starting the delete, for example an index outside the list,
				// is caught below, and the item still counts as handled.
				Photo photo = mPhotos.get(currentPosition);
				final ProgressDialog progressDialog = new ProgressDialog(ManagePhotosActivity.this);
				DeletePictureTask task = new DeletePictureTask(photo.getMediaId());
				task.setOnPreExecuteListener(new BaseTask.OnPreExecuteListener() {
					@Override
					public void onFinish() {
						progressDialog.setMessage(getString(R.string.deleting_photo));
						progressDialog.show();
					}
				});
				task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Void>() {
					@Override
					public void onFinish(Void result) {
						progressDialog.dismiss();
						// After a deletion the screen switches to grid mode and reloads, and the
						// footer is hidden to match grid mode.
						isGridView = true;
						loadAllPhotos();
						showFooter(!isGridView);
					}
				});
				task.executeParallel();
				// RELOAD_PHOTO_STATUS goes back to the caller as soon as a delete is started.
				setResult(Constants.ResultCode.RELOAD_PHOTO_STATUS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		case R.id.set_as_gallery:
			if (mPhotos != null) {
				Photo photo = mPhotos.get(currentPosition);
				// Only the current photo changes, in all three of its type fields, and then the
				// whole list is sent.
				photo.setD(Photo.Type.GALLERY);
				photo.setI(Photo.Type.GALLERY);
				photo.setR(Photo.Type.GALLERY);
				updatePictureTask(mPhotos, Photo.Type.GALLERY);
			}
			return true;
		case R.id.set_as_profile:
			if (mPhotos != null) {
				Photo photo = mPhotos.get(currentPosition);
				// Every photo is reset to gallery before the current one is set to profile, so the
				// list sent holds exactly one profile photo.
				for (Photo p : mPhotos) {
					p.setD(Photo.Type.GALLERY);
					p.setI(Photo.Type.GALLERY);
					p.setR(Photo.Type.GALLERY);
				}
				photo.setD(Photo.Type.PROFILE);
				photo.setI(Photo.Type.PROFILE);
				photo.setR(Photo.Type.PROFILE);
				updatePictureTask(mPhotos, Photo.Type.PROFILE);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showFooter(boolean isAttach) {
		Log.d("ManagePhotosActivity", "showFooter");
		footer.setVisibility(isAttach ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem actionGridOrFull = menu.findItem(R.id.action_grid_or_full);
		MenuItem profile = menu.findItem(R.id.set_as_profile);
		MenuItem gallery = menu.findItem(R.id.set_as_gallery);
		MenuItem delete = menu.findItem(R.id.delete);

		// The private menu toggles only delete and the view icon; the public menu also picks
		// between the profile and gallery actions by the current photo's type, offering the one it
		// does not have yet.
		if (isPrivate) {
			if (isGridView) {
				actionGridOrFull.setIcon(R.drawable.ic_action_view_as_list);
				delete.setVisible(false);
			} else {
				actionGridOrFull.setIcon(R.drawable.ic_action_view_as_grid);
				delete.setVisible(true);
			}
		} else {
			if (isGridView) {
				actionGridOrFull.setIcon(R.drawable.ic_action_view_as_list);
				profile.setVisible(false);
				gallery.setVisible(false);
				delete.setVisible(false);
			} else {
				actionGridOrFull.setIcon(R.drawable.ic_action_view_as_grid);
				profile.setVisible(true);
				gallery.setVisible(true);
				delete.setVisible(true);
				// With no loaded photo, none of the photo actions can apply, so all three are
				// hidden.
				if (mViewPager != null && mPhotos != null && !mPhotos.isEmpty()) {
					Photo photo = mPhotos.get(mViewPager.getCurrentItem());
					if (photo.getDatingType() == Photo.Type.PROFILE) {
						profile.setVisible(false);
						gallery.setVisible(true);
					} else {
						profile.setVisible(true);
						gallery.setVisible(false);
					}
				} else {
					profile.setVisible(false);
					gallery.setVisible(false);
					delete.setVisible(false);
				}
			}
		}
		Utils.showWord(this, actionGridOrFull);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();

		if (isPrivate) {
			mi.inflate(R.menu.manage_private_photos, menu);
		} else {
			mi.inflate(R.menu.manage_photos, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A pager over the shared photo list; getCount returns 0 until addAll supplies a list.
	 */
	private class PhotosPagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<Photo> photos;

		public PhotosPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addAll(ArrayList<Photo> photos) {
			this.photos = photos;
		}

		@Override
		public Fragment getItem(int position) {
			return ManagePhotoFragment.newInstance(photos.get(position).getUrl());
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page fragment, so a reloaded
			// list replaces the photos shown and no old pages stay.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return photos != null ? photos.size() : 0;
		}
	}

	private class PhotoListAdapter extends ArrayAdapter<Photo> {

		public PhotoListAdapter(Context context) {
			// The resource id 0 is never used, because getView inflates its own layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
			// Recycled cells are reused, and only the image URL and the two texts are bound again.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.manage_photo_grid_item, null);
			}

			NetworkImageView image = (NetworkImageView) view.findViewById(R.id.manage_photo_grid_item);

			TextView rating = (TextView) view.findViewById(R.id.rating);
			TextView type = (TextView) view.findViewById(R.id.type);
			Photo photo = getItem(position);
			image.setImageUrl(photo.getUrl(), imageLoader);
			rating.setText(photo.getRatingString());
			type.setText(photo.getDatingType().getValueAlternate());
			return view;
		}
	}

	/**
	 * Sends the whole list as the caller has already changed it, then reloads it and shows a toast
	 * with the new type's alternate value.
	 */
	public void updatePictureTask(ArrayList<Photo> photos, final Photo.Type type) {
		UpdatePictureTask task = new UpdatePictureTask(photos);
		final ProgressDialog progressDialog = new ProgressDialog(ManagePhotosActivity.this);
		progressDialog.setMessage(getString(R.string.updating_photo));
		task.setOnPreExecuteListener(new BaseTask.OnPreExecuteListener() {
			@Override
			public void onFinish() {
				progressDialog.show();
			}
		});

		task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Void>() {
			@Override
			public void onFinish(Void result) {
				progressDialog.dismiss();
				loadAllPhotos();
				Toast toast = Toast
						.makeText(ManagePhotosActivity.this,
								String.format(getString(R.string.updated_photo), type.getValueAlternate()),
								Toast.LENGTH_SHORT);
				toast.show();
			}
		});
		task.executeParallel();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		// Before the first load there is no photo to describe, so the footer is left unchanged.
		if (mPhotos == null) {
			return;
		}

		mViewPagerCurrentPos = position;
		// The position is zero-based and the count is one-based: page index 2 in a list of 5
		// passes 3 and 5 to the count format.
		count.setText(String.format(photoCountString, (position + 1), mPagerAdapter.getCount()));
		type.setText(mPhotos.get(mViewPagerCurrentPos).getDatingType().getValueAlternate());
		rating.setText(mPhotos.get(mViewPagerCurrentPos).getRatingString());
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
}
