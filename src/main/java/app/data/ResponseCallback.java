package app.data;

/**
 * Answer of an ApiClient call: the body already parsed into the model the caller casts to. A failure
 * reaches onFailure, which hands it on to onError, so callers may override either.
 */
public abstract class ResponseCallback {
    public abstract void onSuccess(int code, Object response);

    public void onFailure(int code, String message) {
        onError(code, message);
    }

    public void onError(int code, String message) {
    }
}
