/*
 * Sets up a right-side sliding menu behind the content for activities that extend this class. It
 * exposes the menu and its fragment to those subclasses.
 */
package com.dalrifen.android;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity{
	protected RightMenuFragment rightMenuFragment;
	protected SlidingMenu slidingMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init rightMenuFragment
		setBehindContentView(R.layout.fragment_menu);
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		// The fragment lives in the fragment_menu layout set as the behind view above, so this
		// lookup must come after setBehindContentView.
		rightMenuFragment = (RightMenuFragment) getSupportFragmentManager().findFragmentById(R.id.rightMenuFragment);
	}
}
