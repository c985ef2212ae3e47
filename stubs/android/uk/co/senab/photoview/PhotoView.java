// Stands in for PhotoView of PhotoView 1.2.4 (uk.co.senab.photoview), whose served class lacks
// setImageUrl: an ImageView that loads its picture through Volley's ImageLoader and leaves zoom and
// taps to the served PhotoViewAttacher. The served PhotoView.class is kept out of the build (pom.xml).
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class PhotoView extends ImageView {

    private final PhotoViewAttacher mAttacher;
    private ImageLoader.ImageContainer mRequest;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
    }

    /** Shows the picture at url once the loader has it, dropping any earlier request. */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (mRequest != null) {
            mRequest.cancelRequest();
        }
        mRequest = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }

    /** The attacher fits each new picture to the view. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
