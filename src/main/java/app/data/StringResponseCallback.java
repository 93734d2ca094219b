package app.data;

/**
 * Answer of an ApiClient call with the response body as text. A failure reaches onFailure, which
 * hands it on to onError, so callers may override either.
 */
public abstract class StringResponseCallback {
    public abstract void onSuccess(int code, String response);

    public void onFailure(int code, String message) {
        onError(code, message);
    }

    public void onError(int code, String message) {
    }
}
