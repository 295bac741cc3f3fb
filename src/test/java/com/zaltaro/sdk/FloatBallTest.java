/*
 * Robolectric test of the floating ball that MyWindowManager adds through the shadow window
 * manager. It checks the ball's start position, size and image. It then drags the ball with touch
 * events sent straight to the view and checks where it snaps when released. Finally it checks that
 * a tap starts GKInnerSdk with the user-centre code, and that removing and creating again gives a
 * new view.
 */
package com.zaltaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

	private static List<View> shownViews(Activity game) {
		// The shadow keeps the views added to this window manager in order, so the newest ball is
		// the last entry.
		return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
	}

	private static View lastShown(Activity game) {
		List<View> views = shownViews(game);
		return views.get(views.size() - 1);
	}

	private static void touch(FloatImageView ball, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Builds a single-pointer event at x, y with no meta state and delivers it to the ball
		// directly.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		ball.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void ballIsDraggedSnappedTappedAndRemoved() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		int size = ResourceUtils.getDimensionPixelSize(game, "float_view_size");
		int screenHeight = game.getResources().getDisplayMetrics().heightPixels;
		MyWindowManager.createFloat(game);
		FloatImageView ball = (FloatImageView) lastShown(game);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
		assertEquals(0, params.x);
		// The ball starts at the left edge, halfway down the screen.
		assertEquals(screenHeight / 2, params.y);
		assertTrue(size > 0);
		assertNotNull(ball.getDrawable());
		assertEquals(size, params.width);
		assertEquals(size, params.height);

		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		touch(ball, MotionEvent.ACTION_MOVE, 100, 150);
		params = (WindowManager.LayoutParams) ball.getLayoutParams();
		// The window moves to the move point minus the down point: 100-10=90 and 150-10=140. The y
		// value shows this is not the start position plus the delta.
		assertEquals(90, params.x);
		assertEquals(140, params.y);
		touch(ball, MotionEvent.ACTION_MOVE, 120, screenHeight + 200);
		touch(ball, MotionEvent.ACTION_UP, 120, screenHeight + 200);
		params = (WindowManager.LayoutParams) ball.getLayoutParams();
		// After a release below the screen, the ball snaps to the left edge with 45% of its width
		// outside. For example, a size of 100 gives x = -45, and y is pulled back so the whole
		// ball is on screen.
		assertEquals(-(int) (size * 0.45), params.x);
		assertTrue(params.y > 0 && params.y + size <= screenHeight);
		// A drag that ends in a release does not count as a tap, so no activity is started.
		assertNull(shadowOf(game).getNextStartedActivity());

		touch(ball, MotionEvent.ACTION_DOWN, 30, 30);
		// A down and an up at the same point count as a tap, which opens the SDK with the
		// user-centre action code.
		touch(ball, MotionEvent.ACTION_UP, 30, 30);
		assertEquals(GKInnerSdk.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals(GKInnerSdk.CENTER_ACTION_CODE, GKInnerSdk.current_action_code);

		MyWindowManager.removeFloat(game);
		assertFalse(shownViews(game).contains(ball));
		MyWindowManager.createFloat(game);
		// Creating again adds a fresh view, not the instance that was removed.
		assertNotSame(ball, lastShown(game));
		MyWindowManager.removeFloat(game);
	}
}
