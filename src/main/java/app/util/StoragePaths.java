/*
 * Exposes DATA directory paths built from the JVM's user.dir property; class initialization also
 * runs generateKey2, which asks the JCA KeyGenerator for a Blowfish SecretKey and returns null if
 * that fails.
 */
package app.util;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class StoragePaths
{
	public static final String userDir = System.getProperty("user.dir");
	public static final String dataDir = userDir+"/DATA/";
	public static final String dataPath = userDir+"/DATA/";
	
	static
	{
        String strPath = StoragePaths.class.getResource("General/avConstants.class") + "";
		String strCalendarDataPath = dataDir+"CALENDARS/";
		String strCurrentDataPath = dataDir+"TDATA";
		generateKey2();
	}
	
	private static SecretKey generateKey2()
	{
		try
		{
			final KeyGenerator generator = KeyGenerator.getInstance("Blowfish");
			final SecretKey bKey = generator.generateKey();
			return bKey;
		}
		catch(Exception e)
		{
			String strErrorStr = e.getMessage();
		} 
		return null;
	}
}
