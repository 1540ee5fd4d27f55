package unnamed;

import android.net.Uri;

/**
 * Fixed values shared by the screens.
 */
public final class Constants {

    /** Content provider of the master games app */
    public static final Uri MASTER_GAMES_URI = Uri.parse("content://com.talviro.database.masters/games");

    /** Preferences whose change the game viewer handles when it is shown again */
    public static final String[] PREFERENCE_KEYS = {"arrowsForVariations", "autoPlayNextGame", "boardColors", "boardSize", "boardSizePortrait", "buttonsLongTapEnabled", "chessnutEvoLedIntensity", "colorDarkSquares", "colorLastMove", "colorLightSquares", "colorMainMoveArrow", "colorVariationMoveArrow", "coordinates", "correctMoveIncludeVariations", "displayArrows", "eBoard", "eBoardMoveDelay", "figurineNotation", "guessTheMoveModeVariations", "hideNotificationBar", "identifyOpening", "includeVariationsInAutoPlay", "includeVariationsInGuessTheMoveMode", "initialOrientation", "inlineComments", "isBoardOnRightSide", "keepScreenOn", "liveGameJumpToCurrentPosition", "longTapLeft", "longTapRight", "modeNight", "moveIndicator", "opMode", "pieceStyle", "playerNames", "shortTapLeft", "shortTapRight", "showButtonbar", "showEngineOutput", "showGraphicalEngineEvaluation", "showMaterial", "showMoves", "showOpeningExplorer", "showVariationListThreshold", "sideToMoveIndicator", "soundEffects", "swapNavigationButtons", "swipeDown", "swipeLeft", "swipeRight", "swipeUp", "useKeyboardShortcuts", "volumeDown", "volumeUp"};

    /** Preferences that take effect only when the viewer layout is built again */
    public static final String[] LAYOUT_CHANGE_KEYS = {"isBoardOnRightSide", "swapNavigationButtons"};

    /** Preferences that take effect only when the game is loaded again */
    public static final String[] RELOAD_GAME_KEYS = {"identifyOpening", "inlineComments"};
}
