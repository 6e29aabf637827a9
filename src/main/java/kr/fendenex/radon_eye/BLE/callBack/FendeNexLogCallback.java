package kr.fendenex.radon_eye.BLE.callBack;

/**
 * Receives the progress and the result of a log transfer, or a query answer.
 */
public interface FendeNexLogCallback {
    /**
     * @param percent share of the transfer received so far, 0 to 100
     */
    void onLogDataReceivePercent(float percent);

    /**
     * @param data the log bytes, or a whole query answer
     * @param errorCnt packets whose checksum did not match; 0 for a query answer
     */
    void onLogStateChanged(byte[] data, int errorCnt);
}
