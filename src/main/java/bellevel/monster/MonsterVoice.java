package bellevel.monster;

import java.util.LinkedList;

/**
 * Die Stimme eines Monsters: schickt MonsterMessages ueber den MonsterChannel an die anderen
 * Monster in seinem Kommunikationsradius und haelt die empfangenen in einer Warteschlange.
 * @see MonsterResponse
 */
public class MonsterVoice
{
	private Monster m_oMonster;
	private LinkedList m_oQueue = new LinkedList();

	public MonsterVoice(Monster oMonster)
	{
		m_oMonster = oMonster;
	}

	/**
	 * an die anderen Monster im Kommunikationsradius
	 */
	public void sendMessage(MonsterMessage oMessage)
	{
		m_oMonster.getChannel().sendVoiceMessage(m_oMonster, oMessage);
	}

	/**
	 * vom MonsterChannel: eine Nachricht eines anderen Monsters
	 */
	public void receiveMessage(MonsterMessage oMessage)
	{
		m_oQueue.addLast(oMessage);
	}

	/**
	 * @return die aelteste empfangene Nachricht (und entfernt sie) oder null
	 */
	public MonsterMessage lookupQueue()
	{
		return m_oQueue.isEmpty() ? null : (MonsterMessage) m_oQueue.removeFirst();
	}
}
