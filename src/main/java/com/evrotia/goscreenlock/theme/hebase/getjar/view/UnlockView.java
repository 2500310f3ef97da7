/*
 * Draws a lock-screen slider made of a scaled background, optional SMS and phone indicator icons,
 * a rotating ring and a sliding handle, and turns drag gestures into unlock or launch actions. All
 * bitmaps are decoded and laid out once in the constructor against a 640-pixel-wide design that is
 * scaled to the screen width. onTouchEvent turns each move into a rotation angle around the pivot
 * and a slide offset. update(), the Animatable hook, rebuilds the rotate and slide matrices from
 * those values and eases the angle back to zero after a release that did not unlock. Both methods
 * are synchronized on the view, so a frame never sees a half-updated angle and offset.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.goscreenlock.theme.hebase.getjar.Navigator;
import com.evrotia.goscreenlock.theme.hebase.getjar.R;
import com.evrotia.goscreenlock.theme.hebase.getjar.ScreenUtil;
import com.evrotia.goscreenlock.theme.hebase.getjar.util.BitmapLoader;
import com.evrotia.goscreenlock.theme.hebase.getjar.view.anim.Animatable;

/**
 * Unlock view with a rotating slider.
 */
public final class UnlockView extends View implements Animatable {

	private Context				context			= null;

	/**
	 * Ratio of screen width to the 640-pixel design width; every bitmap is drawn through a matrix
	 * scaled by it, e.g. a 720-pixel-wide screen gives 1.125.
	 */
	private float				scale			= 0;

	private BitmapFactory.Options	decodeOptions = null;						// bitmap decoding options

	private DrawFilter			drawFilter		= null;						// surface draw filter

	private Paint				paint			= null;						// draw paint

	/**
	 * Set by the first accepted move; after that, moves compute angles instead of hit-testing the
	 * handle.
	 */
	private boolean				touching		= false;					// whether the user is sliding in unlock gesture

	private boolean				vibrated		= false;					// whether device vibrated

	/**
	 * True only while snapped to a diagonal and slid past dp(50); read on release to decide
	 * whether an action fires.
	 */
	private boolean				unlockReady		= false;					// whether is ready to unlock

	/**
	 * Set while the touch angle is within 5 degrees of 45, 135, -45 or -135.
	 */
	private boolean				snapped			= false;					// whether is unlock gesture snapped

	/**
	 * Set by a release that did not unlock; update() then steps the angle toward zero.
	 */
	private boolean				returning		= false;					// whether is slide item returning

	/**
	 * Set when a touch arrives during the return animation, letting that gesture continue without
	 * starting on the handle.
	 */
	private boolean				armed			= false;					// whether the view is armed

	private float				startY			= 0;						// Y when sliding started

	/**
	 * Clamped to 0..dp(85) in onTouchEvent.
	 */
	private float				slideOffset		= 0;						// offset of slide body

	/**
	 * Degrees in (-180, 180], as produced by the quadrant formulas in onTouchEvent.
	 */
	private float				angle			= 0;						// rotation angle of the slider

	private float				pivotX			= 0;						// X of rotation center

	private float				pivotY			= 0;						// Y of rotation center

	/**
	 * 1 unlock broadcast, 2 SMS, 3 phone, 4 camera, as dispatched on release; only meaningful
	 * while unlockReady is true.
	 */
	private int					unlockTarget	= 0;						// item to unlock

	private Matrix				bgMatrix		= null;						// background matrix
	private Matrix				rotateMatrix	= null;						// rotate part matrix
	private Matrix				slideMatrix		= null;						// slide part matrix
	private Matrix              smsMatrix     = null;                 // sms matrix
	private Matrix              phoneMatrix   = null;                 // phone matrix

	private Bitmap				bgBitmap		= null;						// background bitmap
	private Bitmap				rotateBitmap	= null;						// rotate part bitmap
	private Bitmap				slideBitmap		= null;						// slide part bitmap
	private Bitmap              phoneBitmap   = null;                  // phone light icon bitmap
    private Bitmap              smsBitmap     = null;                  // sms light icon



	private float				bgTop			= 0;						// top of the background bitmap

