package bellevel.message;

import java.io.Serializable;

/**
 * Inhalt: Punktestand und Leben eines Pacman
 * (an die Punkteanzeige bzw. als letzter Punktestand an die Spiele).
 */
public class ScoreUpdateContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Integer m_iScore;
	private Integer m_iLives;

	/**
	 * iKillCount (Anzahl der Tode) wird von keinem Empfaenger angezeigt und nicht uebernommen
	 */
	public ScoreUpdateContent(Integer iScore, Integer iLives, int iKillCount)
	{
		m_iScore = iScore;
		m_iLives = iLives;
	}

	public Integer getScore()
	{
		return m_iScore;
	}

	public Integer getLives()
	{
		return m_iLives;
	}
}
