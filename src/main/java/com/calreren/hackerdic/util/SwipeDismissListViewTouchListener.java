/*
 * Touch listener that follows one ListView row from press to release. ACTION_DOWN picks the row
 * under the finger and asks canDismiss. ACTION_MOVE decides once whether the gesture is a
 * horizontal swipe and then drags the row. ACTION_UP or ACTION_CANCEL either animates the row out
 * and reports it through onDismiss, or springs it back. The scroll listener from
 * makeScrollListener must also be installed on the list, because only it sets mPaused.
 */
package com.calreren.hackerdic.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 목록의 한 줄을 옆으로 밀어 지운다: 줄 너비의 반 넘게 끌거나 옆으로 튕기면 줄이 밀려 나간 뒤
 * onDismiss가 불리고, 아니면 제자리로 돌아온다. 목록이 스크롤되는 동안에는 밀지 않는다.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;
	private final DismissCallbacks mCallbacks;
	private final int mSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private final long mAnimationTime;

	private boolean mPaused;
	private boolean mSwiping;
	private float mDownX;
	private float mDownY;
	private View mDownView;
	private int mDownPosition;
	private VelocityTracker mVelocityTracker;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		// Minimum fling speed is 16 times the system minimum, so only fast flicks count; slower
		// releases are judged by distance.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
		mListView = listView;
		mCallbacks = callbacks;
	}

	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only finger-driven scrolling pauses swipes; the fling and idle states clear the
				// flag.
				mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mPaused)
				return false;
			// Hit-testing uses list-relative coordinates, while the drag uses raw screen
			// coordinates so the moving row does not distort dx.
			mDownView = findChild((int) e.getX(), (int) e.getY());
			if (mDownView != null) {
				mDownPosition = mListView.getPositionForView(mDownView);
				// Rows outside the adapter or refused by canDismiss get no tracker, so the later
				// MOVE and UP events are ignored.
				if (mDownPosition == AbsListView.INVALID_POSITION || !mCallbacks.canDismiss(mDownPosition)) {
					mDownView = null;
				} else {
					mDownX = e.getRawX();
					mDownY = e.getRawY();
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(e);
				}
			}
			// Returns false so the list still receives the press and can scroll or click as usual.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker == null || mPaused)
				break;
			mVelocityTracker.addMovement(e);
			float dx = e.getRawX() - mDownX;
			// The gesture becomes a swipe only once horizontal travel passes the touch slop and
			// vertical travel stays under half of it. With slop 16, dx 40 and dy 15 swipes, while
			// dx 40 and dy 25 does not.
			if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(e.getRawY() - mDownY) < Math.abs(dx) / 2) {
				mSwiping = true;
				// Stops parent views from taking the gesture and sends the list a cancel, so it
				// drops its pressed state and no click or scroll comes from this touch.
				mListView.requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(e);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mDownView.setTranslationX(dx);
				// Fades linearly and becomes fully transparent at half the row width: on a 600 px
				// row, dx 150 gives alpha 0.5. max(1, ...) avoids dividing by zero before layout.
				mDownView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(dx) / Math.max(1, mDownView.getWidth())));
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mVelocityTracker == null)
				break;
			boolean swiped = mSwiping;
			if (mSwiping) {
				float deltaX = e.getRawX() - mDownX;
				mVelocityTracker.addMovement(e);
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				float vx = mVelocityTracker.getXVelocity();
				float absVx = Math.abs(vx);
				float absVy = Math.abs(mVelocityTracker.getYVelocity());
				boolean up = e.getActionMasked() == MotionEvent.ACTION_UP;
				// Distance is checked first: past half the width, the row leaves toward the drag
				// side. Otherwise a fast, mostly horizontal fling in the drag's direction removes
				// it. A cancel never dismisses.
				if (up && Math.abs(deltaX) > mDownView.getWidth() / 2) {
					slideOut(mDownView, mDownPosition, deltaX > 0);
				} else if (up && absVx >= mMinFlingVelocity && absVy < absVx && (vx > 0) == (deltaX > 0)) {
					slideOut(mDownView, mDownPosition, vx > 0);
				} else {
					mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
				}
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDownView = null;
			mSwiping = false;
			// Consumes the release only when it ended a swipe, so a plain tap still reaches the
			// list as a click.
			return swiped;
		}
		return false;
	}

	private void slideOut(final View view, final int position, boolean toRight) {
		int width = view.getWidth();
		view.animate().translationX(toRight ? width : -width).alpha(0).setDuration(mAnimationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						view.animate().setListener(null);
						// onDismiss runs only after the animation ends. The view is then reset
						// because the list reuses it for other rows.
						mCallbacks.onDismiss(mListView, new int[] { position });
						view.setTranslationX(0);
						view.setAlpha(1);
					}
				});
	}

	/**
	 * Returns the visible child whose hit rectangle holds the point, or null over a gap or an
	 * empty list.
	 */
	private View findChild(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View child = mListView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y))
				return child;
		}
		return null;
	}
}
