/*
 * Shows a side-menu list of fourteen rows, each an icon and a label, in English or Chinese
 * according to the language stored through LocalStorageManager. onCreateView inflates the layout
 * and keeps the ListView. onActivityCreated then builds both adapters, attaches the one matching
 * the stored language, and routes taps to the host activity through CallbackListener.
 * changeLanguage re-reads the stored language later to swap adapters, so it depends on both
 * lifecycle steps having run.
 */
package com.dalrifen.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class RightMenuFragment extends Fragment {
	private ListView listView;
	private MenuEnListAdapter listEnAdapter;
	private MenuZhListAdapter listZhAdapter;
	/**
	 * The host activity, cast in onActivityCreated; it is null until then.
	 */
	private CallbackListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the ListView is cached for onActivityCreated and
		// changeLanguage.
		View view = inflater.inflate(R.layout.fragment_right, null);
		listView = (ListView) view.findViewById(R.id.listView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both adapters are built once and kept, so switching language only changes which one the
		// list uses.
		listEnAdapter = new MenuEnListAdapter(getActivity());
		listZhAdapter = new MenuZhListAdapter(getActivity());
		// Only an exact match with LAN_EN picks English; LAN_ZH or any other stored string picks
		// Chinese, and an unset value defaults to LAN_EN.
		if (LocalStorageManager.getLanguge(getActivity())
				.equals(LocalStorageManager.LAN_EN)) {
			listView.setAdapter(listEnAdapter);
		} else {
			listView.setAdapter(listZhAdapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position, 0 to 13, is passed as the fragment index, and each tap asks
				// for a back-stack entry; for example, tapping Settings sends 13.
				listener.showFragment(position, true);
			}
		});
		// The host activity must implement CallbackListener, or this cast throws
		// ClassCastException.
		listener = (CallbackListener) getActivity();
	}

	/**
	 * Uses the same test as onActivityCreated; call it after storing a new language so the list
	 * redraws with the other adapter. It reads listView and both adapters, so onCreateView and
	 * onActivityCreated must have run first.
	 */
	public void changeLanguage() {
		if (LocalStorageManager.getLanguge(getActivity()).equals(
				LocalStorageManager.LAN_EN)) {
			listView.setAdapter(listEnAdapter);
		} else {
			listView.setAdapter(listZhAdapter);
		}
	}

	class MenuEnListAdapter extends BaseAdapter {
		/**
		 * Icons for each row. Its length of 14 sets getCount, and the label arrays line up with it
		 * index by index.
		 */
		private final int[] RES_ID = { R.drawable.c_icon_1, R.drawable.c_icon_2,
				R.drawable.c_icon_3, R.drawable.c_icon_4, R.drawable.c_icon_5,
				R.drawable.c_icon_6, R.drawable.c_icon_7, R.drawable.c_icon_8,
				R.drawable.c_icon_9, R.drawable.c_icon_10,
				R.drawable.c_icon_11, R.drawable.c_icon_12,
				R.drawable.c_icon_13, R.drawable.c_icon_14 };
		private final String[] RES_EN_TEXT = { "Home",
				"Shipping Schedule", "Cargo Tracking", "Telex Release",
				"B/L & D/O ISSUE DATE", "Callsign / IMO_No", "Booking",
				"Free Time Tariff", "Exchange Rate", "Container Spec",
				"Carbon Calculator", "Global Agency", "About Us", "Settings" };
		private final String[] RES_ZH_TEXT = { "首頁",
				"船期查詢", "貨櫃動態", "電放查詢", "進出口發單領單", "船舶呼號/船舶識別碼",
				"訂艙查詢", "基本費用查詢", "匯率查詢", "貨櫃尺寸表", "碳排放計算器", "全球據點",
				"相關網站", "設定" };
		private Context ctx;

		public MenuEnListAdapter(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			return RES_ID.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views are looked up once. The holder stored in
			// the tag lets recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.title = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Icon and label are set on every call because a recycled row still shows the data of
			// its previous position.
			holder.icon.setImageDrawable(ctx.getResources().getDrawable(
					RES_ID[position]));
			holder.title.setText(RES_EN_TEXT[position]);
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
		}
	}

	class MenuZhListAdapter extends BaseAdapter {
		private final int[] RES_ID = { R.drawable.c_icon_1, R.drawable.c_icon_2,
				R.drawable.c_icon_3, R.drawable.c_icon_4, R.drawable.c_icon_5,
				R.drawable.c_icon_6, R.drawable.c_icon_7, R.drawable.c_icon_8,
				R.drawable.c_icon_9, R.drawable.c_icon_10,
				R.drawable.c_icon_11, R.drawable.c_icon_12,
				R.drawable.c_icon_13, R.drawable.c_icon_14 };
		private final String[] RES_EN_TEXT = { "Home",
				"Shipping Schedule", "Cargo Tracking", "Telex Release",
				"B/L & D/O ISSUE DATE", "Callsign / IMO_No", "Booking",
				"Free Time Tariff", "Exchange Rate", "Container Spec",
				"Carbon Calculator", "Global Agency", "About Us", "Settings" };
		private final String[] RES_ZH_TEXT = { "首頁",
				"船期查詢", "貨櫃動態", "電放查詢", "進出口發單領單", "船舶呼號/船舶識別碼",
				"訂艙查詢", "基本費用查詢", "匯率查詢", "貨櫃尺寸表", "碳排放計算器", "全球據點",
				"相關網站", "設定" };
		private Context ctx;

		public MenuZhListAdapter(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			return RES_ID.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.title = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageDrawable(ctx.getResources().getDrawable(
					RES_ID[position]));
			// Same binding as the English adapter, but the label comes from RES_ZH_TEXT.
			holder.title.setText(RES_ZH_TEXT[position]);
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
		}
	}

	public interface CallbackListener {
		/**
		 * which is the tapped list position; the menu click always passes true for addToBackStack.
		 */
		void showFragment(int which, boolean addToBackStack);
	}
}
