package bellevel.message;

import java.io.Serializable;

/**
 * Inhalt: Punktestand, Leben und Anzahl der Tode eines Pacman
 * (an die Punkteanzeige bzw. als letzter Punktestand an die Spiele).
 */
public class ScoreUpdateContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Integer m_iScore;
	private Integer m_iLives;
	private int m_iKillCount;

	public ScoreUpdateContent(Integer iScore, Integer iLives, int iKillCount)
	{
		m_iScore = iScore;
		m_iLives = iLives;
		m_iKillCount = iKillCount;
	}

	public Integer getScore()
	{
		return m_iScore;
	}

	public Integer getLives()
	{
		return m_iLives;
	}

	public int getKillCount()
	{
		return m_iKillCount;
	}
}
