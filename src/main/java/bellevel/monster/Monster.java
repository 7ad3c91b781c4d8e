package bellevel.monster;

import javax.vecmath.Point3i;

import bellevel.message.ID;
import bellevel.message.Message;
import bellevel.message.MessageListener;

/**
 * Ein Monster (Geist): haelt seine Einstellungen (MonsterProperties), seinen Zustand
 * (MonsterAwareness), seine Steuerung (MonsterControl), seine Stimme (MonsterVoice) und
 * sein Verhalten (MonsterResponse). Erhaelt "die", wenn ein unverwundbarer Pacman es erwischt.
 */
public class Monster implements MessageListener
{
	private MonsterChannel m_oChannel = null;
	private ID m_oID = null;
	private MonsterProperties m_oProperties = null;
	private MonsterAwareness m_oAwareness = null;
	private MonsterControl m_oControl = null;
	private MonsterVoice m_oVoice = null;
	private MonsterResponse m_oResponse = null;
	private int m_iTicks = 0;
	private boolean m_bKilled = false; // "die" erhalten, wird im Spiel-Thread von MonsterChannel.makeLoop abgearbeitet

	/**
	 * Monster ohne Kanal und 3D-Modell, nur als Markierung im Leveleditor
	 */
	public Monster()
	{
	}

	/**
	 * Die Reihenfolge ist durch die Konstruktoren von MonsterControl und MonsterResponse vorgegeben.
	 */
	public Monster(MonsterChannel oChannel, ID oID, MonsterProperties oProperties)
	{
		m_oChannel = oChannel;
		m_oID = oID;
		m_oProperties = oProperties;
		m_oAwareness = new MonsterAwareness(oProperties);
		m_oControl = new MonsterControl(this, oID, new Point3i(oProperties.getStartPosition()));
		m_oVoice = new MonsterVoice(this);
		m_oResponse = new MonsterResponse(this);
	}

	/**
	 * "die": zurueck zur Startposition. Die Position im Labyrinth wird sofort gesetzt, damit der
	 * Pacman das Monster nicht noch einmal auf seiner Zelle findet (auf einem Client bis zur
	 * naechsten Positionsnachricht des Servers).
	 */
	public synchronized void getMessage(Message oMessage)
	{
		if ("die".equals(oMessage.getContent()))
		{
			m_bKilled = m_oChannel.isComputingPaths();
			m_oChannel.setMonsterPosInLaby(m_oID, new Point3i(m_oProperties.getStartPosition()));
		}
	}

	/**
	 * @return true genau einmal nach jedem "die"
	 */
	public synchronized boolean wasKilled()
	{
		boolean bKilled = m_bKilled;
		m_bKilled = false;
		return bKilled;
	}

	public ID getID()
	{
		return m_oID;
	}

	public ID getMonsterID()
	{
		return m_oID;
	}

	public MonsterChannel getChannel()
	{
		return m_oChannel;
	}

	public MonsterProperties getProperties()
	{
		return m_oProperties;
	}

	public MonsterAwareness getAwareness()
	{
		return m_oAwareness;
	}

	public MonsterControl getControl()
	{
		return m_oControl;
	}

	public MonsterVoice getVoice()
	{
		return m_oVoice;
	}

	public MonsterResponse getResponse()
	{
		return m_oResponse;
	}

	/**
	 * @return die Ticks, die das Monster im aktuellen Schleifendurchlauf verbrauchen darf
	 */
	public int getTicks()
	{
		return m_iTicks;
	}

	public void setTicks(int iTicks)
	{
		m_iTicks = iTicks;
	}
}
