package bellevel.util;

import java.net.URL;

import javax.media.j3d.Texture;

/**
 * Eintrag im <CODE>ResourceHandler</CODE>: eine Textur, entweder per URL (extern) oder mit den
 * Originaldaten der Bilddatei (eingebettet), damit sie beim Speichern wieder geschrieben werden kann.
 * clone() wird geerbt und liefert dasselbe Item, damit getTexture(name) immer dieselbe Textur liefert.
 */
public class ResourceHandlerItem extends TypeHandlerItem
{
	private URL m_oURL=null;
	private byte[] m_abData=null;
	private int m_iSize=0;
	private String m_sMimeType=null;
	private String m_sFileName=null;

	protected ResourceHandlerItem(Texture oTexture, String sName)
	{
		super(oTexture, sName);
	}

	protected ResourceHandlerItem(Texture oTexture, String sName, byte[] abData, String sMimeType, String sFileName)
	{
		super(oTexture, sName);
		setData(abData, sMimeType, sFileName);
	}

	protected ResourceHandlerItem(Texture oTexture, byte[] abData, String sMimeType, String sFileName)
	{
		super(oTexture);
		setData(abData, sMimeType, sFileName);
	}

	protected ResourceHandlerItem(Texture oTexture, String sName, URL oURL, int iFileSize, String sMimeType)
	{
		super(oTexture, sName);
		setURL(oURL, iFileSize, sMimeType);
	}

	protected ResourceHandlerItem(Texture oTexture, URL oURL, int iFileSize, String sMimeType)
	{
		super(oTexture);
		setURL(oURL, iFileSize, sMimeType);
	}

	private void setData(byte[] abData, String sMimeType, String sFileName)
	{
		m_abData=abData;
		m_iSize=(abData!=null) ? abData.length : 0;
		m_sMimeType=sMimeType;
		m_sFileName=sFileName;
	}

	private void setURL(URL oURL, int iFileSize, String sMimeType)
	{
		m_oURL=oURL;
		m_iSize=iFileSize;
		m_sMimeType=sMimeType;
	}

	/** The URL of an external texture, else null. */
	public URL getURL()
	{	return m_oURL;
	}

	/** The original file bytes of an embedded texture, else null. */
	public byte[] getData()
	{	return m_abData;
	}

	public int getSize()
	{	return m_iSize;
	}

	public String getMimeType()
	{	return m_sMimeType;
	}

	public String getFileName()
	{	return m_sFileName;
	}
}
