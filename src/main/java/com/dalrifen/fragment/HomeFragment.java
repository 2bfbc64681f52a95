/*
 * Shows the home screen's MainView and switches its images to match the stored language.
 * onActivityCreated picks English images only when the stored language equals LAN_EN. Any other
 * value shows the Chinese set.
 */
package com.dalrifen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import view.MainView;

public class HomeFragment extends BaseFragment {

	private MainView mainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		this.mainView = (MainView) view.findViewById(R.id.mainView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if ( LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)) {
			mainView.setImageEN();
		} else {
			mainView.setImageZH();
		}
	}

	@Override
	public void show() {
		
	}

	@Override
	public void hide() {
		
	}
}
