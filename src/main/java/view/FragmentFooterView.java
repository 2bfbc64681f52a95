/*
 * A footer bar holding one full-width image, set to the English footer drawable when constructed.
 * Every constructor calls initView, so the image exists whichever way the view is inflated.
 * changeLanguage swaps the drawable to match the stored language, using the Chinese one for any
 * setting other than English.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

public class FragmentFooterView extends RelativeLayout {
	
	private ImageView footImg;
	
	public FragmentFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public FragmentFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public FragmentFooterView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		footImg = new ImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footImg.setLayoutParams(params);
		footImg.setBackgroundResource(R.drawable.foot);
		addView(footImg);
	}
	
	public void changeLanguage(Context context){
		if (LocalStorageManager.getLanguge(context).equals(LocalStorageManager.LAN_EN))
			footImg.setBackgroundResource(R.drawable.foot);
		else
			footImg.setBackgroundResource(R.drawable.foot_tw);
	}
	
}
