/*
 * Stand-in for the chiralcode ColorPickerDialog library, written for this project from its
 * callers; no registry serves the library. A dialog of colour swatches: twelve hues, the
 * caller's initial colour and five greys from white to black. Tapping a swatch hands its colour
 * to the listener and closes the dialog. Each swatch's content description is its colour as
 * "#aarrggbb".
 */
package chiralcode.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerDialog extends AlertDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final int COLUMNS = 6;

    private final OnColorSelectedListener listener;

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
        int[] colors = new int[3 * COLUMNS];
        for (int i = 0; i < 12; i++) {
            colors[i] = Color.HSVToColor(new float[] { i * 30f, 1f, 1f });
        }
        colors[12] = initialColor;
        for (int i = 13; i < colors.length; i++) {
            int v = 255 * (colors.length - 1 - i) / (colors.length - 14);
            colors[i] = Color.rgb(v, v, v);
        }

        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int gap = (int) (4 * density);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(gap * 2, gap * 2, gap * 2, gap * 2);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            final int color = colors[i];
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setContentDescription(String.format("#%08x", color));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ColorPickerDialog.this.listener.onColorSelected(color);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(gap, gap, gap, gap);
            row.addView(swatch, lp);
        }
        setView(grid);
    }
}
