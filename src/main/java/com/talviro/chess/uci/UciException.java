/*
 * Checked exception whose message is ready to show to the user, so callers must catch or declare
 * it.
 */
package com.talviro.chess.uci;

/**
 * Failure to start or talk to a UCI engine process. The localized message is shown to the user.
 */
public class UciException extends Exception {
    public UciException(String message) {
        super(message);
    }
}
