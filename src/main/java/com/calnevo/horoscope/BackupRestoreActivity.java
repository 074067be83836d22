/*
 * Backs up and restores the files in the app-private LSMEL_PERSON_DATA directory through a single
 * file, LSMELITE_DATA_BACKUP.dat. Backup joins every file's name and lines into one string,
 * prefixes a checksum from AppUtils and writes it into a folder chosen with FolderPicker; restore
 * reads the file from the folder picked in FileChooser, checks the checksum and rewrites each
 * file. On API 23 and later both buttons first go through PermissionActivity when write-storage
 * permission is missing, and onActivityResult continues the flow: request 2 starts the backup, 3
 * opens the chooser, 0 performs the restore.
 */
package com.calnevo.horoscope;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import app.util.AppConstants;
import app.util.ZeroPadder;
import com.calnevo.horoscope.network.AnalyticsLoggerKt;
import com.calnevo.horoscope.network.ReportUtils;

public class BackupRestoreActivity extends AppCompatActivity
{
	/**
	 * Set to this activity in onCreate; used for permission checks, toasts and the picker.
	 */
	Context context;
	/**
	 * Passed to the picker and flipped after every startBackup call, so it alternates between true
	 * and false.
	 */
	private boolean firstRun = true;
	/**
	 * Holds the last folder chosen and is handed back to the picker as its starting path.
	 */
	private String selectedPath = "";

