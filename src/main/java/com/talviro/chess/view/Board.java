/*
 * Draws an interactive chessboard from a BoardWalker's current position and turns taps, long taps,
 * swipes and square selections into move entry, game-tree navigation or setup edits. onMeasure
 * scales the smaller view dimension by a stored percentage. layoutBoard turns that size into
 * squareSize and margins and refreshes the process-wide piece and marker bitmap caches. drawBoard
 * then paints in fixed layers: frame, coordinates, squares, highlights, pieces, and then either
 * the moving piece or the arrows, target dots and dragged piece. Touches go through handleTouch,
 * which keeps selectedSquare and targetSquare and calls tryMove, then findMove, then the
 * listener's onMoveMade. Navigation methods move the walker, which is often the listener
 * fragment's board walker, then call invalidate and notifyMoveChanged. The flipped flag, offsets
 * and squareSize are shared by the drawing and hit-testing code, so both always agree on where a
 * square is.
 */
package com.talviro.chess.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.talviro.chess.GestureAction;
import com.talviro.chess.pgn.BoardColor;
import com.talviro.chess.pgn.BoardWalker;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.GameTree;
import com.talviro.chess.pgn.wrapper.ChessAttackTables;
import com.talviro.chess.pgn.wrapper.ChessData;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.util.Optional;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

import unnamed.AndroidHelpers;
import unnamed.AnimationUpdateHandler;
import unnamed.ApplicationSetup;
import unnamed.BoardAccessibilityHelper;
import unnamed.BoardKeyListener;
import unnamed.BoardSquare;
import unnamed.ColoredMove;
import unnamed.ContentHolder;
import unnamed.EngineArrow;
import unnamed.MoveListener;
import unnamed.PositionChangeListener;
import unnamed.PromotionDismissListener;
import unnamed.PromotionListAdapter;
import unnamed.PromotionPieceClickListener;
import unnamed.SwipeTouchListener;
import unnamed.VariationClickListener;
import unnamed.VariationListAdapter;

/** チェスボードビュー */
public class Board extends View {
    /**
     * Maps piece codes to string resources. Each black code is the white code plus 128: 1 is the
     * white pawn and 129 the black pawn.
     */
    public static final Map<Integer, Integer> PIECE_NAMES = new HashMap<Integer, Integer>() {
        {
            put(1, R.string.white_pawn);
            put(2, R.string.white_rook);
            put(3, R.string.white_knight);
            put(4, R.string.white_bishop);
            put(5, R.string.white_queen);
            put(6, R.string.white_king);
            put(129, R.string.black_pawn);
            put(130, R.string.black_rook);
            put(131, R.string.black_knight);
            put(132, R.string.black_bishop);
            put(133, R.string.black_queen);
            put(134, R.string.black_king);
        }
    };

    /**
     * Registered as this view's accessibility delegate in the constructor, and given hover, key
     * and focus events before the View's own handling.
     */
    public final BoardAccessibilityHelper accessHelper;

    /**
     * Swipe distances, in pixels. The constructor sets fixed starting values, and
     * updateSwipeThresholds replaces them with values based on squareSize each time layoutBoard
     * runs or the color mode changes.
     */
    public final SwipeTouchListener swipeConfig;
    public final Paint whiteFillPaint = new Paint();
    public final Paint blackFillPaint = new Paint();
    /**
     * Text color of the coordinate labels.
     */
    public final int whiteColor = Color.rgb(255, 255, 255);
    /**
     * Translucent stroke drawn under every arrow by drawArrowBetween, before the arrow's own
     * paint.
     */
    public final Paint arrowShadowPaint;
    /**
     * Fill for hintSquare, painted under the piece on that square.
     */
    public final Paint hintPaint = new Paint();
    public final Paint bitmapPaint = new Paint();
    public Paint darkSquarePaint;
    public Paint lightSquarePaint;
    /**
     * The palette string last applied. loadPreferences rebuilds the two square paints only when
     * the stored preference differs from it, so the default palette is not rebuilt over the
     * constructor's paints.
     */
    public String boardColorsPref = "#FF80A0A0 #FFD0E0D0";
    public Paint lastMovePaint;
    public Paint mistakePaint;
    public Paint blunderPaint;
    public Paint mainArrowPaint;
    public Paint variationArrowPaint;
    public boolean variationArrows = true;
    public boolean showMoveMarkers = false;
    public Paint variationDotPaint;
    public Paint sideDotPaint;
    public boolean showMoveTargets = false;
    /**
     * 0 means no coordinate margin, 1 a margin on every side, and any other positive value a
     * margin with the board pushed to the top; see layoutBoard.
     */
    public int coordinatesMode = 0;
    public boolean displaySideToMove = false;
    public BoardWalker walker = new BoardWalker(new GameTree());
    /**
     * Holds a MoveIndicator ordinal. drawBoard reads 0 as the last-move arrow, 1 as corner
     * brackets and 3 as filled from and to squares.
     */
    public int moveIndicator = 0;
    /**
     * Every use casts the content to GameViewerFragment, so the listener passed to
     * setBoardChangeListener must be that fragment.
     */
    public Optional boardListener = Optional.EMPTY;
    /**
     * Together with opMode this decides which input is accepted (canUserMove, handleTouch,
     * performGesture) and whether engine and variation arrows are drawn.
     */
    public OpMode playMode = OpMode.VIEW;
    public OpMode opMode = OpMode.VIEW;
    public final Context context;
    public boolean acceptMoveEntry = true;
    /**
     * Square index 0 to 63 of the picked piece, or -1 when nothing is selected. targetSquare has
     * the same range, and both get corner brackets in drawBoard.
     */
    public int selectedSquare = -1;
    public int targetSquare = -1;
    /**
     * Side of the square board in pixels, set by onMeasure. drawBoard uses it for the outer frame
     * and saveImage for the bitmap size.
     */
    public int measuredWidth = 20;
    public int measuredHeight = 20;
    /**
     * Pixel distance from the view's top-left corner to the board's top-left corner. It is added
     * by squareToPoint and subtracted by pointToSquare.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Percentage of the smaller view dimension the board takes in landscape; boardSizePortrait is
     * the same in portrait. Both are read from preferences once, in the constructor.
     */
    public int boardSizeLandscape = 100;
    public int boardSizePortrait = 100;
    /**
     * When not null, drawBoard shows this position instead of the walker's, and taps in SETUP mode
     * edit it.
     */
    public ChessPosition setupPosition = null;
    public int setupPiece = 0;
    /**
     * When true, the labels read a to h left to right and 8 to 1 top to bottom. setFlipped stores
     * the negation of its argument, and toggleFlipped returns it, so callers use the opposite
     * sense.
     */
    public boolean flipped = true;
    public int playerColor = 0;
    public List<EngineArrow> engineArrows = new ArrayList<>();
    /**
     * Extra square colors added to the current move's own square highlights when drawing.
     */
    public HashSet<BoardSquare> extraHighlights = new HashSet<>();
    public int hintSquare = -1;
    public PositionChangeListener positionChangeListener;
    /**
     * Holds a PieceBitmapCache once updatePieceBitmaps succeeds. It stays empty while squareSize
     * is 0 or the piece style is NONE, and then no pieces are drawn.
     */
    public Optional pieceBitmaps = Optional.EMPTY;
    /**
     * Holds the shared MoveMarkers cache once layoutBoard has a nonzero squareSize.
     */
    public Optional markerBitmaps = Optional.EMPTY;
    public ColorMode colorMode = ColorMode.OFF;
    /**
     * Created lazily by playMove and reused for later moves. drawBoard moves animatedPiece between
     * lastMoveFrom and lastMoveTo by animationProgress while it runs.
     */
    public ValueAnimator moveAnimator;
    public int animatedPiece;
    public boolean suppressAnimation = false;
    /**
     * Pixels per square, 0 until the first layout. Arrows, dots, brackets, text size and swipe
     * thresholds all scale with it.
     */
    public int squareSize;
    /**
     * Always equal to squareSize after layout. drawPiece subtracts squareSize from its y, so
     * callers pass the square's top plus this offset: top 50 with size 100 is passed as 150 and
     * drawn at 50.
     */
    public int pieceYOffset;
    public boolean lastMoveCapture = false;
    /**
     * Copy of the position before the animated move, with the moving piece removed. drawBoard
     * paints it while the animation runs, so the piece appears only at its interpolated point.
     */
    public ChessPosition animationPosition = new ChessPosition();
    /**
     * The value layoutBoard returns, offsetX + offsetY + 8 * squareSize. Tap handlers split the
     * board into left and right halves at half of it, and the frame lines are placed from it.
     */
    public int boardSize;
    public float animationProgress = 1.0f;
    public int lastMoveFrom = -1;
    public int lastMoveTo = -1;
    public int draggedPiece;
    public boolean soundEnabled = false;
    public boolean dragging = false;
    public int dragStartSquare = -1;
    /**
     * Legal moves starting from the selected square, filled by highlightMovesFrom. clearSelection
     * replaces it with a new empty list, and drawBoard draws a dot on each destination when
     * showMoveTargets is on.
     */
    public ArrayList<com.talviro.chess.pgn.wrapper.ChessMove> legalMovesFromSelected = new ArrayList<>();
    public ChessPosition dragPosition = new ChessPosition();
    /**
     * While dragging, the dragged bitmap is drawn with its top-left at dragPoint minus dragOrigin,
     * and the square under that image's center is shaded.
     */
    public final Point dragPoint = new Point(-1, -1);
    public final Point dragOrigin = new Point(-1, -1);
    public Paint dragHighlightPaint;
    public boolean boardEdited = false;

