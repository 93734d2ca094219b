/*
 * Shows the animated splash screen, then after a fixed 5-second delay sends the user on. If the
 * stored save_login flag is true, it logs in again with the stored username and password and opens
 * MainActivity on success or LoginActivity on failure. Otherwise it opens LoginActivity directly.
 * onCreate binds the views first, because the animations use logoImageView and backgroundLayout.
 * onDestroy cancels the pending navigation and wipes the cache directory.
 */
package com.welnonex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.models.LoginResponse;
import com.saferoad.business.R;
import com.utilities.AppUtils;
import com.utilities.AppUtils2;

import app.data.ApiClient;
import app.data.PreferenceStore;
import app.data.ResponseCallback;

import java.io.File;

public class SplashActivity extends BaseActivity {

    /**
     * Set in onCreate; used as the context when loading the animation and opening the next
     * activity.
     */
    private AppCompatActivity activity;
    private Animation zoomAnimation;
    private ProgressBar progressBar;
    private RelativeLayout backgroundLayout;
    private ImageView logoImageView;
    /**
     * Created while the activity is constructed on the main thread, so the delayed navigation
     * runnable also runs on that thread.
     */
    private final Handler handler = new Handler();


    /**
     * Same cache wipe as in LoginActivity: the cache directory is deleted through deleteRecursive,
     * and errors are printed.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children before their directory and stops with false at the first failure; null or
     * missing paths return false.
     */
    public static boolean deleteRecursive(File file) {
        if (file != null && file.isDirectory()) {
            String[] children;
            int count = (children = file.list()).length;
            for (int i = 0; i < count; i++) {
                String s = children[i];
                if (deleteRecursive(new File(file, s))) continue;
                return false;
            }
            return file.delete();
        }
        if (file != null && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * The logo moves to translationY -150 px after 300 ms, over 1 s. Each child of the container
     * starts after 500 + 300·i ms, so the third child (i = 2) starts at 1100 ms. Non-button
     * children slide to translationY 50 and fade to full opacity over 1 s; buttons scale to normal
     * size over 0.5 s.
     */
    private void animateViews() {
        ViewGroup container = findViewById(R.id.container);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(this.logoImageView);
        animator.translationY(-150.0f);
        animator.setStartDelay(300L);
        animator.setDuration(1000L);
        animator.setInterpolator(new DecelerateInterpolator(1.4f));
        animator.start();
        // Staggered entrance animation for the container's children
        for (int i = 0; i < container.getChildCount(); ++i) {
            View child = container.getChildAt(i);
            boolean isButton = child instanceof Button;
            ViewPropertyAnimatorCompat childAnimator = ViewCompat.animate(child);
            if (!isButton) {
                childAnimator.translationY(50.0f);
                childAnimator.alpha(1.0f);
                childAnimator.setStartDelay(500 + i * 300);
                childAnimator.setDuration(1000L);
            } else {
                childAnimator.scaleY(1.0f);
                childAnimator.scaleX(1.0f);
                childAnimator.setStartDelay(500 + i * 300);
                childAnimator.setDuration(500L);
            }
            childAnimator.setInterpolator(new DecelerateInterpolator());
            childAnimator.start();
        }
    }

    /**
     * Needs zoomAnimation to be assigned already, which startZoomAnimation does before calling
     * this.
     */
    private void setAnimationDuration(long duration) {
        this.zoomAnimation.setDuration(duration);
        this.zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void autoLogin() {
        // The progress bar stays visible until either callback hides it. On success the same three
        // session values as in LoginActivity are saved before MainActivity opens. Any failure code
        // falls back to the login screen.
        progressBar.setVisibility(View.VISIBLE);
        String username = PreferenceStore.getInstance().getString("username");
        String password = PreferenceStore.getInstance().getString("password");
        ApiClient.login(username, password, new ResponseCallback() {
            @Override
            public void onSuccess(int responseCode, Object responseBody) {
                progressBar.setVisibility(View.GONE);
                LoginResponse response = (LoginResponse) (responseBody);
                PreferenceStore.getInstance().putString(response.getTokenType(), "token_type");
                PreferenceStore.getInstance().putString(response.getAccessToken(), "access_token");
                PreferenceStore.getInstance().putString(response.getUserId(), "user_id");
                AppUtils2.openActivity(SplashActivity.this.activity, MainActivity.class);
            }

            @Override
            public void onFailure(int responseCode, String message) {
                progressBar.setVisibility(View.GONE);
                AppUtils2.openActivity(SplashActivity.this.activity, LoginActivity.class);
            }
        });
    }

    private void bindViews() {
        progressBar = findViewById(R.id.progressBar);
        backgroundLayout = findViewById(R.id.backGroundSplashRelativeLayout);

        logoImageView = findViewById(R.id.logoImageView);
        // When the fallback flag is on, the logo gets 34 dp of horizontal padding on each side.
        if (AppUtils.isFallbackEnabled())
            logoImageView.setPadding(AppUtils2.dpToPx(34), 0, AppUtils2.dpToPx(34), 0);

    }

    private void scheduleNavigation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The flag is read when the runnable fires, 5000 ms after scheduling, not when it
                // is posted.
                if (PreferenceStore.getInstance().getBoolean("save_login")) {
                    autoLogin();
                } else {
                    AppUtils2.openActivity(activity, LoginActivity.class);

                }
            }
        }, 5000L);
    }

    private void startZoomAnimation() {
        // The zoom starts on the background layout first; its duration is then set to 11000 ms
        // through setAnimationDuration.
        this.zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoomin);
        this.backgroundLayout.startAnimation(zoomAnimation);
        setAnimationDuration(11000L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        // Full screen without a title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_splash);
        // Order matters: views must be bound before the animations start, and navigation is
        // scheduled last.
        this.bindViews();
        animateViews();
        startZoomAnimation();
        scheduleNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending navigation runnable, so it cannot open another screen after this
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        try {
            clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
