package jp.co.seltazo.html5app;

/**
 * Carries one of the ERR_ codes below as its only detail. It has no message text.
 */
public class SimpleFileDownloaderException extends Exception {
	private final int errorCode;

	public SimpleFileDownloaderException(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Returns the error code of this exception.
	 * 
	 * @return error code
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Error definitions.
	 */
	public static final int ERR_FILE_NOT_FOUND = 0;
	public static final int ERR_COMMUNICATION_FAILED = 1;
	public static final int ERR_REJECTED = 2;
}