	private float				rotateLeft		= 0;						// left of the rotate part bitmap

	private float				slideLeft		= 0;						// left of the slide part bitmap

	private float				slideTop		= 0;						// top of the slide part bitmap

	/**
	 * Toggled by setShowPhone and setShowSms and read on every draw.
	 */
	private boolean showPhone;
	private boolean showSms;

    public UnlockView(Context context) {
		super(context);
		this.context = context;

		// init draw filter
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		scale = (float) ScreenUtil.width / 640;
		decodeOptions = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four, halving bitmap memory at the cost of
		// alpha.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;

		// decode bitmaps
		bgBitmap = BitmapLoader.getInstance(this.context).load(R.drawable.unlock_bg, decodeOptions);
		rotateBitmap = BitmapLoader.getInstance(this.context).load(R.drawable.unlock_rotate, decodeOptions);
		slideBitmap = BitmapLoader.getInstance(this.context).load(R.drawable.unlock_slide, decodeOptions);
		phoneBitmap = BitmapLoader.getInstance(this.context).load(R.drawable.light_phone, decodeOptions);
        smsBitmap = BitmapLoader.getInstance(this.context).load(R.drawable.light_sms, decodeOptions);

		// set items' offset
		bgTop = (ScreenUtil.height - bgBitmap.getHeight() * scale - (RootView.isFullScreen ? 0 : ScreenUtil.getStatusBarHeight(this.context))) / 2;
		rotateLeft = (ScreenUtil.width - rotateBitmap.getWidth() * scale) / 2;
		slideLeft = (ScreenUtil.width - slideBitmap.getWidth() * scale) / 2;
		// Uses the ring's height, so the handle and the ring share the same top edge.
		slideTop = (ScreenUtil.height - rotateBitmap.getHeight() * scale - (RootView.isFullScreen ? 0 : ScreenUtil.getStatusBarHeight(this.context))) / 2;

		// set slide pivot
		pivotX = ScreenUtil.width / 2;
		pivotY = slideTop + rotateBitmap.getHeight() * scale / 2;

		// init background
		bgMatrix = new Matrix();
		bgMatrix.postScale(scale, scale);
		bgMatrix.postTranslate(0, bgTop);

        // The SMS icon is anchored at the background's top-left corner.
        smsMatrix = new Matrix();
        smsMatrix.postScale(scale, scale);
        smsMatrix.postTranslate(0, bgTop);

        phoneMatrix = new Matrix();
        phoneMatrix.postScale(scale, scale);
        // Translates the phone icon so its bottom-right corner meets the background's bottom-right
        // corner.
        phoneMatrix.postTranslate(bgBitmap.getWidth() * scale - phoneBitmap.getWidth() * scale, bgTop + bgBitmap.getHeight() * scale - phoneBitmap.getHeight() * scale);

		// Left as identity until the first update(), so a draw before that puts these bitmaps
		// unscaled at the origin.
		rotateMatrix = new Matrix();
		slideMatrix = new Matrix();
	}

	@Override
	protected final synchronized void onDraw(Canvas canvas) {
		// Paint order matters: background, indicators, ring, then handle on top.
		canvas.setDrawFilter(drawFilter);
		canvas.drawBitmap(bgBitmap, bgMatrix, paint);
		if (showSms) {
            canvas.drawBitmap(smsBitmap, smsMatrix, paint);
        }
        if (showPhone) {
            canvas.drawBitmap(phoneBitmap, phoneMatrix, paint);
        }
		canvas.drawBitmap(rotateBitmap, rotateMatrix, paint);
		canvas.drawBitmap(slideBitmap, slideMatrix, paint);
		super.onDraw(canvas);
	}

