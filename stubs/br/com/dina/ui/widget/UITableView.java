/*
 * Stand-in for the UITableView library, which no registry here serves: a vertical list of text
 * rows; a tap on a row tells the ClickListener the row's index.
 */
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UITableView extends LinearLayout {
	private final List<String> items = new ArrayList<String>();
	private ClickListener listener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(String title) {
		items.add(title);
	}

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	public void clear() {
		items.clear();
		removeAllViews();
	}

	/** Shows the rows added so far. */
	public void commit() {
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			TextView row = new TextView(getContext());
			row.setText(items.get(i));
			row.setPadding(20, 20, 20, 20);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onClick(index);
				}
			});
			addView(row);
		}
	}

	public interface ClickListener {
		void onClick(int index);
	}
}
