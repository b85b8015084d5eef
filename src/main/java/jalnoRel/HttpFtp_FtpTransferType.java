/*
 * Maps each transfer type to a fixed code from 0 to 3 and back; any integer outside 0 to 3
 * resolves to FTT_NO_SET.
 */
package jalnoRel;

public enum HttpFtp_FtpTransferType
{
	FTT_BINARY,
	FTT_ASCII,
	FTT_BY_EXT,
	FTT_NO_SET;

	/**
	 * Out-of-range input such as 7 or -1 falls through to FTT_NO_SET.
	 */
	public static HttpFtp_FtpTransferType fromInteger(int x) {
		switch(x) {
		case 0:
			return FTT_BINARY;
		case 1:
			return FTT_ASCII;
		case 2:
			return FTT_BY_EXT;
		case 3:
			return FTT_NO_SET;
		}
		return FTT_NO_SET;
	}

	public static int toInt(HttpFtp_FtpTransferType x) {
		switch(x) {
		case FTT_BINARY:
			return 0;
		case FTT_ASCII:
			return 1;
		case FTT_BY_EXT:
			return 2;
		case FTT_NO_SET:
			return 3;
		}
		return 3;
	}
}
