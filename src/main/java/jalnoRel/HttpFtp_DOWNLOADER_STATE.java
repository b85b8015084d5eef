/*
 * Lists the download states in the order of the native codes 0 to 5 and converts between the enum
 * and the integer codes.
 */
package jalnoRel;

public enum HttpFtp_DOWNLOADER_STATE {
	HttpFtp_DLSTATE_NONE,
	HttpFtp_DLSTATE_DOWNLOADING,
	HttpFtp_DLSTATE_PAUSE,
    HttpFtp_DLSTATE_STOPPED,
    HttpFtp_DLSTATE_FAIL,
    HttpFtp_DLSTATE_DOWNLOADED;
    
    public static HttpFtp_DOWNLOADER_STATE fromInteger(int x) {
        switch(x) {
        case 0:
            return HttpFtp_DLSTATE_NONE;
        case 1:
        	return HttpFtp_DLSTATE_DOWNLOADING;
        case 2:
        	return HttpFtp_DLSTATE_PAUSE;
        case 3:
        	return HttpFtp_DLSTATE_STOPPED;
        case 4:
            return HttpFtp_DLSTATE_FAIL;
        case 5:
        	return HttpFtp_DLSTATE_DOWNLOADED;
        }
        // Any code outside 0 to 5 is read as FAIL, so IsDetectComplete reports such a task as
        // failed (3).
        return HttpFtp_DLSTATE_FAIL;
    }
    
    public static int toInt(HttpFtp_DOWNLOADER_STATE x) {
        switch(x) {
        case HttpFtp_DLSTATE_NONE:
            return 1;
        case HttpFtp_DLSTATE_DOWNLOADING:
        	return 1;
        case HttpFtp_DLSTATE_PAUSE:
        	return 2;
        case HttpFtp_DLSTATE_STOPPED:
        	return 3;
        case HttpFtp_DLSTATE_FAIL:
            return 4;
        case HttpFtp_DLSTATE_DOWNLOADED:
        	return 5;
        }
        // Java requires a return after a switch statement even when the switch names every
        // constant.
        return 4;
    }
}
