package org.polaric.md_colorfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Stand-in for the outside library org.polaric.md_colorfragment (no registry serves it): a small replacement written
 * from the app's call site. A dialog of colour swatches with the preselected one marked; a tap marks a swatch and
 * tells the host activity (onColorSelection), and closing the dialog tells it the chooser is done (onFragmentDone
 * with the fragment's tag).
 */
public class ColorChooserFragment extends DialogFragment {

    public interface ColorFragmentCallback {
        void onColorSelection(int color);

        void onFragmentDone(String tag);
    }

    public static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
            0xFF03A9F4, 0xFF009688, 0xFF4CAF50, 0xFFFF9800, 0xFF795548, 0xFF607D8B
    };

    public int selectedColor = COLORS[0];
    public GridLayout grid;

    public ColorChooserFragment preselect(int color) {
        selectedColor = color;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        grid = new GridLayout(requireContext());
        grid.setColumnCount(4);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        int margin = size / 6;
        boolean listed = false;
        for (int color : COLORS) {
            listed |= color == selectedColor;
        }
        if (!listed) {
            addSwatch(selectedColor, size, margin);
        }
        for (int color : COLORS) {
            addSwatch(color, size, margin);
        }
        return new AlertDialog.Builder(requireContext())
                .setView(grid)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void addSwatch(int color, int size, int margin) {
        View swatch = new View(requireContext());
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(params);
        swatch.setTag(color);
        swatch.setOnClickListener(v -> select((int) v.getTag()));
        grid.addView(swatch);
        mark(swatch);
    }

    // A swatch is a round of its colour; the selected one has a dark ring.
    public void mark(View swatch) {
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor((int) swatch.getTag());
        if ((int) swatch.getTag() == selectedColor) {
            round.setStroke(swatch.getLayoutParams().width / 10, 0xFF212121);
        }
        swatch.setBackground(round);
    }

    public void select(int color) {
        selectedColor = color;
        for (int i = 0; i < grid.getChildCount(); i++) {
            mark(grid.getChildAt(i));
        }
        if (getActivity() instanceof ColorFragmentCallback) {
            ((ColorFragmentCallback) getActivity()).onColorSelection(color);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof ColorFragmentCallback) {
            ((ColorFragmentCallback) getActivity()).onFragmentDone(getTag());
        }
    }
}