	@Override
	public final synchronized boolean onTouchEvent(MotionEvent event) {
		// A touch during the return animation stops it where it is and arms the view, so the move
		// skips the handle hit-test.
		if (returning) {
			returning = false;
			armed = true;
		}
		float x = event.getRawX();
		// Raw screen coordinates, minus the status bar when it is shown, match the space in which
		// pivotX, pivotY and slideTop were computed.
		float y = event.getRawY() - (RootView.isFullScreen ? 0 : ScreenUtil.getStatusBarHeight(context));
		double touchAngle = 0;
		int area = 0;
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE :
				if (touching) {

					// calculate the touch angle
					if (x >= pivotX && y < pivotY) {
						area = 1;
					} else if (x < pivotX && y < pivotY) {
						area = 2;
					} else if (x < pivotX && y >= pivotY) {
						area = 3;
					} else if (x >= pivotX && y >= pivotY) {
						area = 4;
					}
					// The four formulas join into one scale: straight below the pivot is 0, left
					// is 90, above is 180 (or -180 from the right side), right is -90; e.g. a
					// finger equally down and left of the pivot gives 90 - 45 = 45, equally down
					// and right gives -45.
					switch (area) {
					case 1:
						touchAngle = -90 - Math.toDegrees(Math.atan2(pivotY - y, x - pivotX));
						break;
					case 2:
						touchAngle = 180 - Math.toDegrees(Math.atan2(pivotX - x, pivotY - y));
						break;
					case 3:
						touchAngle = 90 - Math.toDegrees(Math.atan2(y - pivotY, pivotX - x));
						break;
					case 4:
						touchAngle = -Math.toDegrees(Math.atan2(x - pivotX, y - pivotY));
						break;
					default :
						break;
					}


					// Snaps to a diagonal within 5 degrees, e.g. 48 becomes 45 and snaps but 52
					// stays free; off a diagonal the handle offset is forced back to 0.
					if (Math.abs(touchAngle - 45) < 5) {
						touchAngle = 45;
						snapped = true;
					} else if (Math.abs(touchAngle - 135) < 5) {
						touchAngle = 135;
						snapped = true;
					} else if (Math.abs(touchAngle - (-45)) < 5) {
						touchAngle = -45;
						snapped = true;
					} else if (Math.abs(touchAngle - (-135)) < 5) {
						touchAngle = -135;
						snapped = true;
					} else {
						slideOffset = 0;
						snapped = false;
					}
					angle = (float) touchAngle;
					if (snapped) {
						// At ±45 the offset grows as the finger moves down from startY; at ±135 it
						// grows as the finger moves up, past a dp(150) dead zone; both are scaled
						// by 1.7. E.g. startY - y of 200 with dp(150) at 150 gives (200 - 150) *
						// 1.7 = 85.
						if (angle == 45 || angle == -45) {
							slideOffset = (float) ((y - startY) * 1.7);
						} else {
							slideOffset = (float) ((startY - y - ScreenUtil.dp(150)) * 1.7);
						}
						if (slideOffset < 0) {
							slideOffset = 0;
						} else if (slideOffset > ScreenUtil.dp(85)) {
							slideOffset = ScreenUtil.dp(85);
						}
						// judge if the slider reached an unlock target
						unlockReady = false;
						// Only a slide past dp(50) arms a target; the snapped angle picks which
						// one, and the exact integer comparison works because snapped angles are
						// whole numbers.
						if (slideOffset > ScreenUtil.dp(50)) {
							switch ((int) angle) {
							case 45:
								unlockTarget = 1;
								unlockReady = true;
								break;
							case 135:
								unlockTarget = 2;
								unlockReady = true;
								break;
							case -45:
								unlockTarget = 3;
								unlockReady = true;
								break;
							case -135:
								unlockTarget = 4;
								unlockReady = true;
								break;
							default :
								break;
							}
						}

						// Clearing vibrated here lets the next entry into a target vibrate again.
						if (!unlockReady) {
							vibrated = false;
						}
					}
				} else {
					// sliding only starts on the slide handle area, or when re-armed
					if (!(x >= (slideLeft - ScreenUtil.dp(20)) &&
						x <= (slideLeft + slideBitmap.getWidth() * scale + ScreenUtil.dp(20)) &&
						y >= (slideTop + slideBitmap.getHeight() * scale - ScreenUtil.dp(50)) &&
						y <= (slideTop + slideBitmap.getHeight() * scale + ScreenUtil.dp(20))) &&
						!armed) {
						return false;
					}
					// The first accepted move fixes the origin that slideOffset is measured from.
					startY = y;
					touching = true;
				}
				// Vibrates once, with no delay, for 50 ms and no repeat (-1), each time a target
				// becomes ready, and only when RootView.isQuakeEnabled is set.
				if (unlockReady && !vibrated && RootView.isQuakeEnabled) {
					Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

					long [] pattern = { 0, 50 };
					v.vibrate(pattern, -1);

					vibrated = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL :
			case MotionEvent.ACTION_UP :
				// A successful release fires the action and leaves the gesture state as it is; a
				// failed one clears it but keeps angle, so update() can animate the ring home.
				if (unlockReady) {
					switch (unlockTarget) {
					case 1 : { // unlock
						Intent intent = new Intent("com.evrotia.goscreenlock.unlock");
						// The broadcast carries this package's name under "theme".
						intent.putExtra("theme", context.getPackageName());
						context.sendBroadcast(intent);
						break;
					}
					case 2 : // SMS
						Navigator.launch(context, "sms");
						break;
					case 3 : // dial
						Navigator.launch(context, "phone");
						break;
					case 4 : // camera
						Navigator.launch(context, "camera");
						break;
					default :
						break;
					}
				} else {
					returning = true;
					resetState();
				}
				break;
			default :
				break;
		}
		return true;
	}

