/*
 * Header bar for fragment screens, built in code by initView: a background image, a centered grey
 * title, a menu icon on the right and a back icon on the left. Each constructor casts the Context
 * to CallbackListener after building the views, so the view must be created with an activity
 * implementing it, or construction throws ClassCastException. The menu tap forwards to onClickMenu
 * and the back tap calls onBackPressed on that same context. setTitle and getTitle write and read
 * the title text, which starts empty.
 */
package view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrifen.android.R;

public class FragmentTopView extends RelativeLayout {

	private CallbackListener listener;

	private TextView titleText;

	public interface CallbackListener {
		void onClickMenu();
	}

	public FragmentTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		listener = (CallbackListener) context;
	}

	public FragmentTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		listener = (CallbackListener) context;
	}

	public FragmentTopView(Context context) {
		super(context);
		initView(context);
		listener = (CallbackListener) context;
	}

	private void initView(final Context context) {
		ImageView bgImg = new ImageView(context);
		LayoutParams bgParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		bgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bgImg.setLayoutParams(bgParams);
		bgImg.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.topbg));
		addView(bgImg);

		titleText = new TextView(context);
		LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Children are added in order, so the title and both icons draw over the background image
		// added first.
		logoParams.addRule(CENTER_IN_PARENT);
		titleText.setLayoutParams(logoParams);
		titleText.setText("");
		titleText.setTextColor(Color.parseColor("#878787"));
		// Text size is given in density-scaled units, whereas the icon margins set below are raw
		// pixels.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		addView(titleText);

		ImageView menu = new ImageView(context);
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		menuParams.addRule(RelativeLayout.CENTER_VERTICAL);
		menuParams.setMargins(20, 20, 20, 20);
		menu.setLayoutParams(menuParams);
		menu.setImageDrawable(context.getResources().getDrawable(R.drawable._list));
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickMenu();
			}
		});
		addView(menu);

		ImageView back = new ImageView(context);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backParams.setMargins(20, 20, 20, 20);
		back.setLayoutParams(backParams);
		back.setImageDrawable(context.getResources().getDrawable(R.drawable._back));
		// The context is cast to Activity only when the back icon is tapped, so a non-activity
		// context fails at that tap, not at construction.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)context).onBackPressed();
			}
		});
		addView(back);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public String getTitle() {
		return titleText.getText().toString();
	}

}
