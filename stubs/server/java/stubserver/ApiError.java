package stubserver;

/** A reply with a code other than 0 and the message the app shows. */
public class ApiError extends RuntimeException {
    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
