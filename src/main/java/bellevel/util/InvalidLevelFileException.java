package bellevel.util;

import bellevel.labyrinth.P3DException;

/**
 * Fehler beim Lesen einer Leveldatei (z.B. Parsingfehler oder
 * ungültiges Format).
 * 
 * solche Levels werden nicht in die Levelliste aufgenommen
 */
public class InvalidLevelFileException extends P3DException
{
	public InvalidLevelFileException() {}
	
	/**
	 * LevelHandler logs this message when it skips a level file.
	 */
	public InvalidLevelFileException(String sMessage)
	{
		super(sMessage);
	}
}
