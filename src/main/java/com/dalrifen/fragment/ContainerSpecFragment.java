/*
 * Lets the user pick a shipping container type and then one of that type's size variants from two
 * dialogs, then passes the pair to the host activity. The type list comes from containerType, and
 * the chosen type is the key into the static containerDetail map for the second list. Picks are
 * held in currentType and currentDetail, which are cleared when the activity is created and
 * whenever a new type is chosen. Labels follow the language stored in LocalStorageManager.
 */
package com.dalrifen.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import java.util.HashMap;
import java.util.Map;

import view.FragmentFooterView;
import view.FragmentTopView;

public class ContainerSpecFragment extends BaseFragment {

	/**
	 * Holds one of the containerType entries, or null until the user picks one.
	 */
	String currentType;
	/**
	 * Holds one entry of containerDetail for currentType, or null while no detail has been picked.
	 */
	String currentDetail;
	CallbackListener listener;
	public interface CallbackListener {
		public void showContainerDetailFragment(String type, String detail);
	}
	
	TextView type;
	TextView detail;
	ImageView searchImg;
	
	/**
	 * Each entry must match a containerDetail key exactly, because the picked string is used as
	 * the map key.
	 */
	String[] containerType = {"DRY STEEL", "FLAT RACK", "OPEN TOP", "REEFER"};
	
	/**
	 * Maps each type to its sizes, for example "FLAT RACK" gives two items, so picking index 1
	 * yields "40ft FLAT RACK(8’6”)".
	 */
	public static final Map<String, String[]> containerDetail = new HashMap<String, String[]>();
	
	static {
		containerDetail.put("DRY STEEL", new String[]{
				"20ft DRY STEEL",
				"40ft DRY STEEL(8’6”)", 
				"40ft DRY STEEL(9’6”)", 
				"45ft DRY STEEL(9’6”)"
				});
		containerDetail.put("FLAT RACK", new String[]{
				"20ft FLAT RACK", 
				"40ft FLAT RACK(8’6”)"
				});
		containerDetail.put("OPEN TOP", new String[]{
				"20ft OPEN TOP", 
				"40ft OPEN TOP(8’6”)"
				});
		containerDetail.put("REEFER", new String[]{
				"20ft REEFER", 
				"40ft REEFER(9’6”)"
				});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_container_spec, null);
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		footView = (FragmentFooterView) view.findViewById(R.id.footer);
		type = (TextView) view.findViewById(R.id.textView1);
		detail = (TextView) view.findViewById(R.id.textView2);
		// The detail row stays disabled until a type is chosen, so its dialog never opens with
		// currentType still null.
		detail.setEnabled(false);
		searchImg = (ImageView) view.findViewById(R.id.imageView1);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must implement CallbackListener, or this cast throws
		// ClassCastException.
		listener = (CallbackListener) getActivity();
		currentType = null;
		currentDetail = null;
        footView.changeLanguage(getActivity());
		// English labels are used only when the stored language equals LAN_EN; any other value
		// shows the Chinese labels.
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)){
			topView.setTitle("Container Spec");
			type.setText("Container Type");
			detail.setText("Detail");
		}else{
			topView.setTitle("貨櫃尺寸表");
			type.setText("貨櫃種類");
			detail.setText("詳細規格");
		}
		
		type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				builderSingle.setItems(containerType, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index selects from the same array passed to setItems, so which 3
						// gives "REEFER".
						currentType = containerType[which];
						type.setText(currentType);
						// A new type clears the detail chosen for the type before.
						currentDetail = null;
						detail.setText(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN) ? "Detail" : "詳細規格");
						detail.setBackgroundDrawable(getActivity()
								.getResources().getDrawable(R.drawable.choosebar));
						detail.setEnabled(true);
					}
				});
				builderSingle.create().show();
			}
		});
		
		detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				// The array is looked up on every click, so the list always matches the type
				// picked most recently.
				builderSingle.setItems(containerDetail.get(currentType), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentDetail = containerDetail.get(currentType)[which];
						detail.setText(currentDetail);
					}
				});
				builderSingle.create().show();
			}
		});
		
		searchImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!detail.isEnabled())
					Toast.makeText(getActivity(), "Please choose a container first", Toast.LENGTH_SHORT).show();
				if(currentType==null)
					Toast.makeText(getActivity(), "Please choose a container first", Toast.LENGTH_SHORT).show();
				// The listener is reached only after a detail has been picked, which means a type
				// was picked too, since choosing a type resets the detail.
				if(currentDetail==null)
					Toast.makeText(getActivity(), "Please choose a container first", Toast.LENGTH_SHORT).show();
				else 
					listener.showContainerDetailFragment(currentType, currentDetail);
			}
		});
	}
	
	/**
	 * Neither show nor hide does any work in this fragment.
	 */
	@Override
	protected void show() {

	}

	@Override
	protected void hide() {
		
	}

}
