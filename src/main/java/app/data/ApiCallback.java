package app.data;

/** A text-body callback under the name some callers use. */
public abstract class ApiCallback extends StringResponseCallback {
}