	private void startBackup()
	{
		FolderPicker picker = new FolderPicker(this.context, new FolderPicker.Listener()
		{
			@Override
			public void onFolderSelected(String strPath)
			{
				// Runs when the user picks a folder; all reading and writing for the backup
				// happens in this callback.
				BackupRestoreActivity.this.selectedPath = strPath;
				
				File lsmeDir = BackupRestoreActivity.this.getDir("LSMEL_PERSON_DATA", MODE_PRIVATE);
				File lsmeFile = null;
				InputStreamReader irdr = null;			
				String fileList[] = lsmeDir.list();
				if(fileList.length == 0)
				{
					Toast.makeText(BackupRestoreActivity.this.context, "Nothing to Backup", Toast.LENGTH_SHORT).show();
					return;
				}
				String strData = "";			
				// Entries are joined by '#', and each file's lines follow its name after '|': file
				// a with lines x and y plus empty file b give "a|x|y#b".
				for(int nCount = 0; nCount < fileList.length; nCount++)
				{
					if(nCount > 0)
						strData += "#";
					strData += "" + fileList[nCount];
					lsmeFile = new File(lsmeDir, fileList[nCount]);
					try
					{
						irdr = new InputStreamReader(new FileInputStream(lsmeFile));
						String strLine = ZeroPadder.readLine(irdr);
						while(strLine != null)
						{
							strData += "|" + strLine;
							strLine = ZeroPadder.readLine(irdr);
						}
					}
					catch (IOException e2)
					{
					}
					finally
					{
						if(irdr != null)
							try
							{
								irdr.close();;
							}
							catch (IOException e3){}
					}
				}
				if(AppUtils.isExternalStorageAvailable())
				{
					File path = new File(BackupRestoreActivity.this.selectedPath, "");
					if(!path.exists())
						path.mkdirs();
					// The checksum goes in front as the first '#' entry, which restore verifies
					// and then skips.
					String md5String = AppUtils.computeChecksum(strData);
					strData = md5String + "#" + strData;
					
					// A fixed name, so a new backup into the same folder replaces the old one.
					File backupFile = new File(path, "LSMELITE_DATA_BACKUP.dat");
	
					FileOutputStream strBdataStream = null;
					try
					{
						strBdataStream = new FileOutputStream(backupFile);
					}
					catch(FileNotFoundException FE)
					{
						Toast.makeText(BackupRestoreActivity.this.context, "Backup Failed !", Toast.LENGTH_LONG).show();
						return;
					}
					try
					{
						strBdataStream.write(strData.getBytes());
					}
					catch(IOException IOE)
					{
						Toast.makeText(BackupRestoreActivity.this.context, "Backup Failed !", Toast.LENGTH_LONG).show();
						return;
					}
					finally
					{
						try
						{
							strBdataStream.close();
						}
						catch (IOException e3){}
					}
					Toast.makeText(BackupRestoreActivity.this.context, "Backup File " + "LSMELITE_DATA_BACKUP.dat" + " Created.", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(BackupRestoreActivity.this.context, "Data Backup Failed. SD Card not available.", Toast.LENGTH_LONG).show();
				}
			}
		});

		// These run right after the picker is built, so the toggled firstRun is what the next
		// backup passes.
		picker.setFirstRun(this.firstRun);
		picker.setInitialPath(this.selectedPath);
		this.firstRun = !this.firstRun;
	}
	
	/**
	 * Canonical paths resolve ".." and links before the prefix test, and the appended separator
	 * keeps a sibling such as /d/dirX from matching /d/dir; the directory itself and any path
	 * error give false.
	 */
	private static boolean isInsideDir(File dir, File file)
	{
		try
		{
			String strBase = dir.getCanonicalPath();
			String strTarget = file.getCanonicalPath();
			return strTarget.startsWith(strBase + File.separator);
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Request code 2 makes onActivityResult start the backup once permission is granted.
	 */
	public void BackupData(View v)
	{
		if(AppConstants.sdkVersion >= Build.VERSION_CODES.M)
		{
			if( ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
			{
				Intent rIntent=new Intent(context, PermissionActivity.class);
				Bundle sBasket=new Bundle();
				sBasket.putInt("perm_type", 2);
				rIntent.putExtras(sBasket);
				startActivityForResult(rIntent, 2);
			}
			else
			{
				startBackup();
			}
		}
		else
		{
			startBackup();
		}
	}
	
	/**
	 * Request code 3 opens FileChooser after permission; the chooser itself uses code 0, which
	 * triggers the restore.
	 */
	public void RestoreData(View v)
	{
		Intent rIntent;
		if(AppConstants.sdkVersion >= Build.VERSION_CODES.M)
		{
			if( ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
			{
				rIntent=new Intent(context, PermissionActivity.class);
				Bundle sBasket=new Bundle();
				sBasket.putInt("perm_type", 2);
				rIntent.putExtras(sBasket);
				startActivityForResult(rIntent, 3);
			}
			else
			{
				rIntent = new Intent(BackupRestoreActivity.this, FileChooser.class);
				startActivityForResult(rIntent, 0);
			}
		}
		else
		{
			rIntent = new Intent(BackupRestoreActivity.this, FileChooser.class);
			startActivityForResult(rIntent, 0);
		}
	}
	
	@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_backup_restore);
			context = this;
		}

    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsLoggerKt.logLabelEvent(this, "lsme_visit", new String[]{"none", "lsme_backup_restore_screen", ReportUtils.getUtmResource(this)});
    }

	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			Intent rIntent;
			if(requestCode == 0)
			{
				if(resultCode == RESULT_OK)
				{
					// One read fills at most 512 KiB; trim then strips the zero bytes left in the
					// unused part of the buffer, along with any edge whitespace.
					byte buffer[] = new byte[512 * 1024];
					FileInputStream strBdataStream = null;
					try
					{
						// The name is fixed, so only the directory chosen in FileChooser matters.
						File backupFile = new File(FileChooser.currentDir, "LSMELITE_DATA_BACKUP.dat");
						strBdataStream = new FileInputStream(backupFile);
						String strData = "";
						try
						{
							strBdataStream.read(buffer);
							strData = new String(buffer).trim();
						}
						catch(IOException IOE)
						{
							Toast.makeText(this, "Error Reading Backup File", Toast.LENGTH_LONG).show();
							return;
						}
						String strDataEntries[];
						String strpdata;
						String strpid;
						if(AppUtils.verifyChecksum(strData))
						{
							strDataEntries = strData.split("#");
							// Starts at 1 to skip the checksum entry.
							for(int count = 1; count < strDataEntries.length; count++)
							{
								// The name is the text before the first '|'; an entry without '|'
								// is an empty file. The remainder, lines still joined by '|',
								// becomes the file content.
								if(strDataEntries[count].indexOf("|") < 0)
									strDataEntries[count] += "|";
								strpid = strDataEntries[count].substring(0, strDataEntries[count].indexOf("|")).trim();
								strpdata = strDataEntries[count].substring(strDataEntries[count].indexOf("|") + 1).trim();
								File lsmeDir = getDir("LSMEL_PERSON_DATA", MODE_PRIVATE);
								File lsmeFile = new File(lsmeDir, strpid);
								// Names that resolve outside the private directory, such as
								// "../x", are skipped.
								if(!isInsideDir(lsmeDir, lsmeFile))
									continue;
								FileOutputStream strBdataStream1 = null;
								try
								{
									// false truncates any existing file of the same name.
									strBdataStream1 = new FileOutputStream(lsmeFile, false);
									strBdataStream1.write(strpdata.getBytes());
								}
								catch(IOException EIO)
								{
									Toast.makeText(this, "Restore Failed !", Toast.LENGTH_LONG).show();
									return;
								}
								finally
								{
									if(strBdataStream1 != null)
										try
										{
											strBdataStream1.close();
										}
										catch (IOException e3){}
								}
							}
							// Shown once the loop ends, including when some entries were skipped.
							Toast.makeText(this, "Data Restored Successfully", Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(this, "Restore Failed. Backup file is corrupted.", Toast.LENGTH_LONG).show();
						}
					}
					catch(FileNotFoundException FNFE)
					{
						Toast.makeText(this, "Error Opening Backup File", Toast.LENGTH_LONG).show();
						return;
					}
					finally
					{
						if(strBdataStream != null)
							try
							{
								strBdataStream.close();;
							}
							catch (IOException e3){}
					}
				}
			}
			else if(requestCode == 2)
			{
				// Declining the permission closes this screen.
				if(resultCode == RESULT_OK)
					startBackup();
				else
					finish();
			}
			else if(requestCode == 3)
			{
				if(resultCode == RESULT_OK)
				{
					rIntent = new Intent(BackupRestoreActivity.this, FileChooser.class);
					startActivityForResult(rIntent, 0);
				}
				else
					finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
}
