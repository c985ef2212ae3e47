/*
 * Shows one picture in a zoomable PhotoView, loaded through Volley's shared ImageLoader, and
 * closes the host activity when the picture is tapped. The picture string comes from the arguments
 * on first creation and from saved state after recreation, where it is stored under a separate
 * key. Both factories put the picture under PICTURE_KEY; the one that takes an activity builds the
 * fragment through Fragment.instantiate.
 */
package com.belvator.mobile.ui.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.belvator.mobile.R;
import com.belvator.mobile.common.VolleySingleton;
import com.belvator.mobile.service.Profile;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fragment displaying a single profile picture full screen
 */
public class GalleryFragment extends Fragment {

    /**
     * The fragment argument
     */
    public static String GALLERY_KEY = "gallerykey";
    public static String PICTURE_KEY = "pictureKey";

    private PhotoViewAttacher mAttacher;
    private String mPicture;

    public static Fragment newInstance(FragmentActivity context, String url) {
        Bundle args = new Bundle();
        args.putString(PICTURE_KEY, url);
        return GalleryFragment.instantiate(context, GalleryFragment.class.getName(), args);
    }

    /**
     * Returns a new instance of this fragment for the given picture.
     */
    public static Fragment newInstance(String url) {
        Fragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(PICTURE_KEY, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * goes through the arguments instead.
     */
    public GalleryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        ImageLoader mImageLoader = VolleySingleton.getInstance().getImageLoader();

        // Saved state stores the picture under GALLERY_KEY, written by onSaveInstanceState, while
        // the arguments use PICTURE_KEY.
        if (savedInstanceState != null)
            mPicture = savedInstanceState.getString(GALLERY_KEY);
        else
            mPicture = getArguments().getString(PICTURE_KEY);


        Log.d("CreateView", "ViewChanged");
        PhotoView pView = (PhotoView) rootView.findViewById(R.id.profile_image);
        // The stored string is passed through Profile.getMainPictureUrl before loading, so
        // mPicture holds the value as it appears in the gallery list.
        pView.setImageUrl(Profile.getMainPictureUrl(mPicture), mImageLoader);

        // Close the gallery when the picture is tapped
        pView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View arg0, float arg1, float arg2) {
                // Tapping closes the whole activity, not just this page.
                getActivity().finish();

            }
        });

        return rootView;
    }


    @Override
    public void onDestroyView() {
        if (mAttacher != null) {
            mAttacher.cleanup();
            mAttacher = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(GALLERY_KEY, mPicture);
    }

}
