/*
 * String helpers: a line reader over an InputStreamReader, a padder that fills a trimmed string
 * out to a target length, and a capitalizer. It also holds its own copy of the Base64 alphabet and
 * reverse table, built in the static initializer the same way as in Base64Codec.
 */
package app.util;

import java.io.InputStreamReader;

public class ZeroPadder
{
    // Base64 lookup tables
    private static char[] alphabet = new char[64];
    private static byte[] decodeTable;

    static
    {
        int nPos = 0;
        for(char c = 'A'; c <= 'Z'; c++,nPos++)
            alphabet[nPos] = c;
        for(char c = 'a'; c <= 'z'; c++,nPos++)
            alphabet[nPos] = c;
        for(char c = '0'; c <= '9'; c++,nPos++)
            alphabet[nPos] = c;
        alphabet[nPos] = '+';
        alphabet[nPos+1] = '/';

        decodeTable = new byte[128];
        for(int nCount = 0; nCount < decodeTable.length; nCount++)
            decodeTable[nCount] = -1;
        for(int nCount = 0; nCount < 64; nCount++)
            decodeTable[alphabet[nCount]] = (byte) nCount;
    }

    public ZeroPadder()
    {
        String strPath = StoragePaths.dataDir + "SECTIONS/";
        String strBkpPath = StoragePaths.dataPath + "TEST/";
    }

    /**
     * Reads one char at a time up to LF (0x0a), returning null only when the stream is already at
     * its end or a read throws; the final trim drops a CR before the LF.
     */
    public static String readLine(InputStreamReader irdr)
    {
        StringBuffer sb = new StringBuffer("");
        try
        {
            int ntmp = irdr.read();
            if(ntmp == -1)
                return null;
            while(ntmp != -1) {
                if(ntmp == 0x0a)
                    break;
                sb.append((char)ntmp);
                ntmp = irdr.read();
            }
        } catch(Exception e)
        {
            return null;
        }
        return sb.toString().trim();
    }

    /**
     * Pads to exactly npadLen chars when the trimmed text is shorter: front padding "7" to 3 with
     * '0' inserts at ncount 0 and 1, giving "007"; back padding appends at ncount 2 and 3, giving
     * "700". Longer text, or npadLen of zero or less, returns the trimmed text unchanged.
     */
    public String pad(String strTmp, int npadLen, char cpadchar, boolean bFront)
    {
        strTmp = strTmp.trim();
        StringBuffer sb = new StringBuffer(strTmp);
        int nlen = sb.length();
        if(npadLen > 0)
        {
            if(npadLen > nlen)
            {
                for(int ncount = 0; ncount <= npadLen; ncount++)
                {
                    if(bFront)
                    {
                        if(ncount < npadLen - nlen)
                            sb.insert(0,cpadchar);
                    }
                    else
                    {
                        if(ncount > nlen)
                            sb.append(cpadchar);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Expects a non-empty string; the first char is upper-cased and the rest lower-cased.
     */
    public String capitalize(String strSource)
    {
        String strTmp = String.valueOf(strSource.charAt(0)).toUpperCase() + strSource.substring(1).toLowerCase();
        return strTmp;
    }
}
