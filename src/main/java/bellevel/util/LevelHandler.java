package bellevel.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * bietet Methoden, mit denen die vorhandenen Levels gefunden
 * werden können
 */
public class LevelHandler
{
	public LevelHandler()
	{
	}

	/**
	 * The URL is not kept; getLevels still reads the relative "levels" directory.
	 */
	public LevelHandler(URL p_urlWorkingDirectory)
	{
	}

	/**
	 * liefert alle im Levelverzeichis vorhanden Levels zurück, als 
	 * {@link bellevel.util.LevelMetaInfo}s
	 */
	public Vector getLevels()
	{
		Vector vecLevels = new Vector();
		
		// ** alle files mit folgendem suffix suchen
		LevelFileFilter oLevelFileFilter = new LevelFileFilter();
				
		// Resolved against the current working directory.
		File filePath = new File("levels");
		File[] oLevels = filePath.listFiles(oLevelFileFilter);
		
		// listFiles gives null when the directory is missing or unreadable, and the result is then
		// an empty list.
		if( oLevels == null)
		{
			Debug.out(this.getClass().getName(), "no levels found",Debug.LEVEL_NOTICE);
		}
		else
		{
			for(int i=0; i < oLevels.length; i++)
			{
				String sFileName = oLevels[i].toString();
				LevelMetaInfo oLevelInfo = new LevelMetaInfo();
		
				// Files whose load throws are left out. A malformed URL is skipped without any
				// message.
				try
				{
					
					oLevelInfo.setLevelURL(new URL("file:"+sFileName));
					
					oLevelInfo.load();
					vecLevels.add(oLevelInfo);
				}
				catch (MalformedURLException p_oException)
				{
				}
				catch(InvalidLevelFileException ilfex)
				{
					Debug.out(this.getClass().getName(), "Datei "+sFileName+" kann nicht gelesen werden ("+ilfex.getMessage()+")");
				}
			}

		}
		return vecLevels;
		
	}
}
