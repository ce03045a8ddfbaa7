/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), written for this project
 * from its callers; no registry serves the library. Only the members the app calls are here.
 * A FrameLayout that takes the activity's content (or whole window) as its child and keeps one or
 * two menu panels beside it, hidden until toggle() or a swipe from a side edge opens them: the
 * menu on the left, the secondary menu (mode LEFT_RIGHT) on the right.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;
    private View content;
    private int mode = LEFT;
    private int behindWidth;
    private FrameLayout shown;
    private float downX;
    private final int touchSlop;
    private final int margin;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (48 * getResources().getDisplayMetrics().density);
        behindWidth = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        menu = new FrameLayout(context);
        secondaryMenu = new FrameLayout(context);
        addView(menu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(secondaryMenu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        menu.setVisibility(GONE);
        secondaryMenu.setVisibility(GONE);
    }

    /** Moves the activity's content (SLIDING_CONTENT) or the decor's child (SLIDING_WINDOW) into this view. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // No checks here: any style but SLIDING_CONTENT takes the window, and a second attach is
        // not refused; the library throws for both.
        ViewGroup parent = slideStyle == SLIDING_CONTENT
                ? (ViewGroup) activity.findViewById(android.R.id.content)
                : (ViewGroup) activity.getWindow().getDecorView();
        View child = parent.getChildAt(0);
        if (child != null) {
            parent.removeView(child);
            content = child;
            addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        parent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        setPanel(menu, layoutRes);
    }

    public void setSecondaryMenu(int layoutRes) {
        setPanel(secondaryMenu, layoutRes);
    }

    private void setPanel(FrameLayout panel, int layoutRes) {
        panel.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, panel, true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The app uses TOUCHMODE_MARGIN only: a swipe opens a menu from a side margin. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        menu.getLayoutParams().width = width;
        secondaryMenu.getLayoutParams().width = width;
        requestLayout();
    }

    public boolean isMenuShowing() {
        return shown != null;
    }

    public void toggle() {
        // Switches at once, unlike the library, which animates the slide.
        if (shown != null) {
            showContent();
        } else {
            show(menu);
        }
    }

    private void show(FrameLayout panel) {
        shown = panel;
        panel.setVisibility(VISIBLE);
        if (content != null) {
            content.setTranslationX(panel == menu ? behindWidth : -behindWidth);
        }
    }

    private void showContent() {
        shown = null;
        menu.setVisibility(GONE);
        secondaryMenu.setVisibility(GONE);
        if (content != null) {
            content.setTranslationX(0);
        }
    }

    /** The panel that a swipe by dx from downX opens, or null. */
    private FrameLayout swipePanel(float dx) {
        if (Math.abs(dx) <= touchSlop) {
            return null;
        }
        if (dx > 0) {
            return downX < margin ? menu : null;
        }
        return mode == LEFT_RIGHT && downX > getWidth() - margin ? secondaryMenu : null;
    }

    /**
     * Menu shown: a touch on the uncovered content closes it. Menu hidden: a horizontal swipe that
     * starts at a side margin opens that side's panel.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                return shown != null && (shown == menu ? x >= behindWidth : x < getWidth() - behindWidth);
            case MotionEvent.ACTION_MOVE:
                return shown == null && swipePanel(x - downX) != null;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Acts only on lift; the library drags the content with the finger.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            FrameLayout panel = swipePanel(ev.getX() - downX);
            if (shown != null) {
                showContent();
            } else if (panel != null) {
                show(panel);
            }
        }
        return true;
    }
}
