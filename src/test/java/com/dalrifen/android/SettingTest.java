/*
 * Switches the language in the settings dialog and checks that the title, labels, footer picture,
 * menu row 13 and home grid pictures follow it. The language helper opens the dialog with
 * imageView1, taps a radio button and confirms with ok. The picture helper and the footer check
 * compare drawable resource ids rather than pixels. menuRow builds a fresh row from the menu's
 * adapter, so it reads the adapter's current text whether or not the list has been laid out.
 * Settings is reached once from the title bar and once from the menu.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings, from the home title bar: the language choice is saved and the screens follow it. */
public class SettingTest extends AppTest {

	private void language(int radio) {
		click(R.id.imageView1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(radio).performClick();
		dialog.findViewById(R.id.ok).performClick();
		idle();
	}

	private int picture(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private ListView menu() {
		return (ListView) home.findViewById(R.id.listView);
	}

	private String menuRow(int row) {
		// Passing null as the convertView makes the adapter build a new row view, so no stale text
		// is reused.
		return ((TextView) menu().getAdapter().getView(row, null, menu()).findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void chineseAndBackToEnglish() {
		startHome();
		((ViewGroup) ((ViewGroup) view(R.id.mainView).getParent()).getChildAt(0)).getChildAt(2).performClick();
		idle();
		language(R.id.radio1);
		// The choice is read back from LocalStorageManager to prove it was saved, not only shown.
		assertEquals("繁體中文", LocalStorageManager.getLanguge(home));
		assertEquals("設定", title());
		assertEquals("語言", text(R.id.lan));
		assertEquals("繁體中文", text(R.id.lan_input));
		ImageView foot = (ImageView) ((ViewGroup) view(R.id.footer)).getChildAt(0);
		assertEquals(R.drawable.foot_tw, shadowOf(foot.getBackground()).getCreatedFromResId());
		assertEquals("設定", menuRow(13));
		back();
		// Back on the home grid, the first tile now uses its _tw picture.
		assertEquals(R.drawable._b_11_tw, picture(view(R.id.imageLeft1)));

		menu().performItemClick(null, 13, 13); // then through the menu's row 13
		idle();
		language(R.id.radio0);
		assertEquals("Settings", title());
		assertEquals("Settings", menuRow(13));
		back();
		// After switching back to English, the tile returns to the picture without the suffix.
		assertEquals(R.drawable._b_11, picture(view(R.id.imageLeft1)));
	}
}
