/*
 * Stand-in for a colour picker view (not served): a title, a swatch of the current colour, one
 * slider for each of red, green and blue, and, when a picker bitmap is given, that bitmap, on
 * which a touch picks the colour under the finger. Dragging reports fast previews; letting go
 * reports the final colour.
 */
package de.devmil.common.ui.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorSelectorView extends LinearLayout {
    private final TextView title;
    private final View swatch;
    private final SeekBar[] channels = new SeekBar[3];
    private int color;
    private boolean settingColor;
    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged(int color, boolean fastPreview);
    }

    public ColorSelectorView(Context context, final Bitmap pickerBitmap) {
        super(context);
        setOrientation(VERTICAL);
        title = new TextView(context);
        addView(title);
        swatch = new View(context);
        addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT, (int)(24 * getResources().getDisplayMetrics().density)));
        for(int i = 0; i < 3; i++) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(!settingColor)
                        changeColor(Color.argb(Color.alpha(color), channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress()), true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { changeColor(color, false); }
            });
            channels[i] = bar;
            addView(bar);
        }
        if(pickerBitmap != null) {
            ImageView picker = new ImageView(context);
            picker.setImageBitmap(pickerBitmap);
            picker.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int)(event.getX() * pickerBitmap.getWidth() / Math.max(1, v.getWidth()));
                    int y = (int)(event.getY() * pickerBitmap.getHeight() / Math.max(1, v.getHeight()));
                    x = Math.max(0, Math.min(pickerBitmap.getWidth() - 1, x));
                    y = Math.max(0, Math.min(pickerBitmap.getHeight() - 1, y));
                    changeColor(pickerBitmap.getPixel(x, y), event.getAction() != MotionEvent.ACTION_UP);
                    return true;
                }
            });
            addView(picker);
        }
    }

    public void setTitle(String text) { title.setText(text); }

    public void setOnColorChangedListener(OnColorChangedListener listener) { this.listener = listener; }

    /** Shows the colour without reporting it. */
    public void setColor(int color) {
        this.color = color;
        settingColor = true;
        channels[0].setProgress(Color.red(color));
        channels[1].setProgress(Color.green(color));
        channels[2].setProgress(Color.blue(color));
        settingColor = false;
        swatch.setBackgroundColor(color);
    }

    private void changeColor(int newColor, boolean fastPreview) {
        setColor(newColor);
        if(listener != null)
            listener.onColorChanged(newColor, fastPreview);
    }
}
