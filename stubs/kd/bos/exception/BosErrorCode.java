// Stand-in for the platform's kd.bos.exception.BosErrorCode: the error codes this service meets.
package kd.bos.exception;

public class BosErrorCode {
	public static final ErrorCode sQL = new ErrorCode("bos.sql", "SQL error: %s");
}
