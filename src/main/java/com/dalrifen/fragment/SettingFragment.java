/*
 * Shows the settings screen and lets the user switch the stored language between English and
 * Chinese through a radio-button dialog. onActivityCreated casts the host activity to
 * CallbackListener, so any host must implement it, or the cast throws. It then localises the
 * labels and seeds isEnglish from LocalStorageManager. The radio listeners only change isEnglish.
 * The OK handler writes the matching name to storage, relabels this screen, dismisses the dialog
 * and then tells the activity through changeLanguage.
 */
package com.dalrifen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import view.FragmentFooterView;
import view.FragmentTopView;

public class SettingFragment extends BaseFragment {

	TextView lan_input;
	TextView refresh_input;
	TextView versionTitle;
	TextView lanTitle;
	TextView refreshTitle;
	ProgressDialog progressDialog;
	ImageView lan;
	AlertDialog lanDialog;
	/**
	 * Pending language choice, seeded from storage in onActivityCreated and changed by the
	 * dialog's radio buttons.
	 */
	boolean isEnglish;
	CallbackListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, null);
		lan = (ImageView) view.findViewById(R.id.imageView1);

		lan_input = (TextView) view.findViewById(R.id.lan_input);
		refresh_input = (TextView) view.findViewById(R.id.refresh_input);
		
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		footView = (FragmentFooterView) view.findViewById(R.id.footer);
		lanTitle = (TextView) view.findViewById(R.id.lan);
		refreshTitle = (TextView) view.findViewById(R.id.refresh);
		versionTitle = (TextView) view.findViewById(R.id.version);
		return view;
	}
	/**
	 * Reads the language back from storage rather than from isEnglish, so it reflects only saved
	 * choices. It is called at start and again after OK saves a new one.
	 */
	private void changeLanguage()
	{
		footView.changeLanguage(getActivity());
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
		{
			topView.setTitle("Settings");
			lanTitle.setText("Language");
			refreshTitle.setText("Update Date");
			versionTitle.setText("Version");
		}
		else
		{
			topView.setTitle("設定");
			lanTitle.setText("語言");
			refreshTitle.setText("最後更新時間");
			versionTitle.setText("版本");
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the host activity does not implement CallbackListener.
		listener = (CallbackListener)getActivity();
		changeLanguage();
		isEnglish = LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN);
		if(isEnglish)
		{
			lan_input.setText(LocalStorageManager.LAN_EN);
		}else
		{
			lan_input.setText(LocalStorageManager.LAN_ZH);
		}


		// Each tap inflates a new dialog, and the radios start from isEnglish.
		lan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_setting, null);
				RadioButton eng = (RadioButton) view.findViewById(R.id.radio0);
				RadioButton zh = (RadioButton) view.findViewById(R.id.radio1);
				TextView ok = (TextView) view.findViewById(R.id.ok);
				eng.setChecked(isEnglish);
				zh.setChecked(!isEnglish);
				// Only a check, not an uncheck, changes isEnglish, so the value follows whichever
				// radio was checked last.
				eng.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked)
						{
							isEnglish = true;
						}
					}
				});
				zh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked)
						{
							isEnglish = false;
						}
					}
				});
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String lan_string;
						if(isEnglish)
						{
							lan_string = "English";
						}else
						{
							lan_string = "繁體中文";
						}
						// Storage is written before changeLanguage runs, because changeLanguage
						// reads the language back from storage. The activity is told last, after
						// the dialog is dismissed.
						LocalStorageManager.setLanguge(getActivity(), lan_string);
						lan_input.setText(lan_string);
						changeLanguage();
						lanDialog.dismiss();
						listener.changeLanguage();
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setView(view);
				lanDialog = builder.create();
				lanDialog.show();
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
	 * Implemented by the host activity so it can react once a new language is saved.
	 */
	public interface CallbackListener
	{
		void changeLanguage();
	}

}
