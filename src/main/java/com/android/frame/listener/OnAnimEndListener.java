/*
 * Gives empty start and repeat handlers, so subclasses only implement onAnimationEnd.
 */
package com.android.frame.listener;

import android.view.animation.Animation;

public abstract class OnAnimEndListener implements Animation.AnimationListener {

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
