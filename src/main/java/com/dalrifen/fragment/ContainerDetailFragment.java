/*
 * Shows the specification of one container kind chosen by the "type" and "detail" arguments. The
 * nested ContainerDetail maps that pair to fixed display strings and an array of image resources.
 * The strings fill the spec text views, and ViewPagerAdapter turns the images into swipeable pages
 * tied to a CirclePageIndicator. Two tab images switch between tab1Layout and tab2Layout; the
 * active tab carries the drawable with "_p_" in its name, with a separate set per language.
 * onActivityCreated runs after onCreateView, and its last lines decide the starting tab, so
 * tab2Layout is shown first.
 */
package com.dalrifen.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import view.FragmentTopView;

public class ContainerDetailFragment extends BaseFragment{

	public static final String TAG = ContainerDetailFragment.class.getSimpleName();
	
	TextView detail;
	
	String currentType;
	
	String currentDetail;
	
	TextView length;
	
	TextView width;
	
	TextView height;
	
	TextView cubic;
	
	TextView gross;

	TextView tare;
	
	TextView dead;

	ViewPager viewPager;
	
	ViewPagerAdapter viewPagerAdapter;
	
	CirclePageIndicator mIndicator;
	
	ContainerDetail containerDetail;
	
	ImageView tab1;
	
	ImageView tab2;
	
	RelativeLayout tab1Layout;
	
	RelativeLayout tab2Layout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// "type" is compared with equals straight away in ContainerDetail, so a missing "type"
		// argument throws NullPointerException there.
		currentType = getArguments().getString("type");
		currentDetail = getArguments().getString("detail");
		containerDetail = new ContainerDetail(currentType, currentDetail);
		View view = inflater.inflate(R.layout.fragment_container_detail, null);
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		detail = (TextView) view.findViewById(R.id.detail);
		length = (TextView) view.findViewById(R.id.length_input);
		width = (TextView) view.findViewById(R.id.width_input);
		height = (TextView) view.findViewById(R.id.height_input);
		cubic = (TextView) view.findViewById(R.id.cubic_input);
		gross = (TextView) view.findViewById(R.id.gross_input);
		tare = (TextView) view.findViewById(R.id.tare_input);
		dead = (TextView) view.findViewById(R.id.dead_input);
		tab1 = (ImageView) view.findViewById(R.id.imageView1);
		tab2 = (ImageView) view.findViewById(R.id.imageView2);
		tab1Layout = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
		tab2Layout = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
		viewPager = (ViewPager)view.findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
		// The adapter is built from containerDetail.resource, so the lookup above must come first;
		// the indicator is attached only after setAdapter because CirclePageIndicator.setViewPager
		// expects the pager to already have an adapter.
		viewPagerAdapter = new ViewPagerAdapter(containerDetail.resource);
	    viewPager.setAdapter(viewPagerAdapter);
		mIndicator.setViewPager(viewPager);
		
		// This hides the second panel, but onActivityCreated later shows tab2Layout and hides
		// tab1Layout, so this state does not last.
		tab2Layout.setVisibility(View.GONE);
		topView.setTitle("Container Spec");
		detail.setText(currentDetail);
		
		length.setText(containerDetail.length);
		width.setText(containerDetail.width);
		height.setText(containerDetail.height);
		cubic.setText(containerDetail.cubic);
		
