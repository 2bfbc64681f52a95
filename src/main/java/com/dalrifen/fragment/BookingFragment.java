/*
 * Collects a booking search date range and hands it to the host activity. onActivityCreated casts
 * the activity to CallbackListener, so the host must implement it or the cast fails. It then
 * pre-fills the range with 30 days before and after today. Tapping either date opens a
 * DatePickerDialog seeded from the current string, and the search button passes both dates,
 * account_seq and company to showBookingResult. Dates travel as yyyy/MM/dd strings, and the click
 * handlers parse that exact format back.
 */
package com.dalrifen.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import java.util.Calendar;
import java.util.TimeZone;

import view.FragmentFooterView;
import view.FragmentTopView;

public class BookingFragment extends BaseFragment {

	/**
	 * These fields are static, so every BookingFragment instance sees the same values. account_seq
	 * and company are read when search is tapped, not when the fragment is created.
	 */
	public static String account;
	public static String password;
	public static String company;
	public static String account_seq;
	public static boolean hasBookingLogin = false;

	TextView from, to;
	String fromDate, toDate;
	ImageView search;
	CallbackListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_booking, null);
		topView = (FragmentTopView) rootView.findViewById(R.id.topView);
		footView = (FragmentFooterView) rootView.findViewById(R.id.footer);
		from = (TextView) rootView.findViewById(R.id.textView1);
		to = (TextView) rootView.findViewById(R.id.textView2);
		search = (ImageView) rootView.findViewById(R.id.imageView2);
		return rootView;
	}

	public String getDate(int offset) {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = TimeZone.getDefault();
		cal.setTimeZone(tz);
		// Calendar is lenient, so the day overflows into the next month. On day 15 of a 30-day
		// month, an offset of 30 sets day 45, which becomes day 15 of the following month.
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + offset);
		int resultYear = cal.get(Calendar.YEAR);
		int resultMonth = cal.get(Calendar.MONTH);
		int resultDay = cal.get(Calendar.DATE);
		// Slash-separated, with a two-digit month and day; the click handlers split on "/" and
		// expect three numeric parts.
		return String.valueOf(resultYear) + "/"
				+ String.format("%02d", resultMonth + 1) + "/"
				+ String.format("%02d", resultDay);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listener = (CallbackListener) getActivity();
		footView.changeLanguage(getActivity());
		if (LocalStorageManager.getLanguge(getActivity()).equals(
				LocalStorageManager.LAN_EN))
			topView.setTitle("Booking");
		else
			topView.setTitle("訂艙查詢");
		fromDate = null;
		toDate = null;
		fromDate = getDate(-30);
		toDate = getDate(30);
		from.setText(fromDate);
		to.setText(toDate);
		from.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = 0;
				int month = 0;
				int day = 0;
				if (fromDate != null) {
					String[] values = fromDate.split("/");
					year = Integer.parseInt(values[0]);
					// DatePickerDialog takes a zero-based month, so a stored "03" becomes index 2.
					month = Integer.parseInt(values[1]) - 1;
					day = Integer.parseInt(values[2]);
				} else {
					// This fallback seeds the dialog with today; Time.month is already zero-based,
					// so it needs no adjustment.
					Time today = new Time(Time.getCurrentTimezone());
					today.setToNow();
					year = today.year;
					month = today.month;
					day = today.monthDay;
				}
				DatePickerDialog dia = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Written back in getDate's format so the next tap can parse it
								// again.
								fromDate = String.valueOf(year) + "/"
										+ String.format("%02d", monthOfYear + 1)
										+ "/"
										+ String.format("%02d", dayOfMonth);
								from.setText(fromDate);
							}
						}, year, month, day);
				dia.show();
			}
		});
		to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = 0;
				int month = 0;
				int day = 0;
				if (toDate != null) {
					String[] values = toDate.split("/");
					year = Integer.parseInt(values[0]);
					month = Integer.parseInt(values[1]) - 1;
					day = Integer.parseInt(values[2]);
				} else {
					Time today = new Time(Time.getCurrentTimezone());
					today.setToNow();
					year = today.year;
					month = today.month;
					day = today.monthDay;
				}
				DatePickerDialog dia = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Same format as fromDate, so the to-date dialog can reopen on the
								// chosen day.
								toDate = String.valueOf(year) + "/"
										+ String.format("%02d", monthOfYear + 1)
										+ "/"
										+ String.format("%02d", dayOfMonth);
								to.setText(toDate);
							}
						}, year, month, day);
				dia.show();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These checks only matter if a date is null; the defaults set in
				// onActivityCreated fill both, so the listener is reached unless a value was
				// cleared.
				if (fromDate == null) {
					Toast.makeText(getActivity(), "Please Choose FromDay",
							Toast.LENGTH_SHORT).show();
				} else if (toDate == null) {
					Toast.makeText(getActivity(), "Please Choose toDay",
							Toast.LENGTH_SHORT).show();
				} else {
					listener.showBookingResult(fromDate, toDate, account_seq, company);
				}
			}
		});
	}

	/**
	 * The host activity receives the two dates as yyyy/MM/dd strings in the order the user chose
	 * them, plus the sequence and company values as stored.
	 */
	public interface CallbackListener {
		public void showBookingResult(String from, String to, String seq, String company);
	}

	@Override
	protected void show() {
	}

	@Override
	protected void hide() {
	}
}
