/*
 * Draws a square board of letters and turns touches on it into the moves of a word game where a
 * player places one new letter and then traces a word through adjacent cells. Touches pick an
 * empty cell next to existing letters as the focused cell, the host supplies the pending letter
 * through setUserLetter, and further touches build an ordered path in the selected list that
 * listeners hear about cell by cell. The host then calls confirm to write the pending letter into
 * the grid or reject to discard it. A separate timed animation replays a word by appending cells
 * to the same selected list, then clears them after a pause. The grid array, the focused cell, the
 * pending letter and the selected path are shared by the touch handling, the drawing code and the
 * public methods.
 */
package by.briretor.balda.view.field;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import by.briretor.balda.Log;
import by.briretor.balda.R;
import by.briretor.balda.font.FontManager;

import java.util.ArrayList;
import java.util.List;

public class GameFieldView extends View implements View.OnTouchListener {

    /**
     * Letter events use x as column and y as row; onClear fires only when a non-empty selection is
     * emptied, and onConfirmed fires when an already-selected letter is tapped while at least two
     * cells are selected.
     */
    public static interface SelectionListener {
        void onSelection(int x, int y, char letter);

        void onClear();

        void onConfirmed();
    }

    public static interface OnFocusListener {
        void onFocusReset();
    }

    /**
     * Fires for a tap on an empty cell that has at least one orthogonal letter neighbour, whether
     * or not that cell was already focused.
     */
    public static interface OnEmptyPositionClickListener {
        void onEmptyPositionClick(int x, int y);
    }

    /**
     * onLetterHightlighted gets the zero-based index of the cell being added; completion is
     * reported only when the highlighted cells are cleared, not when the last one appears.
     */
    public static interface HightlightAnimationListener {
        void onLetterHightlightCompleted();

        void onLetterHightlighted(int position);
    }

    /**
     * Milliseconds the finished highlight stays visible before it is cleared.
     */
    private static final int HIGHLIGHT_CLEAR_DELAY = 5000;

    /**
     * Milliseconds between adding successive highlighted cells.
     */
    public static final int HIGHLIGHT_LETTER_DELAY = 200;

    private static final String TAG = GameFieldView.class.getSimpleName();

    /**
     * Fallback mesh stroke in the layout editor, and the pixel inset used for cell backgrounds and
     * the fade overlay.
     */
    private static final int STROKE_WIDTH = 3;

    private final Paint paint = new Paint();

    private final Paint textPaint = new Paint();

    /**
     * Reused one-char buffer so measuring a letter's bounds allocates nothing during drawing.
     */
    private final char[] text = new char[1];

    private final Rect bounds = new Rect();

    private final Drawable border;

    /**
     * Ordered path of cells; holds either the user's traced word or the cells added by the
     * highlight animation.
     */
    private final List<Point> selected = new ArrayList<Point>();

    /**
     * Pixel size of one cell, recomputed whenever the cell count or the view size changes.
     */
    private float stepX, stepY;

    /**
     * Highlight coordinates and the index of the next cell to add; null when no highlight is
     * running.
     */
    private int[] selectedX, selectedY;

    private int selectedIndex = 0;

    /**
     * True from the end of a highlight chain until its cells are cleared; any touch clears them
     * early.
     */
    private boolean clearHighlight = false;

    private boolean fade = false;

    /**
     * Last cell appended to the path; adjacency for the next cell is measured from it, and null
     * lets any first cell through.
     */
    private Point current;

    /**
     * Indexed [row][column]; null until a size, start word or grid is set.
     */
    private Character letters[][];

    /**
     * Focused cell with x as column and y as row; the pending letterValue is drawn here but is not
     * stored in letters until confirm.
     */
    private Point letterPosition;

    private Character letterValue;

    private int cells;

    private SelectionListener selectionListener;

    private OnFocusListener focusListener;

    private OnEmptyPositionClickListener positionListener;

    private HightlightAnimationListener hightlightListener;

    private Drawable availableBackground;

    private Drawable selectedBackground;

    private Drawable selectedPointerBackgroundRight;

    private Drawable selectedPointerBackgroundLeft;

    private Drawable selectedPointerBackgroundTop;

