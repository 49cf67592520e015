/*
 * Three SeekBars from the dialog_color_picker layout are the only colour state: getColor rebuilds
 * the colour from their positions each time it is asked. The constructor sets the bars from
 * initialColor before any listener is attached, paints the preview once, and then shares one
 * change listener across all three bars. The OK handler reads the colour again at click time.
 */
package com.calrinia.iosphonex.view.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;

import com.calrinia.iosphonex.R;

/**
 * Picks a colour with red, green and blue bars (0..255), starting from initialColor. The preview
 * follows the bars; OK hands the colour to the listener and closes, Cancel only closes.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private SeekBar sbRed, sbGreen, sbBlue;
    private View preview;

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        // requestWindowFeature must run before setContentView, as the platform requires for window
        // features.
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_color_picker);
        preview = findViewById(R.id.color_picker_preview);
        sbRed = findViewById(R.id.color_picker_sb_red);
        sbGreen = findViewById(R.id.color_picker_sb_green);
        sbBlue = findViewById(R.id.color_picker_sb_blue);
        // Color.red, green and blue extract the 0..255 channels, so 0xff0080ff gives 0, 128 and
        // 255. No listener is attached yet, so these calls do not repaint the preview; it is
        // painted once by hand just below.
        sbRed.setProgress(Color.red(initialColor));
        sbGreen.setProgress(Color.green(initialColor));
        sbBlue.setProgress(Color.blue(initialColor));
        preview.setBackgroundColor(getColor());
        // One listener serves all three bars because each change recomputes the whole colour from
        // every bar, whether the change came from the user or from code.
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sbRed.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbGreen.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbBlue.setOnSeekBarChangeListener(onSeekBarChangeListener);
        findViewById(R.id.btOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener from the constructor is called here without a check, so callers
                // must pass a non-null one.
                listener.onColorSelected(getColor());
                dismiss();
            }
        });
        findViewById(R.id.btCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Color.rgb always sets alpha to 0xff; for example, bars at 0, 128 and 255 give 0xff0080ff.
     */
    private int getColor() {
        return Color.rgb(sbRed.getProgress(), sbGreen.getProgress(), sbBlue.getProgress());
    }
}
