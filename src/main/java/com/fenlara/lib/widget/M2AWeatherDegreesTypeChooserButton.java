/*
 * Two-option switch built from a radio group and exposed through Checkable, where checked means
 * the "on" button is selected. Both setChecked and user changes in the radio group recolor the
 * labels through check: the selected button gets the highlight color and the other the normal
 * color. A registered listener then receives the new state, read back from the "on" button.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;

public class M2AWeatherDegreesTypeChooserButton extends FrameLayout implements Checkable {

    private static final String TAG = M2AWeatherDegreesTypeChooserButton.class.getName();
    private RadioButton radioButtonOn;
    private RadioButton radioButtonOff;
    private RadioGroup radioGroup;

    public M2AWeatherDegreesTypeChooserButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        M2ALog.d(TAG, "M2AWeatherDegreesTypeChooserButton()");
        init(context);
    }

    public M2AWeatherDegreesTypeChooserButton(Context context) {
        super(context);
        M2ALog.d(TAG, "M2AWeatherDegreesTypeChooserButton()");
        init(context);
    }

    /**
     * Both constructors end here. The group and both buttons must exist in the inflated layout, or
     * later calls throw NullPointerException.
     */
    private void init(Context context) {
        M2ALog.d(TAG, "init()");

        LayoutInflater.from(context).inflate(R.layout.weather_degrees_type_chooser, this, true);
        this.radioGroup = (RadioGroup) findViewById(R.id.rg_weather_degrees_type_chooser_container);
        this.radioButtonOn = (RadioButton) findViewById(R.id.rb_weather_degrees_type_chooser_on);
        this.radioButtonOff = (RadioButton) findViewById(R.id.rb_weather_degrees_type_chooser_off);
    }

    /**
     * Each button is set explicitly, one selected and one cleared, before the labels are
     * recolored.
     */
    public void setChecked(boolean checked) {
        M2ALog.i(TAG, "setChecked: ");
        radioButtonOn.setChecked(checked);
        radioButtonOff.setChecked(!checked);

        check(checked);
    }

    public boolean isChecked() {
        // The state is read from the "on" button alone.
        boolean res = radioButtonOn.isChecked();
        M2ALog.d(TAG, String.format("isChecked(): %s", res));
        return res;
    }

    public void toggle() {
    }

    /**
     * Both drawables are cast to ColorDrawable, so the resources must be plain colors or a
     * ClassCastException is thrown. With checked=true, the "on" label gets the highlight color and
     * the "off" label the normal one.
     */
    private void check(boolean checked) {
        M2ALog.d(TAG, "check()");
        ColorDrawable colorOff = (ColorDrawable)ContextCompat.getDrawable(getContext(), R.drawable.config_color_nav_btn);
        ColorDrawable colorOn = (ColorDrawable) ContextCompat.getDrawable(getContext(), R.drawable.config_color_nav_high);
        if (checked) {
            radioButtonOff.setTextColor(colorOff.getColor());
            radioButtonOn.setTextColor(colorOn.getColor());
        } else {
            radioButtonOff.setTextColor(colorOn.getColor());
            radioButtonOn.setTextColor(colorOff.getColor());
        }
    }

    /**
     * Replaces any earlier listener on the radio group. On each change the state is re-read, the
     * labels recolored and the callback told.
     */
    public void setOnCheckedChangeListener(M2AWeatherDegreesTypeChooserButton.OnCheckedChangeListener onCheckedChangeListener) {
        M2ALog.d(TAG, "setOnCheckedChangeListener()");
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                M2ALog.d(TAG, "onCheckedChanged()");
                boolean checked = isChecked();
                check(checked);
                onCheckedChangeListener.onCheckedChanged(M2AWeatherDegreesTypeChooserButton.this, checked);
            }
        });
    }

    /**
     * Receives the widget and whether its "on" option is now selected.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(M2AWeatherDegreesTypeChooserButton b, boolean isChecked);
    }

}
