package bellevel.pacman.maintenance;

import java.util.Vector;

import bellevel.labyrinth.items.Item;
import bellevel.message.InventoryUpdatedContent;
import bellevel.pacman.Pacman;
import bellevel.util.Debug;

/**
 * Per-player state: score, lives, an inventory with a selected index, the invincibility deadline,
 * the friendly mode and a death counter. The constructors start with an empty inventory, index 0,
 * score 0 and the name "noname".
 */
public class Admin {
	private String m_sName;
	private Integer m_nScore;
	private Vector m_oItems;
	private int m_nPosition;
	private Integer m_nNumberOfLives;
	private Pacman m_oPacman;
	private boolean m_bIsInvincible = false;
	private long m_nTimeInvincibleWearsOff;
	private boolean m_bIsFriendly = true;

	private int m_nTimesKilled = 0;

	/**
	 * @param oPacman
	 */
	public Admin(Pacman oPacman) {
		m_oItems = new Vector();
		m_nPosition = 0;
		// Default of five lives when no count is given.
		m_nNumberOfLives = new Integer(5);
		m_sName = new String("noname");
		m_nScore = new Integer(0);
		m_oPacman = oPacman;
		
	}
	
	public Admin(Pacman oPacman, int nLives){
		m_oItems = new Vector();
		m_nPosition = 0;
		m_nNumberOfLives = new Integer(nLives);
		m_sName = new String("noname");
		m_nScore = new Integer(0);
		m_oPacman = oPacman;
	}
	
	/**
	 * Invincibility ends only when this method runs, so it has to be called regularly. Once the
	 * current time reaches the deadline, the flag is cleared and the fight animation is switched
	 * off.
	 */
	public void checkModes() {
	if (this.m_bIsInvincible) {
		if (System.currentTimeMillis() >= this.m_nTimeInvincibleWearsOff) {
			m_bIsInvincible = false;
			m_oPacman.enableFightAnimation(false);
			}
			
		}
	}
	/**
	 * @return true if Pacman is invincible
	 */
	public boolean isInvincible() {
		return m_bIsInvincible;
	}
	
	/**
	 * @param nTime Duration in seconds (values of 100 or more are taken as milliseconds)
	 */
	public void setInvincible(int nTime) {
		m_bIsInvincible = true;
		// small values are seconds
		if (nTime < 100) nTime = nTime * 1000;
		// A second call replaces the deadline with a new one counted from now. It does not add to
		// the remaining time.
		m_nTimeInvincibleWearsOff = System.currentTimeMillis() + nTime;
		m_oPacman.enableFightAnimation(true);
	}

	/**
	 * @return true if Pacman is friendly to Ghosts
	 */
	public boolean isFriendly() {
		return m_bIsFriendly;
	}

	/**
	 * @param bIsFriendly - set the Mode to friendly or not
	 */
	public void setFriendly(boolean bIsFriendly) {
		this.m_bIsFriendly = bIsFriendly;
	}

	/**
	 * @param nPoints
	 *            Points to add
	 */
	public void setPoints(Integer nPoints) {
		// Adds to the score rather than replacing it. A negative value lowers the score.
		m_nScore = new Integer(m_nScore.intValue() + nPoints.intValue());
	}

	/**
	 * @return get Points
	 */
	public Integer getPoints() {
		return m_nScore;
	}

	/**
	 * @return number of lives
	 */
	public Integer getLives() {
		return m_nNumberOfLives;
	}

	/**
	 * @param nLives
	 */
	public void setLives(Integer nLives) {
		m_nNumberOfLives = nLives;
	}
	
	public void addLives(Integer nLives){
		m_nNumberOfLives = new Integer(m_nNumberOfLives.intValue()+nLives.intValue());
	}
	
	public void removeLive(){
		// There is no lower bound here, so the count can reach zero or go below it.
		m_nNumberOfLives = new Integer(m_nNumberOfLives.intValue()-1);
	}
	
	
	/**
	 * @return Name
	 */
	public String getName() {
		return m_sName;
	}

	/**
	 * @param sName
	 *            Name
	 */
	public void setName(String sName) {
		m_sName = sName;
	}

	/**
	 * @param oItem
	 *            Item the player gets
	 */
	public void addItem(Item oItem) {
		m_oItems.add(oItem);
	}
	
	/**
	 *  activate the selected Item in the inventory
	 */
	public void ItemUse() {
	try {
		
		// If execute throws, the exception is caught below before the remove, so the item stays in
		// the inventory.
		if (!m_oItems.isEmpty()){
			if (m_nPosition < m_oItems.size()){	
			((Item)m_oItems.get(m_nPosition)).execute(m_oPacman);
			m_oItems.remove(m_nPosition);
			// After the removal the selection moves back one place, wrapping to the last item. If
			// the list is now empty, the index is left as it was and getSelectedItem returns null.
			this.InventoryLast();
			m_oPacman.sendScoreMessage();
			}
			
		}
		
	} catch (Exception e) {
		Debug.out(this.getClass().getName(), ".ItemUse: error ... size "+m_oItems.size()+" pos: "+m_nPosition);
	}
}
	/**
	 * @return Item or null
	 */
	 public Item getSelectedItem() {
	     try {
		 // An index outside the list gives null instead of an exception.
		 return (Item)m_oItems.get(m_nPosition);
	     } catch(Exception ex) {
		     return null;
	     }   // try-catch
	 }   // getSelectedItem

	/**
	 * switches to next item
	 */
	public void InventoryNext() {
		if (!m_oItems.isEmpty()) {
			m_nPosition++;
			// Stepping past the last item wraps to the first.
			if (m_nPosition > m_oItems.size() - 1) {
				m_nPosition = 0;
			}
		}
	}
	
	
	/**
	 * switches to the previous item
	 */
	 public void InventoryLast() {
	if (!m_oItems.isEmpty()) {
		m_nPosition--;
		if (m_nPosition < 0) {
			// Stepping before the first item wraps to the last.
			m_nPosition = m_oItems.size()-1;
		}
		
		// never leave the position negative
		if (m_nPosition <  0) m_nPosition = 0;
		}
	
	}
		
	/*
	 * @return: PRINT ALL INFO ABOUT THE Character
	 */
	public String toString() {
		return "name: " + m_sName + " score: " + m_nScore.intValue()
				+ " NumberOfLives: " + m_nNumberOfLives + " Items: " + m_oItems
				+ " NumberOfItems: " + m_oItems.size() + " selected: " + m_nPosition + " selectedItem: "+this.getSelectedItem();
	}

	/**
	 * @return message content describing the current inventory selection
	 */
	public InventoryUpdatedContent getMessage() {
		// The position is sent 1-based: index 0 of 3 items is reported as 1 of 3.
		return new InventoryUpdatedContent(getSelectedItem(), m_nPosition+1, m_oItems.size());
	}
	
	/**
	 * Decrease life
	 */
	public void die() {
		removeLive();  // Decrease life
		// Counts every death, independent of the lives count. addLives and setLives leave it
		// unchanged.
		m_nTimesKilled++;
	}  // die

	/**
	 * Check for another life
	 */
	public boolean gotAnotherLife() {
		// True only while at least two lives remain. With exactly one life left, it returns false.
		if(m_nNumberOfLives.intValue()<=1)
			return false;
		else
			return true;
	}  // gotAnotherLife

	/**
	 * Getter for counter
	 */
	public int getKillCount() {
		return m_nTimesKilled;
	}  // getKillCount
	
}   // Admin
