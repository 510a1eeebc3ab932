/*
 * Common base for the app's screens: it locks every subclass to portrait and offers showProgress,
 * which swaps a progress spinner with a content view. MainActivity and ReportActivity call
 * showProgress(true, ...) before a network load, and ReportActivity calls showProgress(false, ...)
 * once its data is on screen.
 */
package br.com.fenvanor.pocsantdriver.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate before setContentView, so every screen is locked to
        // portrait before it is built.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show, final ProgressBar progressView, final View viewToGone) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Platform short animation duration in milliseconds, used by both fades.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility changes at once and the alpha fade follows. With show true the content
            // goes to alpha 0 and GONE while the spinner goes to alpha 1 and VISIBLE; with show
            // false the roles swap.
            viewToGone.setVisibility(show ? View.GONE : View.VISIBLE);
            viewToGone.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Applies the final visibility again when the fade ends. setListener replaces
                    // any earlier listener on this view's animator, so after quick repeated calls
                    // the latest show value wins.
                    viewToGone.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            viewToGone.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
