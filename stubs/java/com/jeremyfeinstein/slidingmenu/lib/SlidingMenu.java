/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), written for this project
 * from its callers; no registry serves the library. Only the members the app calls are here.
 * A FrameLayout that takes the activity's content (or whole window) as its child and keeps one or
 * two menu panels beside it, hidden until toggle() or a swipe from a side edge opens them.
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
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;
    private View content;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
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
        ViewGroup parent = slideStyle == SLIDING_CONTENT
                ? (ViewGroup) activity.findViewById(android.R.id.content)
                : (ViewGroup) activity.getWindow().getDecorView();
        View child = parent.getChildAt(0);
        if (child != null) {
            parent.removeView(child);
            setContent(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showContent();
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
        ((LayoutParams) menu.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        menu.requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        menu.getLayoutParams().width = width;
        secondaryMenu.getLayoutParams().width = width;
        requestLayout();
        if (shown != null) {
            show(shown);
        }
    }

    public boolean isMenuShowing() {
        return shown != null;
    }

    public void toggle() {
        if (shown != null) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        show(menu);
    }

    public void showSecondaryMenu() {
        show(secondaryMenu);
    }

    private void show(FrameLayout panel) {
        showContent();
        shown = panel;
        panel.setVisibility(VISIBLE);
        if (content != null) {
            content.setTranslationX(isLeft(panel) ? behindWidth : -behindWidth);
        }
    }

    private static boolean isLeft(View panel) {
        return ((LayoutParams) panel.getLayoutParams()).gravity == Gravity.LEFT;
    }

    public void showContent() {
        shown = null;
        menu.setVisibility(GONE);
        secondaryMenu.setVisibility(GONE);
        if (content != null) {
            content.setTranslationX(0);
        }
    }

    /** The panel that a swipe by dx from downX opens, or null. */
    private FrameLayout swipePanel(float dx) {
        boolean fromLeft = dx > 0;
        boolean fromEdge = touchModeAbove == TOUCHMODE_FULLSCREEN
                || (fromLeft ? downX < margin : downX > getWidth() - margin);
        if (touchModeAbove == TOUCHMODE_NONE || Math.abs(dx) <= touchSlop || !fromEdge) {
            return null;
        }
        if (fromLeft) {
            return mode == RIGHT ? null : menu;
        }
        return mode == RIGHT ? menu : mode == LEFT_RIGHT ? secondaryMenu : null;
    }

    /**
     * Menu shown: a touch on the uncovered content closes it. Menu hidden: a horizontal swipe that
     * starts at a side margin (anywhere with TOUCHMODE_FULLSCREEN) opens that side's panel.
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
                return shown != null && (isLeft(shown) ? x >= behindWidth : x < getWidth() - behindWidth);
            case MotionEvent.ACTION_MOVE:
                return shown == null && swipePanel(x - downX) != null;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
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
