/*
 * Home menu grid that inflates view_main and wires twelve image buttons, each tap calling
 * showFragment on the host with a BaseFragment screen constant and false. The Context given to any
 * constructor must implement CallBackListener; the cast runs after initView, but the click
 * handlers read the field only when tapped, so it is set before any tap can occur. setImageEN and
 * setImageZH swap all twelve buttons' artwork between English and Chinese drawables and rely on
 * initView having filled every button field.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrifen.android.R;
import com.dalrifen.fragment.BaseFragment;

public class MainView extends RelativeLayout {
	
	private CallBackListener listener;
	
	private ImageView shippingBtn;
	private ImageView cargoTrackingBtn;
	private ImageView telexReleaseBtn;
	private ImageView bLBtn;
	private ImageView callsignBtn;
	private ImageView bookingBtn;
	private ImageView freeTimeTariffBtn;
	private ImageView exchangeRateBtn;
	private ImageView containerSpecBtn;
	private ImageView carbonCalculatorBtn;
	private ImageView globalAgencyBtn;
	private ImageView aboutUsBtn;
	private ImageView settingBtn;

	public interface CallBackListener {
        void showFragment(int pos, boolean is_top_fragment);
	}

	public MainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		listener = (CallBackListener) context;
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		listener = (CallBackListener) context;
	}

	public MainView(Context context) {
		super(context);
		initView(context);
		listener = (CallBackListener) context;
	}

	private void initView(Context context) {
		// Inflated with a null root, so the layout's own root params are dropped and addView below
		// gives it RelativeLayout's wrap-content defaults.
		View view = LayoutInflater.from(context).inflate(R.layout.view_main, null);

		// Left column ids run imageLeft1 to imageLeft6 and the right column imageRight2 to
		// imageRight7; each lookup is used without a null check, so every id must exist in
		// view_main or setting its listener throws NullPointerException.
		shippingBtn = (ImageView) view.findViewById(R.id.imageLeft1);
		telexReleaseBtn = (ImageView) view.findViewById(R.id.imageLeft2);
		callsignBtn = (ImageView) view.findViewById(R.id.imageLeft3);
		freeTimeTariffBtn = (ImageView) view.findViewById(R.id.imageLeft4);
		containerSpecBtn = (ImageView) view.findViewById(R.id.imageLeft5);
		globalAgencyBtn = (ImageView) view.findViewById(R.id.imageLeft6);

		cargoTrackingBtn = (ImageView) view.findViewById(R.id.imageRight2);
		bLBtn = (ImageView) view.findViewById(R.id.imageRight3);
		bookingBtn = (ImageView) view.findViewById(R.id.imageRight4);
		exchangeRateBtn = (ImageView) view.findViewById(R.id.imageRight5);
		carbonCalculatorBtn = (ImageView) view.findViewById(R.id.imageRight6);
		aboutUsBtn = (ImageView) view.findViewById(R.id.imageRight7);

		// Every handler passes false as is_top_fragment; only the screen constant differs between
		// them.
		shippingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                listener.showFragment(BaseFragment.SHIPPING, false);
			}
		});

		telexReleaseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                listener.showFragment(BaseFragment.TELEX, false);
			}
		});

		callsignBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                listener.showFragment(BaseFragment.CALLSIGN, false);
			}
		});

		freeTimeTariffBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                listener.showFragment(BaseFragment.FREE, false);
			}
		});

		containerSpecBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showFragment(BaseFragment.CONTAINER, false);
			}
		});

		globalAgencyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showFragment(BaseFragment.GLOBAL, false);
			}
		});

		cargoTrackingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                listener.showFragment(BaseFragment.CARGO, false);
			}
		});

		bLBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                listener.showFragment(BaseFragment.BL, false);
			}
		});

		bookingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showFragment(BaseFragment.BOOKING, false);
			}
		});

		exchangeRateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showFragment(BaseFragment.EXCHANGE, false);
			}
		});

		carbonCalculatorBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showFragment(BaseFragment.CARBON, false);
			}
		});

		aboutUsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showFragment(BaseFragment.ABOUT, false);
			}
		});

		addView(view);
	}

	/**
	 * Drawable numbers do not follow field order, e.g. shippingBtn uses _b_11 while
	 * telexReleaseBtn uses _b_1, so each pair must be checked individually when editing.
	 */
	public void setImageEN(){
		shippingBtn.setImageResource(R.drawable._b_11);
		telexReleaseBtn.setImageResource(R.drawable._b_1);
		callsignBtn.setImageResource(R.drawable._b_3);
		freeTimeTariffBtn.setImageResource(R.drawable._b_5);
		containerSpecBtn.setImageResource(R.drawable._b_7);
		globalAgencyBtn.setImageResource(R.drawable._b_9);
		cargoTrackingBtn.setImageResource(R.drawable._b_12);
		bLBtn.setImageResource(R.drawable._b_2);
		bookingBtn.setImageResource(R.drawable._b_4);
		exchangeRateBtn.setImageResource(R.drawable._b_6);
		carbonCalculatorBtn.setImageResource(R.drawable._b_8);
		aboutUsBtn.setImageResource(R.drawable._b_10);
	}

	/**
	 * Same button-to-drawable pairing as setImageEN with the _tw variant of each, so the two
	 * methods must be kept aligned for a button to show the same item in both languages.
	 */
	public void setImageZH(){
		shippingBtn.setImageResource(R.drawable._b_11_tw);
		telexReleaseBtn.setImageResource(R.drawable._b_1_tw);
		callsignBtn.setImageResource(R.drawable._b_3_tw);
		freeTimeTariffBtn.setImageResource(R.drawable._b_5_tw);
		containerSpecBtn.setImageResource(R.drawable._b_7_tw);
		globalAgencyBtn.setImageResource(R.drawable._b_9_tw);
		cargoTrackingBtn.setImageResource(R.drawable._b_12_tw);
		bLBtn.setImageResource(R.drawable._b_2_tw);
		bookingBtn.setImageResource(R.drawable._b_4_tw);
		exchangeRateBtn.setImageResource(R.drawable._b_6_tw);
		carbonCalculatorBtn.setImageResource(R.drawable._b_8_tw);
		aboutUsBtn.setImageResource(R.drawable._b_10_tw);
	}

}
