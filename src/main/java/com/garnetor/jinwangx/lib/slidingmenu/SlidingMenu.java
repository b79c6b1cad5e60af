/*
 * A FrameLayout with two children: the menu at index 0 underneath and the content on top. Opening
 * translates the content right by openWidth (total width minus mBehindOffset) over 250 ms. The
 * menu never moves; setOffset only switches it between INVISIBLE and VISIBLE.
 * onInterceptTouchEvent decides on touch-down whether a drag is allowed and takes the gesture once
 * a horizontal move passes the slop in the permitted direction. onTouchEvent then follows the
 * finger and, on release, settles open or closed. drawChild dims the menu and draws a shadow along
 * the content's left edge. setContent and setMenu must both be called before sliding or drawing,
 * since those paths use both views.
 */
package com.garnetor.jinwangx.lib.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：菜单在下，内容在上；打开时内容向右移开，露出左侧菜单（宽度为总宽减去behindOffset）
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;

	private View mMenu, mContent;
	/**
	 * mTouchModeAbove starts at 0, so by default a drag can only begin near the content's left
	 * edge.
	 */
	private int mBehindOffset, mShadowWidth, mTouchModeAbove;
	private float mFadeDegree;
	private boolean mOpen, mDragging, mIgnore;
	private float mDownX, mDownY, mLastX;
	private final int mTouchSlop;
	private final List<View> mIgnoredViews = new ArrayList<View>();
	/**
	 * RIGHT_LEFT puts the dark end on the right, so the shadow is darkest where it meets the
	 * content and fades out toward the menu.
	 */
	private final GradientDrawable mShadow = new GradientDrawable(
			GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0x66000000, 0 });

	public SlidingMenu(Context context) {
		super(context);
		// The system slop distance: finger movement smaller than this is not treated as a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(view);
	}

	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The margin keeps the menu exactly as wide as the content's open shift. With a width of
		// 1080 and an offset of 200, the menu spans 880 px and the content moves 880 px.
		lp.rightMargin = mBehindOffset;
		// Index 0 places the menu below the content in drawing order and in touch order.
		addView(view, 0, lp);
		// Visibility matches the current open state, so swapping in a menu while closed keeps it
		// hidden.
		view.setVisibility(mOpen ? View.VISIBLE : View.INVISIBLE);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		// Updates an existing menu's margin. If the menu is added later, setMenu reads
		// mBehindOffset at that time instead.
		if (mMenu != null) {
			((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
			mMenu.requestLayout();
		}
	}

	public void setFadeDegree(float degree) {
		// 0 means no dimming; 1 means the menu is fully black while closed, lightening as the
		// content moves away.
		mFadeDegree = degree;
	}

	/**
	 * 菜单只在左侧（LEFT），没有别的模式
	 */
	public void setMode(int mode) {
	}

	/**
	 * 0：只能从内容左边缘拖开；1：内容任意位置都能拖；2：不能拖
	 */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void addIgnoredView(View v) {
		// Duplicates are skipped, so a single removeIgnoredView call always clears a view.
		if (!mIgnoredViews.contains(v)) {
			mIgnoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		mIgnoredViews.remove(v);
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void showMenu() {
		slideTo(true);
	}

	public void showContent() {
		slideTo(false);
	}

	public void toggle() {
		slideTo(!mOpen);
	}

	private int openWidth() {
		// Computed fresh on every call. Before the first layout getWidth is 0, so the result is
		// negative.
		return getWidth() - mBehindOffset;
	}

	private void setOffset(float x) {
		// Translation moves only where the content is drawn and touched, not its layout, so no
		// relayout happens during a slide.
		mContent.setTranslationX(x);
		// The menu is hidden whenever the content sits at 0, so a closed menu neither draws nor
		// takes touches.
		mMenu.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		// Redraws so that drawChild repaints the dimming and the shadow, both of which depend on
		// the current offset.
		invalidate();
	}

	private void slideTo(boolean open) {
		// The flag is set before the animation runs, so isMenuShowing reports the target state for
		// the whole slide.
		mOpen = open;
		// The animation starts from the current translation, so a half-dragged content finishes
		// from where the finger left it. The duration is fixed at 250 ms whatever the distance.
		ValueAnimator animator = ValueAnimator.ofFloat(mContent.getTranslationX(),
				open ? openWidth() : 0);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private boolean isIgnored(MotionEvent ev) {
		int[] loc = new int[2];
		for (View v : mIgnoredViews) {
			v.getLocationOnScreen(loc);
			// Compares raw screen coordinates with each view's on-screen position, using half-open
			// bounds that include the left and top edges but exclude the right and bottom.
			if (ev.getRawX() >= loc[0] && ev.getRawX() < loc[0] + v.getWidth()
					&& ev.getRawY() >= loc[1] && ev.getRawY() < loc[1] + v.getHeight()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// Ignoring only applies while closed. In mode 0 on a density-3 screen the edge zone is
			// 144 px, so a touch-down at x 100 may drag and one at x 200 may not. When the menu is
			// open and the content is shifted 880 px, a touch at 900 lands on the content and is
			// intercepted. A touch at 500 lands on the menu and passes through.
			mIgnore = !mOpen && (mTouchModeAbove == 2 || isIgnored(ev) || mTouchModeAbove == 0
					&& mDownX > 48 * getResources().getDisplayMetrics().density);
			// 菜单打开时，点在内容上就由本控件处理（关闭菜单）
			return mOpen && mDownX >= mContent.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// A drag needs movement beyond the slop, a mostly horizontal direction, and the right
			// direction: rightward when closed, leftward when open. With a slop of 24, a move of
			// dx 30, dy 10 while closed starts a drag; dx 30, dy 40 does not.
			if (!mIgnore && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (mOpen ? dx < 0 : dx > 0)) {
				mDragging = true;
				// Resetting the last position here means the content starts moving from this point
				// instead of jumping by the slop distance.
				mLastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Touches that reach this method without having been intercepted as a drag can start
			// one here. That happens when a tap on open content was taken at touch-down. Only the
			// slop is checked; direction is not.
			if (!mDragging && !mIgnore && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Clamped to the range 0 to openWidth. With openWidth 880, content at 870 and a
				// finger moving 30 px right, the content stops at 880.
				setOffset(Math.max(0, Math.min(openWidth(),
						mContent.getTranslationX() + ev.getX() - mLastX)));
			}
			mLastX = ev.getX();
			break;
		// Integer halving: with openWidth 881 the threshold is 440, so a release at 441 opens and
		// one at 440 closes.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拖过一半就打开，否则关闭；菜单打开时点一下内容也关闭
			slideTo(mDragging && mContent.getTranslationX() > openWidth() / 2);
			mDragging = false;
			break;
		}
		// Returning true keeps the following events of the gesture coming to this view.
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The child is drawn first so the dimming or shadow is painted over it.
		boolean result = super.drawChild(canvas, child, drawingTime);
		float x = mContent.getTranslationX();
		// The dim alpha is 255 × fadeDegree × (1 − x / openWidth). With a degree of 0.5 and the
		// content halfway open, 255 × 0.5 × 0.5 = 63.75, which the cast turns into 63.
		if (child == mMenu) {
			// 菜单随内容移开逐渐变亮
			canvas.drawColor(Color.argb((int) (255 * mFadeDegree * (1 - x / openWidth())), 0, 0, 0));
		} else if (x > 0) {
			// The shadow's right edge sits on the content's left edge and extends mShadowWidth
			// pixels to the left. At width 0 nothing is drawn.
			mShadow.setBounds((int) x - mShadowWidth, 0, (int) x, getHeight());
			mShadow.draw(canvas);
		}
		return result;
	}
}
