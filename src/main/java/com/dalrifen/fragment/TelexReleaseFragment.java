/*
 * Collects up to five BL numbers typed into text fields and hands the non-empty ones to the host
 * activity. onCreateView binds the header, footer, five inputs and the search image.
 * onActivityCreated then casts the activity to CallbackListener, localizes header and footer, and
 * attaches the click handler, so it depends on onCreateView having run first. On click, blank
 * fields are skipped and any kept number whose length is not 10 stops the search with a toast. An
 * empty list gets its own toast; otherwise the list goes to showTelexReleaseResultFragment.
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

import java.util.LinkedList;

import view.FragmentFooterView;
import view.FragmentTopView;

public class TelexReleaseFragment extends BaseFragment {
	
	EditText bookNo1;
	EditText bookNo2;
	EditText bookNo3;
	EditText bookNo4;
	EditText bookNo5;
	ImageView search;
	
	CallbackListener listener;
	
	public interface CallbackListener {
		public void showTelexReleaseResultFragment(LinkedList<String> bookNos);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_telex_release, null);
		
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		footView = (FragmentFooterView) view.findViewById(R.id.footer);
		
		bookNo1 = (EditText) view.findViewById(R.id.editText1);
		bookNo2 = (EditText) view.findViewById(R.id.editText2);
		bookNo3 = (EditText) view.findViewById(R.id.editText3);
		bookNo4 = (EditText) view.findViewById(R.id.editText4);
		bookNo5 = (EditText) view.findViewById(R.id.editText5);
		
		search = (ImageView) view.findViewById(R.id.search);
		return view;
	}
	
	@Override
	protected void show() {
	}
	
	@Override
	protected void hide() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The host activity must implement CallbackListener, or this cast throws
		// ClassCastException as soon as the fragment is attached to a created activity.
		listener = (CallbackListener) getActivity();
		
		footView.changeLanguage(getActivity());
		if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
			topView.setTitle("Telex Release");
		else
			topView.setTitle("電放查詢");
		
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkedList<String> bookNos = new LinkedList<String>();
				
				// Only the exact empty string is skipped; text of spaces only is kept and then
				// fails the length check unless it is exactly 10 characters long.
				if(!bookNo1.getText().toString().equals("")){
					bookNos.add(bookNo1.getText().toString());
				}
				if(!bookNo2.getText().toString().equals("")){
					bookNos.add(bookNo2.getText().toString());
				}
				if(!bookNo3.getText().toString().equals("")){
					bookNos.add(bookNo3.getText().toString());
				}
				if(!bookNo4.getText().toString().equals("")){
					bookNos.add(bookNo4.getText().toString());
				}
				if(!bookNo5.getText().toString().equals("")){
					bookNos.add(bookNo5.getText().toString());
				}
				
				// Length is checked before the count, so inputs "ABC" and "" give the length
				// toast; only when every field is blank does control reach the empty-list toast
				// below.
				for(String bookNo:bookNos){
					if(bookNo.length()!=10){
						Toast.makeText(getActivity(), "BL number must be a string of length 10", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if(bookNos.size()==0){
					Toast.makeText(getActivity(), "Please input at least one BL number", Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					listener.showTelexReleaseResultFragment(bookNos);
				}
			}
		});
	}
}
