/*
 * Search screen for cargo tracking. onActivityCreated sets the title and footer language and wires
 * the search icon. A click trims and upper-cases the typed text, rejects empty or malformed input
 * with a toast, and passes the value to the hosting activity through CallbackListener.
 */
package com.dalrifen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import view.FragmentFooterView;
import view.FragmentTopView;

public class CargoTrackingFragment extends BaseFragment {

	EditText input;
	
	ImageView search;
	
	CallbackListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cargo_tracking, null);
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		footView = (FragmentFooterView) view.findViewById(R.id.footer);
		input = (EditText) view.findViewById(R.id.editText1);
		search = (ImageView) view.findViewById(R.id.imageView2);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException unless the host activity implements CallbackListener.
		listener = (CallbackListener) getActivity();
		footView.changeLanguage(getActivity());
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
			topView.setTitle("Cargo Tracking");
		else
			topView.setTitle("貨櫃動態");
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed and then upper-cased, so " abc123 " is checked and forwarded
				// as "ABC123".
				String text = input.getText().toString().trim();
				text = text.toUpperCase();
				if(text.equals(""))
				{
					Toast.makeText(getActivity(), "Please Input Book No/Cntr No", Toast.LENGTH_SHORT).show();
					return;
				}
				// matches() must cover the whole string, so this only requires the last character
				// to be an uppercase letter or digit: "AB-1" passes, "AB1-" fails.
				if(!text.matches(".*[A-Z0-9]"))
				{
					Toast.makeText(getActivity(), "Format Error", Toast.LENGTH_SHORT).show();
					return;
				}
				// ten characters are treated as a booking number, anything else as a container number
				if(text.length() == 10)
					listener.showCargoTrackingBookNoResult(text);
				else
					listener.showCargoTrackingCntrNoResult(text);
			}
		});
	}

	@Override
	protected void show() {
	}

	@Override
	protected void hide() {
	}
	
	/**
	 * Implemented by the host activity to open the booking or container result screen with the
	 * normalized number.
	 */
	public interface CallbackListener
	{
		public void showCargoTrackingCntrNoResult(String no);
		public void showCargoTrackingBookNoResult(String no);
	}
}
