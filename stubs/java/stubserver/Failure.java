/*
 * Part of the stand-in for the app's REST server, which can't be had: an error answer, sent as
 * {"status": <http status>, "message": "...", "detail": {"errorCode": N}}.
 */
package stubserver;

final class Failure extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int status;
    final int code;

    Failure(int status, int code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    static Failure badRequest(String message) {
        return new Failure(400, 4000, message);
    }

    static Failure notFound(String what) {
        return new Failure(404, 4040, what + " not found");
    }
}
