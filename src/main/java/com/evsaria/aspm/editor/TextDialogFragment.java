/*
 * Shows a full-screen dialog where the user types text, picks its color from a color wheel and
 * picks its typeface from a horizontal font list. showDialog puts the starting text and color into
 * the arguments and stores the typeface and host activity in static fields; onViewCreated reads
 * them back, fills the font list and wires the buttons. The chosen color lives in colorCode and
 * the font in the shared static selectedTypeface. Pressing done closes the dialog and passes any
 * non-empty text, with the color and typeface, to the listener set with setListener.
 */
package com.evsaria.aspm.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.evsaria.aspm.R;
import com.evsaria.aspm.feed.FontAdapter;
import com.evsaria.aspm.utils.AppHelper;

import java.util.ArrayList;

public class TextDialogFragment extends DialogFragment {
    public static final String TAG = "TextDialogFragment";
    /**
     * Static, so the last chosen font carries over to the next dialog opened through newInstance.
     * Font taps write it directly.
     */
    public static Typeface selectedTypeface;
    /**
     * Set by newInstance and showDialog. onViewCreated uses it to build the font loader, the
     * layout manager and the input method manager.
     */
    static Activity activity;
    AppHelper fontLoader;
    FontAdapter fontAdapter;
    ProgressBar fontProgress;
    RecyclerView fontRecycler;
    ArrayList<Typeface> fonts = new ArrayList<>();
    private TextView doneText;
    private TextView colorText;
    private EditText inputText;
    private InputMethodManager inputMethodManager;
    private OnTextDoneListener listener;
    /**
     * Starts from the extra_color_code argument and is replaced when the picker's OK button is
     * pressed.
     */
    private int colorCode;
    private int flag = 0;

    /**
     * Opens an empty dialog with white text and whichever typeface was last selected, which is
     * null if none ever was.
     */
    public static TextDialogFragment newInstance(AppCompatActivity hostActivity) {
        activity = hostActivity;
        return showDialog(hostActivity, "", ContextCompat.getColor(hostActivity, R.color.white), selectedTypeface);
    }

    /**
     * Shows the dialog right away and returns it, so the caller attaches a listener afterwards.
     * Text and color travel in the arguments Bundle, while the typeface is kept only in the static
     * field.
     */
    public static TextDialogFragment showDialog(AppCompatActivity hostActivity, String text, int color, Typeface typeface) {
        activity = hostActivity;
        Bundle args = new Bundle();
        args.putString("extra_input_text", text);
        args.putInt("extra_color_code", color);
        selectedTypeface = typeface;
        TextDialogFragment fragment = new TextDialogFragment();
        fragment.setArguments(args);
        fragment.show(hostActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    private void showColorPicker() {
        try {
            // The live selection callback does nothing; a color is applied, to both the text and
            // its hint, only when OK is pressed. Exceptions while building or showing the picker
            // are swallowed, so the picker then does not appear.
            ColorPickerDialogBuilder.with(getActivity()).setTitle("Choose color").initialColor(getResources().getColor(R.color.textLightIndigo)).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int selectedColor) {
                }
            }).setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    TextDialogFragment.this.inputText.setTextColor(selectedColor);
                    TextDialogFragment.this.inputText.setHintTextColor(selectedColor);
                    TextDialogFragment.this.colorCode = selectedColor;
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).build().show();
        } catch (Exception e) {
        }
    }

    /**
     * Gets the font list from the helper on the calling thread, then posts the adapter setup to
     * the UI thread. With a null or empty list nothing is posted, so the progress bar stays
     * visible and the list stays empty.
     */
    private void loadFonts() {
        final ArrayList fontList = fontLoader.loadFonts();
        if (fontList != null && fontList.size() > 0) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TextDialogFragment.this.fontProgress.setVisibility(View.GONE);
                            fontAdapter = new FontAdapter(getActivity(), fontList);
                            fontAdapter.setOnFontClickListener(new FontAdapter.OnFontClickListener() {
                                @Override
                                public void onFontSelected(Typeface typeface) {
                                    // Writes the shared static field, so the choice reaches the
                                    // done callback and later dialogs.
                                    selectedTypeface = typeface;
                                    inputText.setTypeface(typeface);
                                }
                            });
                            fontRecycler.setAdapter(fontAdapter);
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    public void setListener(OnTextDoneListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tempadd_text_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The layout covers the whole window.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Removes the default window background, so only what the layout itself draws is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception during setup is swallowed, and the steps after it are skipped, click
        // listeners included.
        try {
            this.fontLoader = new AppHelper(activity);
            this.fontLoader.logModule("Text dialog");
            this.inputText = view.findViewById(R.id.add_text_edit_text);
            this.fontProgress = view.findViewById(R.id.pb_fonts);
            this.colorText = view.findViewById(R.id.tv_add_color);
            this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            this.doneText = view.findViewById(R.id.add_text_done_tv);
            this.fontRecycler = view.findViewById(R.id.add_text_color_picker_recycler_view);
            this.fontRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            this.fontRecycler.setHasFixedSize(true);
            // Runs before the arguments are applied; the adapter itself is attached later by the
            // task posted to the UI thread.
            loadFonts();
            this.inputText.setText(getArguments().getString("extra_input_text"));
            this.colorCode = getArguments().getInt("extra_color_code");
            this.inputText.setTextColor(this.colorCode);
            // The typeface comes from the static field, not from the arguments.
            this.inputText.setTypeface(selectedTypeface);
            // The keyboard opens without waiting for focus.
            this.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            this.doneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden and the dialog dismissed before the text is read.
                    // Empty text closes the dialog without calling the listener.
                    TextDialogFragment.this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    TextDialogFragment.this.dismiss();
                    String text = TextDialogFragment.this.inputText.getText().toString();
                    if (!TextUtils.isEmpty(text) && TextDialogFragment.this.listener != null) {
                        TextDialogFragment.this.listener.onTextDone(text, TextDialogFragment.this.colorCode, selectedTypeface);
                    }
                }
            });
            this.colorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextDialogFragment.this.showColorPicker();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Receives the entered text, the chosen color int and the selected typeface, which can be null
     * if no font was ever picked.
     */
    public interface OnTextDoneListener {
        void onTextDone(String text, int color, Typeface typeface);
    }
}
