/*
 * Supplies a generic base fragment that binds itself to a typed host activity and application,
 * builds its root view through an overridable createView, and uses the activity's toolbar menu for
 * its options. onAttach stores the typed activity and app. onCreateView then copies the toolbar,
 * builds the action-mode helper and requires createView to have set fragRootLayout.
 * onActivityCreated registers that root view for drops. Subclasses report readiness through
 * onInitFinished, while onDestroyView, onDestroy and onDetach clear the flags and references that
 * isFinishing and getAttachedActivity read.
 */
package com.solvelin.appsupport.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.actionbar.ActionModeCompat;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.debug.D;
import com.samsung.spensdk.multiwindow_applistener.SMultiWindowDropListener;

@SuppressWarnings("deprecation")
public class BaseContentFragment<APP extends BaseApplication, ACT extends ContentBaseActivity<?, ?, ?, ?>> extends Fragment implements BaseFragmentInterface {

    /**
     * Unchecked exception thrown by getAttachedActivity when activity is null, that is before
     * onAttach or after onDetach.
     */
    public static class ActivityDetachedRuntimeException extends RuntimeException {
    }

    @Override
    public void onDrawerItemSelected(int resId) {
    }

    /**
     * Menu last passed to onCreateOptionsMenu; onCreateView compares it with the toolbar's menu so
     * the items are not added twice.
     */
    public Menu optionsMenu;

    /**
     * Set in onAttach by unchecked casts; activity is set back to null in onDetach, so code that
     * may run after detach must check it or use getAttachedActivity.
     */
    public APP app;
    public ACT activity;
    @Deprecated
    public Context ct;

    public ActionModeCompat actionModeCompat;

    /**
     * Root view that createView must assign; onCreateView and onActivityCreated throw an Error if
     * it is still null.
     */
    protected ViewGroup fragRootLayout;

    /**
     * flag set when the fragment is destroyed, so it will not do unnecessary work
     */
    public boolean exiting = false;

    /**
     * initialised is reset in onDestroyView, but initialisedFirstTime is not reset here, so a
     * recreated view gets onInitFinished again but not onInitFinishedFirstTime.
     */
    protected boolean initialised = false;
    protected boolean initialisedFirstTime = false;

    protected boolean tabsHaveIcons = true;
    /**
     * Optional banner container looked up by id in the root layout; it is shown only when the
     * app's ad type setting equals "banner".
     */
    protected LinearLayout adHolder;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //noinspection unchecked
        this.activity = (ACT) activity;
        //noinspection unchecked
        app = (APP) activity.getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public Toolbar menuToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Options go into the activity's toolbar menu rather than a menu of the fragment's own, so
        // the toolbar must exist before the view is built.
        menuToolbar = activity.menuToolbar;

        ct = activity;
        actionModeCompat = new ActionModeCompat(activity);

        createView(inflater, container);

        if (fragRootLayout == null)
            throw new Error("fragRootLayout was not set");

        if (optionsMenu != menuToolbar.getMenu()) // a view made again keeps the items it added
            onCreateOptionsMenu(menuToolbar.getMenu(), activity.getMenuInflater());

        return fragRootLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (fragRootLayout == null)
            throw new Error("fragRootLayout was not set");

        super.onActivityCreated(savedInstanceState);

