// Stand-in for the platform's kd.bos.exception.KDException: an error with its ErrorCode.
package kd.bos.exception;

public class KDException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final ErrorCode errorCode;

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(String.format(errorCode.getMessage(), args), cause);
		this.errorCode = errorCode;
	}

	public KDException(ErrorCode errorCode, Object... args) {
		this(null, errorCode, args);
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
