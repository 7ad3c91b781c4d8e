package bellevel.pacman.maintenance;

/**
 * Item Value
 */
public class ItemValue
{
	/**
	 * Name/value pair with no setters, so it is fixed at construction.
	 */
	private String m_sName;
	private Object m_oValue;
	
	/**
	 * Constructor
	 */
	public ItemValue(String sName, Object oValue)
	{
		m_sName = sName;
		m_oValue = oValue;
	}   // Constructor
	
	/**
	 * Constructor with int parameter
	 */
	public ItemValue(String sName, int nValue)
	{
		m_sName = sName;
		// The int is boxed, so getValue returns an Integer.
		m_oValue = new Integer(nValue);
	}   // Constructor
	
	/**
	 * getter for name
	 */
	public String getName()
	{
		return m_sName;
	}   // getName
	
	/**
	 * getter for value
	 */
	public Object getValue()
	{
		return m_oValue;
	}   // getValue
}   // ItemValue
