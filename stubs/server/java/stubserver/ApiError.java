// Part of the stand-in for the app's backend (which can't be had): an answer with a non-zero error_code.
package stubserver;

public final class ApiError extends Exception {
    final int code;
    final String info;

    public ApiError(int code, String info) {
        super(info);
        this.code = code;
        this.info = info;
    }
}
