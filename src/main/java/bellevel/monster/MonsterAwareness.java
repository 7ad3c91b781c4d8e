package bellevel.monster;

import bellevel.util.Debug;

/**
 * Die Einstellungen, nach denen ein Monster handelt (Geschwindigkeit, Suchtiefe, Strategie),
 * gelesen aus seinen MonsterProperties, und der Zustand, den MonsterResponse meldet.
 * @see MonsterResponse
 */
public class MonsterAwareness
{
	private MonsterProperties m_oProperties;

	/**
	 * 0 umherirren, 1 verfolgen, 2 verfolgen und melden, 9 fliehen
	 */
	private int m_iStatus = 0;

	public MonsterAwareness(MonsterProperties oProperties)
	{
		m_oProperties = oProperties;
	}

	/**
	 * @return Anzahl Ticks fuer den Weg durch eine Zelle
	 */
	public int getSpeedFromSetup()
	{
		return m_oProperties.getMonsterSpeed();
	}

	/**
	 * @return Tiefe der Breitensuche
	 */
	public int getDepth()
	{
		return m_oProperties.getMonsterSearchDepth();
	}

	/**
	 * @return Strategie: 1 zufaellig, 2 den naechsten Pacman jagen, 3 jagen und melden, 4 den Meldungen folgen
	 */
	public int getAIFromSetup()
	{
		return m_oProperties.getMonsterStrategy();
	}

	public void setMonsterStatusInSetup(int iStatus)
	{
		if (iStatus != m_iStatus)
			Debug.out(getClass().getName(), "monster status " + m_iStatus + " -> " + iStatus, Debug.LEVEL_NOTICE);
		m_iStatus = iStatus;
	}
}
