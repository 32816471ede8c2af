package jp.co.seltazo.html5app;

/**
 * Messages used in SimpleFileDownloader communication.
 * 
 */
public class SimpleFileDownloaderMessage {

	// file request
	public static final int REQ_START_TRANSFER = 0;

	// reply codes
	public static final int RESP_START_TRANSFER = 1;
	/**
	 * This is the refusing reply to REQ_START_TRANSFER. RESP_START_TRANSFER is the accepting one.
	 */
	public static final int RESP_REJECT_TRANSFER = 2;
}
