/*
 * A popup keypad that edits a target EditText taken from EditTextParams. The constructor inflates
 * the keypad and wires every key. Digit and hex keys, dot and minus append to the field; clear
 * empties it; delete drops the last character; OK dismisses the popup and fires the params'
 * text-changed listener. show calls setTarget, which also enables or disables dot and minus from
 * the field's input type, and then places the popup above the field. The keys all use curET, so
 * setTarget must have run before any key is pressed.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.helper.EditTextParams;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.debug.D;

public class NumpadPopupWindow extends PopupWindow
{
    Context context;

    LinearLayout layout;

    EditTextParams etp = null;

    /**
     * Field that every key press edits; set only by setTarget.
     */
    EditText curET = null;

    boolean hexKeys = false;

    public NumpadPopupWindow(Context context, AttributeSet attrs, int defStyle, boolean hexKeys)
    {
        super(context, attrs, defStyle);

        // Assigned before init because init reads it to decide whether the extra key rows stay
        // visible.
        this.hexKeys = hexKeys;

        init(context);
    }

    public NumpadPopupWindow(Context context)
    {
        // The shorter constructors always pass hexKeys false.
        this(context, null, 0, false);
    }

    public NumpadPopupWindow(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0, false);
    }

    public NumpadPopupWindow(Context context, AttributeSet attrs, int defStyle)
    {
        this(context, attrs, defStyle, false);
    }

    void init(Context context)
    {
        D.w("");
        this.context = context;
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes input focus while it is open.
        setFocusable(true);

        // inflate layout
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = (LinearLayout) inflater.inflate(R.layout.dlg_numpad, null);

//------------------------ Buttons start

        prepareNumButton((Button) layout.findViewById(R.id.num_0));
        prepareNumButton((Button) layout.findViewById(R.id.num_1));
        prepareNumButton((Button) layout.findViewById(R.id.num_2));
        prepareNumButton((Button) layout.findViewById(R.id.num_3));
        prepareNumButton((Button) layout.findViewById(R.id.num_4));
        prepareNumButton((Button) layout.findViewById(R.id.num_5));
        prepareNumButton((Button) layout.findViewById(R.id.num_6));
        prepareNumButton((Button) layout.findViewById(R.id.num_7));
        prepareNumButton((Button) layout.findViewById(R.id.num_8));
        prepareNumButton((Button) layout.findViewById(R.id.num_9));
        // The A to F keys are wired like the digits and append their own label text.
        prepareNumButton((Button) layout.findViewById(R.id.num_A));
        prepareNumButton((Button) layout.findViewById(R.id.num_B));
        prepareNumButton((Button) layout.findViewById(R.id.num_C));
        prepareNumButton((Button) layout.findViewById(R.id.num_D));
        prepareNumButton((Button) layout.findViewById(R.id.num_E));
        prepareNumButton((Button) layout.findViewById(R.id.num_F));

        layout.findViewById(R.id.num_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                close();
            }
        });

        layout.findViewById(R.id.num_clear).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears the whole field, regardless of the selection.
                curET.setText("");
            }
        });

        layout.findViewById(R.id.num_del).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // With a selection the text is wiped first, so nothing more is removed; otherwise
                // the last character goes regardless of the cursor position, e.g. "12.5" becomes
                // "12." with the cursor at the end.
                num_delSelected();

                Editable txt = curET.getText();
                if (txt.length() > 0)
                {
                    curET.setText(txt.subSequence(0, txt.length() - 1));
                    curET.setSelection(curET.getText().length());
                }
            }
        });

        layout.findViewById(R.id.num_dot).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                num_delSelected();
                // Dot and minus are appended at the end of the text, not at the cursor.
                curET.append(".");
            }
        });

        layout.findViewById(R.id.num_minus).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                num_delSelected();
                curET.append("-");
            }
        });

        // Without hexKeys, the rows num_line_A and num_line_D are set to GONE, so they also take
        // no space.
        if (!hexKeys)
        {
            layout.findViewById(R.id.num_line_A).setVisibility(View.GONE);
            layout.findViewById(R.id.num_line_D).setVisibility(View.GONE);
        }

        layout.findViewById(R.id.num_main).setBackgroundResource(R.drawable.abc_popup_background_mtrl_mult);

//------------------------ Buttons end

        D.w("v=" + layout);
        setContentView(layout);
    }

    // close dialog and notify the text change
    private void close()
    {
        D.i("");
        dismiss();

        // Fires after dismiss; only the OK key reaches this method.
        etp.onEditTextChangedListener.onTextChanged();
    }

    void prepareNumButton(Button btn)
    {
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Appends the button's label and moves the cursor after it, e.g. "12" and key 3
                // give "123".
                num_delSelected();
                curET.append(((Button) v).getText());
                curET.setSelection(curET.getText().length());
            }
        });
    }

    void num_delSelected()
    {
        // Any non-empty selection wipes the entire text, not just the selected part, so the next
        // key starts a fresh value; e.g. with all of "45" selected, key 7 gives "7".
        if (curET.getSelectionEnd() > curET.getSelectionStart())
            curET.setText("");
    }

    public void setTarget(EditTextParams editTextParams)
    {
        // A null argument keeps the previous target and key states.
        if (editTextParams != null)
        {
            this.etp = editTextParams;
            this.curET = editTextParams.et;

            // Minus is enabled for non-number fields or for signed numbers, and dot for non-number
            // fields or for decimals; a plain TYPE_CLASS_NUMBER field disables both.
            boolean isNumber = ((curET.getInputType() & InputType.TYPE_CLASS_NUMBER) != 0);
            boolean isSigned = ((curET.getInputType() & InputType.TYPE_NUMBER_FLAG_SIGNED) != 0);
            boolean isDecimal = ((curET.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
            layout.findViewById(R.id.num_minus).setEnabled(!isNumber || isSigned);
            layout.findViewById(R.id.num_dot).setEnabled(!isNumber || isDecimal);
        }
    }

    public void show(EditTextParams editTextParams)
    {
        if (editTextParams != null)
        {
            setTarget(editTextParams);
            // Guards against params whose et is null.
            if (curET == null)
                throw new Error("invalid curET=" + curET);
            View v = editTextParams.et;
            int[] pos = new int[2];
            this.curET.getLocationOnScreen(pos);
            // x places the popup's left edge 224 dp left of the field's right edge, and y places
            // it 230 dp above the field's top, plus 112 dp more when the hex rows are shown; at
            // density 1, a field at x=100 px that is 300 px wide gives x=176.
            int x = pos[0] + v.getWidth() - AH.pxFromDp(context, 224);
            int y = pos[1] - AH.pxFromDp(context, 230);
            if (hexKeys)
                y -= AH.pxFromDp(context, 112);

            // The context must be an Activity here; anchoring to its decor view with TOP|LEFT
            // gravity makes x and y offsets from the window's top-left corner.
            Activity activity = (Activity) context;
            showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, x, y);
        }
    }
}
