/*
 * Lets the user choose which browsing data to wipe: history (with saved form data and
 * PasswordCleaner's store), cache, and passwords together with cookies and web storage. The Clear
 * button handles each checked group in order, and history must come first because the cache step
 * also wipes application data only after history was cleared. Each clean-up call is wrapped so a
 * failing step does not stop the others; caught Exceptions from several steps go to YandexMetrica.
 * Afterwards a confirmation toast appears and the dialog cancels itself.
 */
package fenromex.msearch.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;
import android.widget.Toast;

import com.yandex.metrica.YandexMetrica;

import common.ApplicationDataCleaner;
import common.HistoryCleaner;
import common.PasswordCleaner;
import common.WebStorageCleaner;

import fenromex.msearch.R;

public class DialogFragmentClearAppData extends DialogFragmentNight implements View.OnClickListener {

	private CheckBox historyCheckBox;
	private CheckBox cacheCheckBox;
	private CheckBox passwordCheckBox;
	private Dialog dialog;

	private Activity activity;
	/**
	 * Set when history is cleared and never reset for this instance; it gates clearApplicationData
	 * in the cache step.
	 */
	private boolean historyCleared = false;

	/**
	 * Empty constructor required for DialogFragment
	 */
	public DialogFragmentClearAppData() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored here for onClick, which assumes the fragment is still attached when a button is
		// pressed.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		dialog = getDialog();
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);

		View content = inflater.inflate(R.layout.dialog_fragment_clear_app_data, null);

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAlphaAnimation;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		historyCheckBox = (CheckBox) content.findViewById(R.id.chBoxClearHistory);
		// History and cache start checked; the password box starts unchecked.
		historyCheckBox.setChecked(true);

		cacheCheckBox = (CheckBox) content.findViewById(R.id.chBoxClearСache);
		cacheCheckBox.setChecked(true);		

		passwordCheckBox = (CheckBox) content.findViewById(R.id.chBoxClearPassword);		

		View btn1 = content.findViewById(R.id.btnCancelClear);
		btn1.setOnClickListener(this);
		btn1 = content.findViewById(R.id.btnClear);
		btn1.setOnClickListener(this);

		return content;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancelClear:
			dialog.cancel();
			break;

		case R.id.btnClear:

			// One WebViewDatabase instance serves both the form-data step and the password step.
			WebViewDatabase db = WebViewDatabase.getInstance(activity);

			if (historyCheckBox.isChecked()) {
				historyCleared = true;
				HistoryCleaner.getInstance(getActivity().getApplicationContext()).clear();
				PasswordCleaner.getInstance(activity.getApplicationContext()).clear();

				try {
					// Throwable is caught so even an Error from the WebView database does not
					// abort the remaining steps.
					db.clearFormData();
				} catch (Throwable e) {
					// Ничего не делаем
				}
			}

			if (cacheCheckBox.isChecked())
			{
				clearWebViewCache(activity.getApplicationContext());			
				// Depends on the history block above having run in this same click or an earlier
				// one on this instance.
				if(historyCleared)
					clearApplicationData(activity.getApplicationContext());
			}

			if (passwordCheckBox.isChecked()) {

				try {
					db.clearHttpAuthUsernamePassword();
					// clearUsernamePassword is called only below API 18 (JELLY_BEAN_MR2).
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
						db.clearUsernamePassword();
				} catch (Throwable te) {
					// reportError takes an Exception, so Errors are silently dropped here.
					if (te instanceof Exception) {
						try {
							YandexMetrica.reportError("webViewDataBase_clearHttpAuthUsernamePassword", (Exception) te);
						} catch (Exception e) {
						}
					}
				}

				// Удаляем куки
				try {
					// API 21 and later remove cookies asynchronously with no callback and then
					// flush them to storage; older versions must create the CookieSyncManager
					// before using CookieManager and sync at the end so the removal is persisted.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						CookieManager.getInstance().removeAllCookies(null);
						CookieManager.getInstance().flush();
					} else {				
						CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(activity.getApplicationContext());
						cookieSyncMngr.startSync();
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeAllCookie();
						cookieManager.removeSessionCookie();
						cookieSyncMngr.stopSync();
						cookieSyncMngr.sync();        
					}
				} catch (Throwable te) {
					if (te instanceof Exception) {
						try {
							YandexMetrica.reportError("clear_cookie", (Exception) te);
						} catch (Exception e) {

						}
					}
				}
				
				// Удаляем хранилище веб-приложений.
				try {
					WebStorageCleaner.getInstance(getActivity().getApplicationContext()).clear();
				} catch (Exception e) {
				}
			}

			Toast.makeText(activity, R.string.DialogClearDone, Toast.LENGTH_SHORT).show();
			dialog.cancel();
			break;
		}
	}

	/**
	 * Static so it can be called without this dialog; any Throwable is caught and only Exceptions
	 * are reported.
	 */
	public static void clearApplicationData(Context context) {
		try {
			ApplicationDataCleaner.clear(context, true);

		} catch (Throwable e) {
			if (e instanceof Exception) {
				try {
					YandexMetrica.reportError("clearApplicationData", (Exception) e);
				} catch (Exception ee) {
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void clearWebViewCache(Context context) {
		try {

			// A temporary WebView exists only to reach clearCache(true), which also removes disk
			// cache files, and is destroyed right after; constructing it requires the UI thread.
			WebView wv = new WebView(context);

			wv.clearCache(true);

			wv.destroy();

		} catch (Exception e) {
		}
	}
}
