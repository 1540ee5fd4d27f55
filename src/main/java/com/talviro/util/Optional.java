/*
 * Provides a minimal Serializable optional. of rejects null; ofNullable and empty return the
 * shared EMPTY instance; get throws NoSuchElementException when there is no value.
 */
package com.talviro.util;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * The app's own Optional (a ChessGame field, so it must be Serializable): a value or EMPTY.
 */
public final class Optional<T> implements Serializable {

    public static final Optional EMPTY = new Optional(null);

    private final T value;

    /**
     * The public constructor accepts null and creates an empty instance separate from EMPTY, so
     * compare by isPresent, not by identity with EMPTY.
     */
    public Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? EMPTY : new Optional<>(value);
    }

    public static <T> Optional<T> empty() {
        return EMPTY;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
