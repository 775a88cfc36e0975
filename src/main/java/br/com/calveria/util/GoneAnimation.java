package br.com.calveria.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Scale animation of a view; with esconder set the view is made GONE when it ends.
 */
public class GoneAnimation extends ScaleAnimation {

	public GoneAnimation(float fromX, float toX, float fromY, float toY, int duracao, final View view, final boolean esconder) {
		super(fromX, toX, fromY, toY);
		setDuration(duracao);
		setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (esconder) {
					view.setVisibility(View.GONE);
				}
			}
		});
	}
}
