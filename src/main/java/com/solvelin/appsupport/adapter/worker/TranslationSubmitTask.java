/*
 * Sends a batch of edited translations to a remote service in the background. doInBackground
 * builds a query string naming the app package, the language, the device id and a small JSON
 * device description. It also builds a form-encoded body holding each entry's English and
 * translated text, and hands both to postData. postData sends the body by HTTP POST, reads the
 * whole reply and maps it to SUCCESS_CODE or ERROR_CODE, which onPostExecute receives.
 */
package com.solvelin.appsupport.adapter.worker;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.solvelin.appsupport.adapter.item.LanguageItem;
import com.solvelin.appsupport.dialogs.TranslationDialogPreference;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class TranslationSubmitTask extends AsyncTask<TranslationDialogPreference.Changes, Void, Integer> {
	/**
	 * Used off the UI thread, for the package name and the content resolver.
	 */
	Context context;

	public TranslationSubmitTask(Context context) {
		this.context = context;
	}

	/**
	 * postData and doInBackground return only these two values.
	 */
	private static final int SUCCESS_CODE = 1;
	private static final int ERROR_CODE = 0;

	// 1 thread = aysncTask.execute thread, do NOT move this to ui
	@Override
	protected Integer doInBackground(TranslationDialogPreference.Changes... prefgroupsChanges) {
		// Only the first Changes argument is sent; any further ones are ignored.
		TranslationDialogPreference.Changes changes = prefgroupsChanges[0];

		// This early return also protects substring(1) below, which needs at least one pair in the
		// body.
		if (changes.items.size() == 0)
			return SUCCESS_CODE; // nothing to submit

		// The version field joins the release and the SDK level with a slash: release 9 at level
		// 28 gives "9/28".
		String info = "{\"device\":\"" + D._getDeviceName() + "\", \"v\":\"" + Build.VERSION.RELEASE + "/"
				+ Build.VERSION.SDK_INT + "\"}";
		String address = "https://translations.example/android/services/api/translations/add.php?";
		address += "app_package=" + urlesc(context.getPackageName());
		address += "&lang_code=" + urlesc(changes.langCode);
		address += "&android_id=" + urlesc(getAndroidId());
		address += "&info=" + urlesc(info);
		// data through POST
		String data = "";
		for (int i = 0; i < changes.items.size(); i++) {
			LanguageItem item = changes.items.get(i);
			String valueNameEsc = urlesc(item.valueName);
			// Each item adds two pairs that share its escaped value name as the array key, so an
			// item named hello gives e[hello]=... and t[hello]=..., with the brackets left
			// unescaped.
			data += "&e[" + valueNameEsc + "]=" + urlesc(item.englishString);
			data += "&t[" + valueNameEsc + "]=" + urlesc(item.foreignString);
		}
		data = data.substring(1); // remove first ampersand

		return postData(address, data);
	}

	// runs on the ui thread
	@Override
	protected void onPostExecute(Integer result) {
		D.w(result == SUCCESS_CODE ? "database INSERTION succeeded" : "error on database INSERTION");
	}

	public String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** @return {@link #SUCCESS_CODE} or {@link #ERROR_CODE} */
	@SuppressWarnings("deprecation")
	public int postData(String requestURL, String post) {

		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection con = null;
		Scanner in = null;
		PrintWriter out = null;
		try {
			// connect and send
			con = (HttpURLConnection) new URL(requestURL).openConnection();
			con.setRequestProperty("Accept-Encoding", ""); // disable gzip
			// The length counts bytes in the default charset; the body is all URL-encoded ASCII,
			// so it matches what the PrintWriter writes.
			con.setFixedLengthStreamingMode(post.getBytes().length); // stream the body with a fixed content length
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setConnectTimeout(60 * 1000);// 60sec
			os = con.getOutputStream();
			out = new PrintWriter(os);
			out.write(post);
			out.flush(); // don't close before InputStream constructor, will fail !
			// read the response
			is = con.getErrorStream();
			if (is == null) {
				is = con.getInputStream();
			}
			String s = "";

			in = new Scanner(is);
			while (in.hasNextLine()) {
				// Lines are joined without separators, so the check below sees the response as one
				// string.
				s += in.nextLine();
			}

			// Only a reply starting with {"success" counts as success; any other body, including
			// an empty one, is an error.
			if (s.startsWith("{\"success\"")) {
				D.i("Translation server response: " + s);
				return SUCCESS_CODE;
			} else {
				D.e("Translation server error: " + s);
				A.sendDebugEvent("TranslationSubmitTask.postData() unexpected response", "response=" + s);
				return ERROR_CODE;
			}
		} catch (final Exception e) {
			A.sendDebugEvent("TranslationSubmitTask.data() database connection error", "e="
					+ D.getExceptionInfo(e));
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
			if (in != null) {
				in.close();
			}
			try {
				if (os != null)
					os.close();
				if (out != null)
					out.close();
			} catch (final Exception e) {
				A.sendDebugEvent("TranslationSubmitTask.data() on closing streams error", "e="
						+ D.getExceptionInfo(e));
				e.printStackTrace();
			}
		}
		// Reached only after an exception, since both branches of the try return.
		return ERROR_CODE; // error on exception
	}

	/** @return the string URL-encoded as UTF-8 */
	protected String urlesc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			A.sendDebugEvent("TranslationSubmitTask.doInBackground() UnsupportedEncodingException", "e="
					+ D.getExceptionInfo(e));
			e.printStackTrace(); // should not happen
		}
		// minimal
		return s.replace("&", "%26").replace("#", "%23");
	}

}
