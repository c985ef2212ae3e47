package com.belvator.mobile.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's NetworkImageView with a loading image, shown while a picture loads, and a
 * BitmapDisplayer that may change a loaded picture before it is shown. The default image shows
 * when there is no url or the load fails.
 */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView
{
    private int mDefaultImageId;
    private int mLoadingImageId;
    private BitmapDisplayer mBitmapDisplayer;

    public NetworkImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader)
    {
        // Volley shows its default image while loading and without a url
        super.setDefaultImageResId(mLoadingImageId != 0 && !TextUtils.isEmpty(url) ? mLoadingImageId : mDefaultImageId);
        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setDefaultImageResId(int defaultImage)
    {
        mDefaultImageId = defaultImage;
        super.setDefaultImageResId(defaultImage);
        super.setErrorImageResId(defaultImage);
    }

    public void setLoadingImageResId(int loadingImage)
    {
        mLoadingImageId = loadingImage;
    }

    public void setBitmapDisplayer(BitmapDisplayer bitmapDisplayer)
    {
        mBitmapDisplayer = bitmapDisplayer;
    }

    /**
     * Volley hands each loaded picture to setImageBitmap; the default and error images go through
     * setImageResource and are shown as they are.
     */
    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(mBitmapDisplayer != null ? mBitmapDisplayer.display(bm) : bm);
    }

    public interface BitmapDisplayer
    {
        /**
         * Returns the picture to show in place of the loaded one.
         */
        Bitmap display(Bitmap bitmap);
    }
}
