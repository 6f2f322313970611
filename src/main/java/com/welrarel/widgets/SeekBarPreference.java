package com.welrarel.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Preference row with a seek bar under its title. It stores a float under its key: progress 0 is
 * 1.0 and each step adds 0.1, up to 5.0 at MAX_PROGRESS.
 */
public class SeekBarPreference extends android.preference.Preference implements SeekBar.OnSeekBarChangeListener {

	private static final int MAX_PROGRESS = 40;
	private int progress;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static float toValue(int progress) {
		return 1f + progress / 10f;
	}

	private static int toProgress(float value) {
		return Math.max(0, Math.min(MAX_PROGRESS, Math.round((value - 1f) * 10f)));
	}

	/** Moves the bar and stores the matching value. */
	public void setProgress(int progress) {
		this.progress = progress;
		persistFloat(toValue(progress));
		notifyChanged();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.VERTICAL);
		row.addView(super.onCreateView(parent));
		SeekBar bar = new SeekBar(getContext());
		bar.setId(android.R.id.progress);
		row.addView(bar);
		return row;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar bar = (SeekBar) view.findViewById(android.R.id.progress);
		bar.setOnSeekBarChangeListener(null);
		bar.setMax(MAX_PROGRESS);
		bar.setProgress(progress);
		bar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getFloat(index, 1f);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		progress = toProgress(restoreValue ? getPersistedFloat(1f) : (Float) defaultValue);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
		if (fromUser && callChangeListener(toValue(newProgress))) {
			progress = newProgress;
			persistFloat(toValue(newProgress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
