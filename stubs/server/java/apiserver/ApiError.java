/*
 * Part of the API server's stand-in (see ApiServer): an error answer, {"error": {"error_code", "error_msg"}}.
 */
package apiserver;

final class ApiError extends RuntimeException {
    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