    /**
     * Board side chosen by the last onMeasure pass. It is reported as both measured dimensions.
     */
    public int lastMeasuredSize;
    /**
     * Stays null in layout-editor mode. The tap and swipe handlers read it without a null check,
     * so they need a running app.
     */
    public SharedPreferences prefs;

    /** チェス盤を生成（XMLレイアウトから） */
    public Board(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Creates a Point that is never stored.
        new Point(-1, -1);
        this.context = context;
        this.accessHelper = new BoardAccessibilityHelper(this);
        ViewCompat.setAccessibilityDelegate(this, accessHelper);
        // Default square paints are set before preferences load, so the board can still be drawn
        // in the layout editor, where the preference block is skipped.
        darkSquarePaint = createPaint("#FF80A0A0"); // fallback or pref default
        lightSquarePaint = createPaint("#FFD0E0D0"); // fallback or pref default
        if (!isInEditMode()) {
            // getActivity casts the view's context, so this board must be inflated with an
            // Activity context.
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            this.lastMeasuredSize = 0;
            this.measuredWidth = 20;
            this.measuredHeight = 20;
            this.boardSizeLandscape = prefs.getInt("boardSize", 100);
            this.boardSizePortrait = prefs.getInt("boardSizePortrait", 100);
            // Runs after the size percentages are read. It sets every paint, flag and mode that
            // drawBoard uses.
            loadPreferences();
        }

        this.hintPaint.setColor(Color.rgb(255, 192, 24));
        this.bitmapPaint.setAntiAlias(true);
        this.whiteFillPaint.setColor(Color.rgb(255, 255, 255));
        this.whiteFillPaint.setStrokeWidth(1.0f);
        this.whiteFillPaint.setStyle(Paint.Style.FILL);
        this.blackFillPaint.setColor(Color.rgb(80, 80, 80));
        this.blackFillPaint.setStrokeWidth(1.0f);
        this.blackFillPaint.setStyle(Paint.Style.FILL);

        this.arrowShadowPaint = new Paint();
        this.arrowShadowPaint.setColor(Color.argb(80, 50, 50, 50));
        this.arrowShadowPaint.setStrokeWidth(4f);
        this.arrowShadowPaint.setStyle(Paint.Style.STROKE);
        this.arrowShadowPaint.setAntiAlias(true);
        // These swipe thresholds only hold until the first layout, when updateSwipeThresholds
        // replaces them with values based on squareSize.
        SwipeTouchListener swipeState = new SwipeTouchListener();
        this.swipeConfig = swipeState;
        swipeState.incompleteThreshold = 50;
        swipeState.swipeThreshold = 100;
        swipeState.action = SwipeDetector.Action.NONE;
        // All touch, click and long-click handling goes through listener objects that get this
        // board.
        setOnTouchListener(new BoardTouchListener(this));
        setOnClickListener(new BoardClickListener(this));
        setOnLongClickListener(new BoardLongClickListener(this));
    }

