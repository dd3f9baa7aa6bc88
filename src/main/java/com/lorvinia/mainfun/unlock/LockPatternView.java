/*
 * Turns touches on a 3×3 grid into an ordered list of Cells. onTouchEvent maps each point through
 * hitCell, and addCell appends hits to pattern while marking them in drawn. onDraw paints lines
 * and circles from those two structures and the last touch point. The listener hears
 * onPatternCleared on down, onPatternStart at the first hit, onPatternCellAdded per cell, and
 * onPatternDetected on up if a cell was hit, each with a copy of the list.
 */
package com.lorvinia.mainfun.unlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件：手指划过的点按顺序组成密码，抬起时交给 OnPatternListener。
 */
public class LockPatternView extends View {

	/** 九宫格中的一个点，row、column 取 0-2 */
	public static class Cell {
		/**
		 * Every Cell is created once here and Cell.of hands out those shared instances, so two
		 * references to one point are the same object; indices outside 0 to 2 throw
		 * ArrayIndexOutOfBoundsException.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}
		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	/** Correct 正常显示，Animate 演示，Wrong 显示为错误(红色) */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * drawn mirrors pattern point by point and keeps a point from being added twice.
	 */
	private final boolean[][] drawn = new boolean[3][3];
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inProgress = false;
	private float touchX = -1, touchY = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				drawn[i][j] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// The view is square, taking the smaller of the two measured sides.
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
	}

	private float radius() {
		return Math.min(cellWidth(), cellHeight()) * 0.3f;
	}

	/** 落在某个点的圆内时返回该点 */
	private Cell hitCell(float x, float y) {
		// The cast truncates toward zero, so a touch just inside the left padding can still give
		// column 0; the circle test below rejects it.
		int column = (int) ((x - getPaddingLeft()) / cellWidth());
		int row = (int) ((y - getPaddingTop()) / cellHeight());
		if (row < 0 || row > 2 || column < 0 || column > 2) {
			return null;
		}
		float dx = x - centerX(column);
		float dy = y - centerY(row);
		// The hit radius is 0.4 of a cell, against a drawn radius of 0.3: with 300-pixel cells a
		// point is drawn with radius 90 and accepts touches within 120 pixels of its centre.
		float r = Math.min(cellWidth(), cellHeight()) * 0.4f;
		return dx * dx + dy * dy <= r * r ? Cell.of(row, column) : null;
	}

	private void addCell(Cell cell) {
		if (!pattern.isEmpty()) {
			// 跳过中间点时(如第一行从左到右)把中间点也算上
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// A middle point is added only when each step is 0 or 2 and they are not both 0: (0,0)
			// to (0,2) adds (0,1), and (0,0) to (2,2) adds (1,1), while (0,0) to (1,2) adds
			// nothing.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
				if (!drawn[middle.row][middle.column]) {
					drawn[middle.row][middle.column] = true;
					pattern.add(middle);
				}
			}
		}
		drawn[cell.row][cell.column] = true;
		pattern.add(cell);
		if (listener != null) {
			listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		// With no break, a down event runs the move handling too, so a point under the first touch
		// is taken at once.
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
		case MotionEvent.ACTION_MOVE:
			Cell cell = hitCell(x, y);
			if (cell != null && !drawn[cell.row][cell.column]) {
				if (!inProgress) {
					inProgress = true;
					displayMode = DisplayMode.Correct;
					if (listener != null) {
						listener.onPatternStart();
					}
				}
				addCell(cell);
			}
			touchX = x;
			touchY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// An up with no hit cell since the last down reports nothing to the listener.
			if (inProgress) {
				inProgress = false;
				invalidate();
				if (listener != null) {
					listener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Lines and selected points share one colour, the Wrong colour or the normal one, while
		// unselected points always use a separate ring colour.
		int color = displayMode == DisplayMode.Wrong ? Color.parseColor("#E53935") : Color.parseColor("#43A047");
		float r = radius();
		paint.setStrokeWidth(r / 4);
		// 连线
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1);
			Cell b = pattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
		}
		if (inProgress && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
		}
		// 九个点：未选为灰色圆环，已选为实心圆
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (drawn[i][j]) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(color);
				} else {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.parseColor("#B0BEC5"));
				}
				canvas.drawCircle(centerX(j), centerY(i), r, paint);
			}
		}
	}
}
