/*
 * Serializable message content carrying one number, the count of score items still left to collect
 * in the labyrinth.
 */
package bellevel.message;

import java.io.Serializable;

/**
 * Inhalt: Anzahl der noch einzusammelnden Punkte-Gegenstaende im Labyrinth.
 */
public class LabyrinthInfoContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long m_lScoreItemsLeft;

	public LabyrinthInfoContent(long lScoreItemsLeft)
	{
		m_lScoreItemsLeft = lScoreItemsLeft;
	}

	public long getScoreItemsLeft()
	{
		return m_lScoreItemsLeft;
	}
}
