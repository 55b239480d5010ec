package com.miritor.kidsmemorygamecarstrucks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/* A card: shows its drawable (the back) until toggleFlip turns it to the flipped drawable */
public class FlipImageView extends ImageView {

	private Drawable mDrawable;
	private Drawable mFlippedDrawable;
	private boolean mFlipped;
	private boolean mRotationYEnabled;
	private int mDuration;
	private Interpolator mInterpolator;

	public FlipImageView(Context context) {
		super(context);
	}

	public void setDrawable(Drawable drawable) {
		mDrawable = drawable;
		if (!mFlipped) {
			setImageDrawable(drawable);
		}
	}

	public void setFlippedDrawable(Drawable flippedDrawable) {
		mFlippedDrawable = flippedDrawable;
	}

	public void setRotationYEnabled(boolean enabled) {
		mRotationYEnabled = enabled;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	/* Turns the card to its other face, rotating it in about Y */
	public void toggleFlip() {
		mFlipped = !mFlipped;
		setImageDrawable(mFlipped ? mFlippedDrawable : mDrawable);
		if (mRotationYEnabled) {
			setRotationY(90);
			animate().rotationY(0).setDuration(mDuration).setInterpolator(mInterpolator);
		}
	}
}
