/*
 * Cross-fades between a content view and a progress view over the system's short animation time.
 * Both views are made visible before fading, and the one that faded out is set to GONE when its
 * animation ends, so only one remains in the layout. Without a progress view, nothing changes.
 */
package com.belvator.mobile.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class ViewSwitcher
{
    private View mContentView;
    private View mProgressView;

    public ViewSwitcher(View contentView, View progressView)
    {
        this.mContentView = contentView;
        this.mProgressView = progressView;
    }

    public void showProgress()
    {
        showProgress(true);
    }

    public void showContent()
    {
        showProgress(false);
    }

    private void showProgress(final boolean show)
    {
        if (mProgressView == null) return;
        int animationDurationInMs = mProgressView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The view may be GONE from an earlier switch, so it is made visible again before its
        // fade-in.
        mProgressView.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = mProgressView.animate();
        animator.setDuration(animationDurationInMs)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Runs when the fade ends; only then is the faded-out view removed from
                        // the layout.
                        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });

        // Unlike the progress view, the content view is not checked for null.
        mContentView.setVisibility(View.VISIBLE);
        mContentView.animate().setDuration(animationDurationInMs)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        mContentView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });
    }
}
