/*
 * Converts between bytes and standard Base64 text (A-Z, a-z, 0-9, '+', '/', with '=' padding). A
 * static initializer builds the 64-char alphabet and a 128-entry reverse table, which decode and
 * encodeBytes share; decodeIgnoringWhitespace, encode and encodeString are thin wrappers that
 * strip whitespace, pass the whole array or convert a String first.
 */
package app.util;

public class Base64Codec
{
	private static char[] alphabet;
	private static byte[] decodeTable;

	static
	{
		String NEWLINE = System.getProperty("line.separator");

		alphabet = new char[64];
		int nPos = 0;
		for(char c = 'A'; c <= 'Z'; c++,nPos++)
			alphabet[nPos] = c;
		for(char c = 'a'; c <= 'z'; c++,nPos++)
			alphabet[nPos] = c;
		for(char c = '0'; c <= '9'; c++,nPos++)
			alphabet[nPos] = c;
		alphabet[nPos] = '+';
		alphabet[nPos+1] = '/';

		// Every ASCII code outside the alphabet maps to -1, so decode can reject it with a single
		// sign check.
		decodeTable = new byte[128];
		for(int nCount = 0; nCount < decodeTable.length; nCount++)
			decodeTable[nCount] = -1;
		for(int nCount = 0; nCount < 64; nCount++)
			decodeTable[alphabet[nCount]] = (byte) nCount;
	}

	public static byte[] decode(char[] data, int off, int len)
	{
		if(len % 4 != 0)
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		while( len > 0 && data[off+len-1] == '=')
			len--;
		// After trailing '=' are dropped, each 4 chars yield 3 bytes: "TWE=" leaves len 3, so nlen
		// = 9/4 = 2 bytes.
		int nlen = (len * 3)/4;
		byte[] out = new byte[nlen];
		int nEndIndex = off + len;
		int nOutIndex = 0;
		int c1, c2, c3, c4;
		int b1, b2, b3, b4;
		while(off < nEndIndex)
		{
			c1 = data[off++];
			c2 = data[off++];
			// A short final group is filled with 'A' (value 0); the nlen checks below keep the
			// extra bytes from being written.
			c3 = ( off < nEndIndex ) ? data[off++] : 'A';
			c4 = ( off < nEndIndex ) ? data[off++] : 'A';

			// Codes above 127 are rejected before the lookup because decodeTable has only 128
			// entries.
			if( c1 > 127 || c2 > 127 || c3 > 127 || c4 > 127 )
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			b1 = decodeTable[c1];
			b2 = decodeTable[c2];
			b3 = decodeTable[c3];
			b4 = decodeTable[c4];
			if( b1 < 0 || b2 < 0 || b3 < 0 || b4 < 0 )
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

			int o1 = b1 << 2 | b2 >>> 4;
			int o2 = ((b2 & 0xf) << 4) | b3 >>> 2;
			int o3 = ((b3 & 3) << 6) | b4;
			out[nOutIndex++] = (byte) o1;
			if(nOutIndex < nlen)
				out[nOutIndex++] = (byte) o2;
			if(nOutIndex < nlen)
				out[nOutIndex++] = (byte) o3;
		}
		return out;
	}

	public static byte[] decodeIgnoringWhitespace(String base64)
	{
		char[] in = new char[base64.length()];
		int nlen = 0;
		for(int nCount = 0; nCount < base64.length(); nCount++)
		{
			char c = base64.charAt(nCount);
			if( c != ' ' && c != '\r' && c != '\n' && c != '\t' )
				in[nlen++] = c;
		}
		return decode(in, 0, nlen);
	}

	public static char[] encode(byte[] in)
	{
		return encodeBytes(in, 0, in.length);
	}

	public static char[] encodeBytes(byte[] in, int offset, int len)
	{
		// olen counts the significant chars and nlen rounds up to whole 4-char groups: for len 2,
		// olen = 10/3 = 3 and nlen = 4, so the fourth char becomes '='.
		int olen = ((len*4)+2)/3;
		int nlen = ((len + 2)/3)*4;
		char[] out = new char[nlen];
		int nIoff = offset, nOoff = 0;
		int nEnd = offset + len;
		while(nIoff < nEnd)
		{
			int b1 = in[nIoff++] & 0xff;
			int b2 = (nIoff < nEnd) ? (in[nIoff++] & 0xff) : 0;
			int b3 = (nIoff < nEnd) ? (in[nIoff++] & 0xff) : 0;
			int o1 = b1 >>> 2;
			int o2 = ((b1 & 0x3) << 4) | b2 >>> 4;
			int o3 = ((b2 & 0xf) << 2) | b3 >>> 6;
			int o4 = b3 & 0x3f;

			out[nOoff++] = alphabet[o1];
			out[nOoff++] = alphabet[o2];
			out[nOoff] = ( nOoff < olen ) ? alphabet[o3] : '=';
			nOoff++;
			out[nOoff] = ( nOoff < olen ) ? alphabet[o4] : '=';
			nOoff++;
		}
		return out;
	}

	public static String encodeString(String s)
	{
		// getBytes uses the platform default charset.
		return new String(encode(s.getBytes()));
	}
}