    /**
     * Arrows are closed paths, so they are filled rather than stroked.
     */
    public static void configureArrowPaint(Paint paint) {
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * Builds the arrow as a horizontal path centered on the origin, moves it to the midpoint of
     * the two points and rotates it along the line between them. With size 100 and points 200 px
     * apart, d is about 7.1 and the scale d3 is 2. The start circle sits at x = -100, which is the
     * start point, with radius 10. The head base is at x = 50, 7 px wide each side, and widens at
     * x = 44 to 21 px each side. The tip is at x = 83, a sixth of a square short of the end
     * center. Each coordinate is truncated to an int.
     */
    public static void drawArrow(Canvas canvas, Paint paint, Point point, Point point2, int size) {
        Path path = new Path();
        double dx = point2.x - point.x;
        double dy = point2.y - point.y;
        double sqrt = Math.sqrt(dy * dy + dx * dx);
        double d = size / 14.0f;
        double d2 = size;
        double d3 = sqrt / d2;
        path.addCircle(Double.valueOf((-d2) / 2.0d * d3).intValue(), 0.0f, size / 10.0f, Path.Direction.CW);
        float v = Double.valueOf(((d2 / 2.0d) * d3) - (d2 / 2.0d)).intValue();
        path.lineTo(v, Double.valueOf(1.0d * d).intValue());
        float f2 = Double.valueOf(((d2 / 2.0d) * d3) - (d2 / 1.8d)).intValue();
        path.lineTo(f2, Double.valueOf(3.0d * d).intValue());
        path.lineTo(Double.valueOf(((d2 / 2.0d) * d3) - (d2 / 6.0d)).intValue(), 0.0f);
        path.lineTo(f2, Double.valueOf((-3.0d) * d).intValue());
        path.lineTo(v, Double.valueOf((-1.0d) * d).intValue());
        path.close();
        Point point3 = new Point((int) ((point.x + point2.x) / 2.0d), (int) ((point.y + point2.y) / 2.0d));
        // atan2 of dy and dx, in degrees. Canvas.rotate takes degrees, and y grows downward on
        // screen, so the arrow turns clockwise toward the target.
        float floatValue = Double.valueOf((Math.atan2(point2.y - point.y, point2.x - point.x) * 180.0d) / 3.141592653589793d).floatValue();
        // Each save is matched by a restore, so the rotation and translation do not carry over to
        // later drawing on the same canvas.
        canvas.save();
        canvas.rotate(floatValue, point3.x, point3.y);
        canvas.save();
        canvas.translate(point3.x, point3.y);
        canvas.drawPath(path, paint);
        canvas.restore();
        canvas.restore();
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * The dot radius is a ninth of the square: 11.1 px for squareSize 100.
     */
    public static void drawDot(Canvas canvas, Paint paint, int x, int y, int squareSize) {
        float radius = squareSize / 9.0f;
        Path path = new Path();
        path.addCircle(x, y, radius, Path.Direction.CW);
        path.close();
        canvas.save();
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse. No caller here
     * catches it.
     */
    public static Paint createPaint(String color) {
        Paint p = new Paint();
        p.setColor(Color.parseColor(color));
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    /**
     * Returns EMPTY when no legal move matches the from square, to square and promotion piece.
     * When a king is moved onto a king of the other color, it instead returns a placeholder move
     * built from an empty wrapper move, whose before and after positions are both copies of the
     * input.
     */
    public static Optional findMove(ChessPosition position, int from, int to,
            ChessData.Piece promotion) {
        Optional result = Optional.EMPTY;

        if (position.getPieceType(from) == ChessData.Piece.KING
                && position.getPieceType(to) == ChessData.Piece.KING
                && position.getColor(from) != position.getColor(to)) {
            ChessMove move = new ChessMove(
                    new com.talviro.chess.pgn.wrapper.ChessMove(),
                    new char[0],
                    0,
                    new ChessPosition(position),
                    new ChessPosition(position));
            return new Optional<>(move);
        }

        // The engine lookup result is applied to a copy of the position, so the caller's position
        // is not changed. It is only accepted if isSameMove matches one entry of getLegalMoves.
        com.talviro.chess.pgn.wrapper.ChessMove chessMove = position.findMove(from, to, promotion);
        if (chessMove != null) {
            ChessPosition newPos = new ChessPosition(position);
            newPos.doMove(chessMove);
            ChessMove move = new ChessMove(chessMove, new char[0], 0, new ChessPosition(position), newPos);
            for (Object o : position.getLegalMoves()) {
                if (((com.talviro.chess.pgn.wrapper.ChessMove) o).isSameMove(move.getMove())) {
                    result = new Optional<>(move);
                    break;
                }
            }
        }
        return result;
    }

    /** ビットマップを更新 */
    public final void updatePieceBitmaps() {
        // With no layout yet (squareSize 0) or no preferences (edit mode), there is nothing to
        // size the bitmaps from, so pieces are left empty.
        if (this.squareSize == 0 || this.prefs == null) {
            this.pieceBitmaps = Optional.EMPTY;
            return;
        }
        String style = this.prefs.getString("pieceStyle", "MeridaSimple");
        // In setup the NONE style is replaced by MeridaSimple, so placed pieces can be seen.
        if (this.setupPosition != null
                && ("NONE".equals(style) || style == null)) {
            style = "MeridaSimple";
        }
        if ("NONE".equals(style) || style == null) {
            this.pieceBitmaps = Optional.EMPTY;
            return;
        }
        int size = this.squareSize;
        // The cache lives in ContentHolder.TYPE_TWO and is shared by every board. It is rebuilt
        // only when the style name or square size differs from the cached one, so boards of
        // different sizes replace each other's cache.
        ContentHolder holder = ContentHolder.TYPE_TWO;
        PieceBitmapCache cache = (PieceBitmapCache) holder.value;
        if (cache == null
                || !cache.style.equals(style)
                || ((PieceBitmapCache) holder.value).size != size) {
            holder.value = new PieceBitmapCache(
                    this.squareSize, this.context, style);
        }
        this.pieceBitmaps = new Optional<>((PieceBitmapCache) holder.value);
    }

    public final boolean isAnimating() {
        ValueAnimator animator = this.moveAnimator;
        return animator != null && animator.isRunning();
    }

    /** キャスリング到達マス判定 */
    public final boolean isCastlingTo(int square) {
        if (walker.hasRoot()) {
            ChessPosition pos = walker.getCurrentPosition();
            if (pos.getColor(selectedSquare) == pos.getColor(square)
                    && pos.getPieceType(selectedSquare) == ChessData.Piece.KING
                    && pos.getPieceType(square) == ChessData.Piece.ROOK) {
                return true;
            }
        }
        return false;
    }

    public final void loadPreferences() {
        if (this.prefs == null)
            return;
        // Coordinates default to mode 1 on large landscape screens and to 0 otherwise.
        int defaultCoords = AndroidHelpers.isLandscapeLarge(getActivity()) ? 1 : 0;
        String coordsStr = prefs.getString("coordinates", String.valueOf(defaultCoords));
        // A preference value that is not a number makes Integer.parseInt throw
        // NumberFormatException.
        this.coordinatesMode = Integer.parseInt(Objects.requireNonNull(coordsStr));
        String indicatorStr = prefs.getString("moveIndicator", "0");
        this.moveIndicator = Integer.parseInt(Objects.requireNonNull(indicatorStr));
        this.displaySideToMove = prefs.getBoolean("sideToMoveIndicator", false);
        // 定義済みパレットカラーを読み込み
        String boardColorVal = prefs.getString("boardColors", "#FF80A0A0 #FFD0E0D0");
        // The palette holds two space-separated tokens, dark then light. Each is either a
        // #AARRGGBB color or a drawable name, handled by loadPaint, so a value with only one token
        // makes colors[1] throw.
        if (!boardColorsPref.equals(boardColorVal)) {
            boardColorsPref = boardColorVal;
            String[] colors = boardColorVal.split(" ");
            this.darkSquarePaint = loadPaint(colors[0], "#FF80A0A0");
            this.lightSquarePaint = loadPaint(colors[1], "#FFD0E0D0");
        }
        // 個別のマスカラーオーバーライドを読み込み（パレットを上書きする）
        String darkColor = String.format("#%08X",
                prefs.getInt("colorDarkSquares", Color.parseColor("#FF80A0A0")));
        if (!darkColor.equals("#FF80A0A0"))
            this.darkSquarePaint = createPaint(darkColor);
        String lightColor = String.format("#%08X",
                prefs.getInt("colorLightSquares", Color.parseColor("#FFD0E0D0")));
        if (!lightColor.equals("#FFD0E0D0"))
            this.lightSquarePaint = createPaint(lightColor);
        this.lastMovePaint = createPaint(String.format("#%08X",
                prefs.getInt("colorLastMove", Color.parseColor("#8BFFE000"))));
        this.lastMovePaint.setStrokeWidth(2f);
        this.lastMovePaint.setStyle(Paint.Style.FILL);
        this.lastMovePaint.setAntiAlias(true);
        this.mainArrowPaint = createPaint(String.format("#%08X",
                prefs.getInt("colorMainMoveArrow", Color.parseColor("#90006ECB"))));
        configureArrowPaint(this.mainArrowPaint);
        // The mistake and blunder arrow colors are fixed here and not read from preferences.
        this.mistakePaint = createPaint(String.format("#%08X", Color.parseColor("#C0FFE000")));
        configureArrowPaint(this.mistakePaint);
        this.blunderPaint = createPaint(String.format("#%08X", Color.parseColor("#C0FF4444")));
        configureArrowPaint(this.blunderPaint);
        this.variationArrowPaint = createPaint(String.format("#%08X",
                prefs.getInt("colorVariationMoveArrow", Color.parseColor("#50008A20"))));
        configureArrowPaint(this.variationArrowPaint);
        this.dragHighlightPaint = new Paint();
        this.dragHighlightPaint.setColor(Color.parseColor("#20000000"));
        this.dragHighlightPaint.setStyle(Paint.Style.FILL);
        // drawBoard uses this paint for target dots on quiet moves, and sideDotPaint for dots on
        // captures.
        this.variationDotPaint = new Paint();
        this.variationDotPaint.setColor(Color.parseColor("#90006ECB"));
        this.variationDotPaint.setStyle(Paint.Style.FILL);
        this.variationDotPaint.setAntiAlias(true);
        this.sideDotPaint = new Paint();
        this.sideDotPaint.setColor(Color.parseColor("#AFFF0000"));
        this.sideDotPaint.setStyle(Paint.Style.FILL);
        this.sideDotPaint.setAntiAlias(true);
        this.soundEnabled = prefs.getBoolean("soundEffects", false);
        this.variationArrows = prefs.getBoolean("arrowsForVariations", true);
        this.showMoveMarkers = prefs.getBoolean("showMoveMarkers", false);
        // 合法手の移動先を表示するか
        this.showMoveTargets = prefs.getBoolean("displayMoveTargets", false);
    }

    /** チェス手を指す */
    public final void playMove(ChessMove move, int sideIndex) {
        // Ending a running animation first puts its last frame in place before the walker changes.
        if (isAnimating()) {
            moveAnimator.end();
        }
        // A null move changes nothing on the board, so it is selected and redrawn without
        // animation.
        if (move.isNullMove()) {
            walker.selectChild(sideIndex);
            invalidate();
        } else {
            // The current move is read before selectChild, so the check below can tell whether the
            // displayed move changed.
            ChessMove currentMove = walker.getCurrentMove();
            walker.selectChild(sideIndex);
            // Redraws without animation when the walker's display move is no longer the move that
            // was current before, or when a drag is in progress. A drag only plays a sound,
            // capture or plain, and only if soundEnabled.
            if (walker.getDisplayMove() != currentMove || dragging) {
                invalidate();
                if (dragging) {
                    boolean isCapture = move.isCapture();
                    if (this.soundEnabled) {
                        if (isCapture) {
                            ApplicationSetup.playSound(getContext(), R.raw.capture);
                        } else {
                            ApplicationSetup.playSound(getContext(), R.raw.move);
                        }
                    }
                }
            } else {
                // The animation data comes from the move itself: the from and to squares and the
                // position before it. The moving piece is lifted into animatedPiece and its square
                // cleared in the copy.
                this.lastMoveCapture = move.isCapture();
                this.lastMoveFrom = move.getFrom();
                this.lastMoveTo = move.getTo();
                ChessPosition before = move.getPositionBefore();
                ChessPosition torp = new ChessPosition(before);
                this.animationPosition = torp;
                this.animatedPiece = torp.getPiece(this.lastMoveFrom);
                this.animationPosition.setPiece(this.lastMoveFrom, 0);
                if (this.moveAnimator != null) {
                    this.moveAnimator.end();
                    invalidate();
                }
                new Point(-1, -1);

                // A single animator is reused. Later moves only reset its 0 to 1 range, keeping
                // the 250 ms accelerate-decelerate timing and the update handler added when it was
                // first created.
                ValueAnimator anim = this.moveAnimator;
                if (anim == null) {
                    ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
                    this.moveAnimator = ofFloat;
                    ofFloat.setDuration(250L);
                    this.moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    this.moveAnimator.addUpdateListener(new AnimationUpdateHandler(this, (byte) 1));
                } else {
                    anim.setFloatValues(0.0f, 1.0f);
                }

                this.suppressAnimation = false;
                this.moveAnimator.start();
            }
        }
        notifyMoveChanged();
    }

    /** チェス手を試す */
    public final void tryMove(int from, int to) {
        Optional moveOpt = Optional.EMPTY;
        if (walker.hasRoot() && from >= 0 && to >= 0 && from < 64 && to < 64) {
            ChessPosition pos = walker.getCurrentPosition();
            if (pos.getLegalMoves().size() > 0) {
                // A pawn going to rank index 0 or 7 is a promotion. If the queen promotion is
                // legal, which is the check done here, a piece-choice dialog opens. moveOpt stays
                // empty, so nothing is reported from this call.
                int destRank = to / 8;
                if (pos.getPieceType(from) == ChessData.Piece.PAWN
                        && (destRank == 7 || destRank == 0)) {
                    if (findMove(pos, from, to, ChessData.Piece.QUEEN).isPresent()) {
                        Board.this.showPromotionDialog(pos.getToPlay(), from, to);
                    }
                } else {
                    moveOpt = findMove(pos, from, to, ChessData.Piece.NONE);
                }
            }
        }
        if (moveOpt.isPresent()) {
            // In PLAY_ENGINE mode a null move is not passed on. Otherwise any move found goes to
            // the listener's onMoveMade.
            if (playMode != OpMode.PLAY_ENGINE || !((ChessMove) moveOpt.get()).getMove().isNullMove()) {
                if (boardListener.isPresent()) {
                    ((GameViewerFragment) boardListener.get()).onMoveMade((ChessMove) moveOpt.get());
                }
            }
        }
    }

    /** ユーザーが手を動かせるか判定 */
    public final boolean canUserMove() {
        if (playMode != OpMode.PLAY_ENGINE
                || !walker.hasRoot()
                || walker.getCurrentPosition().getToPlay() != playerColor
                || !acceptMoveEntry) {
            if (opMode != OpMode.EDIT && opMode != OpMode.GUESS_THE_MOVE) {
                return false;
            }
        }
        return true;
    }

    /** 一手進む（必要なら変化リストを表示） */
    public final void stepBack() {
        clearSelection();
        if (!walker.hasRoot() || !walker.hasNextMove()) {
            return;
        }
        if (boardListener.isPresent()) {
            GameViewerFragment fragment = (GameViewerFragment) boardListener.get();
            Optional game = fragment.app.getCurrentGame();
            if (game.isPresent()) {
                ArrayList variations = ((ChessGame) game.get()).getNextMoves();
                View variationList = fragment.variationList;
                // Visibility 0 is View.VISIBLE and 8 is View.GONE.
                int moveListVisible = fragment.moveListScroll.getVisibility() == 0 ? 1 : 0;
                // The list opens when there is more than one next move, it is hidden and guess
                // mode is off, and either the count exceeds a positive threshold or the move list
                // is not visible. Example: threshold 2, three variations and a visible move list
                // opens it; a threshold of 0 opens it only while the move list is hidden.
                if ((fragment.settings.preferences.getInt("showVariationListThreshold", 0) > 0
                        && variations.size() > fragment.settings.preferences.getInt("showVariationListThreshold", 0)
                        || moveListVisible == 0)
                        && !fragment.isGuessMode()
                        && variationList.getVisibility() == 8 && variations.size() > 1) {
                    fragment.variationList.setAdapter(new VariationListAdapter(fragment.getActivity(), variations,
                            ((ChessGame) game.get()).getNextMainlineMove(), fragment.settings.isFigurineNotation(),
                            Typeface.createFromAsset(getContext().getAssets(), "FigurineRegular.ttf")));
                    fragment.variationList.setOnItemClickListener(
                            new VariationClickListener(fragment, variations, (byte) 1));
                    fragment.variationList.setOnKeyListener(new BoardKeyListener(fragment, variations));
                    // The variation list replaces the move list, engine, comments and evaluation
                    // panels and takes focus. The method returns without moving, so the move is
                    // played when an item is picked.
                    fragment.variationList.setVisibility(0);
                    fragment.moveListScroll.setVisibility(8);
                    fragment.engineLayout.setVisibility(8);
                    fragment.commentsLayout.setVisibility(8);
                    fragment.evaluationView.setVisibility(8);
                    fragment.variationList.requestFocus();
                    return;
                }
                // Clearing the old adapter and refreshing the fragment keeps stale variations from
                // showing before the next mainline move is played on the fragment's board.
                if (fragment.variationList.getAdapter() != null) {
                    ((ArrayAdapter) fragment.variationList.getAdapter()).clear();
                }
                fragment.refreshViews();
            }
            fragment.board.playCurrentMove();
        } else {
            playCurrentMove();
        }
    }

    /** 次の分岐点まで進む */
    public final void showMoveList() {
        if (!walker.hasRoot() || !walker.hasNextMove()) {
            return;
        }
        if (boardListener.isPresent()) {
            ((GameViewerFragment) boardListener.get()).board.skipBackward();
        } else {
            skipBackward();
        }
    }

    /** 手の変更を通知 */
    public final void notifyMoveChanged() {
        if (boardListener.isPresent() && walker.hasRoot()) {
            ((GameViewerFragment) boardListener.get()).updateDisplay(walker.getCurrentMove(), true, true);
        }
    }

    /** セットアップ中のマスに駒を置く、または取り除く */
    public final void setSetupSquare(int square) {
        if (square >= 0 && setupPosition != null) {
            int piece = setupPosition.getPiece(square);
            if (piece == setupPiece) {
                setupPosition.setPiece(square, 0);
            } else {
                setupPosition.setPiece(square, setupPiece);
            }
            if (positionChangeListener != null) {
                positionChangeListener.onPositionChanged(setupPosition);
            }
            invalidate();
        }
    }

    /** 画像を保存 */
    public final void saveImage(File image) {
        Bitmap bitmap;
        try (FileOutputStream fos = new FileOutputStream(image);
                ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            int size = Math.min(this.measuredWidth, this.measuredHeight);
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            drawBoard(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            Log.e("Board", "Error creating bitmap file", e);
        }
    }

    /** 手の矢印を描く */
    public final void drawArrowBetween(Canvas canvas, int from, int to, Paint paint) {
        Point start = squareToPoint(from);
        Point end = squareToPoint(to);
        Point fromPoint = new Point(start.x + squareSize / 2, squareSize / 2 + start.y);
        Point toPoint = new Point(end.x + squareSize / 2, squareSize / 2 + end.y);

        drawArrow(canvas, arrowShadowPaint, fromPoint, toPoint, squareSize);
        drawArrow(canvas, paint, fromPoint, toPoint, squareSize);
    }

    /** 手のマーカーを描く */
    public final void drawMoveMarker(Canvas canvas, MoveMarkers.Marker marker, Point square) {
        if (!markerBitmaps.isPresent() || squareSize <= 0) {
            return;
        }
        MoveMarkers markerCache = (MoveMarkers) markerBitmaps.get();
        int size = squareSize;
        float half = markerCache.getHalfSize() / 2.0f;
        int x = (int) (square.x + size / 2 - half);
        int y = (int) (square.y + size + size / 2 - half);
        if (x < 0 || y < 0) {
            return;
        }
        Bitmap bitmap = markerCache.getMarkerBitmap(marker);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x, y - squareSize, bitmapPaint);
        }
    }

    /**
     * y is the square's bottom edge, and the bitmap is drawn one square higher. Negative
     * coordinates, a missing cache or a piece code with no bitmap, such as 0 for an empty square,
     * draw nothing.
     */
    public final void drawPiece(Canvas canvas, int piece, int x, int y) {
        if (!pieceBitmaps.isPresent() || x < 0 || y < 0) {
            return;
        }
        PieceBitmapCache cache = (PieceBitmapCache) pieceBitmaps.get();
        Bitmap bitmap = (Bitmap) cache.bitmaps.get(piece);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x, y - squareSize, bitmapPaint);
        }
    }

    /** マスを塗る */
    public final void fillSquare(Canvas canvas, Point position, Paint paint) {
        canvas.drawRect(position.x, position.y, position.x + squareSize,
                position.y + squareSize, paint);
    }

    /**
     * Draws L-shaped brackets in all four corners, an outer set and then a smaller set 1 px inside
     * it, so the outer paint forms an outline. For squareSize 90 each arm is 20 px long and 6 px
     * thick, and the inner arms are 18 px by 4 px.
     */
    public final void drawSquareBrackets(Canvas canvas, Point p,
            Paint outer, Paint inner) {
        int size = (int) (squareSize / 4.5);
        int thickness = size / 3;

        // 外枠
        canvas.drawRect(new Rect(p.x, p.y, p.x + size, p.y + thickness), outer);
        canvas.drawRect(new Rect(p.x, p.y, p.x + thickness, p.y + size), outer);
        canvas.drawRect(new Rect(p.x, p.y + squareSize - thickness, p.x + size, p.y + squareSize), outer);
        canvas.drawRect(new Rect(p.x, p.y + squareSize - size, p.x + thickness, p.y + squareSize), outer);
        canvas.drawRect(new Rect(p.x + squareSize - size, p.y, p.x + squareSize, p.y + thickness), outer);
        canvas.drawRect(new Rect(p.x + squareSize - thickness, p.y, p.x + squareSize, p.y + size), outer);
        canvas.drawRect(new Rect(p.x + squareSize - size, p.y + squareSize - thickness, p.x + squareSize,
                p.y + squareSize), outer);
        canvas.drawRect(new Rect(p.x + squareSize - thickness, p.y + squareSize - size,
                p.x + squareSize, p.y + squareSize), outer);

        // 内枠（1px オフセットで少し内側）
        int size2 = size - 2;
        int thickness2 = thickness - 2;
        canvas.drawRect(new Rect(p.x + 1, p.y + 1, p.x + 1 + size2, p.y + 1 + thickness2), inner);
        canvas.drawRect(new Rect(p.x + 1, p.y + 1, p.x + 1 + thickness2, p.y + 1 + size2), inner);
        canvas.drawRect(new Rect(p.x + 1, p.y - 1 + squareSize - thickness2, p.x + 1 + size2,
                p.y - 1 + squareSize), inner);
        canvas.drawRect(new Rect(p.x + 1, p.y - 1 + squareSize - size2, p.x + 1 + thickness2,
                p.y - 1 + squareSize), inner);
        canvas.drawRect(new Rect(p.x - 1 + squareSize - size2, p.y + 1, p.x - 1 + squareSize,
                p.y + 1 + thickness2), inner);
        canvas.drawRect(new Rect(p.x - 1 + squareSize - thickness2, p.y + 1, p.x - 1 + squareSize,
                p.y + 1 + size2), inner);
        canvas.drawRect(new Rect(p.x - 1 + squareSize - size2, p.y - 1 + squareSize - thickness2,
                p.x - 1 + squareSize, p.y - 1 + squareSize), inner);
        canvas.drawRect(new Rect(p.x - 1 + squareSize - thickness2, p.y - 1 + squareSize - size,
                p.x - 1 + squareSize, p.y - 1 + squareSize), inner);
    }

    /** 本線の最後まで進む */
    public final void goToRoot() {
        if (!walker.hasRoot()) {
            return;
        }
        if (boardListener.isPresent()) {
            Board board = ((GameViewerFragment) boardListener.get()).board;
            BoardWalker w = board.walker;
            while (w.hasNextMove()) {
                w.goToNextMove();
            }
            board.invalidate();
            board.notifyMoveChanged();
        } else {
            BoardWalker w = this.walker;
            while (w.hasNextMove()) {
                w.goToNextMove();
            }
            invalidate();
            notifyMoveChanged();
        }
    }

    /** 前の分岐点まで戻る */
    public final void goToEnd() {
        if (!walker.hasRoot() || !walker.hasPreviousMove()) {
            return;
        }
        if (boardListener.isPresent()) {
            GameViewerFragment fragment = (GameViewerFragment) boardListener.get();
            fragment.refreshViews();
            Board board = fragment.board;
            BoardWalker w = board.walker;
            w.goToParentNode();
            while (w.hasPreviousMove() && w.isLinear()) {
                w.goToParentNode();
            }
            board.invalidate();
            board.notifyMoveChanged();
        } else {
            BoardWalker w = this.walker;
            w.goToParentNode();
            while (w.hasPreviousMove() && w.isLinear()) {
                w.goToParentNode();
            }
            invalidate();
            notifyMoveChanged();
        }
    }

    /** ゴー・スタート（最初の手へ） */
    public final void goToStart() {
        if (!walker.hasRoot() || !walker.hasPreviousMove()) {
            return;
        }
        if (boardListener.isPresent()) {
            Board board = ((GameViewerFragment) boardListener.get()).board;
            board.walker.goToRoot();
            board.invalidate();
            board.notifyMoveChanged();
        } else {
            walker.goToRoot();
            invalidate();
            notifyMoveChanged();
        }
    }

    /** 設定を読み直して再描画 */
    public final void reloadPreferences() {
        loadPreferences();
        clearSelection();
        invalidate();
    }

    /** Name the position boards call reloadPreferences by. */
    public final void refresh() { reloadPreferences(); }

    /** スワイプ動作処理 */
    public final void handleSwipe(SwipeDetector.Action action) {
        GestureAction gesture;
        if (!walker.hasRoot()) {
            return;
        }
        switch (action.ordinal()) {
            case 0:
                String rightVal = prefs.getString("swipeRight", "4");
                gesture = GestureAction.values()[Integer.parseInt(Objects.requireNonNull(rightVal))];
                break;
            case 1:
                String leftVal = prefs.getString("swipeLeft", "3");
                gesture = GestureAction.values()[Integer.parseInt(Objects.requireNonNull(leftVal))];
                break;
            case 2:
                String downVal = prefs.getString("swipeDown", "7");
                gesture = GestureAction.values()[Integer.parseInt(Objects.requireNonNull(downVal))];
                break;
            case 3:
                String upVal = prefs.getString("swipeUp", "0");
                gesture = GestureAction.values()[Integer.parseInt(Objects.requireNonNull(upVal))];
                break;
            default:
                gesture = GestureAction.NO_ACTION;
                break;
        }
        performGesture(gesture);
    }

    /** タッチ処理 */
    public final void handleTouch(float x, float y) {
        if (opMode == OpMode.SETUP) {
            setSetupSquare(pointToSquare(Float.valueOf(x).intValue(), Float.valueOf(y).intValue()));
            return;
        }
        if (playMode == OpMode.VIEW && opMode == OpMode.VIEW) {
            handleShortTap(x);
            return;
        }
        if (!canUserMove()) {
            return;
        }
        int sq = pointToSquare(Float.valueOf(x).intValue(), Float.valueOf(y).intValue());
        // With nothing selected, a tap on an empty or off-board square becomes a short-tap
        // gesture. A tap on the side to move selects that piece and gathers its legal moves. A tap
        // on the opponent's piece does nothing.
        if (selectedSquare == -1) {
            if (sq == -1 || !walker.hasRoot()
                    || walker.getCurrentPosition().getPiece(sq) == 0) {
                handleShortTap(x);
            } else if (isOwnPiece(sq)) {
                selectedSquare = sq;
                targetSquare = -1;
                highlightMovesFrom(sq);
                invalidate();
            }
        } else {
            // With a piece selected, tapping another own piece moves the selection, except a rook
            // the selected king may castle with. Any other square is tried as a move and the
            // selection is cleared. Tapping the selected square again calls tryMove(sq, sq), which
            // finds no move, so the piece is deselected. A tap off the board keeps the selection.
            targetSquare = -1;
            if (sq >= 0) {
                if (isOwnPiece(sq)
                        && !isCastlingTo(sq)
                        && selectedSquare != sq) {
                    selectedSquare = sq;
                    highlightMovesFrom(sq);
                } else {
                    targetSquare = sq;
                    int fromSq = selectedSquare;
                    if (fromSq >= 0) {
                        tryMove(fromSq, sq);
                    }
                    clearSelection();
                }
            }
            invalidate();
        }
    }

    /** 昇格する駒を選ぶダイアログを表示 */
    public final void showPromotionDialog(int toPlay, int from, int to) {
        View view = LayoutInflater.from(context).inflate(R.layout.promotion_view, null);
        Context dialogContext = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setView(view);
        ListView pieceList = (ListView) view.findViewById(R.id.pieceList);
        ArrayList<Integer> pieces = new ArrayList<Integer>() {
            {
                add(ChessAttackTables.pieceCode(5, toPlay));
                add(ChessAttackTables.pieceCode(2, toPlay));
                add(ChessAttackTables.pieceCode(4, toPlay));
                add(ChessAttackTables.pieceCode(3, toPlay));
            }
        };
        Context adapterContext = getContext();
        PromotionListAdapter adapter = new PromotionListAdapter();
        adapter.pieces = pieces;
        adapter.context = adapterContext;
        pieceList.setAdapter(adapter);
        AlertDialog dialog = builder.create();
        pieceList.setOnItemClickListener(new PromotionPieceClickListener(this, from, to, dialog));
        dialog.setOnDismissListener(new PromotionDismissListener());
        dialog.show();
        // The width is set after show(). 140 dp becomes pixels with rounding: at density 2 that is
        // 280.5, stored as 280.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                params.copyFrom(attributes);
                params.width = (int) (140.0f * getContext().getResources().getDisplayMetrics().density + 0.5f);
                window.setAttributes(params);
            }
        }
    }

    /** 手番側の駒か判定 */
    public final boolean isOwnPiece(int square) {
        if (walker.hasRoot()) {
            ChessPosition pos = walker.getCurrentPosition();
            int toPlay = pos.getToPlay();
            if (toPlay == 0 && pos.getColor(square) == 0 || toPlay == 1 && pos.getColor(square) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new list is assigned instead of clearing the old one, so a list already handed out is not
     * changed.
     */
    public final void clearSelection() {
        selectedSquare = -1;
        targetSquare = -1;
        legalMovesFromSelected = new ArrayList<>();
    }

    /** ロングタップ処理 */
    public final void handleLongTap(float x) {
        if (!walker.hasRoot()) {
            return;
        }
        float boardCenterX = boardSize / 2.0f;
        GestureAction gesture;
        if (x < boardCenterX) {
            String val = prefs.getString("longTapLeft", "5");
            gesture = GestureAction.values()[Integer.parseInt(Objects.requireNonNull(val))];
        } else {
            String val = prefs.getString("longTapRight", "6");
            gesture = GestureAction.values()[Integer.parseInt(Objects.requireNonNull(val))];
        }
        performGesture(gesture);
    }

    /** ショートタップ処理 */
    public final void handleShortTap(float x) {
        float boardCenterX = boardSize / 2.0f;
        GestureAction gesture;
        if (x < boardCenterX) {
            String val = prefs.getString("shortTapLeft", "2");
            gesture = GestureAction.values()[Integer.parseInt(Objects.requireNonNull(val))];
        } else {
            String val = prefs.getString("shortTapRight", "1");
            gesture = GestureAction.values()[Integer.parseInt(Objects.requireNonNull(val))];
        }
        performGesture(gesture);
    }

    /** ジェスチャー処理 */
    public final void performGesture(GestureAction gesture) {
        if (boardListener.isPresent() && playMode == OpMode.VIEW) {
            switch (gesture.ordinal()) {
                // Ordinal 1 advances through stepBack and ordinal 2 goes back through stepForward.
                case 1:
                    if (opMode != OpMode.GUESS_THE_MOVE) {
                        stepBack();
                        return;
                    }
                    break;
                case 2:
                    if (opMode != OpMode.GUESS_THE_MOVE) {
                        stepForward();
                        return;
                    }
                    break;
                case 3:
                case 4:
                case 7:
                case 12:
                case 13:
                case 14:
                    ((GameViewerFragment) boardListener.get()).onGestureAction(gesture);
                    return;
                case 5:
                    if (opMode != OpMode.GUESS_THE_MOVE) {
                        goToEnd();
                        return;
                    }
                    break;
                case 6:
                    if (opMode != OpMode.GUESS_THE_MOVE) {
                        showMoveList();
                        return;
                    }
                    break;
                case 8:
                    if (opMode != OpMode.GUESS_THE_MOVE) {
                        advanceMoves(5);
                        return;
                    }
                    break;
                case 9:
                    if (opMode != OpMode.GUESS_THE_MOVE) {
                        stepBackMoves(5);
                        return;
                    }
                    break;
                case 10:
                    if (opMode != OpMode.GUESS_THE_MOVE) {
                        goToStart();
                        return;
                    }
                    break;
                case 11:
                    if (opMode != OpMode.GUESS_THE_MOVE) {
                        goToRoot();
                        return;
                    }
                    break;
                default:
                    break;
            }
        } else if (playMode == OpMode.PLAY_ENGINE && gesture == GestureAction.FLIP_BOARD) {
            ((GameViewerFragment) boardListener.get()).onGestureAction(gesture);
        }
    }

    /**
     * Returns -1 off the board. Edges are exclusive at 0 and inclusive at 8 * squareSize, and the
     * -1 shift keeps the last pixel in column 7. With squareSize 100 and offsets 50, the point
     * (360,120) gives column 3, index 7 - 3 = 4, row 0 and square 4, or 59 when flipped.
     * squareToPoint(4) gives back (350,50).
     */
    public final int pointToSquare(int x, int y) {
        int xWithoutOffset = x - offsetX;
        int yWithoutOffset = y - offsetY;
        if (xWithoutOffset <= 0 || xWithoutOffset > 8 * squareSize
                || yWithoutOffset <= 0 || yWithoutOffset > 8 * squareSize) {
            return -1;
        }
        int sq = (7 - (xWithoutOffset - 1) / squareSize) + ((yWithoutOffset - 1) / squareSize) * 8;
        if (flipped) {
            sq = 63 - sq;
        }
        if (sq < 0 || sq > 63) {
            return -1;
        }
        return sq;
    }

    /**
     * Same as pointToSquare without the flip. It gives the screen slot, which drawBoard compares
     * with its unflipped square loop.
     */
    public final int pointToSquareUnflipped(int x, int y) {
        int xWithoutOffset = x - offsetX;
        int yWithoutOffset = y - offsetY;
        if (xWithoutOffset <= 0 || xWithoutOffset > 8 * squareSize
                || yWithoutOffset <= 0 || yWithoutOffset > 8 * squareSize) {
            return -1;
        }
        int sq = (7 - (xWithoutOffset - 1) / squareSize) + ((yWithoutOffset - 1) / squareSize) * 8;
        if (sq < 0 || sq > 63) {
            return -1;
        }
        return sq;
    }

    /**
     * Returns the top-left pixel of a square. When flipped, abs(square - 63) is 63 - square for 0
     * to 63, so square 0 goes to the opposite corner.
     */
    public final Point squareToPoint(int square) {
        if (flipped) {
            square = Math.abs(square - 63);
        }
        int x = 7 - square % 8;
        int y = square / 8;
        return new Point(offsetX + x * squareSize, offsetY + y * squareSize);
    }

    public final Point squareToPointUnflipped(int square) {
        int x = 7 - square % 8;
        int y = square / 8;
        return new Point(offsetX + x * squareSize, offsetY + y * squareSize);
    }

    /** 一手戻す（親ノードへ） */
    public final void stepForward() {
        clearSelection();
        if (walker.hasRoot() && walker.hasPreviousMove()) {
            if (boardListener.isPresent()) {
                GameViewerFragment fragment = (GameViewerFragment) boardListener.get();
                fragment.refreshViews();
                Board board = fragment.board;
                board.walker.goToParentNode();
                board.invalidate();
                board.notifyMoveChanged();
            } else {
                walker.goToParentNode();
                invalidate();
                notifyMoveChanged();
            }
        }
    }

    /** 指定手数戻す */
    public final void stepBackMoves(int n) {
        if (walker.hasRoot()) {
            for (int i = 0; i < n; i++) {
                if (walker.hasPreviousMove()) {
                    walker.goToParentNode();
                } else {
                    break;
                }
            }
            invalidate();
            notifyMoveChanged();
        }
    }

    /** N 手進める（指定手数進む） */
    public final void advanceMoves(int n) {
        if (walker.hasRoot()) {
            for (int i = 0; i < n; i++) {
                if (walker.hasNextMove()) {
                    walker.goToNextMove();
                } else {
                    break;
                }
            }
            invalidate();
            notifyMoveChanged();
        }
    }

    /** 盤の向きを反転 */
    public final boolean toggleFlipped() {
        flipped = !flipped;
        invalidate();
        return !flipped;
    }

    /** 選択中のマスから動ける合法手を集める */
    public final void highlightMovesFrom(int square) {
        if (walker.hasRoot()) {
            ArrayList moves = walker.getCurrentPosition().getLegalMoves();
            ArrayList<com.talviro.chess.pgn.wrapper.ChessMove> fromSquare = new ArrayList<>();
            for (Object o : moves) {
                com.talviro.chess.pgn.wrapper.ChessMove move = (com.talviro.chess.pgn.wrapper.ChessMove) o;
                if (move.getFrom() == square) {
                    fromSquare.add(move);
                }
            }
            legalMovesFromSelected = fromSquare;
        }
    }

    public enum ColorMode {
        OFF, RED, BLUE, GREEN, YELLOW
    }

    public enum MoveIndicator {
        ARROW, OUTLINE, NONE, COLORED_SQUARES
    }

    /**
     * OFF and YELLOW both give BoardColor.Y.
     */
    public final BoardColor getBoardColor() {
        int ordinal = colorMode.ordinal();
        if (ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    return BoardColor.Y;
                }
                return BoardColor.G;
            }
            return BoardColor.B;
        }
        return BoardColor.R;
    }

    /**
     * With colors off, a swipe needs 3.5 squares and an incomplete swipe one square: 350 and 100
     * px at squareSize 100. Otherwise the thresholds are 66 and 50 px.
     */
    public final void updateSwipeThresholds(ColorMode colorMode) {
        if (colorMode == ColorMode.OFF) {
            swipeConfig.incompleteThreshold = squareSize;
            swipeConfig.swipeThreshold = (int) (squareSize * 3.5);
        } else {
            int t = squareSize / 2;
            swipeConfig.incompleteThreshold = t;
            swipeConfig.swipeThreshold = squareSize * 2 / 3;
        }
    }

    /**
     * Fits an 8x8 board in the smaller of width and height and returns its full size. With
     * coordinates, a ninth of that size is kept for label margins. Example at 900 px: spacing is
     * 50, mode 1 gives squareSize 100 with offsets 50 and 50, and mode 2 gives squareSize 106,
     * offsetX 50 and offsetY 2. With no coordinates it gives squareSize 112 and offsets 2.
     */
    public final int layoutBoard(int width, int height) {
        int availableSize = Math.min(width, height);
        int spacing = 0;
        if (coordinatesMode > 0) {
            int i2 = (availableSize / 9) * 8;
            spacing = (availableSize - i2) / 2;
            offsetX = spacing;
            if (coordinatesMode == 1) {
                offsetY = spacing;
                availableSize = (availableSize - (spacing * 2)) / 8;
            } else {
                int squareSize = (availableSize - spacing) / 8;
                offsetY = (availableSize - (squareSize * 8)) - spacing;
                availableSize = squareSize;
            }
        } else {
            int squareSize = availableSize / 8;
            offsetY = (availableSize - (squareSize * 8)) / 2;
            offsetX = offsetY;
            availableSize = squareSize;
        }
        // In the branches above, squareSize is a local that hides the field; here it means the
        // field again. Bitmaps are rebuilt only when the size changes and is not 0.
        if (availableSize != squareSize && availableSize != 0) {
            this.squareSize = availableSize;
            updatePieceBitmaps();

            int size = this.squareSize;
            if (size != 0) {
                // The marker cache is shared through ContentHolder.TYPE_ONE in the same way as the
                // piece cache, and is replaced only when its size differs.
                MoveMarkers markerCache = (MoveMarkers) ContentHolder.TYPE_ONE.value;
                if (markerCache == null || markerCache.getSize() != size) {
                    markerCache = new MoveMarkers(this.context, size);
                    ContentHolder.TYPE_ONE.value = markerCache;
                }
                this.markerBitmaps = new Optional<>(markerCache);
            }
        }
        Log.d("Board", "squareSize=" + this.squareSize);
        updateSwipeThresholds(this.colorMode);
        this.pieceYOffset = this.squareSize;
        // Mode 1 at 900 px returns 50 + 50 + 800 = 900.
        return this.offsetX + this.offsetY + (this.squareSize * 8);
    }

    /**
     * A new list is assigned, so a list given to setEngineArrows earlier is not emptied.
     */
    public final void clearEngineArrows() {
        this.engineArrows = new ArrayList<>();
    }

    /**
     * The accessibility helper sees hover and key events first, and the View gets them only if the
     * helper does not consume them.
     */
    @Override
    public final boolean dispatchHoverEvent(MotionEvent event) {
        return this.accessHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return this.accessHelper.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Draws in layers, each over the last: the margin frame and border lines, coordinate labels,
     * the side-to-move dot, squares, move and square highlights, pieces, then either the animated
     * piece or the arrows, target dots and dragged piece.
     */
    public final void drawBoard(Canvas canvas) {
        int spacing = Math.min(measuredWidth, measuredHeight);

        // 背景の枠
        canvas.drawRect(0, 0, offsetX, spacing, darkSquarePaint);
        canvas.drawRect(offsetX, 0, spacing, offsetX, darkSquarePaint);
        canvas.drawRect(spacing - offsetX, 0, spacing, spacing, darkSquarePaint);
        canvas.drawRect(offsetX, spacing - offsetX, spacing - offsetX, spacing, darkSquarePaint);

        // 盤枠ライン
        int i2 = offsetX - 2;
        canvas.drawRect(i2, i2, offsetX, boardSize - offsetX + 2, lightSquarePaint);
        canvas.drawRect(offsetX, i2, boardSize - offsetX + 2, offsetX, lightSquarePaint);
        int i3 = (boardSize - offsetX) + 2;
        canvas.drawRect((boardSize - offsetX), i2, i3, i3, lightSquarePaint);
        int i4 = (boardSize - offsetX) + 2;
        canvas.drawRect(i2, (boardSize - offsetX), i4, i4, lightSquarePaint);

        // 座標ラベル
        if (coordinatesMode > 0) {
            char c2;
            int i6;
            // Text size is squareSize / 3.75 truncated, plus 1: 27 for squareSize 100.
            Typeface typefaceCreate = Typeface.defaultFromStyle(1);
            TextPaint textPaint = new TextPaint();
            textPaint.setTypeface(typefaceCreate);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(Double.valueOf((double) squareSize / 3.75d).intValue() + 1);
            textPaint.setColor(whiteColor);
            Paint.FontMetrics fontMetricsF = textPaint.getFontMetrics();
            for (int i7 = 0; i7 < 8; i7++) {
                // Flipped boards label files 'a' to 'h' left to right and ranks '8' to '1' top to
                // bottom; unflipped boards use 'h' to 'a' and '1' to '8'. File letters go in the
                // bottom margin and rank digits in the left margin.
                if (flipped) {
                    c2 = (char) (i7 + 97);
                    i6 = 56 - i7;
                } else {
                    c2 = (char) (104 - i7);
                    i6 = i7 + 49;
                }
                char c3 = (char) i6;
                Rect rect = new Rect();
                textPaint.getTextBounds("" + c2, 0, 1, rect);
                canvas.drawText(
                        c2 + "",
                        squareSize / 2.0f + ((squareSize * i7) + offsetX)
                                - (rect.width() / 2.0f) - 1.0f,
                        (offsetX / 2.0f) + (squareSize * 8) + offsetY
                                - ((fontMetricsF.ascent + fontMetricsF.descent) / 2.0f) + 1.0f,
                        textPaint);

                // The bounds cover only the '8', so every rank digit is placed with the same
                // width.
                textPaint.getTextBounds("8" + c3, 0, 1, rect);
                canvas.drawText(
                        c3 + "",
                        (offsetX / 2.0f) - (rect.width() / 2.0f) - 1.0f,
                        (fontMetricsF.ascent / 2.0f)
                                + (squareSize / 2.0f + ((squareSize * i7) + offsetY)) + rect.height(),
                        textPaint);
            }
        }
        // The setup position wins, then the pre-move copy during animation, then the drag
        // position, then the position after the walker's current move, then an empty position.
        ChessPosition pos = setupPosition;
        if (pos == null) {
            if (isAnimating()) {
                pos = new ChessPosition(animationPosition);
            } else if (dragging) {
                pos = new ChessPosition(dragPosition);
            } else if (walker.hasRoot()) {
                pos = walker.getCurrentMove().getPositionAfter();
            } else {
                pos = new ChessPosition();
            }
        }

        // 手番インジケータ
        if (coordinatesMode > 0 && displaySideToMove) {
            int side = pos.getToPlay();
            Paint borderPaint = new Paint();
            borderPaint.setColor(Color.argb(80, 50, 50, 50));
            borderPaint.setStrokeWidth(2f);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);

            boolean flippedBoard = flipped;
            int offsetYForPlayer;
            int fillColor;

            if (side == 0) {
                if (flippedBoard) {
                    offsetYForPlayer = 8 * squareSize + offsetX / 2 + offsetY - 2;
                } else {
                    offsetYForPlayer = offsetX / 2 + 2;
                }
                fillColor = Color.WHITE;
            } else {
                fillColor = Color.BLACK;
                if (flippedBoard) {
                    offsetYForPlayer = offsetX / 2 + 2;
                } else {
                    offsetYForPlayer = 8 * squareSize + offsetX / 2 + offsetY - 2;
                }
            }

            Paint fillPaint = new Paint();
            fillPaint.setColor(fillColor);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);

            int dotSize = offsetX / 2 + 2;
            drawDot(canvas, borderPaint, dotSize, offsetYForPlayer, squareSize);
            drawDot(canvas, fillPaint, dotSize, offsetYForPlayer, squareSize);
        }

        // マス
        for (int i2x = 0; i2x < 64; i2x++) {
            Point square = squareToPointUnflipped(i2x);
            int row = i2x / 8;
            int col = 7 - i2x % 8;
            // Color follows the screen slot, not the square index, so the light and dark pattern
            // stays the same when the board flips.
            boolean isLightSquare = (row + col) % 2 == 0;
            if (isLightSquare) {
                canvas.drawRect(square.x, square.y, square.x + squareSize, square.y + squareSize, lightSquarePaint);
            } else {
                canvas.drawRect(square.x, square.y, square.x + squareSize, square.y + squareSize, darkSquarePaint);
            }

            // Shades the slot under the center of the dragged image, offset by half a square from
            // its top-left corner.
            if (dragging) {
                int relativeX = dragPoint.x - dragOrigin.x;
                int relativeY = dragPoint.y - dragOrigin.y;
                int i5 = squareSize;
                int i6 = relativeY + (i5 / 2);
                if (pointToSquareUnflipped(relativeX + (i5 / 2), i6) == i2x) {
                    canvas.drawRect(square.x, square.y, square.x + squareSize, square.y + squareSize,
                            dragHighlightPaint);
                }
            }
        }

        if (moveAnimator == null || !moveAnimator.isRunning()) {
            int moveIndicatorMode = moveIndicator;
            // Mode 3 fills the last move's from and to squares, but not during an animation or
            // while a piece is selected.
            if (moveIndicatorMode == 3 && walker.hasRoot() && !walker.getCurrentMove().isNullMove()
                    && selectedSquare == -1) {
                fillSquare(canvas, squareToPoint(walker.getCurrentMove().getFrom()), lastMovePaint);
                fillSquare(canvas, squareToPoint(walker.getCurrentMove().getTo()), lastMovePaint);
            }
        }

        // Move highlights are left out during animation, since they belong to the position after
        // the move.
        if (!isAnimating()) {
            if (walker.hasRoot()) {
                ChessMove move = walker.getCurrentMove();
                HashSet combined = move.getSquareHighlights();
                combined.addAll(extraHighlights);
                // Each highlight is drawn with its own color at alpha 150, so the piece drawn
                // later shows through.
                for (BoardSquare bs : (HashSet<BoardSquare>) combined) {
                    Point p = squareToPoint(bs.index);
                    Paint textPaintadjustment = new Paint();
                    textPaintadjustment.setColor(bs.color.getArgb());
                    textPaintadjustment.setAlpha(150);
                    fillSquare(canvas, p, textPaintadjustment);
                }
            }
            if (moveIndicator == 1) {
                if (walker.hasRoot() && !walker.getCurrentMove().isNullMove()
                        && selectedSquare == -1) {
                    drawSquareBrackets(canvas, squareToPoint(walker.getCurrentMove().getFrom()), whiteFillPaint,
                            blackFillPaint);
                    drawSquareBrackets(canvas, squareToPoint(walker.getCurrentMove().getTo()), whiteFillPaint,
                            blackFillPaint);
                }
            }
        }

        // 駒
        for (int i13 = 0; i13 < 64; i13++) {
            // The loop runs over screen slots. mirrorIndex turns a slot into the square index used
            // by hintSquare, the selection and the position.
            int mirrorIndex;
            Point unflippedPoint = squareToPointUnflipped(i13);
            if (flipped) {
                mirrorIndex = 63 - i13;
            } else {
                mirrorIndex = i13;
            }
            if (mirrorIndex == hintSquare) {
                fillSquare(canvas, unflippedPoint, hintPaint);
            }
            if (mirrorIndex == selectedSquare || mirrorIndex == targetSquare) {
                drawSquareBrackets(canvas, unflippedPoint, whiteFillPaint, blackFillPaint);
            }
            int piece = flipped ? pos.getPiece(63 - i13)
                    : pos.getPiece(i13);
            drawPiece(canvas, piece, unflippedPoint.x, unflippedPoint.y + pieceYOffset);
        }

        // アニメーション（駒が移動）
        if (isAnimating()) {
            Point fromPoint = squareToPoint(lastMoveFrom);
            Point toPoint = squareToPoint(lastMoveTo);
            fromPoint.y += pieceYOffset;
            toPoint.y += pieceYOffset;
            float progress = animationProgress;
            Point currentPoint = new Point((int) (fromPoint.x + (toPoint.x - fromPoint.x) * progress),
                    (int) (fromPoint.y + (toPoint.y - fromPoint.y) * progress));
            drawPiece(canvas, animatedPiece, currentPoint.x, currentPoint.y);
            return;
        }

        // 直前の手の矢印
        if (moveIndicator == 0 && walker.hasRoot() && !walker.getCurrentMove().isNullMove()) {
            drawArrowBetween(canvas, walker.getCurrentMove().getFrom(), walker.getCurrentMove().getTo(),
                    lastMovePaint);
        }

        if (walker.hasRoot()) {
            // Arrows stored on the move are drawn with their own colors at alpha 175.
            for (ColoredMove cm : (HashSet<ColoredMove>) walker.getCurrentMove().getArrowHighlights()) {
                int from = cm.from;
                int to = cm.to;
                int colorVal = cm.color.getArgb();
                Paint p = new Paint();
                p.setColor(colorVal);
                p.setStyle(Paint.Style.FILL);
                p.setStrokeWidth(2.0f);
                p.setAntiAlias(true);
                p.setAlpha(175);
                drawArrowBetween(canvas, from, to, p);
            }
        }

        // エンジン矢印
        if (playMode != OpMode.PLAY_ENGINE && opMode != OpMode.GUESS_THE_MOVE) {
            for (EngineArrow arrow : engineArrows) {
                drawArrowBetween(canvas, arrow.from, arrow.to, arrow.paint);
            }
        }

        // バリエーション矢印
        if (walker.hasRoot() && opMode != OpMode.GUESS_THE_MOVE
                && playMode != OpMode.PLAY_ENGINE && variationArrows
                && engineArrows.isEmpty()) {
            ArrayList children = walker.getSiblingMoves();
            if (children.size() > 1) {
                ChessMove mainMove = (ChessMove) children.get(0);
                // Walks the siblings from last to first, so the first sibling, the mainline move,
                // is drawn last and on top. Moves that differ from the mainline in from or to
                // square use the variation paint. Moves with the same squares, including the
                // mainline move, use the mainline paint, or the mistake or blunder arrow and
                // marker when showMoveMarkers is on.
                ListIterator it = children.listIterator(children.size());
                while (it.hasPrevious()) {
                    ChessMove variation = (ChessMove) it.previous();
                    if (variation.isNullMove())
                        continue;
                    if (variation.getFrom() != mainMove.getFrom()
                            || variation.getTo() != mainMove.getTo()) {
                        drawArrowBetween(canvas, variation.getFrom(), variation.getTo(), variationArrowPaint);
                    } else if (showMoveMarkers) {
                        Point targetPoint = squareToPoint(variation.getTo());
                        if (variation.isMistake()) {
                            drawArrowBetween(canvas, variation.getFrom(), variation.getTo(), mistakePaint);
                            drawMoveMarker(canvas, MoveMarkers.Marker.MISTAKE, targetPoint);
                        } else if (variation.isBlunder()) {
                            drawArrowBetween(canvas, variation.getFrom(), variation.getTo(), blunderPaint);
                            drawMoveMarker(canvas, MoveMarkers.Marker.BLUNDER, targetPoint);
                        } else {
                            drawArrowBetween(canvas, variation.getFrom(), variation.getTo(), mainArrowPaint);
                        }
                    } else {
                        drawArrowBetween(canvas, variation.getFrom(), variation.getTo(), mainArrowPaint);
                    }
                }
            }
        }

        // A copy of the list is iterated. Capture destinations use sideDotPaint and others
        // variationDotPaint, with radius squareSize / 10.
        if ((dragging || selectedSquare != -1) && showMoveTargets) {
            ArrayList<com.talviro.chess.pgn.wrapper.ChessMove> legalMoves = legalMovesFromSelected;
            for (com.talviro.chess.pgn.wrapper.ChessMove cm : new ArrayList<>(legalMoves)) {
                Point marker = squareToPoint(cm.getTo());
                boolean isCapture = cm.isCapture();
                if (isCapture) {
                    canvas.drawCircle(marker.x + squareSize / 2.0f, marker.y + squareSize / 2.0f,
                            squareSize / 10.0f, sideDotPaint);
                } else {
                    canvas.drawCircle(marker.x + squareSize / 2.0f, marker.y + squareSize / 2.0f,
                            squareSize / 10.0f, variationDotPaint);
                }
            }
        }

        // ドラッグ中の駒
        if (dragging && dragPoint.x != -1 && dragPoint.y != -1) {
            int drawX = dragPoint.x;
            int drawY = dragPoint.y;
            int piece = draggedPiece;
            if (pieceBitmaps.isPresent() && drawX >= 0 && drawY >= 0) {
                PieceBitmapCache cache = (PieceBitmapCache) pieceBitmaps.get();
                Bitmap bitmap = (Bitmap) cache.bitmaps.get(piece);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, drawX - dragOrigin.x, drawY - dragOrigin.y, bitmapPaint);
                }
            }
        }
    }

    public int getPlayerColor() {
        return playerColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        drawBoard(canvas);
    }

    @Override
    public final void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        // Clears the keyboard focus of the virtual square, and moves it on when the board gains
        // focus.
        this.accessHelper.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int dimensionMin = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (dimensionMin != this.lastMeasuredSize) {
            if (getContext().getResources().getConfiguration().orientation == 1) {
                size = (dimensionMin * this.boardSizePortrait) / 100;
            } else {
                size = (dimensionMin * this.boardSizeLandscape) / 100;
            }
            // layoutBoard runs only when the scaled size changes. The board always reports
            // lastMeasuredSize for both dimensions, so it stays square.
            if (this.measuredWidth != size) {
                this.measuredWidth = size;
                this.measuredHeight = size;
                this.boardSize = layoutBoard(size, size);
                this.lastMeasuredSize = size;
                Log.d("Board", "setting measured dimension to: " + this.lastMeasuredSize + ", " + this.lastMeasuredSize);
            }
        }
        setMeasuredDimension(this.lastMeasuredSize, this.lastMeasuredSize);
    }

    public void setAcceptMoveEntry(boolean acceptMoveEntry) {
        this.acceptMoveEntry = acceptMoveEntry;
    }

    public void setBoardChangeListener(MoveListener listener) {
        this.boardListener = new Optional<>(listener);
    }

    /**
     * Thresholds are updated from the new mode before it is stored.
     */
    public void setColorMode(ColorMode colorMode) {
        updateSwipeThresholds(colorMode);
        this.colorMode = colorMode;
    }

    public void setDisplaySideToMove(boolean flag) {
        this.displaySideToMove = flag;
    }

    public void setEngineArrows(List<EngineArrow> engineArrows) {
        this.engineArrows = engineArrows;
    }

    /**
     * Stores the negation, so passing false leaves flipped true, which gives a..h labels left to
     * right.
     */
    public void setFlipped(boolean flipped) {
        this.flipped = !flipped;
    }

    public void setHint(int hint) {
        this.hintSquare = hint;
    }

    /**
     * Stores the ordinal, which drawBoard compares with 0, 1 and 3.
     */
    public void setMoveIndicator(MoveIndicator moveIndicator) {
        this.moveIndicator = moveIndicator.ordinal();
    }

    public void setOpMode(OpMode opMode) {
        this.opMode = opMode;
    }

    public void setPlayMode(OpMode playMode) {
        this.playMode = playMode;
    }

    public void setPlayerColor(int color) {
        this.playerColor = color;
    }

    public void setPositionChangeListener(PositionChangeListener listener) {
        this.positionChangeListener = listener;
    }

    public void setSetupPiece(int piece) {
        this.setupPiece = piece;
    }

    /**
     * Keeps a copy, so later changes by the caller do not reach the board. If the copy constructor
     * throws IllegalArgumentException, an empty position is used and a message with the rejected
     * position's FEN is shown.
     */
    public void setSetupPosition(ChessPosition setupPosition) {
        try {
            this.setupPosition = new ChessPosition(setupPosition);
        } catch (IllegalArgumentException e2) {
            this.setupPosition = new ChessPosition();
            AndroidHelpers.linkifyAndShow(getActivity(),
                    new SpannableString("Invalid position: ".concat(setupPosition.getFen())));
        }
    }

    /**
     * Relayouts at once with the current view size, so offsets and squareSize match the new margin
     * before the next draw.
     */
    public void setShowCoordinates(int showCoordinates) {
        this.coordinatesMode = showCoordinates;
        this.boardSize = layoutBoard(getWidth(), getHeight());
    }

    /** マス名や画像の定義から盤の色を作る */
    public final Paint loadPaint(String value, String fallback) {
        if (value.startsWith("#")) {
            return createPaint(value);
        }
        int identifier = getContext().getResources()
                .getIdentifier(getContext().getPackageName() + ":drawable/" + value, null, null);
        if (identifier != 0) {
            Paint paint = AndroidHelpers.createTiledPaint(getContext(), identifier);
            paint.setAntiAlias(true);
            return paint;
        }
        return createPaint(fallback);
    }

    /** 本線の次の手を指す */
    public final void playCurrentMove() {
        if (walker.hasRoot() && walker.hasNextMove()) {
            playMove(walker.getNextMove(), 0);
        }
    }

    /** 次の分岐点まで進む */
    public final void skipBackward() {
        BoardWalker w = this.walker;
        if (w.hasNextMove()) {
            w.goToNextMove();
        }
        while (w.hasNextMove() && w.isLinear()) {
            w.goToNextMove();
        }
        invalidate();
        notifyMoveChanged();
    }
}