		gross.setText(containerDetail.gross);
		tare.setText(containerDetail.tare);
		// The dead view displays the net value.
		dead.setText(containerDetail.net);				
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
		{
			// These drawables are replaced by the block at the end of this method before anything
			// is drawn, so the starting tab is decided there.
			tab1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_p_01));
			tab2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_02));
		}
		else
		{
			tab1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_p_01_tw));
			tab2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_02_tw));
		}
		// Selecting tab1 puts the "_p_" drawable on tab1 and the plain one on tab2, then shows
		// tab1Layout; the language is read again on every click.
		tab1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
				{
					tab1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_p_01));
					tab2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_02));
				}
				else
				{
					tab1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_p_01_tw));
					tab2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_02_tw));
				}
				tab1Layout.setVisibility(View.VISIBLE);
				tab2Layout.setVisibility(View.GONE);
			}
		});
		// Mirrors the tab1 handler: tab2 gets the "_p_" drawable and tab2Layout becomes visible.
		tab2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
				{
					tab1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_01));
					tab2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_p_02));
				}
				else
				{
					tab1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_01_tw));
					tab2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_p_02_tw));
				}
				tab1Layout.setVisibility(View.GONE);
				tab2Layout.setVisibility(View.VISIBLE);
			}
		});
		// Same end state as a tab2 click: tab2Layout visible and tab1Layout gone.
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
		{
			tab1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_01));
			tab2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_p_02));
		}
		else
		{
			tab1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_01_tw));
			tab2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.k_tabs_p_02_tw));
		}
		tab1Layout.setVisibility(View.GONE);
		tab2Layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void show() {
	}

	@Override
	protected void hide() {
	}

	/**
	 * Lookup from the (type, detail) pair to preformatted display text; numbers keep their
	 * thousands separators, and paired figures joined by " / " are shown as a single string.
	 */
	class ContainerDetail{
		
		String length;
		
		String width;
		
		String height;
		
		String cubic;
		
		String gross;

		String tare;
		
		String net;
		
		String code;
		
		int[] resource;
		
		public ContainerDetail(String currentType, String currentDetail)
		{
			// Labels are matched exactly, including the typographic ’ and ” in the height suffix.
			// A detail that matches no label under a known type leaves every field null, resource
			// included, while an unknown type falls through to the final else.
			if(currentType.equals("DRY STEEL"))
			{
				if(currentDetail.equals("20ft DRY STEEL"))
				{
					// In this branch net is gross minus tare for each figure of the pair: 24,000 −
					// 2,370 = 21,630 and 30,480 − 2,370 = 28,110.
					gross = "24,000 / 30,480";
					tare = "2,370";
					net = "21,630 / 28,110";

					length = "5.898";
					width = "2.352";
					height = "2.394";
					
					// Each matched branch supplies three drawables, so the pager shows three
					// pages.
					resource = new int[]{R.drawable.c22g1_1,R.drawable.c22g1_2,R.drawable.c22g1_3};
					code = "22g1";
					cubic = "33.20";
				}
				else if(currentDetail.equals("40ft DRY STEEL(8’6”)"))
				{
					gross = "30,480 / 32,500";
					tare = "4,000";
					net = "26,480 / 28,500";

					length = "12.031";
					width = "2.352";
					height = "2.394";
					
					resource = new int[]{R.drawable.c42g1_1,R.drawable.c42g1_2,R.drawable.c42g1_3};
					code = "42g1";
					cubic = "67.74";
				}
				else if(currentDetail.equals("40ft DRY STEEL(9’6”)"))
				{
					gross = "30,480 / 32,500";
					tare = "4,200";
					net = "26,280 / 28,300";

					length = "12.031";
					width = "2.352";
					height = "2.699";
					
					resource = new int[]{R.drawable.c42g1_1,R.drawable.c42g1_2,R.drawable.c42g1_3};
					code = "42g1";
					cubic = "76.40";
				}
				else if(currentDetail.equals("45ft DRY STEEL(9’6”)"))
				{
					gross = "32,500";
					tare = "4,800";
					net = "27,700";

					length = "13.556";
					width = "2.352";
					height = "2.699";
					
					resource = new int[]{R.drawable.c45g1_1,R.drawable.c45g1_2,R.drawable.c45g1_3};
					code = "45g1";
					cubic = "86.05";
				}
			}
			else if(currentType.equals("REEFER"))
			{
				if(currentDetail.equals("20ft REEFER"))
				{
					gross = "24,000 / 30,480";
					// Where tare is also a pair, the subtraction goes position by position: 24,000
					// − 3,050 = 20,950 and 30,480 − 3,070 = 27,410.
					tare = "3,050 / 3,070";
					net = "20,950 / 27,410";

					length = "5.449 / 5.447";
					width = "2.290 / 2.288";
					height = "2.244 / 2.278";
					
					resource = new int[]{R.drawable.c22r1_1,R.drawable.c22r1_2,R.drawable.c22r1_3};
					code = "22r1";
					cubic = "26.70 / 27.14";
				}
				else if(currentDetail.equals("40ft REEFER(9’6”)"))
				{
					gross = "30,480 / 34,000";
					tare = "4,690 / 4,730";
					net = "25,790 / 29,270";

					length = "11.577 / 11.575";
					width = "2.290";
					height = "2.421 / 2.448";
					
					resource = new int[]{R.drawable.c45r1_1,R.drawable.c45r1_2,R.drawable.c45r1_3};
					code = "45r1";
					cubic = "64.00 / 64.90";
				}
			}
			else if(currentType.equals("OPEN TOP"))
			{
				if(currentDetail.equals("20ft OPEN TOP"))
				{
					gross = "24,000 / 30,480";
					tare = "2,580";
					net = "21,420 / 27,900";
					
					length = "5.894";
					width = "2.352";
					height = "2.311";
					
					resource = new int[]{R.drawable.c22u1_1,R.drawable.c22u1_2,R.drawable.c22u1_3};
					code = "22u1";
					cubic = "32.00";
				}
				else if(currentDetail.equals("40ft OPEN TOP(8’6”)"))
				{
					gross = "30,480 / 32,500";
					tare = "4,290";
					net = "26,190 / 28,210";
					
					length = "12.028";
					width = "2.352";
					height = "2.311";
					
					resource = new int[]{R.drawable.c42u1_1,R.drawable.c42u1_2,R.drawable.c42u1_3};
					code = "42u1";
					cubic = "65.40";
				}
			}
			else if(currentType.equals("FLAT RACK"))
			{
				if(currentDetail.equals("20ft FLAT RACK"))
				{
					gross = "34,000";
					tare = "2,900";
					net = "31,000";
					
					length = "5.652";
					width = "2.208";
					height = "2.234";
					
					resource = new int[]{R.drawable.c23p3_1,R.drawable.c23p3_2,R.drawable.c23p3_3};
					code = "22p3";
					cubic = "27.90";
				}
				else if(currentDetail.equals("40ft FLAT RACK(8’6”)"))
				{
					gross = "30,480 / 32,500";
					tare = "4,290";
					net = "26,190 / 28,210";
					
					length = "12.028";
					width = "2.352";
					height = "2.311";
					
					code = "42p3";
					resource = new int[]{R.drawable.c43p3_1,R.drawable.c43p3_2,R.drawable.c43p3_3};
					cubic = "65.40";
				}
			}
			else
			{
				// Unknown types get empty strings, so the text views show blank values, and the
				// flat-rack images, so the pager still has three pages.
				gross = "";
				tare = "";
				net = "";

				length = "";
				width = "";
				height = "";
				
				resource = new int[]{R.drawable.c23p3_1,R.drawable.c23p3_2,R.drawable.c23p3_3};
				code = "";
				cubic = "";
			}
		}		
	}
	
	
	/**
	 * Pages are plain ImageViews built on demand. The view itself is returned as the page key,
	 * which is why isViewFromObject compares by identity and destroyItem can remove the key
	 * directly.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		int[] resourceIDs;

		public ViewPagerAdapter(int[] resourceIDs) {
			this.resourceIDs = resourceIDs;
		}
		
		@Override
		public int getCount() {
			// The page count is the length of resourceIDs, so the array passed in must be
			// non-null.
			return resourceIDs.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each call creates a new ImageView from the drawable at this position; pages removed
			// by destroyItem are built again from scratch when the pager needs them back.
			ImageView imageView = new ImageView(ContainerDetailFragment.this.getActivity());
			imageView.setImageDrawable(getActivity().getResources().getDrawable(resourceIDs[position]));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}

	}
	
}
