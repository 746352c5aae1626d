/*
 * Settings activity that hosts a BasePreferenceFragment and serves its callbacks: subclass setup
 * through onCreatePrefereces, string lookup through t, the about-app dialog and reports of ad
 * setting changes. The fragment is located once the layout is set, either by tag or by its layout
 * id. While resumed, the fragment registers this activity as the shared preference listener. The
 * home button closes the activity.
 */
package com.solvelin.appsupport.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.preference.PreferenceFragment;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.state.BaseActivityState;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.analytics.A;

@SuppressWarnings("deprecation")
public abstract class PreferenceBaseActivity
        extends BaseActivity<BaseApplication, BaseDrawerFragment<?>, BaseActivityState>
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public BasePreferenceFragment frag;

    /**
     * Dialog id that the fragment's version entry passes to showDialog.
     */
    public final int DIALOG_ABOUT_APP = 0;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_settings;
    }

    @Override
    protected void initContentLayout()
    {
        super.initContentLayout();

        FragmentManager fm = getSupportFragmentManager();
        frag = (BasePreferenceFragment)fm.findFragmentByTag("frag");
        // Falls back to the id for a fragment declared in the layout instead of one added under a
        // tag.
        if (frag == null)
            frag = (BasePreferenceFragment)fm.findFragmentById(R.id.frag);
    }

    @Override
    protected boolean hasDrawer()
    {
        return false;
    }

    @Override
    public Class<?> getPreferenceClass()
    {
        return PreferenceBaseActivity.class;
    }

    /**
     * Called from BasePreferenceFragment.onCreate after the titles are localized and before the
     * shared entries are wired; frag is the fragment being built.
     */
    public abstract void onCreatePrefereces(PreferenceFragment frag, SharedPreferences sPrefs);

    // ==============================================================================
    /**
     * Callback called when a preference value has been changed.
     * This method is automatically called from the parent fragment.<br/>
     * </br/> Changes of the ad settings are reported as behavior events.
     *
     * @param sPrefs
     *            the shared preference handle.
     * @param key
     *            the changed key.
     */
    // ==============================================================================
    public void onSharedPreferenceChanged(SharedPreferences sPrefs, String key)
    {
        // Only show_ads and sett_ad_type are reported; other keys are ignored. A missing show_ads
        // counts as false.
        if (key.equals("show_ads"))
            A.sendBehaviorEvent("show_ads changed", sPrefs.getBoolean("show_ads", false) ? "enabled ads"
                    : "disabled ads");
        if (key.equals("sett_ad_type"))
        {
            // A missing sett_ad_type is reported as null.
            String adType = sPrefs.getString("sett_ad_type", null);
            A.sendBehaviorEvent("sett_ad_type changed", adType);
        }
    }

    // ==============================================================================
    // Activity callbacks
    // ==============================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean res;
        switch (item.getItemId())
        {
        case android.R.id.home:
            finish();
            res = true;
            break;
        default:
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    // ==============================================================================
    /**
     * Shorthand method for
     * {@link android.content.res.Resources#getString(int) getString(int) in
     * Resources}
     * object
     */
    // ==============================================================================
    public String t(int resource)
    {
        return getResources().getString(resource);
    }

    // ==============================================================================

    protected View getAboutAppDialogView()
    {
        // Inflated without a parent because the view is placed into an AlertDialog.
        ScrollView sv = (ScrollView)getLayoutInflater().inflate(R.layout.dialog_about_app, (ViewGroup)null);
        sv.setBackgroundColor(AH.getCurrentThemeAttrColor(this, R.attr.dialogBackgroundColor));
        TextView tv = (TextView)sv.findViewById(R.id.devMessage);
        // The developer title replaces $1 in the developer message.
        tv.setText(t(R.string.dialog_about_developer_message, t(R.string.developer_title)));
        CharSequence[] credits = getResources().getTextArray(R.array.credits);
        // Each credits entry gets its own TextView, padded 8dp on top, with LinkMovementMethod so
        // its links respond to taps. With no credits, both the label and the container are hidden.
        if (credits.length > 0)
        {
            LinearLayout licenses = (LinearLayout)sv.findViewById(R.id.licenses);
            int spacing = AH.pxFromDp(this, 8);
            for (int i = 0; i < credits.length; i++)
            {
                TextView license = new TextView(this);
                license.setPadding(0, spacing, 0, 0);
                license.setText(credits[i]);
                license.setMovementMethod(LinkMovementMethod.getInstance());
                licenses.addView(license);
            }
        }
        else
        {
            sv.findViewById(R.id.creditsLabel)
                    .setVisibility(View.GONE);
            sv.findViewById(R.id.licenses)
                    .setVisibility(View.GONE);
        }
        return sv;
    }

    // ==============================================================================
    /**
     * Called when a dialog is requested, creating the needed components.
     *
     * @param id
     *            the ID of the dialog (must be unique).
     *
     * @return the new dialog (usually AlertDialog or its subclasses).
     */
    // ==============================================================================
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        // The managed-dialog API calls this on the first showDialog for an id and reuses that
        // dialog afterwards.
        switch (id)
        {
        case DIALOG_ABOUT_APP:
            AlertDialog.Builder mthankstoDialog = new ExtAlertDialog.Builder(this);
            mthankstoDialog.setIcon(android.R.drawable.ic_dialog_info);
            mthankstoDialog.setTitle(R.string.settings_about_app_title);
            mthankstoDialog.setView(getAboutAppDialogView());
            mthankstoDialog.setPositiveButton(R.string.button_text_close, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            dialog = mthankstoDialog.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    // ==============================================================================
    /**
     * Shorthand method for
     * {@link android.content.res.Resources#getString(int) getString(int) in
     * Resources}
     * object, replacing each "$n" placeholder with the n-th replacement
     */
    // ==============================================================================
    protected String t(int resource, String... replacements)
    {
        String str = getResources().getString(resource);
        // Replaces "$1" with the first replacement, "$2" with the second, and so on, as literal
        // text. For example, "Hello $1, $2 left" with ("you", "3") gives "Hello you, 3 left";
        // placeholders without a matching argument stay as they are.
        if (replacements.length > 0)
            for (int i = 0; i < replacements.length; i++)
            {
                String patern = "$" + (i + 1);
                str = str.replace(patern, replacements[i]);
            }
        return str;
    }
}
