/*
 * Generic JSON envelope: a status code and message, plus a typed payload.
 */
package com.minovex.net.retrofit.entity;

public class BaseResponse<T> {
    public Status status;
    public T data;

    public static class Status {
        public int code;
        public String message;
    }
}
