package com.minovex.business.self.login;

/**
 * A failed third-party login (Google, Facebook, Firebase) with its error code (1xx Google, 2xx
 * Facebook, 3xx Firebase, 5xx and above server side) and a short message for analytics.
 */
public class TLoginException extends Exception {

    public int code;

    public String msg;

    public TLoginException() {
        super();
    }

    public TLoginException(Throwable cause) {
        super(cause);
    }

    @Override
    public String getMessage() {
        return msg != null ? msg : super.getMessage();
    }
}