    private Drawable selectedPointerBackgroundBottom;

    private Drawable focusedBackground;

    private BitmapDrawable fadePattern;

    /**
     * Colour and drawable lookups sit in try blocks so a missing resource leaves the paint default
     * or the drawable null; the border is loaded outside them, so its failure aborts construction.
     */
    public GameFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            paint.setColor(getResources().getColor(R.color.border_line));
        } catch (Exception e) {
            // ignore
        }
        // The layout editor gets the fixed stroke width and the default typeface instead of app
        // dimensions and fonts.
        if (isInEditMode()) {
            paint.setStrokeWidth(STROKE_WIDTH);
        } else {
            paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.game_mesh_width));
        }
        paint.setStyle(Paint.Style.STROKE);

        try {
            textPaint.setColor(getResources().getColor(R.color.border_line));
        } catch (Exception e) {
            // ignore
        }
        if (!isInEditMode()) {
            textPaint.setTypeface(FontManager.getTypeface(FontManager.Font.SEGOE, context));
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        try {
            availableBackground = getResources().getDrawable(R.drawable.game_cell_available);
            focusedBackground = getResources().getDrawable(R.drawable.game_cell_focused);
            selectedBackground = getResources().getDrawable(R.drawable.game_cell_selected);
            selectedPointerBackgroundRight = getResources().getDrawable(R.drawable.game_cell_selected_tip_right);
            selectedPointerBackgroundLeft = getResources().getDrawable(R.drawable.game_cell_selected_tip_left);
            selectedPointerBackgroundTop = getResources().getDrawable(R.drawable.game_cell_selected_tip_top);
            selectedPointerBackgroundBottom = getResources().getDrawable(R.drawable.game_cell_selected_tip_bottom);
            fadePattern = new BitmapDrawable(getResources(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.tile_pattern));
        } catch (Exception e) {
            // ignore

        }
        border = getResources().getDrawable(R.drawable.game_field_border);
        setOnTouchListener(this);
    }

    /**
     * Replaces the grid with an empty square one and drops any focus, pending letter and
     * selection.
     */
    public void setFieldSize(int fieldSize) {
        letters = new Character[fieldSize][fieldSize];
        setCellsCount(fieldSize);
        clearFocus();
        clearSelection();
    }

    @Override
    public void clearFocus() {
        invalidate();
        letterValue = null;
        letterPosition = null;
        notifyFocusListener();
    }

    private void notifyFocusListener() {
        if (focusListener != null) {
            focusListener.onFocusReset();
        }
    }

    /**
     * Cell size is the padded inner width divided by the count, rounded; 500 px wide with 10 px
     * padding on each side and 5 cells gives 480 / 5 = 96.
     */
    private void recountStep() {
        if (cells > 0) {
            stepX = Math.round((float) (getWidth() - getPaddingLeft() - getPaddingRight()) / cells);
            stepY = Math.round((float) (getHeight() - getPaddingTop() - getPaddingBottom()) / cells);
        }
    }

    private void setCellsCount(int cells) {
        this.cells = cells;
        recountStep();
        // Only counts 4 to 8 have a dimension; any other count keeps 16 px.
        float textSize = 16;
        switch (cells) {
            case 4:
                textSize = getResources().getDimensionPixelSize(R.dimen.game_field_text_size_4_4);
                break;
            case 5:
                textSize = getResources().getDimensionPixelSize(R.dimen.game_field_text_size_5_5);
                break;
            case 6:
                textSize = getResources().getDimensionPixelSize(R.dimen.game_field_text_size_6_6);
                break;
            case 7:
                textSize = getResources().getDimensionPixelSize(R.dimen.game_field_text_size_7_7);
                break;
            case 8:
                textSize = getResources().getDimensionPixelSize(R.dimen.game_field_text_size_8_8);
                break;
        }
        textPaint.setTextSize(textSize);
    }

    /**
     * Builds an n by n grid from the word's length and writes the word across one row.
     */
    public void setStartWord(String word) {
        letters = new Character[word.length()][word.length()];
        setCellsCount(word.length());
        // Row index is round(n / 2) - 1: length 5 gives round(2.5) - 1 = 2, the true middle, and
        // length 4 gives 2 - 1 = 1.
        int middle = Math.round(word.length() / 2f) - 1;
        for (int i = 0; i < word.length(); i++) {
            letters[middle][i] = word.charAt(i);
        }
        clearFocus();
        clearSelection();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square view using the smaller measured side.
        int measuredSize = Math.min(getMeasuredHeight(), getMeasuredWidth());
        setMeasuredDimension(measuredSize, measuredSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recountStep();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout the cell size is meaningless, so nothing is drawn.
        if (getWidth() == 0 || getHeight() == 0) {
            Log.w(TAG, "can't draw, size is still 0");
            return;
        }
        // Cell backgrounds go first so letters, the border and the grid lines are painted over
        // them, and the fade overlay goes last to cover everything.
        if (!selected.isEmpty()) {
            drawSelection(canvas);
        }
        drawLetters(canvas);
        drawBorder(canvas);
        drawGrid(canvas);
        if (fade) {
            drawFade(canvas);
        }
    }

    private void drawFade(Canvas canvas) {
        // The tile pattern covers the view inset by STROKE_WIDTH on every side.
        fadePattern.setBounds(STROKE_WIDTH, STROKE_WIDTH, getWidth() - STROKE_WIDTH, getHeight() - STROKE_WIDTH);
        fadePattern.draw(canvas);
    }

    /**
     * Every cell but the last gets the plain selected background; the last gets a tip pointing
     * away from the one before it, and a single cell gets no tip.
     */
    private void drawSelection(Canvas canvas) {
        if (selected.size() > 1) {
            for (int i = 0; i < selected.size() - 1; i++) {
                Point p = selected.get(i);
                drawFieldBackground(p.y, p.x, canvas, selectedBackground);
            }
            Point penult = selected.get(selected.size() - 2);
            Point last = selected.get(selected.size() - 1);
            int dx = last.x - penult.x;
            int dy = last.y - penult.y;
            Drawable background;
            // Horizontal steps win over vertical; when the last two points coincide, dx and dy are
            // both zero and the top tip is used.
            if (dx > 0) {
                background = selectedPointerBackgroundRight;
            } else if (dx < 0) {
                background = selectedPointerBackgroundLeft;
            } else if (dy > 0) {
                background = selectedPointerBackgroundBottom;
            } else {
                background = selectedPointerBackgroundTop;
            }
            drawFieldBackground(last.y, last.x, canvas, background);
        } else {
            Point p = selected.get(0);
            drawFieldBackground(p.y, p.x, canvas, selectedBackground);
        }
    }

    /**
     * i is the row and j the column; a non-null orthogonal neighbour counts unless it sits on the
     * focused cell, in which case the next direction is checked, so a cell next only to the
     * focused cell reports false.
     */
    public boolean hasNeighbours(int i, int j) {
        if (letters != null) {
            if (i < cells - 1 && letters[i + 1][j] != null) {
                if (letterPosition == null) {
                    return true;
                }
                if (!(letterPosition.y == i + 1 && letterPosition.x == j)) {
                    return true;
                }
            }
            if (i >= 1 && letters[i - 1][j] != null) {
                if (letterPosition == null) {
                    return true;
                }
                if (!(letterPosition.y == i - 1 && letterPosition.x == j)) {
                    return true;
                }
            }
            if (j < cells - 1 && letters[i][j + 1] != null) {
                if (letterPosition == null) {
                    return true;
                }
                if (!(letterPosition.y == i && letterPosition.x == j + 1)) {
                    return true;
                }
            }
            if (j >= 1 && letters[i][j - 1] != null) {
                if (letterPosition == null) {
                    return true;
                }
                if (!(letterPosition.y == i && letterPosition.x == j - 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void drawLetters(Canvas canvas) {
        if (letters == null) {
            return;
        }
        for (int i = 0; i < cells; i++) {
            for (int j = 0; j < cells; j++) {
                // The focus background is skipped once the focused cell is part of the path, so
                // the selected background drawn earlier stays visible.
                if (letterPosition != null && letterPosition.x == j && letterPosition.y == i &&
                        !isAlreadySelected(j, i)) {
                    drawFieldBackground(i, j, canvas, focusedBackground);
                }
                Character letter = letters[i][j];
                if (letter == null) {
                    // Empty cells that can take a new letter get the available background, except
                    // the focused cell.
                    if (hasNeighbours(i, j) && (letterPosition == null || letterPosition.x != j || letterPosition.y != i)) {
                        drawFieldBackground(i, j, canvas, availableBackground);
                    }
                } else {
                    text[0] = letter;
                    textPaint.getTextBounds(text, 0, 1, bounds);
                    // Text is centred by its measured bounds: stepX 96, column 1 and a glyph 40 px
                    // wide give 96 + 28 = 124, plus half the left padding; the y value is a
                    // baseline, so adding half the glyph height centres it vertically.
                    int x = Math.round((stepX * j + (stepX - bounds.width()) / 2)) + getPaddingLeft() / 2;
                    int y = Math.round(((stepY * i) + (stepY + bounds.height()) / 2)) + getPaddingTop() / 2;
                    canvas.drawText(letter.toString(), x, y, textPaint);
                }
            }
        }

        // The pending letter is drawn on top at the focused cell because the grid there is still
        // empty.
        if (letterPosition != null && letterValue != null) {
            text[0] = letterValue.charValue();
            textPaint.getTextBounds(text, 0, 1, bounds);
            int x = Math.round((stepX * letterPosition.x + (stepX - bounds.width()) / 2)) + getPaddingLeft() / 2;
            int y = Math.round(((stepY * letterPosition.y) + (stepY + bounds.height()) / 2)) + getPaddingTop() / 2;
            canvas.drawText(letterValue.toString(), x, y, textPaint);
        }
    }


    /**
     * The rectangle is inset by half a stroke from the grid line; with stepX 96, column 2 and no
     * padding, startX = round(193.5) = 194 and endX = 194 + 96 - 3 = 287.
     */
    private void drawFieldBackground(int i, int j, Canvas canvas, Drawable drawable) {
        int startX = Math.round(j * stepX + STROKE_WIDTH / 2f + getPaddingLeft());
        int startY = Math.round(i * stepY + STROKE_WIDTH / 2f + getPaddingTop());
        int endX = Math.round(startX + stepX - STROKE_WIDTH - getPaddingRight() + getPaddingLeft());
        int endY = Math.round(startY + stepY - STROKE_WIDTH - getPaddingBottom() + getPaddingTop()) - 1;
        drawable.setBounds(startX, startY, endX, endY);
        drawable.draw(canvas);
    }

    private void drawGrid(Canvas canvas) {
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        float posX = left + stepX;
        float posY = top + stepY;
        // Only the cells - 1 inner lines are drawn in each direction; 5 cells give 4 vertical and
        // 4 horizontal lines, and the border drawable supplies the outer edge.
        for (int i = 0; i < cells - 1; i++) {
            canvas.drawLine(posX, top, posX, getHeight() - bottom, paint);
            canvas.drawLine(left, posY, getWidth() - right, posY, paint);
            posX += stepX;
            posY += stepY;
        }
    }

    private void drawBorder(Canvas canvas) {
        border.setBounds(0, 0, getWidth(), getHeight());
        border.draw(canvas);
    }

    private boolean isAlreadySelected(int x, int y) {
        for (Point p : selected) {
            if (p.x == x && p.y == y) {
                return true;
            }
        }
        return false;
    }

    /**
     * x is the column and y the row; the focused cell counts as a letter only while a pending
     * letter is set.
     */
    private boolean isLetter(int x, int y) {
        if (letters != null) {
            if (letters[y][x] != null) {
                return true;
            } else if (letterValue != null) {
                if (letterPosition == null) {
                    return false;
                }
                if (letterPosition.x == x && letterPosition.y == y) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clamps a touch into the grid, so a touch past the right edge of a 5-wide grid maps to column
     * 4; returns null when there is no grid.
     */
    private int[] validateCoordinates(int x, int y) {
        if (letters == null || letters.length == 0) {
            return null;
        }
        if (y < 0) {
            y = 0;
            Log.w(TAG, "y < 0");
        }
        if (y >= letters.length) {
            y = letters.length - 1;
            Log.w(TAG, "y > letters.length");
        }
        if (x < 0) {
            x = 0;
            Log.w(TAG, "x < 0");
        }

        if (x >= letters[0].length) {
            x = letters[0].length - 1;
            Log.w(TAG, "x > letters.length");
        }
        return new int[] {x, y};
    }

    /**
     * Manhattan distance, so only orthogonal neighbours give 1: (2,3) to (3,3) is 1, while the
     * diagonal (2,3) to (3,4) is 2.
     */
    private int getDistance(Point p, int x, int y) {
        if (p == null) {
            return 1;
        }
        return Math.abs(p.x - x) + Math.abs(p.y - y);
    }

    /**
     * Returning true consumes the touch; empty cells without neighbours and actions other than
     * down and move return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x;
        int y;
        // A disabled view still swallows the touch so nothing reacts to it.
        if (!isEnabled()) {
            return true;
        }
        x = (int) Math.round(Math.floor(event.getX() / stepX));
        y = (int) Math.round(Math.floor(event.getY() / stepY));
        int[] xy = validateCoordinates(x, y);
        if (xy == null) {
            return true;
        }
        x = xy[0];
        y = xy[1];
        // Any touch ends a finished highlight at once instead of waiting for the delay.
        if (clearHighlight) {
            clearHighlightRunnable.run();
        }

        switch (event.getAction()) {
            // Dragging extends the path only over letters, only after a pending letter exists, and
            // only by one orthogonal step to a cell not yet in the path.
            case MotionEvent.ACTION_MOVE:
                if (!isLetter(x, y)) {
                    break;
                }
                if (letterValue == null) {
                    break;
                }
                int dist = getDistance(current, x, y);
                if (dist == 1 && !isAlreadySelected(x, y)) {
                    current = new Point(x, y);
                    selected.add(current);
                    onSelection();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // an empty cell next to letters gets focus, a letter extends or confirms the selection
                if (!isLetter(x, y)) {
                    // A tap on a different eligible cell moves the focus there, drops the old
                    // pending letter and path, then asks the host for a letter; a tap on the same
                    // cell only asks again.
                    if (hasNeighbours(y, x)) {
                        if (letterPosition == null || !(letterPosition.x == x && letterPosition.y == y)) {
                            letterValue = null;
                            setFocus(x, y);
                            if (!selected.isEmpty()) {
                                clearSelection();
                            }
                        }
                        notifyOnEmptyPositionClicked(x, y);
                    } else {
                        // Outside any eligible cell the focus is dropped only if no pending letter
                        // has been chosen yet.
                        if (letterValue == null) {
                            clearFocus();
                        } else {
                            notifyFocusListener();
                        }
                        return false;
                    }
                } else {
                    // Without a pending letter, tapping letters cannot start a word; clearFocus
                    // already notifies, so the focus listener hears two resets here.
                    if (letterValue == null || letterPosition == null) {
                        clearFocus();
                        notifyFocusListener();
                    } else {
                        // Distance is taken before any clearing, so a tap away from the path's end
                        // restarts the path at the tapped letter rather than ignoring it.
                        dist = getDistance(current, x, y);
                        if (!isAlreadySelected(x, y)) {
                            if (dist > 1) {
                                clearSelection();
                            }
                            current = new Point(x, y);
                            selected.add(current);
                            onSelection();
                            invalidate();
                        } else if (selected.size() > 1) {
                            onConfirmed();
                        } else if(selected.size() > 0){
                            Point p = selected.get(0);
                            if (letterPosition.x == p.x && letterPosition.y == y) {
                                clearSelection();
                                notifyOnEmptyPositionClicked(x, y);
                                break;
                            }
                        }
                        notifyFocusListener();
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Writes the pending letter into the grid, then drops the path and the focus; clearSelection
     * must not run on an empty path first, since that already nulls the focus and the letter would
     * be lost.
     */
    public void confirm() {
        if (letterPosition != null && letterValue != null) {
            letters[letterPosition.y][letterPosition.x] = letterValue;
        }
        clearSelection();
        clearFocus();
        Log.d(TAG, "ACTION_DOWN: confirmed, ok");
    }

    /**
     * Stops any highlight, resets its state and drops the path before erasing the focused cell of
     * the grid.
     */
    public void reject() {
        removeCallbacks(highlight);
        removeCallbacks(clearHighlightRunnable);
        clearHighlight = false;
        selectedIndex = 0;
        selectedX = null;
        selectedY = null;
        clearSelection();
        // clearSelection on an empty path already nulls letterPosition, so the erase runs only
        // when a path existed.
        if (letterPosition != null) {
            if (letters.length > letterPosition.y && letters[letterPosition.y].length > letterPosition.x) {
                letters[letterPosition.y][letterPosition.x] = null;
            }
            clearFocus();
        }
        Log.d(TAG, "ACTION_DOWN: confirmed, but word rejected");
        invalidate();
    }

    /**
     * True only while a pending letter exists and its cell lies somewhere in the path.
     */
    public boolean isNewLetterUsed() {
        boolean used = false;
        if (letterPosition != null && letterValue != null) {
            for (Point p : selected) {
                if (letterPosition.x == p.x && letterPosition.y == p.y) {
                    used = true;
                    break;
                }
            }
        }
        return used;
    }

    private void onConfirmed() {
        if (selectionListener != null) {
            selectionListener.onConfirmed();
        }
    }

    private void onSelection() {
        if (selectionListener != null) {
            // The focused cell is empty in the grid, so its letter comes from the pending value; a
            // cell with neither gives no callback. Requires current to be set.
            Character c = letters[current.y][current.x];
            if (c == null && letterPosition != null && letterValue != null && letterPosition.x == current.x &&
                    letterPosition.y == current.y) {
                c = letterValue;
            }
            if (c != null) {
                selectionListener.onSelection(current.x, current.y, c);
            }
        }
    }

    public void notifyOnEmptyPositionClicked(int x, int y) {
        if (positionListener != null) {
            positionListener.onEmptyPositionClick(x, y);
        }
    }

    /**
     * Has two effects: a non-empty path is emptied and reported through onClear, while an empty
     * one instead drops the focused cell and pending letter without any notice.
     */
    public void clearSelection() {
        invalidate();
        if (!selected.isEmpty()) {
            current = null;
            selected.clear();
            if (selectionListener != null) {
                selectionListener.onClear();
            }
        } else {
            letterValue = null;
            letterPosition = null;
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setOnFocusListener(OnFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setOnEmptyPositionClickListener(OnEmptyPositionClickListener listener) {
        this.positionListener = listener;
    }

    public Character[][] getLetters() {
        return letters;
    }

    /**
     * Keeps the given array itself, so later changes to it show up after a redraw; its first
     * dimension sets the cell count.
     */
    public void setLetters(Character[][] letters) {
        this.letters = letters;
        setCellsCount(letters.length);
        clearSelection();
    }

    /**
     * Only the first character is used; null or empty text changes nothing.
     */
    public void setLetterOnField(int x, int y, String str) {
        if (str != null && str.length() > 0) {
            char c = str.charAt(0);
            setLetterOnField(x, y, Character.valueOf(c));
        }
    }

    /**
     * Here x indexes the first dimension (row) and y the column, unlike the touch code where x is
     * the column.
     */
    public void removeLetterOnField(int x, int y) {
        if (letters != null) {
            letters[x][y] = null;
            invalidate();
        }
    }

    public void setLetterOnField(int x, int y, Character c) {
        if (letters != null) {
            letters[x][y] = c;
            invalidate();
        }
    }

    /**
     * Returns the live path list, so callers see and can alter the view's state.
     */
    public List<Point> getSelected() {
        return selected;
    }

    public Point getUserLetterCoords() {
        return letterPosition;
    }

    public Character getUserLetter() {
        return letterValue;
    }

    /**
     * Appends without any adjacency check or listener notice, and moves the adjacency reference to
     * the new cell.
     */
    public void addUserInput(int x, int y) {
        current = new Point(x, y);
        selected.add(new Point(x, y));
        invalidate();
    }

    /**
     * Does nothing before a grid exists; otherwise sets both the focused cell and the pending
     * letter, which is drawn but not yet stored.
     */
    public void setUserLetter(int x, int y, char c) {
        if (letters != null) {
            letterPosition = new Point();
            letterPosition.x = x;
            letterPosition.y = y;
            letterValue = c;
            invalidate();
        }
    }

    /**
     * Moves the focus but keeps any pending letter, so callers that need a fresh cell clear
     * letterValue first.
     */
    public void setFocus(int x, int y) {
        letterPosition = new Point();
        letterPosition.x = x;
        letterPosition.y = y;
        invalidate();
    }


    /**
     * Each run adds the next cell to the path and reposts itself; with 4 cells they appear at 0,
     * 200, 400 and 600 ms, the fifth run at 800 ms schedules the clear at 5800 ms.
     */
    private final Runnable highlight = new Runnable() {
        @Override
        public void run() {
            if (selectedX == null || selectedY == null) {
                Log.w(TAG, "highlight: selected coords list is null");
                return;
            }
            // The chain stops at the shorter of the two coordinate arrays.
            if (selectedIndex < selectedX.length && selectedIndex < selectedY.length) {
                Point p = new Point(selectedX[selectedIndex], selectedY[selectedIndex]);
                if (hightlightListener != null) {
                    // The listener gets the index before it is advanced, so the first cell reports
                    // 0.
                    hightlightListener.onLetterHightlighted(selectedIndex);
                }
                selectedIndex++;
                Log.d(TAG, "highlight: current position is " + selectedIndex);
                selected.add(p);
                invalidate();
                postDelayed(this, HIGHLIGHT_LETTER_DELAY);
            } else {
                Log.d(TAG, "highlight: finished at index " + selectedIndex);
                clearHighlight = true;
                postDelayed(clearHighlightRunnable, HIGHLIGHT_CLEAR_DELAY);
            }
        }

    };

    /**
     * Safe to run directly: it first cancels its own pending post, and it clears only when a
     * finished highlight is waiting.
     */
    private final Runnable clearHighlightRunnable = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(clearHighlightRunnable);
            if (!clearHighlight) {
                Log.w(TAG, "clear highlight: already cleared");
            } else {
                Log.d(TAG, "clear highlight: done");
                clearHighlightSelection();
                clearHighlight = false;
                invalidate();
            }
        }
    };

    /**
     * Unboxes the lists and passes them on; null lists are ignored.
     */
    public void hightlight(List<Integer> xList, List<Integer> yList) {
        if (xList == null || yList == null) {
            return;
        }
        int sizeX = xList.size();
        int[] x = new int[sizeX];
        for (int i = 0; i < sizeX; i++) {
            x[i] = xList.get(i);
        }
        int sizeY = yList.size();
        int[] y = new int[sizeY];
        for (int i = 0; i < sizeY; i++) {
            y[i] = yList.get(i);
        }
        highlight(x, y);
    }

    public void highlight(int[] x, int[] y) {
        if (x == null || y == null) {
            return;
        }
        if (clearHighlight) {
            clearHighlightRunnable.run();
        }
        // The arrays are stored crosswise, so each point takes its x from the y array and its y
        // from the x array.
        this.selectedX = y;
        this.selectedY = x;
        this.selectedIndex = 0;
        // One chain at a time: a highlight still running is stopped before the new one starts.
        removeCallbacks(highlight);
        post(highlight);
    }

    /**
     * Clears a finished highlight immediately; while none is waiting it only cancels a pending
     * clear.
     */
    public void clearHighlight() {
        clearHighlightRunnable.run();

    }

    /**
     * Empties the path without telling the selection listener, then reports completion to the
     * highlight listener.
     */
    private void clearHighlightSelection() {
        this.selectedX = null;
        this.selectedY = null;
        this.selectedIndex = 0;
        current = null;
        selected.clear();
        if (hightlightListener != null) {
            hightlightListener.onLetterHightlightCompleted();
        }

    }

    /**
     * True between the end of a highlight chain and the clearing of its cells.
     */
    public boolean isClearHighlightScheduled() {
        return clearHighlight;
    }

    public void setOnHighlightListener(HightlightAnimationListener listener) {
        this.hightlightListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * While on, the tile pattern is drawn over the whole field after everything else.
     */
    public void setFade(boolean fade) {
        this.fade = fade;
        invalidate();
    }

}
