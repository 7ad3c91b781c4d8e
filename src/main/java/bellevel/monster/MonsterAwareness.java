package bellevel.monster;

/**
 * Die Einstellungen, nach denen ein Monster handelt (Geschwindigkeit, Suchtiefe, Strategie),
 * gelesen aus seinen MonsterProperties.
 * @see MonsterResponse
 */
public class MonsterAwareness
{
	private MonsterProperties m_oProperties;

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

	/**
	 * Zustand (0 umherirren, 1 verfolgen, 2 verfolgen und melden); keiner liest ihn
	 */
	public void setMonsterStatusInSetup(int iStatus)
	{
	}
}
