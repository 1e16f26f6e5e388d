/*
 * Hosts three seek bars for brightness, contrast and saturation and turns each raw progress into
 * an edit value for an optional EditListener. The fragment sets itself as the listener of all
 * three bars. A progress change is mapped according to the bar's view id, and touch start and stop
 * become onEditStarted and onEditStopped. The bars exist only after onCreateView, so resetSeekBars
 * must not run before then.
 */
package com.evsaria.aspm.stickerdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.evsaria.aspm.R;

public class EditImageFragment extends Fragment implements SeekBar.OnSeekBarChangeListener
{

    /**
     * These fields are null until onCreateView assigns them.
     */
    AppCompatSeekBar brightnessSeekBar;
    AppCompatSeekBar contrastSeekBar;
    AppCompatSeekBar saturationSeekBar;

    private EditListener listener;

    public interface EditListener
    {

        void onBrightnessChanged(int brightness);

        void onSaturationChanged(float saturation);

        void onContrastChanged(float contrast);

        void onEditStarted();

        void onEditStopped();

    }

    public EditImageFragment()
    {
    }

    /**
     * Restores the starting positions set in onCreateView. SeekBar reports a changed progress to
     * its listener, so a bar that was moved sends its neutral value through onProgressChanged.
     */
    public void resetSeekBars()
    {
        brightnessSeekBar.setProgress(100);
        contrastSeekBar.setProgress(0);
        saturationSeekBar.setProgress(10);
    }

    public void setEditListener(EditListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.tempfragment_edit_image, container, false);

        brightnessSeekBar = view.findViewById(R.id.seekbar_brightness);
        contrastSeekBar = view.findViewById(R.id.seekbar_contrast);
        saturationSeekBar = view.findViewById(R.id.seekbar_saturation);

        // Progress 0 to 200 becomes brightness -100 to 100, with 100 as the neutral point.
        brightnessSeekBar.setMax(200);
        brightnessSeekBar.setProgress(100);

        // Progress 0 to 20 becomes contrast 1.0 to 3.0, so the default 0 leaves contrast
        // unchanged.
        contrastSeekBar.setMax(20);
        contrastSeekBar.setProgress(0);

        // saturation = progress * 0.1, so progress 10 keeps the original saturation
        saturationSeekBar.setMax(30);
        saturationSeekBar.setProgress(10);

        brightnessSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);

        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

        if (listener != null) {
            // For example, progress 150 gives brightness 50, and progress 30 gives -70.
            if (seekBar.getId() == R.id.seekbar_brightness)
                listener.onBrightnessChanged(progress - 100);

            // For example, progress 5 gives (10 + 5) * 0.1 = 1.5.
            if (seekBar.getId() == R.id.seekbar_contrast)
                listener.onContrastChanged((10 + progress) * .1f);

            if (seekBar.getId() == R.id.seekbar_saturation)
                listener.onSaturationChanged(progress * .1f);
        }

    }

    /**
     * Start and stop fire for whichever bar is touched; the listener is not told which bar it is.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        if (listener != null)
            listener.onEditStarted();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (listener != null)
            listener.onEditStopped();
    }

}
