/*
 * Shows a world map built from 18 image tiles and lets the user pick a continent by tapping it.
 * onCreateView finds the tiles, and onActivityCreated then loads the tile drawables for the stored
 * language and attaches click listeners, so it depends on images already being filled. Ten tiles
 * are wired to five continent indices. A tap looks up that index in the continent string array and
 * passes the string to the hosting activity, which must implement CallbackListener.
 */
package com.dalrifen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import view.FragmentFooterView;
import view.FragmentTopView;

public class GlobalAgencyFragment extends BaseFragment {
	
	/**
	 * The loops index images, RES_ID, RES_EN and RES_ZH with the same i up to images.length. All
	 * four arrays must therefore stay at 18 entries, or the loops throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private ImageView[] images = new ImageView[18];
	
	final int[] RES_ID = {R.id.image1, R.id.image2, R.id.image3,
			R.id.image4, R.id.image5, R.id.image6, R.id.image7, R.id.image8,
			R.id.image9, R.id.image10, R.id.image11, R.id.image12,
			R.id.image13, R.id.image14, R.id.image15, R.id.image16,
			R.id.image17, R.id.image18 };

	/**
	 * Entry i is drawn into images[i], so the order must match RES_ID. The ZH array below follows
	 * the same order.
	 */
	final int[] RES_EN = {R.drawable.m_mapbg_new2_swap_part1_1,
			R.drawable.m_mapbg_new2_swap_part1_2,
			R.drawable.m_mapbg_new2_swap_part1_3,
			R.drawable.m_mapbg_new2_swap_part1_4,
			R.drawable.m_mapbg_new2_swap_part1_5,
			R.drawable.m_mapbg_new2_swap_part1_6,

			R.drawable.m_mapbg_new2_swap_part2_1,
			R.drawable.m_mapbg_new2_swap_part2_2,
			R.drawable.m_mapbg_new2_swap_part2_3,
			R.drawable.m_mapbg_new2_swap_part2_4,
			R.drawable.m_mapbg_new2_swap_part2_5,
			R.drawable.m_mapbg_new2_swap_part2_6,

			R.drawable.m_mapbg_new2_swap_part3_1,
			R.drawable.m_mapbg_new2_swap_part3_2,
			R.drawable.m_mapbg_new2_swap_part3_3,
			R.drawable.m_mapbg_new2_swap_part3_4,
			R.drawable.m_mapbg_new2_swap_part3_5,
			R.drawable.m_mapbg_new2_swap_part3_6
			};
	
	final int[] RES_ZH = {R.drawable.m_mapbg_swap_part1_1,
			R.drawable.m_mapbg_swap_part1_2,
			R.drawable.m_mapbg_swap_part1_3,
			R.drawable.m_mapbg_swap_part1_4,
			R.drawable.m_mapbg_swap_part1_5,
			R.drawable.m_mapbg_swap_part1_6,

			R.drawable.m_mapbg_swap_part2_1,
			R.drawable.m_mapbg_swap_part2_2,
			R.drawable.m_mapbg_swap_part2_3,
			R.drawable.m_mapbg_swap_part2_4,
			R.drawable.m_mapbg_swap_part2_5,
			R.drawable.m_mapbg_swap_part2_6,

			R.drawable.m_mapbg_swap_part3_1,
			R.drawable.m_mapbg_swap_part3_2,
			R.drawable.m_mapbg_swap_part3_3,
			R.drawable.m_mapbg_swap_part3_4,
			R.drawable.m_mapbg_swap_part3_5,
			R.drawable.m_mapbg_swap_part3_6};	
	
	private CallbackListener listener;
	
	public interface CallbackListener {
		public void showContinentFragment(String continent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_global_agency, null);
		this.topView = (FragmentTopView)view.findViewById(R.id.topView);
		footView = (FragmentFooterView) view.findViewById(R.id.footer);
		for (int i=0; i<images.length; i++) {
			images[i] = (ImageView)view.findViewById(RES_ID[i]);
		}	
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Throws ClassCastException here if the host activity does not implement this fragment's
		// CallbackListener.
		listener = (CallbackListener)getActivity();
		
		footView.changeLanguage(getActivity());

		// Any stored language other than LAN_EN falls through to the Chinese title and tiles.
		if ( LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)) 
			topView.setTitle("Global Agency");
		else
			topView.setTitle("全球據點");
		
		if ( LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)) 
			setImageEN();
		else
			setImageZH();
		
		// Tiles are paired per continent: 0 and 1 map to index 0, 2 and 3 to 1, 4 and 5 to 2, 13
		// and 14 to 3, and 15 and 16 to 4. Tiles 6 to 12 and 17 get no listener and do nothing
		// when tapped.
		images[0].setOnClickListener(new MyClickListener(0));
		images[1].setOnClickListener(new MyClickListener(0));
		images[2].setOnClickListener(new MyClickListener(1));
		images[3].setOnClickListener(new MyClickListener(1));
		images[4].setOnClickListener(new MyClickListener(2));
		images[5].setOnClickListener(new MyClickListener(2));
		images[13].setOnClickListener(new MyClickListener(3));
		images[14].setOnClickListener(new MyClickListener(3));
		images[15].setOnClickListener(new MyClickListener(4));
		images[16].setOnClickListener(new MyClickListener(4));
	}
	
	@Override
	protected void show() {}

	@Override
	protected void hide() {}
	
	/**
	 * Keeps only the continent index and resolves it to a string at click time, so the text comes
	 * from the resources current at that moment.
	 */
	class MyClickListener implements View.OnClickListener{
		
		private int position;
		
		public MyClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// For example, a tap on images[4], built with 2, passes the third entry of
			// R.array.continent. The array needs at least five entries, or indices 3 and 4 throw.
			listener.showContinentFragment(getActivity().getResources().getStringArray(R.array.continent)[position]);
		}
		
	}
	
	/**
	 * Relies on setImageResource being called for every one of the 18 tiles, so the language
	 * switch leaves no tile from the other set.
	 */
	private void setImageEN() {
		for (int i=0; i<images.length; i++) {
			images[i].setImageResource(RES_EN[i]);
		}
	}
	
	private void setImageZH() {
		for (int i=0; i<images.length; i++) {
			images[i].setImageResource(RES_ZH[i]);
		}
	}
}
