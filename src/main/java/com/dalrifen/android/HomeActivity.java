/*
 * Hosts every screen of the app in one content frame. onCreate places the home screen, and each
 * listener callback from the menu, the top bars and the screens builds the next fragment with its
 * arguments and hands it to show, which replaces the frame and pushes the change on the back stack
 * so back returns to the previous screen. Going home pops the whole stack instead of adding a
 * fragment. Booking is gated by static sign-in state kept in BookingFragment: until LoginTask gets
 * an account_seq from the server, showFragment opens a login dialog, and after success it is
 * called again.
 */
package com.dalrifen.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrifen.fragment.AboutUsFragment;
import com.dalrifen.fragment.BLDoResultFragment;
import com.dalrifen.fragment.BLFragment;
import com.dalrifen.fragment.BLResultFragment;
import com.dalrifen.fragment.BaseFragment;
import com.dalrifen.fragment.BookingFragment;
import com.dalrifen.fragment.BookingResultFragment;
import com.dalrifen.fragment.CalculatorResultFragement;
import com.dalrifen.fragment.CallSignResultFragment;
import com.dalrifen.fragment.CallsignFragment;
import com.dalrifen.fragment.CarbonCalculatorFragment;
import com.dalrifen.fragment.CargoTrackingBookNoResultFragment;
import com.dalrifen.fragment.CargoTrackingCntrNoResultFragment;
import com.dalrifen.fragment.CargoTrackingFragment;
import com.dalrifen.fragment.ContainerDetailFragment;
import com.dalrifen.fragment.ContainerSpecFragment;
import com.dalrifen.fragment.ExchangeRateFragment;
import com.dalrifen.fragment.ExchangeRateResultFragment;
import com.dalrifen.fragment.FreeTimeListFragment;
import com.dalrifen.fragment.FreeTimeTariffFragment;
import com.dalrifen.fragment.GlobalAgencyFragment;
import com.dalrifen.fragment.GlobalAgencyFragment1;
import com.dalrifen.fragment.GlobalAgencyFragment2;
import com.dalrifen.fragment.GlobalAgencyFragment3;
import com.dalrifen.fragment.HomeFragment;
import com.dalrifen.fragment.RegisterNoVesselResultFragment;
import com.dalrifen.fragment.SettingFragment;
import com.dalrifen.fragment.ShippingFragment;
import com.dalrifen.fragment.ShippingPortFragment;
import com.dalrifen.fragment.ShippingServiceFragment;
import com.dalrifen.fragment.ShippingVesselFragment;
import com.dalrifen.fragment.TelexReleaseFragment;
import com.dalrifen.fragment.TelexReleaseResultFragment;

import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import view.FragmentTopView;
import view.MainView;
import view.TopView;

/**
 * The app's one screen host: it shows HomeFragment first and every other screen in its place,
 * each on the back stack, as the menu, the home grid and the screens ask through their listeners.
 */
