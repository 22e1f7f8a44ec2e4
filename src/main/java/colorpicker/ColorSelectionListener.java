/*
 * Callbacks from the colour picker, both keyed by the id of the picker fragment.
 */
package colorpicker;

/**
 * Hears from ColorPickerFragment: the chosen ARGB colour, and the closing of the dialog.
 */
public interface ColorSelectionListener {
    void onColorSelected(int dialogId, int color);

    void onDialogDismissed(int dialogId);
}
