/*
 * Wraps either data or an error from the server. Gson fills it through the empty constructor, and
 * the two factories build one locally.
 */
package com.dorvenor.chatvideo.model;

/**
 * Outcome of a server operation: the data on success, else an error code or message.
 */
public class Result<T> {
    private boolean success;
    private T data;
    private String error;

    public Result() {
    }

    public static <T> Result<T> success(T data) {
        Result<T> result = new Result<>();
        result.success = true;
        result.data = data;
        return result;
    }

    /**
     * success stays false and data stays null, so callers check isSuccess before reading getData.
     */
    public static <T> Result<T> error(String error) {
        Result<T> result = new Result<>();
        result.error = error;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
