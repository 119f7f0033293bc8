/*
 * An image button that reports two stages of a camera shutter to a listener: focus on press and
 * take photo on release, for touch and for the D-pad centre or Enter key. After a take-photo event
 * it disables itself, so later presses send nothing until the caller enables it again. Without a
 * listener, a key release still disables the button, while a touch release leaves it enabled.
 */
package mobi.vallavo.zjad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class CameraButtonView extends ImageButton {

	public CameraButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public interface OnCameraButtonListener {
		void OnFocus();

		void OnTakePhoto();
	}

	private OnCameraButtonListener listener;

	public void setOnCameraButtonListener(OnCameraButtonListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (isEnabled()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (listener != null) {
					listener.OnFocus();
				}
				handled = true;
				break;
			}
		}
		// Other keys, or any key while the button is disabled, get the normal ImageButton
		// handling.
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (isEnabled()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (listener != null) {
					listener.OnTakePhoto();
				}
				// Disabled even when there is no listener, which blocks further key presses until
				// the button is re-enabled.
				setEnabled(false);
				handled = true;
				break;
			}
		}
		if (!handled) {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base class handles the event first, so pressed state and click handling still
		// happen.
		boolean handled = super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isEnabled() && listener != null)
				listener.OnFocus();
			break;
		case MotionEvent.ACTION_UP:
			if (isEnabled() && listener != null) {
				// Disabled before the callback, so a listener that re-enables the button keeps
				// that state.
				setEnabled(false);
				listener.OnTakePhoto();
			}
			break;
		}
		return handled;
	}

}
