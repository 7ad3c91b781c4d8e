package bellevel.message;

import bellevel.labyrinth.items.Item;

/**
 * Inhalt (nur lokal): der ausgewaehlte Gegenstand im Inventar, seine Position (ab 1)
 * und die Anzahl der Gegenstaende.
 */
public class InventoryUpdatedContent
{
	private Item m_oSelectedItem;
	private int m_iPosition;
	private int m_iMaximum;

	public InventoryUpdatedContent(Item oSelected, int iPosition, int iMaximum)
	{
		m_oSelectedItem = oSelected;
		m_iPosition = iPosition;
		m_iMaximum = iMaximum;
	}

	public Item getSelectedItem()
	{
		return m_oSelectedItem;
	}

	public int getPosition()
	{
		return m_iPosition;
	}

	public int getMaximum()
	{
		return m_iMaximum;
	}
}
