/*
 * Keeps a note per tab in a public field: createContentView makes an editor, restoreState puts the
 * note into it, and onPersistState copies the editor's text back. restoreState needs
 * createContentView to have run first.
 */
package com.solvelin.example;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivityTab;

/** A tab holding a note; the note is kept with the tab when the state is persisted. */
public class ExampleTab extends TabbedBaseActivityTab {
    private static final long serialVersionUID = 1L;

    public String note = "";
    /**
     * Transient, so it is null in a tab read back from persisted state until createContentView
     * runs. The null check in onPersistState keeps the stored note then.
     */
    private transient EditText editor;

    public ExampleTab(@Nullable String name) {
        super(name);
    }

    @Override
    public View createContentView(@Nullable ViewGroup parent) {
        editor = new EditText(parent.getContext());
        editor.setHint(getUsableName());
        return editor;
    }

    @Override
    public void restoreState() {
        editor.setText(note);
    }

    @Override
    public void onPersistState() {
        if (editor != null)
            note = editor.getText().toString();
    }
}
