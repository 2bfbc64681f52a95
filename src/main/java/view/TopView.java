/*
 * Home-screen header built in code by initView: a full-width background, a centered logo and a
 * settings icon on the right with a 10-pixel right margin. Each constructor casts the Context to
 * CallbackListener after building the views, so the host must implement it or construction throws
 * ClassCastException. A tap on the icon calls showSettingFragment.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrifen.android.R;

public class TopView extends RelativeLayout {

	private CallbackListener listener;

	public interface CallbackListener {
		void showSettingFragment();
	}

	public TopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		listener = (CallbackListener) context;
	}

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		listener = (CallbackListener) context;
	}

	public TopView(Context context) {
		super(context);

		initView(context);
		listener = (CallbackListener) context;
	}

	private void initView(Context context) {
		ImageView bgImg = new ImageView(context);
		// FILL_PARENT is the older name for MATCH_PARENT and has the same value, so the background
		// spans the full width.
		LayoutParams bgParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		bgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bgImg.setLayoutParams(bgParams);
		bgImg.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.topbg));
		addView(bgImg);

		ImageView logo = new ImageView(context);
		LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		logoParams.addRule(CENTER_IN_PARENT);
		logo.setLayoutParams(logoParams);
		logo.setImageDrawable(context.getResources().getDrawable(
				R.drawable.b_top_logo));
		addView(logo);

		// This icon shows the _setup drawable and is added last, so it draws over the logo and
		// background wherever they overlap.
		ImageView menu = new ImageView(context);
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		menuParams.addRule(RelativeLayout.CENTER_VERTICAL);
		menuParams.setMargins(0, 0, 10, 0);
		menu.setLayoutParams(menuParams);
		menu.setImageDrawable(context.getResources().getDrawable(
				R.drawable._setup));
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showSettingFragment();
			}
		});
		addView(menu);

	}

}