	/**
	 * Reset the view state.
	 */
	public final void reset() {
		// Unlike a failed release, this also zeroes the angle at once instead of animating it
		// back.
		resetState();
		angle = 0;
	}

	/**
	 * Reset unlocking state.
	 */
	private void resetState() {
		// Clears gesture state only; angle and returning are left for update() to handle.
		touching = false;
		vibrated = false;
		unlockReady = false;
		snapped = false;
		armed = false;
		startY = 0;
		slideOffset = 0;
	}

	@Override
	public final synchronized void update() {
		// The matrix is rebuilt each frame as scale, then move into place, then rotate about the
		// screen-space pivot; rotating before translating would turn the bitmap about the wrong
		// point.
		rotateMatrix.reset();
		rotateMatrix.postScale(scale, scale);
		rotateMatrix.postTranslate(rotateLeft, slideTop);
		rotateMatrix.postRotate(angle, pivotX, pivotY);

		slideMatrix.reset();
		slideMatrix.postScale(scale, scale);
		// slideOffset is applied before the rotation, so the handle slides along the rotated
		// direction of the ring.
		slideMatrix.postTranslate(slideLeft, slideTop + slideOffset);
		slideMatrix.postRotate(angle, pivotX, pivotY);
		// Moves 5 degrees per call toward zero and ends inside (-5, 5); e.g. 135 reaches 0 after
		// 27 calls and the next call clears returning. The matrices above are built before this
		// step, so the drawn angle trails by one call.
		if (returning) {
			if (!(angle > -5 && angle < 5)) {
				if (angle < 0) {
					angle += 5;
				} else if (angle > 0) {
					angle -= 5;
				}
			} else {
				returning = false;
				angle = 0;
			}
		}
		// postInvalidate, unlike invalidate, may be called from a non-UI thread.
		postInvalidate();
	}

	/**
	 * Recycle all the bitmaps.
	 */
	public final void recycleBitmaps() {
		// Call only when the view will no longer be drawn, because onDraw draws these bitmaps
		// without checking them.
		recycle(bgBitmap);
		recycle(rotateBitmap);
		recycle(slideBitmap);
		recycle(phoneBitmap);
        recycle(smsBitmap);
	}

	/**
	 * Recycle one bitmap.
	 * @param bitmap
	 */
	private static void recycle(Bitmap bitmap) {
		// Skips null and already recycled bitmaps, so repeated calls are harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public final void setShowPhone(int num) {
		// Any positive count shows the phone icon; zero or a negative count hides it.
		if(num > 0) {
			showPhone = true;
		} else {
			showPhone = false;
		}
	}

	public final void setShowSms(int num) {
		// Any positive count shows the SMS icon; zero or a negative count hides it.
		if(num > 0) {
			showSms = true;
		} else {
			showSms = false;
		}
	}
}
