/*
 * Stand-in for the SlidingMenu library, which no registry here serves. The menu view lies behind
 * the content on the side that setMode names; showMenu moves the content aside to uncover it and
 * showContent puts it back, at once and without touch gestures, shadow or fade.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		((LayoutParams) behind.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
	}

	/** The stand-in has no gestures, so every touch mode leaves the menu to showMenu and toggle. */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setShadowWidthRes(int resId) {
	}

	/** The part of the content that stays in view while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		int offset = getResources().getDimensionPixelSize(resId);
		LayoutParams params = (LayoutParams) behind.getLayoutParams();
		params.setMargins(mode == RIGHT ? offset : 0, 0, mode == RIGHT ? 0 : offset, 0);
		behind.setLayoutParams(params);
	}

	public void setFadeDegree(float degree) {
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		behind.setVisibility(VISIBLE);
		above.setTranslationX(mode == RIGHT ? -behind.getWidth() : behind.getWidth());
	}

	public void showContent() {
		behind.setVisibility(GONE);
		above.setTranslationX(0);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}
}
