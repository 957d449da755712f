/*
 * Wraps each screen in a SuperSlidingPaneLayout so swiping the pane fully open finishes the
 * activity. onCreate installs the sliding frame as the window content, and the setContentView
 * overrides put subclass views into the inner frame with the app background color. While the pane
 * moves, onPanelSlide shifts the previous screen's root, taken from SlidingManager, to give a
 * parallax effect and shows or hides the shadow; open and close reset that shift. screenWidth is
 * only read in onStart, so the slide math needs onStart to have run.
 */
package com.calsalia.ecloud;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calsalia.ecloud.component.SuperSlidingPaneLayout;
import com.calsalia.ecloud.utils.SlidingManager;

public class BaseSlidingActivity extends FragmentActivity implements SuperSlidingPaneLayout.PanelSlideListener{
    private SuperSlidingPaneLayout sliding;
    private FrameLayout content;
    private View shadow;
    private int screenWidth;
    /**
     * When true, a fully opened pane finishes the activity.
     */
    private boolean flag = true;
    private int slideScale = 5;//上一页面的视差偏移为屏幕宽的1/n
    private View panel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manifest's theme decides the title: AppTheme has none, the screens with an options
        // menu have an action bar for it.
        // The sliding frame becomes the real window content. Subclass setContentView calls go into
        // the content frame below it.
        super.setContentView(R.layout.activity_base_sliding);
        setTheme(R.style.AppTheme);
        sliding = (SuperSlidingPaneLayout) findViewById(R.id.base_sliding);
        content = (FrameLayout) findViewById(R.id.base_fl);
        shadow = findViewById(R.id.base_shadow);
        sliding.setPanelSlideListener(this);
        // A color of 0 is fully transparent, so the content is not dimmed while sliding.
        sliding.setSliderFadeColor(0);
        panel = findViewById(R.id.base_panel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels; stays 0 until onStart has run.
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        view.setBackgroundColor(ContextCompat.getColor(this,R.color.org_bg_color));
        // Subclass content goes into the inner frame, not the window, so it sits inside the
        // sliding pane.
        content.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setBackgroundColor(ContextCompat.getColor(this,R.color.org_bg_color));
        content.addView(view);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (canSliding()) {
            // With screenWidth 1080 and scale 5: offset = 216×slideOffset and x = −216 + offset,
            // so the previous screen moves from −216 px at rest to 0 when fully open.
            float offset = screenWidth*slideOffset/slideScale;
            float x = -(screenWidth/slideScale)+offset;
            ViewGroup lastRootLayout = SlidingManager.i().getLastRootLayout();
            if (lastRootLayout!=null) {
                ViewCompat.setTranslationX(lastRootLayout, x);
                // slideScale×offset equals screenWidth×slideOffset, so the shadow stays hidden for
                // the first 32 px of travel.
                if (slideScale*offset<32) {
                    shadow.setVisibility(View.GONE);//滑动距离较小时隐藏阴影
                } else {
                    shadow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPanelOpened(View panel) {
        ViewGroup lastRootLayout = SlidingManager.i().getLastRootLayout();
        if (lastRootLayout!=null) {
            ViewCompat.setTranslationX(lastRootLayout, 0);
        }
        if (flag) {
            // Finishing also triggers BaseActivity.finish, which resets the previous screen's
            // shift and clears it from SlidingManager.
            finish();
        }

    }

    @Override
    public void onPanelClosed(View panel) {
        ViewGroup lastRootLayout = SlidingManager.i().getLastRootLayout();
        if (lastRootLayout!=null) {
            ViewCompat.setTranslationX(lastRootLayout, 0);
        }
        shadow.setVisibility(View.GONE);
    }

    protected void setHasSlidingFinish(boolean flag) {
        this.flag = flag;
        if (!flag) {
            // Disabling also removes base_panel from the sliding layout; passing true later only
            // restores the flag and does not add the view back.
            sliding.removeView(panel);
        }
    }

    protected void shouldSliding(boolean slidable) {
        sliding.setSlidable(slidable);
    }

    protected boolean canSliding() {
        return sliding.isSlidable();
    }
}
