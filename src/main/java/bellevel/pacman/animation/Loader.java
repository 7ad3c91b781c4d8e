package bellevel.pacman.animation;

import javax.media.j3d.BranchGroup;

import ncsa.j3d.loaders.ModelLoader;

/**
 * Laedt eine Modelldatei (.wrl oder .3ds, Pfad relativ zum Arbeitsverzeichnis) fuer die
 * Pacman-Figuren ueber den ModelLoader; liefert jedes Mal einen eigenen BranchGroup.
 */
public class Loader
{
	private BranchGroup m_oBranchGroup;

	/**
	 * ohne Datei: leerer BranchGroup
	 */
	public Loader()
	{
		m_oBranchGroup = new BranchGroup();
	}

	public Loader(String sPath) throws Exception
	{
		m_oBranchGroup = new ModelLoader().load(sPath).getSceneGroup();
	}

	public BranchGroup getBranchGroup()
	{
		return m_oBranchGroup;
	}
}
