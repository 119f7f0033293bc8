/*
 * Draws a bubble-level gauge: a rounded black bar with a yellow ball whose position follows the
 * device tilt reported by the SensorListener orientation sensor. start registers for sensor
 * updates and stop removes them; each update stores values[1] and values[2] as whole degrees and
 * triggers a redraw. The bar is 80 by 20 px when horizontal and 20 by 80 when vertical, and in the
 * vertical case the canvas is rotated so the same horizontal drawing is reused.
 */
package mobi.vallavo.zjad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class OrientationView extends View implements SensorListener {

	private int sensorY = 0;
	private int sensorZ = 0;
	private boolean isHorizontal = true;
	private SensorManager sensorManager;

	public OrientationView(Context context) {
		super(context);
	}

	public OrientationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHorizontal(boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fixed pixel size that ignores the parent's measure specs.
		setMeasuredDimension(isHorizontal ? 80 : 20, isHorizontal ? 20 : 80);
	}

	/**
	 * stop must only be called after start, because the sensor manager is set here.
	 */
	public void start() {
		sensorManager = (SensorManager) getContext().getSystemService(
				Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager
				.getSensorList(Sensor.TYPE_ORIENTATION);
		// Registers only if the device lists an orientation sensor; otherwise no updates arrive
		// and the ball stays where the zero readings place it.
		if (sensors.size() > 0) {
			sensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paintBackground = new Paint();
		paintBackground.setColor(Color.BLACK);
		paintBackground.setStyle(Paint.Style.FILL);

		Paint paintBorder = new Paint();
		paintBorder.setColor(Color.WHITE);
		paintBorder.setStyle(Paint.Style.STROKE);
		Paint paintBall = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBall.setColor(Color.YELLOW);
		paintBall.setStyle(Paint.Style.FILL);

		Paint paintBallReflection = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBallReflection.setColor(Color.WHITE);
		paintBallReflection.setStyle(Paint.Style.FILL);

		int vWidth = getWidth();
		int vHeight = getHeight();
		// r is half the short side, so the end caps are full semicircles and the ball fills the
		// bar's height.
		int r = 0;

		if (isHorizontal) {
			r = getHeight() / 2;
		} else {
			r = getWidth() / 2;
		}
		if (!isHorizontal) {
			// Rotating 270 degrees about (h/2, h/2), with h the view height, turns the tall view
			// into a horizontal drawing area; width and height are swapped to match.
			canvas.rotate(270, getHeight() / 2, getHeight() / 2);
			int temp = vWidth;
			vWidth = vHeight;
			vHeight = temp;
		}

		canvas.drawCircle(r, r, r, paintBackground);
		canvas.drawCircle(r, r, r, paintBorder);
		canvas.drawCircle(vWidth - r, r, r, paintBackground);
		canvas.drawCircle(vWidth - r, r, r, paintBorder);
		canvas.drawRect(r, 0, vWidth - r, vHeight, paintBackground);
		canvas.drawLine(r, 0, vWidth - r, 0, paintBorder);
		canvas.drawLine(r, vHeight - 1, vWidth - r, vHeight - 1, paintBorder);

		// Horizontal mode uses values[2] directly; vertical mode adds 89 to values[1] and flips
		// the sign unless values[2] is beyond ±100.
		float pitch = isHorizontal ? sensorZ : sensorY;
		pitch += isHorizontal ? 0 : 89;
		pitch *= isHorizontal ? 1 : (Math.abs(sensorZ) > 100 ? 1 : -1);

		// Past ±100 on values[2], the reading is mirrored about ±180: 120 becomes 60 and -130
		// becomes -50.
		if (isHorizontal) {
			if (sensorZ > 100) {
				pitch = 180 - pitch;
			} else if (sensorZ < -100) {
				pitch = -180 - pitch;
			}
		}

		// A ±15 degree range spans the full track, and tilts beyond it are clamped so the ball
		// stops at the ends.
		float sensitivity = 30;
		float maxPitch = sensitivity / 2;
		if (pitch > maxPitch) {
			pitch = maxPitch;
		}
		if (pitch < -maxPitch) {
			pitch = -maxPitch;
		}
		// Maps -15 to 15 onto r to vWidth minus r: with vWidth 80, r 10 and pitch 5, ballX = 10 +
		// 20/30 × 60 = 50.
		float ballX = r + (pitch + maxPitch) / sensitivity * (vWidth - 2 * r);
		float ballY = r;
		canvas.drawCircle(ballX, ballY, r - 1, paintBall);
		canvas.drawCircle(ballX + r / 3, ballY - r / 3, r / 3,
				paintBallReflection);
		// A centre box one ball wide marks the level position.
		canvas.drawRect(vWidth / 2 - r, 0, vWidth / 2 + r - 1, vHeight,
				paintBorder);
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		// invalidate schedules onDraw, which reads these stored readings.
		sensorY = (int) values[1];
		sensorZ = (int) values[2];
		invalidate();
	}

}
