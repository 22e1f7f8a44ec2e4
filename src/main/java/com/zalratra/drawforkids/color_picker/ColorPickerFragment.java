/*
 * Builds the colour dialog from a layout of four seek bars and a preview view. Every bar change
 * rebuilds the ARGB colour from the bars' progress and repaints the preview. The Builder passes
 * only the alpha-slider flag, through the arguments bundle, and onCreateDialog reads it back. OK
 * sends the colour to the host activity, and every dismissal also reports to it, so the host must
 * implement ColorSelectionListener or the cast in listener throws.
 */
package com.zalratra.drawforkids.color_picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalratra.drawforkids.R;

import colorpicker.ColorSelectionListener;

/**
 * The colour chooser of the custom type (0): alpha, red, green and blue bars over a preview of the
 * colour. OK hands the ARGB colour to the activity, which implements ColorSelectionListener.
 */
public class ColorPickerFragment extends DialogFragment {
    /**
     * Bundle key for the alpha-bar flag; Builder.show writes it and onCreateDialog reads it.
     */
    private static final String ARG_SHOW_ALPHA = "showAlphaSlider";

    /**
     * Set in onCreateDialog. getColor reads all four bars, so it works only after that has run.
     */
    private SeekBar alphaBar, redBar, greenBar, blueBar;
    private View colorView;

    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.color_dialog, null);
        alphaBar = view.findViewById(R.id.alphaSeekBar);
        redBar = view.findViewById(R.id.redSeekBar);
        greenBar = view.findViewById(R.id.greenSeekBar);
        blueBar = view.findViewById(R.id.blueSeekBar);
        colorView = view.findViewById(R.id.colorView);

        // Without the alpha bar every colour is opaque.
        alphaBar.setProgress(255);
        // requireArguments throws when the fragment has no arguments, so the fragment must be
        // created through Builder.show, which always sets them.
        if (!requireArguments().getBoolean(ARG_SHOW_ALPHA))
            alphaBar.setVisibility(View.GONE);

        SeekBar.OnSeekBarChangeListener previewListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                colorView.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // One listener serves all four bars, since any change needs the whole colour anyway; it
        // also fires on setProgress calls, not only on the user's touches.
        for (SeekBar bar : new SeekBar[]{alphaBar, redBar, greenBar, blueBar})
            bar.setOnSeekBarChangeListener(previewListener);
        // Paints the preview once before any bar moves, so the preview matches the bars' starting
        // positions.
        colorView.setBackgroundColor(getColor());

        // The layout's own set-colour button is hidden; the dialog's OK button takes its place.
        view.findViewById(R.id.setColorButton).setVisibility(View.GONE);

        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getId is the fragment's id, which the listener receives as the dialog
                        // id.
                        listener().onColorSelected(getId(), getColor());
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for every way the dialog closes. On OK it follows onColorSelected, because the
        // button handler runs before the dialog dismisses.
        super.onDismiss(dialog);
        listener().onDialogDismissed(getId());
    }

    private int getColor() {
        // Color.argb packs the four progress values. For example, bars at 128, 0, 0, 255 give
        // half-transparent blue, 0x800000FF.
        return Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(),
                blueBar.getProgress());
    }

    private ColorSelectionListener listener() {
        return (ColorSelectionListener) requireActivity();
    }

    /**
     * A fluent collector of dialog settings; of its three fields, only showAlphaSlider reaches the
     * fragment.
     */
    public static class Builder {
        private int dialogType;
        private boolean showAlphaSlider;
        private boolean allowCustom;

        /**
         * Only the custom type (0) exists, and it is always custom, so the type and allowCustom
         * change nothing in the dialog.
         */
        public Builder setDialogType(int dialogType) {
            this.dialogType = dialogType;
            return this;
        }

        public Builder setShowAlphaSlider(boolean showAlphaSlider) {
            this.showAlphaSlider = showAlphaSlider;
            return this;
        }

        public Builder setAllowCustom(boolean allowCustom) {
            this.allowCustom = allowCustom;
            return this;
        }

        public void show(FragmentActivity activity) {
            Bundle args = new Bundle();
            // Fragment arguments survive re-creation of the fragment, so the flag is read from
            // them rather than kept in a field.
            args.putBoolean(ARG_SHOW_ALPHA, showAlphaSlider);
            ColorPickerFragment fragment = new ColorPickerFragment();
            fragment.setArguments(args);
            // Shown under the tag color_picker in the activity's support fragment manager.
            fragment.show(activity.getSupportFragmentManager(), "color_picker");
        }
    }
}
