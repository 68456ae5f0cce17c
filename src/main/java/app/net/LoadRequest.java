package app.net;

/**
 * The outcome of a load: the data it gave, and its code (negative codes are failures).
 */
public class LoadRequest<T> {

    public T data;
    public int code;
}
