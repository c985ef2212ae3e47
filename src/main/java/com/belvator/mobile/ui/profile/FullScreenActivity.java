/*
 * Shows a member's pictures full screen in a swipeable pager. onCreate reads a profile and two
 * boolean extras from the launching intent to choose the picture list, then builds an adapter that
 * creates one GalleryFragment per picture. A "n / total" text counter replaces the dot indicator.
 * The page listener, set on the indicator bound to the pager, updates the counter and the activity
 * result, and closes the screen when a drag ends without settling. A button toggles between
 * pinning the current orientation and sensor rotation, and an empty list shows a dialog whose
 * button closes the activity.
 */
package com.belvator.mobile.ui.profile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gc.materialdesign.widgets.Dialog;
import com.belvator.mobile.R;
import com.belvator.mobile.common.CirclePageIndicator;
import com.belvator.mobile.service.AbstractProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Allow viewing given profile photo
 */
public class FullScreenActivity extends FragmentActivity {

    private static final String TAG = "FullScreenActivity";

    // Intent extra keys
    public static String PROFILE_KEY = "profileKey";
    /**
     * Zero-based page to open first; it is read twice, once for the counter text and once for the
     * pager.
     */
    public static String INITIAL_POSITION_KEY = "initialPositionKey";
    public static String SHOW_PRIVATE = "showPrivatePhotos";
    public static String SHOW_PUBLIC = "showPublicPhotos";

    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * True while the orientation is pinned; each tap of the orientation button flips it.
     */
    public boolean locked;
    private String initialPosition;
    private int gallerySize;
    /**
     * Set when a drag starts and cleared when the pager settles, so it is still true on idle only
     * if the drag ended without a settle.
     */
    private boolean atEnd;
    private TextView pageIndicator;
    private ImageButton orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ArrayList<String> allPictures = new ArrayList<>();

        Intent intent = getIntent();
        AbstractProfile profile = intent.getParcelableExtra(PROFILE_KEY);
        boolean showPrivate = intent.getBooleanExtra(SHOW_PRIVATE, false);
        boolean showPublic = intent.getBooleanExtra(SHOW_PUBLIC, false);

        // SHOW_PRIVATE wins over SHOW_PUBLIC; with neither set, every public picture is shown, the
        // first included.
        if (showPrivate) {
            String[] privatePictures = profile.getPrivatePictures();
            for (String pic : privatePictures) {
                allPictures.add(pic);
            }
        } else if (showPublic) {
            // Copied into a new ArrayList because the list from Arrays.asList is fixed-size and
            // would throw on remove.
            List<String> pictures = new ArrayList<>(Arrays.asList(profile.getPictures()));
            pictures.remove(0);
            for (String pic : pictures)
                allPictures.add(pic);

        } else {
            String[] publicPictures = profile.getPictures();
            for (String pic : publicPictures) {
                allPictures.add(pic);
            }
        }

        orientation = (ImageButton) findViewById(R.id.orientation);
        gallerySize = allPictures.size();
        pageIndicator = (TextView) findViewById(R.id.pageIndicator);
        locked = false;

        orientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!locked) {
                    // Pins whichever orientation is current, so a landscape screen stays
                    // landscape; unlocking hands rotation back to the sensor.
                    boolean isScreenRotated = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

                    if(isScreenRotated){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }else{
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    locked = true;
                    orientation.setActivated(locked);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    locked = false;
                    orientation.setActivated(locked);
                }
            }
        });
        orientation.setVisibility(View.VISIBLE);

        // Create the adapter that returns a fragment for each picture.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), allPictures);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);


        // Converted to the one-based number shown to the user: an extra of 2 displays "3 / total".
        initialPosition = Integer.toString(intent.getIntExtra(INITIAL_POSITION_KEY, 0) + 1); // initial item

        indicator.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.VISIBLE);
        pageIndicator.setText(initialPosition + " / " + Integer.toString(gallerySize));

        mViewPager.setCurrentItem(intent.getIntExtra(INITIAL_POSITION_KEY, 0));

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setText(Integer.toString(position + 1) + " / " + Integer.toString(gallerySize));
                Intent intent = new Intent();
                // Any page change sets RESULT_OK with the page's index in the member's pictures
                // (the public gallery starts at the second; private pages have none). If the page
                // never changes, the result stays RESULT_CANCELED.
                if (!showPrivate) intent.putExtra(ProfileFragment.PICTURE_INDEX_KEY, showPublic ? position + 1 : position);
                setResult(RESULT_OK, intent);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag goes to settling when the pager moves to another page; if it goes
                // straight to idle, for example when swiping past the first or last picture, the
                // activity closes with a slide animation.
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                    atEnd = true;
                else if (state == ViewPager.SCROLL_STATE_SETTLING)
                    atEnd = false;
                else if ((state == ViewPager.SCROLL_STATE_IDLE) && atEnd) {
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        // With no pictures the pager has no pages, so a dialog explains this and its accept button
        // closes the activity.
        if (gallerySize == 0) {
            Dialog emptyGallery = new Dialog(FullScreenActivity.this, getString(R.string.oops), getString(R.string.gallery_is_empty));
            emptyGallery.show();
            emptyGallery.getButtonAccept().setText(getString(R.string.close));
            emptyGallery.setOnAcceptButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FullScreenActivity.this.finish();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile, menu);
        return true;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the pictures.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> mGalleries;

        public SectionsPagerAdapter(FragmentManager fm, ArrayList<String> galleries) {
            super(fm);
            mGalleries = galleries;
        }

        /**
         * The fragment manager calls this only for pages it has not already created; each page
         * gets its picture string.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            String url = mGalleries.get(position);
            return GalleryFragment.newInstance(FullScreenActivity.this, url);
        }

        @Override
        public int getCount() {
            return mGalleries.size();
        }

    }

}