public class HomeActivity extends BaseActivity implements RightMenuFragment.CallbackListener,
		MainView.CallBackListener, TopView.CallbackListener, FragmentTopView.CallbackListener,
		ShippingFragment.CallbackListener, CargoTrackingFragment.CallbackListener,
		CargoTrackingBookNoResultFragment.CallbackListener, TelexReleaseFragment.CallbackListener,
		BLFragment.CallbackListener, CallsignFragment.CallbackListener,
		BookingFragment.CallbackListener, FreeTimeTariffFragment.CallbackListener,
		ExchangeRateFragment.CallbackListener, ContainerSpecFragment.CallbackListener,
		CarbonCalculatorFragment.CallbackListener, GlobalAgencyFragment.CallbackListener,
		GlobalAgencyFragment1.CallbackListener, GlobalAgencyFragment2.CallbackListener,
		SettingFragment.CallbackListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Only on a fresh start: after recreation, such as a rotation, the fragment manager
		// restores the frame and its back stack itself, so adding here again would put a second
		// HomeFragment on top of the restored screens.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new HomeFragment(), String.valueOf(BaseFragment.HOME)).commit();
	}

	/**
	 * Arguments, or null for none, go on the new fragment before the transaction, and the same tag
	 * names both the fragment and the back-stack entry. Because of replace plus addToBackStack,
	 * back undoes exactly this step and the previous screen returns.
	 */
	private void show(Fragment fragment, String tag, Bundle arguments) {
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag)
				.addToBackStack(tag).commit();
	}

	/**
	 * Reads the varargs as key, value pairs: bundle("no", "A1") stores "A1" under "no". Callers
	 * must pass an even count, since an odd one reads keysAndValues[i + 1] past the end and throws
	 * ArrayIndexOutOfBoundsException. Only strings fit, so booleans are added by the caller
	 * afterwards.
	 */
	private static Bundle bundle(String... keysAndValues) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2)
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		return bundle;
	}

	/** The api.jsp address with format=json and every entry of params as a query parameter. */
	private static String apiUrl(String address, Map<String, String> params) {
		Uri.Builder builder = Uri.parse(address).buildUpon().appendQueryParameter("format", "json");
		for (Map.Entry<String, String> param : params.entrySet())
			builder.appendQueryParameter(param.getKey(), param.getValue());
		return builder.build().toString();
	}

	@Override
	public void showFragment(int which, boolean addToBackStack) {
		// Shows the content pane first, so the chosen screen is visible whether the call came from
		// the menu or from the home grid.
		slidingMenu.showContent();
		Fragment screen;
		switch (which) {
		case BaseFragment.HOME:
			// Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every pushed screen.
			// The HomeFragment added in onCreate was never on the back stack, so it is what
			// remains.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return;
		case BaseFragment.SHIPPING: screen = new ShippingFragment(); break;
		case BaseFragment.CARGO: screen = new CargoTrackingFragment(); break;
		case BaseFragment.TELEX: screen = new TelexReleaseFragment(); break;
		case BaseFragment.BL: screen = new BLFragment(); break;
		case BaseFragment.CALLSIGN: screen = new CallsignFragment(); break;
		case BaseFragment.BOOKING:
			// While the static flag is false, the login dialog opens instead of the screen. A
			// successful LoginTask sets the flag and calls showFragment again, which then reaches
			// BookingFragment.
			if (!BookingFragment.hasBookingLogin) {
				showLoginDialog();
				return;
			}
			screen = new BookingFragment(); break;
		case BaseFragment.FREE: screen = new FreeTimeTariffFragment(); break;
		case BaseFragment.EXCHANGE: screen = new ExchangeRateFragment(); break;
		case BaseFragment.CONTAINER: screen = new ContainerSpecFragment(); break;
		case BaseFragment.CARBON: screen = new CarbonCalculatorFragment(); break;
		case BaseFragment.GLOBAL: screen = new GlobalAgencyFragment(); break;
		case BaseFragment.ABOUT: screen = new AboutUsFragment(); break;
		// Any other value, SETTING included, opens the settings screen.
		default: screen = new SettingFragment(); break;
		}
		// The screen id as text serves as both the tag and the back-stack name. Only HOME returns
		// early, so every other screen is pushed.
		show(screen, String.valueOf(which), null);
	}

	/** Asks for account, password and company; Booking opens once the line's server signs them in. */
	private void showLoginDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
		final EditText account = (EditText) view.findViewById(R.id.account);
		final EditText password = (EditText) view.findViewById(R.id.password);
		final EditText company = (EditText) view.findViewById(R.id.company);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] login = { account.getText().toString(), password.getText().toString(),
						company.getText().toString() };
				// Only emptiness is checked: a space passes. On a refusal the dialog stays open
				// and no request starts, so the user can correct the fields.
				if (login[0].length() == 0 || login[1].length() == 0 || login[2].length() == 0)
					Toast.makeText(HomeActivity.this, "Please input account, password and company",
							Toast.LENGTH_SHORT).show();
				else
					new LoginTask(dialog).execute(login);
			}
		});
		// Nothing here closes the dialog after OK; LoginTask dismisses it only on success, so a
		// failed sign-in leaves it open for another try.
		dialog.show();
	}

	/** Signs in with account, password and company; the answer's row holds the account_seq. */
	class LoginTask extends AsyncTask<String, Void, String> {
		AlertDialog loginDialog;
		ProgressDialog progress;
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it, with the
		 * same order as the dialog's array: account, password, company.
		 */
		String[] login;

		LoginTask(AlertDialog loginDialog) {
			this.loginDialog = loginDialog;
		}

		@Override
		public void onPreExecute() {
			progress = ProgressDialog.show(HomeActivity.this, "", "Loading...");
		}

		@Override
		protected String doInBackground(String... params) {
			login = params;
			// Each value goes through Uri.encode, so characters such as & or = in a password
			// cannot split the query. company_id comes from params[2], account from params[0] and
			// password from params[1].
			String url = BaseFragment.server() + "/booking/api.jsp?api=login&format=json&company_id="
					+ Uri.encode(params[2]) + "&account=" + Uri.encode(params[0])
					+ "&password=" + Uri.encode(params[1]);
			try {
				// Any failure here ends as null, the same as a refused sign-in. That includes a
				// network error, a body that is not JSON such as an HTML error page, or a missing
				// "datas" or "account_seq".
				HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
				JSONArray datas = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONArray("datas");
				// An empty "datas" array means the sign-in was refused; only the first row's
				// account_seq is used.
				if (datas.length() > 0)
					return datas.getJSONObject(0).getString("account_seq");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(String seq) {
			// Dismissed before either branch, so on failure only the progress dialog closes and
			// the login dialog remains.
			progress.dismiss();
			if (seq == null) {
				Toast.makeText(HomeActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
				return;
			}
			// The credentials go into static fields of BookingFragment, where later booking
			// searches can read them. The flag is set after them, so any later Booking tap skips
			// the dialog for as long as the process keeps these statics.
			BookingFragment.account = login[0];
			BookingFragment.password = login[1];
			BookingFragment.company = login[2];
			BookingFragment.account_seq = seq;
			BookingFragment.hasBookingLogin = true;
			loginDialog.dismiss();
			// With hasBookingLogin now true, this call takes the signed-in branch and pushes
			// BookingFragment.
			showFragment(BaseFragment.BOOKING, true);
		}
	}

	@Override
	public void showSettingFragment() {
		showFragment(BaseFragment.SETTING, true);
	}

	@Override
	public void onClickMenu() {
		slidingMenu.toggle();
	}

	@Override
	public void changeLanguage() {
		rightMenuFragment.changeLanguage();
	}

	/**
	 * The three shipping result screens take the caller's bundle unchanged. Each has its own TAG
	 * as back-stack name, so back returns to the shipping form.
	 */
	@Override
	public void showShippingPortFragment(Bundle bundle) {
		show(new ShippingPortFragment(), ShippingPortFragment.TAG, bundle);
	}

	@Override
	public void showShippingServiceFragment(Bundle bundle) {
		show(new ShippingServiceFragment(), ShippingServiceFragment.TAG, bundle);
	}

	@Override
	public void showShippingVesselFragment(Bundle bundle) {
		show(new ShippingVesselFragment(), ShippingVesselFragment.TAG, bundle);
	}

	@Override
	public void showCargoTrackingBookNoResult(String no) {
		// Booking and container numbers both travel under "no"; which fragment receives it decides
		// how it is searched.
		show(new CargoTrackingBookNoResultFragment(), CargoTrackingBookNoResultFragment.TAG, bundle("no", no));
	}

	@Override
	public void showCargoTrackingCntrNoResult(String no) {
		show(new CargoTrackingCntrNoResultFragment(), CargoTrackingCntrNoResultFragment.TAG, bundle("no", no));
	}

	@Override
	public void showTelexReleaseResultFragment(LinkedList<String> bookNos) {
		TelexReleaseResultFragment fragment = new TelexReleaseResultFragment();
		// The book numbers go in through a setter rather than arguments. The fragment manager
		// restores arguments after recreation, but not this field unless the fragment saves it
		// itself.
		fragment.setSearchBookNos(bookNos);
		show(fragment, TelexReleaseResultFragment.TAG, null);
	}

	@Override
	public void showBLResultFragment(Bundle data) {
		show(new BLResultFragment(), BLResultFragment.TAG, data);
	}

	@Override
	public void showBLDoResultFragment(Bundle data) {
		show(new BLDoResultFragment(), BLDoResultFragment.TAG, data);
	}

	@Override
	public void showCallSignResultFragment(String title_name, String vesselName) {
		show(new CallSignResultFragment(), CallSignResultFragment.TAG,
				bundle("title_name", title_name, "vessel_name", vesselName));
	}

	@Override
	public void showRegisterNoVesselResultFragment(CallsignFragment.RegisterNo no) {
		RegisterNoVesselResultFragment fragment = new RegisterNoVesselResultFragment();
		// Like the book numbers above, the RegisterNo object is set directly and is not part of
		// the fragment's arguments.
		fragment.setRegisterNo(no);
		show(fragment, RegisterNoVesselResultFragment.TAG, null);
	}

	@Override
	public void showBookingResult(String from, String to, String seq, String company) {
		// The from and to dates, the account_seq and the company are stored under date_from,
		// date_to, user_account_seq and company_id.
		show(new BookingResultFragment(), BookingResultFragment.TAG, bundle("date_from", from,
				"date_to", to, "user_account_seq", seq, "company_id", company));
	}

	@Override
	public void showFreeTimeListFragment(Map<String, String> params, Bundle bundle) {
		// The caller's bundle is changed in place, gaining a complete "url" built from params, and
		// is then passed on as the fragment's arguments.
		bundle.putString("url", apiUrl(BaseFragment.server() + "/freeTime/api.jsp", params));
		show(new FreeTimeListFragment(), FreeTimeListFragment.TAG, bundle);
	}

	@Override
	public void showExchangeRateResult(Map<String, String> query, String country, String port, boolean inbound) {
		// Builds the same kind of url as for free time, with country and port beside it. isInbound
		// is added after bundle() because that helper stores only strings.
		Bundle bundle = bundle("url", apiUrl(BaseFragment.server() + "/exchangeRate/api.jsp", query),
				"nation_name", country, "port_name", port);
		bundle.putBoolean("isInbound", inbound);
		show(new ExchangeRateResultFragment(), ExchangeRateResultFragment.TAG, bundle);
	}

	@Override
	public void showContainerDetailFragment(String type, String detail) {
		show(new ContainerDetailFragment(), ContainerDetailFragment.TAG, bundle("type", type, "detail", detail));
	}

	@Override
	public void showCalculatorResult(Bundle bundle) {
		show(new CalculatorResultFragement(), CalculatorResultFragement.TAG, bundle);
	}

	@Override
	public void showContinentFragment(String continent) {
		// First step of the agency drill-down: each later step carries forward what it needs, so
		// GlobalAgencyFragment2 gets continent, nation and nation_code, and GlobalAgencyFragment3
		// only nation_code and city.
		show(new GlobalAgencyFragment1(), GlobalAgencyFragment1.TAG, bundle("continent", continent));
	}

	@Override
	public void showCityFragment(String continent, String nation, String nationCode) {
		show(new GlobalAgencyFragment2(), GlobalAgencyFragment2.TAG,
				bundle("continent", continent, "nation", nation, "nation_code", nationCode));
	}

	@Override
	public void showOfficeFragment(String nationCode, String city) {
		show(new GlobalAgencyFragment3(), GlobalAgencyFragment3.TAG, bundle("nation_code", nationCode, "city", city));
	}
}
