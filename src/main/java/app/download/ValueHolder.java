/*
 * Write-only envelope with setters and no getters; the method number selects what the server does
 * with object.
 */
package app.download;

/**
 * A request to the promo server: the method number and its argument.
 */
public class ValueHolder<T> {
	private int method;
	private T object;

	public void setMethod(int method) {
		this.method = method;
	}

	public void setObject(T object) {
		this.object = object;
	}
}
