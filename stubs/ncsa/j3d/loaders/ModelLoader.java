package ncsa.j3d.loaders;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import javax.media.j3d.BranchGroup;

import com.microcrowd.loader.java3d.max3ds.ChunkChopper;
import com.microcrowd.loader.java3d.max3ds.Loader3DS;
import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.loaders.SceneBase;

/**
 * Small stand-in for the NCSA Portfolio model loader (ncsa.j3d.loaders.ModelLoader), an outside
 * library that no registry serves. It has only the member the game calls: load(String).
 * ".3ds" files are read by Debian's reader com.microcrowd.loader.java3d.max3ds.Loader3DS
 * (java3ds-fileloader). There is no VRML reader: a ".wrl" file is opened, its VRML header is
 * checked, and the scene group stays empty.
 */
public class ModelLoader
{
	/**
	 * @param sFileName path of a .wrl or .3ds file
	 * @return the scene; its group is not live and not compiled
	 * @throws FileNotFoundException if the file is missing
	 */
	public Scene load(String sFileName) throws FileNotFoundException
	{
		if (sFileName.toLowerCase().endsWith(".3ds"))
		{
			// the reader's own default lights (added to files without lights) are left out, so
			// that a model does not light the scene it is put into
			return new Loader3DS()
			{
				protected Scene parseChunks(InputStream oIn, int iLength)
				{
					return new ChunkChopper().loadSceneBase(oIn, this, iLength);
				}
			}.load(sFileName);
		}

		BufferedReader oReader = new BufferedReader(new FileReader(sFileName));
		try
		{
			String sHeader = oReader.readLine();
			oReader.close();
			if (sHeader == null || !sHeader.startsWith("#VRML"))
				throw new IncorrectFormatException(sFileName + " is no VRML file");
		}
		catch (IOException e)
		{
			throw new ParsingErrorException(sFileName + ": " + e.getMessage());
		}
		SceneBase oScene = new SceneBase();
		oScene.setSceneGroup(new BranchGroup());
		return oScene;
	}
}
