/*
 * Converts finger drags, flings and scroll() requests into pixel deltas for one ScrollingListener,
 * with positive deltas moving content down. Drags report each whole-pixel move straight from
 * onTouchEvent, while flings and scroll() drive an Android Scroller that a main-looper Handler
 * steps about once per frame. A finished animation, or a release that is not a fling, calls
 * justify. The listener may then start an aligning scroll, which runs as MESSAGE_JUSTIFY frames,
 * so its end reports onFinished instead of justifying again. The isScrollingPerformed flag keeps
 * onStarted and onFinished paired.
 */
package com.torvovio.platform.view.areawheel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * 滚轮的滚动：跟随手指、惯性滚动，停下后对齐
 */
public class WheelScroller {

	/**
	 * 滚动过程的回调
	 */
	public interface ScrollingListener {
		// 滚动了 distance 像素(正数向下)
		void onScroll(int distance);

		void onStarted();

		void onFinished();

		// 滚动停下，需要对齐
		void onJustify();
	}

	/**
	 * Default length in milliseconds for scroll() when time is 0.
	 */
	private static final int SCROLLING_DURATION = 400;
	/**
	 * Shared with WheelView, which leaves offsets of this size or less unaligned.
	 */
	public static final int MIN_DELTA_FOR_SCROLLING = 1;

	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;
	// 动画每一步的间隔(约一帧)
	private static final int FRAME_DELAY = 16;

	private ScrollingListener listener;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private float lastTouchedY;
	private boolean isScrollingPerformed;

	public WheelScroller(Context context, ScrollingListener listener) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		this.listener = listener;
	}

	/**
	 * 滚动 distance 像素，time 为 0 时用默认时长
	 */
	public void scroll(int distance, int time) {
		// Stopping any running animation and restarting from 0 makes the handler's lastScrollY -
		// currY deltas sum to -distance, e.g. scroll(30, 0) reports deltas adding up to -30, which
		// cancels a 30-pixel offset.
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : SCROLLING_DURATION);
		setNextMessage(MESSAGE_SCROLL);
		startScrolling();
	}

	public void stopScrolling() {
		scroller.forceFinished(true);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// Touching down halts any animation and drops pending frames, so the finger takes over at
		// once.
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			scroller.forceFinished(true);
			clearMessages();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only whole-pixel moves are reported, and lastTouchedY stays put on a zero delta, so
			// sub-pixel movement accumulates until it reaches one pixel.
			int distanceY = (int) (event.getY() - lastTouchedY);
			if (distanceY != 0) {
				startScrolling();
				listener.onScroll(distanceY);
				lastTouchedY = event.getY();
			}
			break;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// A release the detector reports as handled, e.g. as a fling, is left to the animation,
		// which justifies when it ends; any other release or a cancel justifies now.
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor hands it to the GestureDetector.
	 */
	private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 已在 onTouchEvent 的 ACTION_MOVE 中处理
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The fling starts at 0 with the velocity negated; because the handler reports
			// lastScrollY - currY, a downward fling yields positive deltas, and bounds of plus and
			// minus Integer.MAX_VALUE leave it unlimited.
			lastScrollY = 0;
			int maxY = 0x7FFFFFFF;
			int minY = -maxY;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, minY, maxY);
			setNextMessage(MESSAGE_SCROLL);
			return true;
		}
	};

	/**
	 * Removing both message kinds first keeps a single frame chain running.
	 */
	private void setNextMessage(int message) {
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	private Handler animationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Each frame reports only the change since the previous frame, so the listener
			// receives relative deltas.
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				listener.onScroll(delta);
			}
			// 离终点很近时直接停下
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				// With MIN_DELTA_FOR_SCROLLING at 1, this int test holds only when currY already
				// equals the final position.
				scroller.forceFinished(true);
			}
			// Frames repost with the same what until the Scroller ends; a finished fling or
			// scroll() leads into justification, and a finished justify chain ends the run.
			if (!scroller.isFinished()) {
				animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private void justify() {
		// onJustify may call scroll(), which posts MESSAGE_SCROLL; the following setNextMessage
		// swaps that for MESSAGE_JUSTIFY, so the aligning animation ends in finishScrolling. If
		// nothing started, the first justify frame finds the Scroller finished and ends the run.
		listener.onJustify();
		setNextMessage(MESSAGE_JUSTIFY);
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			listener.onStarted();
		}
	}

	void finishScrolling() {
		if (isScrollingPerformed) {
			listener.onFinished();
			isScrollingPerformed = false;
		}
	}
}
