// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, written
// for this project: no sliding or touch handling, the menu simply shows over the content or hides.
// attachToActivity moves the views already in the window's content (android.R.id.content) into
// this layout and puts this layout there instead, so the app's callers must (and do) call it after
// setContentView; a later setContentView would replace this layout and the menu with it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout content;
	private View menu;
	private int mode = LEFT;
	private int behindOffset;
	/**
	 * These three are only stored; the library uses them for dragging, the shadow and the fade.
	 */
	private int touchModeAbove;
	private int shadowWidth;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		while (root.getChildCount() > 0) {
			View v = root.getChildAt(0);
			root.removeViewAt(0);
			content.addView(v);
		}
		root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu layout over the content, hidden until the menu is shown. */
	public void setMenu(int layoutId) {
		if (menu != null)
			removeView(menu);
		menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (mode == RIGHT)
			lp.leftMargin = behindOffset;
		else
			lp.rightMargin = behindOffset;
		menu.setClickable(true); // taps on the menu do not reach the content below
		menu.setVisibility(View.GONE);
		addView(menu, lp);
	}

	public void showMenu() {
		if (menu != null)
			menu.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		if (menu != null)
			menu.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	/**
	 * This and setBehindOffset only affect menus set afterwards, because setMenu reads them once;
	 * the library applies them at once.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
	}

	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}
}
