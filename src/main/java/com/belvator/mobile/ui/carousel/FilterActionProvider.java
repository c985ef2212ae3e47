/*
 * Action bar item that opens a popup with an age-range slider and a distance slider, and reports
 * the chosen values to a registered listener when refresh is pressed. Both sliders start from
 * values saved in BelvatorPreference and write live into the shared fields minAge, maxAge and
 * dist. Refresh sends these fields as name-value pairs, then saves them. The popup is built once
 * in the constructor. The button from onCreateActionView opens it on touch-up and detaches its own
 * touch listener while the popup shows. The dismiss listener reattaches it after 500 ms.
 */
package com.belvator.mobile.ui.carousel;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.common.RangeSeekBar;
import com.belvator.mobile.service.BelvatorPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FilterActionProvider extends ShareActionProvider {
    private static final String TAG = "FilterActionProvider";
    private final Context mContext;
    private PopupWindow mPopupWindow;
    private LayoutInflater mLayoutInflater;
    private OnFilterChangedListener mListener;
    private View.OnTouchListener filterButtonListener;
    private ImageButton button;

    /**
     * The current popup selections, changed while dragging and read only when refresh is pressed.
     */
    protected int minAge;
    protected int maxAge;
    protected int dist;

    private BelvatorPreference llPref;

    public interface OnFilterChangedListener {
        /**
         * Called when the refresh button in the filter popup is clicked
         *
         * @param parameters the selected minimum age, maximum age and distance
         */
        void onRefreshButtonClicked(List<NameValuePair> parameters);
    }

    public FilterActionProvider(Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.carousel_filter, null, false);
        Button refreshButton = (Button) view.findViewById(R.id.button_refresh);
        final TextView ageRangeText = (TextView) view.findViewById(R.id.carousel_age_range_text);
        final TextView distanceRangeText = (TextView) view.findViewById(R.id.carousel_distance_range_text);

        llPref = new BelvatorPreference(getContext());
        minAge = llPref.getCarouselMinAge();
        maxAge = llPref.getCarouselMaxAge();
        dist = llPref.getCarouselDistance();

        // The listener is called before the preferences are saved. Without a listener nothing is
        // sent or saved, but the popup is still dismissed.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    List<NameValuePair> parameters = new ArrayList<>();
                    parameters.add(new BasicNameValuePair("minAge", Integer.toString(minAge)));
                    parameters.add(new BasicNameValuePair("maxAge", Integer.toString(maxAge)));
                    parameters.add(new BasicNameValuePair("dist", Integer.toString(dist)));
                    mListener.onRefreshButtonClicked(parameters);
                    llPref.setCarouselMinAge(minAge);
                    llPref.setCarouselMaxAge(maxAge);
                    llPref.setCarouselDistance(dist);
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        ageRangeText.setText(String.format("(%d - %d)", minAge, maxAge));
        // Bounds come from CarouselFragment. Notifying while dragging keeps the fields and label
        // current before the thumb is released.
        RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(CarouselFragment.MIN_AGE, CarouselFragment.MAX_AGE, context);
        seekBar.setSelectedMinValue(minAge);
        seekBar.setSelectedMaxValue(maxAge);
        seekBar.setNotifyWhileDragging(true);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                minAge = minValue;
                maxAge = maxValue;
                ageRangeText.setText(String.format("(%d - %d)", minValue, maxValue));
            }
        });
        ((LinearLayout) view.findViewById(R.id.carousel_age_seek)).addView(seekBar);

        // The distance label always runs from 0 to the chosen km; setMax limits the bar to 0–150.
        distanceRangeText.setText(String.format("(%d - %dkm)", 0, dist));
        SeekBar distanceSeekBar = (SeekBar) view.findViewById(R.id.distance);
        distanceSeekBar.setMax(150);
        distanceSeekBar.setProgress(dist);
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dist =progress;
                distanceRangeText.setText(String.format("(%d - %dkm)", 0, progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) { }
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        mPopupWindow = new PopupWindow(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside touchable lets a touch outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The delay keeps the touch that closed the popup, such as one on the filter
                // button itself, from also reopening it at once.
                if(button != null && filterButtonListener != null) {
                    // Re-attach the touch listener after a short delay
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            button.setOnTouchListener(filterButtonListener);
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    public View onCreateActionView() {
        // Each call replaces button and filterButtonListener, which the dismiss listener uses to
        // reattach.
        final View actionItem = LayoutInflater.from(mContext).inflate(R.layout.carousel_action_provider, null);
        button = (ImageButton) actionItem.findViewById(R.id.carousel_filter_button);
        filterButtonListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touch-up acts. Returning false leaves the event to the button's normal
                // handling.
                if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if(!mPopupWindow.isShowing()) {
                        mPopupWindow.showAsDropDown(actionItem);
                        button.setOnTouchListener(null); // prevent double popup when click. so remove the listener here
                    } else {
                        mPopupWindow.dismiss();
                    }
                }
                return false;
            }
        };
        button.setOnTouchListener(filterButtonListener);
        return actionItem;
    }

    /**
     * Replaces any earlier listener; while null, refresh only dismisses the popup.
     */
    public void setOnFilterChangedListener(OnFilterChangedListener listener) {
        mListener = listener;
    }

}
