// Stand-in for the JDK 8 sun.misc.BASE64Decoder (gone from later JDKs and Android): Base64 through java.util.Base64.
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	/** Decodes Base64 text; line breaks and other characters outside the alphabet are skipped. */
	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
