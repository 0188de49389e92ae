package com.obrinix.obriNix.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Card flip between the children of a ViewAnimator: the shown child turns edge-on about its
 * vertical axis, then the other turns in from edge-on.
 */
public class AnimationFactory {

	// duration of each half of the flip, in milliseconds
	private static final int HALF_FLIP_DURATION = 300;

	public enum FlipDirection {
		LEFT_RIGHT, // shows the next child
		RIGHT_LEFT  // shows the previous child
	}

	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir) {
		// RIGHT_LEFT turns the other way, so flipping back mirrors the first flip
		float sign = dir == FlipDirection.LEFT_RIGHT ? 1 : -1;

		Animation outFlip = new FlipAnimation(0, 90 * sign);
		outFlip.setDuration(HALF_FLIP_DURATION);
		outFlip.setInterpolator(new AccelerateInterpolator());

		Animation inFlip = new FlipAnimation(-90 * sign, 0);
		inFlip.setDuration(HALF_FLIP_DURATION);
		inFlip.setStartOffset(HALF_FLIP_DURATION);
		inFlip.setInterpolator(new DecelerateInterpolator());

		viewAnimator.setOutAnimation(outFlip);
		viewAnimator.setInAnimation(inFlip);

		if (dir == FlipDirection.LEFT_RIGHT) {
			viewAnimator.showNext();
		} else {
			viewAnimator.showPrevious();
		}
	}

	/**
	 * Turns a view about its vertical centre line from one angle to another.
	 */
	private static class FlipAnimation extends Animation {

		private final float fromDegrees;
		private final float toDegrees;
		private float centerX;
		private float centerY;
		private Camera camera;

		FlipAnimation(float fromDegrees, float toDegrees) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			centerX = width / 2f;
			centerY = height / 2f;
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
			Matrix matrix = t.getMatrix();
			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
