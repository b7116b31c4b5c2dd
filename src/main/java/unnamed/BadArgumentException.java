/*
 * Thin IllegalArgumentException subclass that passes its message straight to the superclass.
 */
package unnamed;

/**
 * 定制的参数异常
 * 
 */
public final class BadArgumentException extends IllegalArgumentException {
	
	public BadArgumentException(String s) {
		super(s);
	}

}
