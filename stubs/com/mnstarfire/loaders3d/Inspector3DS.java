package com.mnstarfire.loaders3d;

import java.io.InputStream;
import java.util.Enumeration;

import javax.media.j3d.Appearance;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TransformGroup;

import com.microcrowd.loader.java3d.max3ds.ChunkChopper;
import com.microcrowd.loader.java3d.max3ds.Loader3DS;
import com.sun.j3d.loaders.Scene;

/**
 * Small stand-in for the Starfire 3DS loader (com.mnstarfire.loaders3d.Inspector3DS), an outside
 * library that no registry serves. It has only the members the game calls; the 3DS file is read by
 * Debian's reader com.microcrowd.loader.java3d.max3ds.Loader3DS (java3ds-fileloader).
 * No member throws a checked exception: a file that cannot be read is reported and gives an empty
 * model.
 */
public class Inspector3DS
{
	private String m_sFile;
	private boolean m_bTextureLighting = false;
	private TransformGroup m_oModel = new TransformGroup();

	/** @param sFile path of the .3ds file */
	public Inspector3DS(String sFile)
	{
		m_sFile = sFile;
	}

	/** Textures are modulated with the lit material instead of replacing it. */
	public void setTextureLightingOn()
	{
		m_bTextureLighting = true;
	}

	/** Reads the file into the model. */
	public void parseIt()
	{
		// the reader's own default lights (added to files without lights) are left out, so that
		// a model does not light the scene it is put into
		Loader3DS oLoader = new Loader3DS()
		{
			protected Scene parseChunks(InputStream oIn, int iLength)
			{
				return new ChunkChopper().loadSceneBase(oIn, this, iLength);
			}
		};
		try
		{
			Scene oScene = oLoader.load(m_sFile);
			if (m_bTextureLighting)
				modulateTextures(oScene.getSceneGroup());
			m_oModel.addChild(oScene.getSceneGroup());
		}
		catch (Exception e)
		{
			System.err.println("Inspector3DS: cannot read " + m_sFile + ": " + e);
		}
	}

	/** @return the parsed model (not live, not compiled); empty if nothing could be read */
	public TransformGroup getModel()
	{
		return m_oModel;
	}

	private void modulateTextures(Node oNode)
	{
		if (oNode instanceof Shape3D)
		{
			Appearance oApp = ((Shape3D)oNode).getAppearance();
			if (oApp != null && oApp.getTexture() != null)
			{
				TextureAttributes oAttr = new TextureAttributes();
				oAttr.setTextureMode(TextureAttributes.MODULATE);
				oApp.setTextureAttributes(oAttr);
			}
		}
		if (oNode instanceof Group)
			for (Enumeration e = ((Group)oNode).getAllChildren(); e.hasMoreElements();)
				modulateTextures((Node)e.nextElement());
	}
}
