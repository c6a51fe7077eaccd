package com.drarono.lecargemproj.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drarono.lecargemproj.R;

/**
 * A switch drawn as a rounded track with a round spot: on at the right in the on colour, off at
 * the left in the off colour with a border. A click toggles it and tells the listener; a click
 * listener set by the screen replaces that, and the screen then sets the state itself.
 * setToggleOn and setToggleOff change the state without telling the listener.
 */
public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int onColor = Color.parseColor("#4ebb7f");
	private int offBorderColor = Color.parseColor("#dadbda");
	private int offColor = Color.parseColor("#ffffff");
	private int spotColor = Color.parseColor("#ffffff");
	private int borderWidth = 2;
	private boolean toggleOn;
	private OnToggleChanged listener;

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attributes are read only from attrs. Any one left unset keeps the field's initial value,
		// so a view built with null attrs draws with every default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
		borderWidth = a.getDimensionPixelSize(R.styleable.ToggleButton_borderWidth, borderWidth);
		offBorderColor = a.getColor(R.styleable.ToggleButton_offBorderColor, offBorderColor);
		offColor = a.getColor(R.styleable.ToggleButton_offColor, offColor);
		onColor = a.getColor(R.styleable.ToggleButton_onColor, onColor);
		spotColor = a.getColor(R.styleable.ToggleButton_spotColor, spotColor);
		// The TypedArray goes back to the pool here and must not be read after this line.
		a.recycle();
		// This default click flips the state and tells the listener. A click listener set later
		// replaces it, and then neither happens on a click.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	/**
	 * The state changes before the listener is called, so the listener receives the new value.
	 */
	public void toggle() {
		toggleOn = !toggleOn;
		invalidate();
		if (listener != null) {
			listener.onToggle(toggleOn);
		}
	}

	public void setToggleOn() {
		toggleOn = true;
		invalidate();
	}

	public void setToggleOff() {
		toggleOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		listener = onToggleChanged;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ends are half circles because r is half the height. For example, a 100×40 view gives
		// r = 20, and the spot's centre sits at x = 20 (off) or x = 80 (on).
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(toggleOn ? onColor : offBorderColor);
		canvas.drawRoundRect(rect, r, r, paint);
		// When off, the outer fill becomes the border. The inset fill shrinks its corner radius by
		// the same borderWidth, so both curves keep one centre.
		if (!toggleOn) {
			rect.inset(borderWidth, borderWidth);
			paint.setColor(offColor);
			canvas.drawRoundRect(rect, r - borderWidth, r - borderWidth, paint);
		}
		paint.setColor(spotColor);
		// The spot is smaller than the track by borderWidth. For example, h = 40 and borderWidth =
		// 2 give spotR = 18, which leaves a 2 px ring of track.
		float spotR = r - borderWidth;
		canvas.drawCircle(toggleOn ? w - r : r, r, spotR, paint);
		// A 1 px outline in offBorderColor is drawn over the spot in both states, after its fill.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(offBorderColor);
		canvas.drawCircle(toggleOn ? w - r : r, r, spotR, paint);
	}
}
