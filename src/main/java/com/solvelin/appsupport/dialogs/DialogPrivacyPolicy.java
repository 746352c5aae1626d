/*
 * Shows the privacy policy in a fixed-size dialog. The policy is either HTML text read from a raw
 * resource or a page loaded from a URL into a WebView. The close button cancels the dialog, and
 * the cancel listener then reports true to the optional OnFinishedListener. readRawTextFile is a
 * standalone helper that reads a raw resource into one string.
 */
package com.solvelin.appsupport.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.SH;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DialogPrivacyPolicy {
    public interface OnFinishedListener {
        void onFinished(boolean success);
    }

    /**
     * Passing 0 as the resource id makes the URL branch run.
     */
    public static void show(BaseActivity<?, ?, ?> activity, String privacyPolicyUrl, final OnFinishedListener onFinishedListener) {
        show(activity, 0, privacyPolicyUrl, onFinishedListener);
    }

    public static void show(BaseActivity<?, ?, ?> activity, int privacyPolicyResourceId, final OnFinishedListener onFinishedListener) {
        show(activity, privacyPolicyResourceId, null, onFinishedListener);
    }

    /**
     * A positive resource id takes priority over the URL. With neither, the dialog shows only the
     * title and the close button.
     */
    public static void show(BaseActivity<?, ?, ?> activity, int privacyPolicyResourceId, String privacyPolicyUrl, final OnFinishedListener onFinishedListener) {
        ExtAlertDialog dlg = new ExtAlertDialog(activity);
        dlg.setTitle(R.string.Privacy_policy);
        if(privacyPolicyResourceId > 0) {
            ScrollView dlgScroll = new ScrollView(activity);
            // The background comes from the current theme's dialogBackgroundColor attribute.
            dlgScroll.setBackgroundColor(AH.getCurrentThemeAttrColor(activity, R.attr.dialogBackgroundColor));
            LinearLayout dlgView = new LinearLayout(activity);
            dlgView.setOrientation(LinearLayout.VERTICAL);
            dlgScroll.addView(dlgView);
            LinearLayout dlgInfoView = new LinearLayout(activity);
            dlgInfoView.setOrientation(LinearLayout.VERTICAL);
            // Padding is horizontal only, from AH.px(activity, 18).
            int pad = AH.px(activity, 18);
            dlgInfoView.setPadding(pad, 0, pad, 0);
            dlgView.addView(dlgInfoView);
            TextView txt = new TextView(activity);

            String policyText = readRawTextFile(activity, privacyPolicyResourceId);
            // API 24 and later use compact mode with line breaks for div, list, list item and
            // paragraph separators; older versions use the single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt.setText(Html.fromHtml(policyText, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
            } else
                txt.setText(Html.fromHtml(policyText));
            txt.setPadding(0, AH.px(activity, 4), 0, 0);
            dlgInfoView.addView(txt);
            dlg.setView(dlgScroll);
        } else if (privacyPolicyUrl != null) {
            WebView webView = new WebView(activity);
            webView.loadUrl(privacyPolicyUrl);
            dlg.setView(webView);
        }
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.button_text_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Cancelling rather than dismissing sends the close button through the cancel
                    // listener, so the finished callback fires on a normal close.
                    dialog.cancel();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Always reports true; no path in this method reports false.
                if (onFinishedListener != null)
                    onFinishedListener.onFinished(true);
            }
        });
        // Sets the window to AH.px(activity, 290) in both width and height before it is shown.
        dlg.getWindow().setLayout(AH.px(activity, 290), AH.px(activity, 290));
        dlg.show();
    }

    /**
     * Reads the raw resource line by line and appends '\n' after each line, so a file "a\nb" with
     * no final newline comes back as "a\nb\n". Returns null if reading throws an IOException.
     */
    public static String readRawTextFile(Context context, int resId)
    {
        InputStream inputStream = context.getResources().openRawResource(resId);

        InputStreamReader inputReader = new InputStreamReader( inputStream );
        BufferedReader bufferedReader = new BufferedReader( inputReader );
        StringBuilder text = new StringBuilder();
        String line;
        String result = null;

        try
        {
            while (( line = bufferedReader.readLine()) != null ) {
                text.append( line );
                text.append( '\n' );
            }
        }
        catch (IOException e)
        {
            return result;
        }
        finally
        {
            SH.closeStreamSafe(bufferedReader);
        }
        result = text.toString();
        return result;
    }
}