        // The check above runs first, and then the whole root view is registered to accept dropped
        // items.
        registerForDrop(fragRootLayout);
    }

    /**
     * Subclasses call this when their content is ready; it marks the fragment initialised and runs
     * onInitFinishedFirstTime until that method's base version has set its flag.
     */
    protected void onInitFinished() {
        initialised = true;

        // first time, after Init finished
        if (!initialisedFirstTime)
            onInitFinishedFirstTime();
    }

    /**
     * called one time after init finished
     */
    protected void onInitFinishedFirstTime() {
        initialisedFirstTime = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        fragRootLayout = (ViewGroup) inflater.inflate(getFragmentLayoutId(), container, false);
        if (fragRootLayout == null)
            throw new Error();

        adHolder = (LinearLayout) fragRootLayout.findViewById(R.id.adHolder);
        if (adHolder != null)
            adHolder.setVisibility("banner".equals(activity.app.settAdType) ? View.VISIBLE : View.GONE);
    }

    public int getFragmentLayoutId() {
        return R.layout.fragment_basic_tab;
    }

    @Override
    public boolean isInitialised() {
        return initialised;
    }

    /**
     * Called by the framework and also directly from onCreateView with the toolbar menu; the menu
     * is stored before inflateMenu so that inflateMenu adds its items to it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu == null)
            throw new Error("invalid menu=" + menu);
        super.onCreateOptionsMenu(menu, inflater);

        optionsMenu = menu;
        inflateMenu();
    }

    /**
     * Does nothing while detached; otherwise it adds the main menu items and makes the settings
     * item open the activity's settings, returning false so the click is not marked as consumed.
     */
    protected void inflateMenu() {
        if (activity != null) {
            activity.getMenuInflater().inflate(R.menu.menu_main, optionsMenu);
            final MenuItem settingsMenuItem = optionsMenu.findItem(R.id.actionSettings);
            if (settingsMenuItem != null)
                settingsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        activity.openSettings();
                        return false;
                    }
                });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Set before super so that isFinishing reports true from here on, even while activity is
        // still set.
        exiting = true;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        initialised = false;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        actionModeCompat = null;
        super.onDetach();
    }

    /**
     * True when there is no activity, the activity is finishing, or onDestroy has run; long work
     * can check this before touching the UI.
     */
    public boolean isFinishing() {
        return (activity == null || activity.isFinishing() || exiting);
    }

    // update ad
    protected void updateAd() {
        activity.adManager.updateBannerAdWithIAPCheck();
    }


    protected void registerForDrag(View v) {

        // Drag and drop needs API level 11 (Honeycomb); older devices only log a warning.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            D.w("registerForDrag not suported");
            return;
        }

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressLint("NewApi")
            public boolean onLongClick(View v) {
                // The drag payload has a text item and a URI item, matching the two declared MIME
                // types, and it is labelled with the activity's class name.
                String[] mimeTypes = {"text/plain", "text/uri-list"};
                ClipData.Item item = new ClipData.Item("Drag & Drop");

                ClipData dragData = new ClipData(activity.getLocalClassName(), mimeTypes, item);
                ClipData.Item uriItem = new ClipData.Item(Uri.parse("http://www.samsung.net/"));
                dragData.addItem(uriItem);

                View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder();
                return v.startDrag(dragData, dragShadowBuilder, null, 0);
            }
        });
    }

    protected SMultiWindowDropListener dl;

    @SuppressLint("NewApi")
    protected void registerForDrop(View v) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            D.w("registerForDrop not suported");
            return;
        }

        // Kept in a field; drops whose clip data is null or holds no URI item are ignored, and
        // items that hold only text are skipped.
        dl = new SMultiWindowDropListener() {
            @SuppressLint("NewApi")
            public void onDrop(DragEvent event) {
                ClipData ss = event.getClipData();
                if (ss != null) {
                    int itemCount = ss.getItemCount();

                    for (int i = 0; i < itemCount; i++) { // the first item that holds a URI
                        ClipData.Item item = ss.getItemAt(i);

                        Uri uri = item.getUri();
                        if (uri != null) {
                            onDropDraggedText(uri.toString());
                            break;
                        }
                    }
                }
            }
        };

        v.setOnDragListener(dl);
    }

    /**
     * receive dragged string (like browser url, links or texts
     *
     * @param draggedText
     */
    protected void onDropDraggedText(String draggedText) {
        // The default only logs the dropped text; subclasses override this to act on it.
        D.msg("Dropped: " + draggedText);
    }

    /**
     * Prints the error and shows its message (or its class name) to the user
     */
    public void handleProcessError(Throwable err) {
        // Errors are ignored once detached, since there is no activity to show the message on.
        if (activity == null)
            return;

        err.printStackTrace();

        String errMsg = err.getMessage();
        // Falls back to the class name when the message is null, empty or the literal "null"; a
        // NullPointerException with no message, for example, is shown as "Error:
        // NullPointerException".
        if (errMsg == null || errMsg.length() == 0 || errMsg.equals("null"))
            errMsg = err.getClass().getSimpleName();

        AH.msg(activity, "Error: " + errMsg);
    }

    @NonNull
    public ACT getAttachedActivity() {
        // Unlike reading the activity field directly, this throws ActivityDetachedRuntimeException
        // instead of returning null.
        if (this.activity == null)
            throw new ActivityDetachedRuntimeException();

        return activity;
    }

}
