package bellevel.message;

import java.io.Serializable;
import java.net.URL;

/**
 * Inhalt: der Server teilt einem neuen Spieler das zu ladende Labyrinth mit.
 */
public class LevelToLoadContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private URL m_urlLevel;

	public LevelToLoadContent(URL urlLevel)
	{
		m_urlLevel = urlLevel;
	}

	public URL getUrlLevel()
	{
		return m_urlLevel;
	}
}
