/*
 * A list row with two panels side by side, a main panel and a menu panel, where a horizontal drag
 * or a tap on the settings button slides the main panel left to reveal the menu. Touches reach the
 * children through globalTouchListener, which forwards them to the shown panel until horizontal
 * travel passes the paging slop and then moves both panels through the shared position field. On
 * release, a Handler loop finishes the slide in the direction of the last speed. init must run
 * after inflation, because the listeners and most public methods throw IllegalStateException
 * before it. Opening notifies a PoolCellCommunicator, and any message this cell receives closes
 * it.
 */
package fr.ixrerel.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fr.teltaria.android.list.PoolCellCommunicator;
import fr.ixrerel.R;
import fr.ixrerel.application.Constants;
import fr.ixrerel.tools.ViewTranslator;

public class DragMenuCell extends RelativeLayout implements PoolCellCommunicator.CellPooled {
	
	/** Duration of auto-move animation */
	private static final int DURATION = 300;
	/**
	 * Kept from the constructor so init can read the scaled paging slop.
	 */
	private Context context;
	/** Layout of the main part of this cell */
	private ViewGroup mainCell;
	/** Layout of the menu part of this cell */
	private ViewGroup settingsCell;
	/** Uses to disabled the main cell */
	private View disabled;
	/** Translation manager for the main part */
	private ViewTranslator cellTranslator;
	/** Translation manager for menu part */
	private ViewTranslator settingsTranslator;
	/** Current position of the replacement (=location of the 'mainCell' view) */
	private float position;
	/** Indicates if this view has been initialized */
	private boolean initialized;
	/**
	 * True from the moment a gesture passes the slop until ACTION_UP or ACTION_CANCEL ends it.
	 */
	private boolean dragging = false;
	/**
	 * Touch-down point, compared with later points to decide whether the gesture is horizontal.
	 */
	private float startX, startY;
	/** Previous touch event location used to compute speed */
	private float oldX;
	/** Calculated speed of menu opening */
	private float xSpeed;
	/** Timestamp of the touch down event used to compute speed */
	private long lastTime;
	/** Duration left of the animation */
	private float timeLeft;
	/** Total duration of auto-move animation */
	private float autoMoveDuration;
	/** Last timestamp of auto-move animation */
	private long lastTimeAnim;
	/** Position of cell before auto-move animation */
	private float positionBeforeAutoMove;
	/**
	 * Minimum horizontal travel, in pixels, before a gesture counts as a drag.
	 */
	private int slop;
	private boolean isAnimating;
	private AccelerateDecelerateInterpolator aDInterpolator;
	private AccelerateInterpolator aInterpolator;
	/**
	 * Set by close so that a pending autoMove tick returns without moving anything.
	 */
	private boolean abort = false;
	private PoolCellCommunicator poolCommunicator;

	OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (!initialized)
				throw new IllegalStateException("layout not initialized");
			if (isAnimating)
				return;
			settingsCell.setVisibility(VISIBLE);
			setRecursiveEnable(true, settingsCell);
			// TranslateAnimation only changes how the panels are drawn, so onAnimationEnd must
			// write the final offsets through the translators. The main panel goes from 0 to
			// -width while the menu panel goes from +width to 0.
			TranslateAnimation animMainCell = new TranslateAnimation(0.0f, -mainCell.getWidth(), 0.0f, 0.0f);
			TranslateAnimation animSettingsCell = new TranslateAnimation(mainCell.getWidth(), 0.0f, 0.0f, 0.0f);
			animMainCell.setInterpolator(aDInterpolator);
			animSettingsCell.setInterpolator(aDInterpolator);
			animMainCell.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation anim) {}

				@Override
				public void onAnimationRepeat(Animation anim) {}

				@Override
				public void onAnimationEnd(Animation anim) {
					position = -mainCell.getWidth();
					cellTranslator.setTranslateX(position);
					settingsTranslator.setTranslateX(position+mainCell.getWidth());
					mainCell.setVisibility(GONE);
					setRecursiveEnable(false, mainCell);
					isAnimating = false;
				}
			});
			animMainCell.setDuration(DURATION);
			animSettingsCell.setDuration(DURATION);
			mainCell.startAnimation(animMainCell);
			settingsCell.startAnimation(animSettingsCell);
			isAnimating = true;
			if (poolCommunicator != null) {
				poolCommunicator.sendMessageToCell(DragMenuCell.this, Constants.DRAG_CELL_OPENED_MESSAGE);
			}
		}
	};
	/**
	 * When false, a leftward drag on a closed cell leaves the parent free to intercept it.
	 */
	private boolean disallowParentOpen = true;
	
	OnTouchListener globalTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!initialized)
				throw new IllegalStateException("layout not initialized");
			if (!isEnabled())
				return false;
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
			        if (dragging || isAnimating)
			            break;
			        // A closed cell (position 0) shows the main panel, and any other position
			        // sends the event to the menu panel.
			        dispatchTouch(position==0 ? mainCell : settingsCell, event);
			        startX = oldX = x;
			        startY = y;
					lastTime = System.currentTimeMillis();
					xSpeed = 0;
			        break;
				case MotionEvent.ACTION_MOVE:
					dispatchTouch(position==0 ? mainCell : settingsCell, event);
					if (isAnimating)
						break;
					float xDiff = Math.abs(startX - x);
					float yDiff = Math.abs(startY - y);
					// The parent is held off only for a horizontal move that can actually slide
					// the panels: leftward when closed, or rightward when fully open.
					if (getParent() != null && xDiff > yDiff && (
							position==0 && startX>x && disallowParentOpen
							|| position==-mainCell.getWidth() && startX<x)) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					if (!dragging) {
						// Sending ACTION_CANCEL to both panels stops any child that saw
						// ACTION_DOWN from treating the drag as a click.
						if (xDiff > yDiff && xDiff > slop) {
							MotionEvent cancel = MotionEvent.obtain(event);
							if (cancel != null) {
								cancel.setAction(MotionEvent.ACTION_CANCEL);
								dispatchTouch(mainCell, cancel);
								dispatchTouch(settingsCell, cancel);
							}
							dragging = true;
							// The hidden panel is shown and placed one width beside the other
							// before it starts to move.
							if (position==0) {
								settingsCell.setVisibility(VISIBLE);
								setRecursiveEnable(true, settingsCell);
								settingsTranslator.setTranslateX(position+mainCell.getWidth());
							}
							if (position==-mainCell.getWidth()) {
								mainCell.setVisibility(VISIBLE);
								setRecursiveEnable(true, mainCell);
								cellTranslator.setTranslateX(position);
							}
							if (poolCommunicator != null) {
								poolCommunicator.sendMessageToCell(DragMenuCell.this, Constants.DRAG_CELL_OPENED_MESSAGE);
							}
						}
						break;
					}
					// The position is clamped to [-width, 0]. With width 400, position -380 and a
					// 50 px move to the left, the result is -430, which clamps to -400.
					position = Math.min(Math.max(position + x - oldX, -mainCell.getWidth()), 0);
					cellTranslator.setTranslateX(position);
					settingsTranslator.setTranslateX(position+mainCell.getWidth());
					long currentTime = System.currentTimeMillis();
					// This smooths the speed, giving three quarters to the old value and one
					// quarter to 10·dx/dt. Here dt runs from ACTION_DOWN, since lastTime is not
					// updated. With xSpeed 0, dx -20 and dt 100 ms, the new speed is -0.5.
					xSpeed = (3*xSpeed + 10*(x-oldX) / (currentTime-lastTime)) / 4;
					oldX = x;
					break;
				case MotionEvent.ACTION_UP:
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
					// A tap, or a release during an animation, goes to the shown panel so its
					// children get a normal ACTION_UP.
					if (isAnimating || !dragging) {
						dispatchTouch(position==0 ? mainCell : settingsCell, event);
						break;
					}
					if (Float.isNaN(xSpeed)) xSpeed=.1f;
					// A negative speed finishes toward fully open, and any other speed finishes
					// toward closed. With width 400 and position -100, a speed of -0.5 gives
					// fallDist 300 and a duration of min(300, 600) = 300 ms.
					float fallDist = xSpeed < 0 ? mainCell.getWidth()+position : -position;
					if (fallDist != 0) {
						autoMoveDuration = Math.min(DURATION, Math.abs(fallDist / xSpeed));
						timeLeft = autoMoveDuration;
						positionBeforeAutoMove = position;
						lastTimeAnim = System.currentTimeMillis();
						autoMove();
					}
					dragging = false;
					break;
				case MotionEvent.ACTION_CANCEL:
					dispatchTouch(mainCell, event);
					dispatchTouch(settingsCell, event);
					// A drag the parent takes over ends on the nearer side, as autoMove splits it.
					if (dragging)
						setOpen(position < -mainCell.getWidth()/2);
					break;
				default:
					break;
			}
			return true;
		}
	};

	public DragMenuCell(Context context) {
		super(context);
		this.context = context;
	}

	public DragMenuCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DragMenuCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * The first call finds the views and wires the listeners. Every call resets the cell to
	 * closed, with the menu parked one width to the right, hidden and disabled.
	 */
	public void init() {
		if (!initialized) {
			aDInterpolator = new AccelerateDecelerateInterpolator();
			aInterpolator = new AccelerateInterpolator();
			slop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
			mainCell = (LinearLayout) findViewById(R.id.main_cell);
			disabled = findViewById(R.id.disabled);
			settingsCell = (LinearLayout) findViewById(R.id.settings_cell);
			View settingsButton = findViewById(R.id.settings_button);
			settingsButton.setOnClickListener(buttonClickListener);
			setOnTouchListener(globalTouchListener);
			cellTranslator = new ViewTranslator(mainCell);
			settingsTranslator = new ViewTranslator(settingsCell);
			cellTranslator.setMarginMode(true);
			settingsTranslator.setMarginMode(true);
			initialized = true;
		}
		settingsTranslator.setTranslateX(mainCell.getWidth());
		cellTranslator.setTranslateX(0);
		position = 0;
		settingsCell.setVisibility(GONE);
		mainCell.setVisibility(VISIBLE);
		setRecursiveEnable(true, mainCell);
		setRecursiveEnable(false, settingsCell);
	}
	
	/**
	 * Moves automatically the cell at the end of the touched side
	 */
	public void autoMove() {
		if (!initialized)
			throw new IllegalStateException("layout not initialized");
		// Each tick reposts itself with zero delay and measures real elapsed time, so the slide
		// lasts autoMoveDuration however often ticks run.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (abort) {
					abort = false;
					return;
				}
				isAnimating = true;
				long currentTime = System.currentTimeMillis();
				float timeDiff = currentTime - lastTimeAnim;
				lastTimeAnim = currentTime;
				timeLeft -= timeDiff;
				boolean stop = timeLeft <= 0;
				// The time fraction falls from 1 to 0, and AccelerateInterpolator squares it. With
				// width 400, a start of -100, a negative speed and fraction 0.5, the position is
				// 0.25·300 − 400 = -325.
				float pourcent = stop ? 0 : timeLeft / autoMoveDuration;
				pourcent = aInterpolator.getInterpolation(pourcent);
				if (xSpeed < 0)
					position = pourcent*(positionBeforeAutoMove+mainCell.getWidth())-mainCell.getWidth();
				else
					position = pourcent*positionBeforeAutoMove;
				cellTranslator.setTranslateX(position);
				settingsTranslator.setTranslateX(position+mainCell.getWidth());
				if (!stop)
					autoMove();
				else {
					isAnimating = false;
					// The panel that ended up off-screen is hidden, judged by which side of the
					// halfway point the cell stopped on.
					if (position < -mainCell.getWidth()/2) {
						mainCell.setVisibility(GONE);
						setRecursiveEnable(false, mainCell);
					} else {
						settingsCell.setVisibility(GONE);
						setRecursiveEnable(false, settingsCell);
					}
				}
			}
		}, 0);
	}
	
	/**
	 * Closes the menu
	 */
	public void close() {
		if (position == 0)
			return;
		// A full DURATION slide back to 0 starts from wherever the cell is, even during a
		// drag-release autoMove, which the abort flag stops.
		autoMoveDuration = DURATION;
		timeLeft = autoMoveDuration;
		positionBeforeAutoMove = position;
		lastTimeAnim = System.currentTimeMillis();
		setRecursiveEnable(true, mainCell);
		mainCell.setVisibility(VISIBLE);
		abort = true;
		isAnimating = false;
		autoClose();
	}
	
	/**
	 * This uses the same loop as autoMove but always moves toward 0, and abort is cleared only
	 * when this loop ends.
	 */
	private void autoClose() {
		if (position == 0)
			return;
		if (!initialized)
			throw new IllegalStateException("layout not initialized");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isAnimating = true;
				long currentTime = System.currentTimeMillis();
				float timeDiff = currentTime - lastTimeAnim;
				lastTimeAnim = currentTime;
				timeLeft -= timeDiff;
				boolean stop = timeLeft <= 0;
				float pourcent = stop ? 0 : timeLeft / autoMoveDuration;
				pourcent = aInterpolator.getInterpolation(pourcent);
				position = pourcent*positionBeforeAutoMove;
				cellTranslator.setTranslateX(position);
				settingsTranslator.setTranslateX(position+mainCell.getWidth());
				if (!stop)
					autoClose();
				else {
					abort = false;
					isAnimating = false;
					settingsCell.setVisibility(GONE);
					setRecursiveEnable(false, settingsCell);
				}
			}
		}, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isEnabled();
	}

	@Override
	public boolean isEnabled() {
		// A visible overlay view counts as disabled, which makes the touch listener ignore events.
		return super.isEnabled() && (disabled==null || disabled.getVisibility()!=VISIBLE);
	}
	
	/**
	 * Only leaf views are enabled or disabled, not the nested ViewGroups. The walk stops at the
	 * first null child.
	 */
	private void setRecursiveEnable(boolean enable, ViewGroup vg) {
		for (int i=0;i<vg.getChildCount();i++) {
			View v = vg.getChildAt(i);
			if (v==null)
				break;
			if (v instanceof ViewGroup)
				setRecursiveEnable(enable, (ViewGroup) v);
			else
				v.setEnabled(enable);
		}
	}
	
	public void setOpen(boolean yes) {
		if (!initialized)
			throw new IllegalStateException("layout not initialized");
		mainCell.clearAnimation();
		settingsCell.clearAnimation();
		// Jumps straight to open or closed with no animation and cancels any running translate
		// animation; only the shown side stays visible and enabled.
		position = yes?-mainCell.getWidth():0;
		cellTranslator.setTranslateX(position);
		settingsTranslator.setTranslateX(position+mainCell.getWidth());
		mainCell.setVisibility(yes ? GONE : VISIBLE);
		settingsCell.setVisibility(yes ? VISIBLE : GONE);
		setRecursiveEnable(!yes, mainCell);
		setRecursiveEnable(yes, settingsCell);
		isAnimating = false;
		dragging = false;
	}

	@Override
	public void onCellMessage(int message, Object... args) {
		close();
	}

	/**
	 * The pool must not be null, because this cell registers itself in it at once.
	 */
	public void setPoolCommunicator(PoolCellCommunicator pool) {
		this.poolCommunicator = pool;
		pool.addCellToPool(this);
	}
	
	private void dispatchTouch(ViewGroup child, MotionEvent event) {
		if (child.dispatchTouchEvent(event))
			return;
		
		// The cell did not handle the event: hand it to the child under the touch point
		float xf = event.getX();
		float yf = event.getY();
        
        // Coordinates are offset by this layout's scroll. Children are tried in index order, and
        // the first one that handles the event wins.
        final float scrolledXFloat = xf + getScrollX();
        final float scrolledYFloat = yf + getScrollY();
        final Rect frame = new Rect();
        
        final int scrolledXInt = (int) scrolledXFloat;
        final int scrolledYInt = (int) scrolledYFloat;
		
		
        final int nbChildren = child.getChildCount();
        
        for (int i = 0; i < nbChildren; i++) {
            final View c = child.getChildAt(i);
            if (c == null) {
                continue;
            }
            
            c.getHitRect(frame);

            if (frame.contains(scrolledXInt, scrolledYInt)) {
            	float xc = scrolledXFloat - c.getLeft();
            	float yc = scrolledYFloat - c.getTop();
            	// setLocation changes the caller's event, so later dispatches of the same object
            	// see the shifted coordinates.
            	event.setLocation(xc, yc);
            	if (c.dispatchTouchEvent(event))
            		return;
            }
        }
	}
	
	/**
	 * Read on each ACTION_MOVE to decide whether a leftward drag on a closed cell blocks parent
	 * interception.
	 */
	public void setDisallowParentOpen(boolean disallowParentOpen) {
		this.disallowParentOpen = disallowParentOpen;
	}
}
