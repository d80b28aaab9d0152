/*
 * The immutable outcome of one Wait try. A success carries a null message; a failure's message
 * becomes the IllegalStateException text when await times out.
 */
package welvenex.wait;

/**
 * Outcome of one try of a Wait.
 */
public final class WaitResult {

    private final boolean success;
    private final String message;

    private WaitResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static WaitResult success() {
        return new WaitResult(true, null);
    }

    public static WaitResult failure(String format, Object... args) {
        // With no args, the format string is used as is, so text containing % is not parsed.
        // failure("No host port for [%s]", 8080) gives "No host port for [8080]".
        return new WaitResult(false, args.length == 0 ? format : String.format(format, args));
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
