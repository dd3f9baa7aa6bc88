// Stand-in for the JDK 8 sun.misc.BASE64Encoder (gone from later JDKs and Android): Base64 through java.util.Base64.
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	/** Base64 in lines of 76 characters, each line ending with a newline. */
	public String encodeBuffer(byte[] data) {
		if (data.length == 0) {
			return "";
		}
		// Lines always end in "\n" here, while the JDK class ends them with the platform line
		// separator.
		return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(data) + "\n";
	}
}
