package com.minovex.common.util;

/**
 * Holder for an optional value, so a missing value can pass through an RxJava 2 stream, which
 * does not allow null items. The two markers are singletons and are compared by identity:
 * NONE means there is no value and FAILED means the value could not be produced.
 */
public class Result<T> {

    @SuppressWarnings("rawtypes")
    public static final Result NONE = new Result<>(null);

    @SuppressWarnings("rawtypes")
    public static final Result FAILED = new Result<>(null);

    public final T value;

    public Result(T value) {
        this.value = value;
    }

    /**
     * Always returns the NONE singleton, so callers may compare the result with ==.
     */
    @SuppressWarnings("unchecked")
    public static <T> Result<T> empty() {
        return (Result<T>) NONE;
    }

    /**
     * True when there is no value, which holds for NONE and FAILED.
     */
    public boolean isEmpty() {
        return value == null;
    }
}
