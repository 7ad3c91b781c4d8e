/*
 * Accepts only file names ending in .p3d, in any letter case.
 */
package bellevel.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * akzeptiert nur *.p3d (Groß-/Kleinschreibung egal)
 */
public class LevelFileFilter implements FilenameFilter
{
	public boolean accept(File p_oFile,String p_sFileName)
	{
		// So "x.P3d" also matches.
		return p_sFileName.toUpperCase().endsWith(".P3D");
	}
}
