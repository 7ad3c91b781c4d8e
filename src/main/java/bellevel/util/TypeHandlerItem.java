package bellevel.util;

public class TypeHandlerItem
{
	private String m_sName;
	private Object m_oInstance;
	/**
	 * Shared by all types and never reset, so generated names stay distinct within one run.
	 */
	private static int m_iNameCreationCounter=1;
	
	protected TypeHandlerItem(Object oInstance)
	{
		this(oInstance, createTypeName(oInstance));
	}
	
	protected TypeHandlerItem(Object oInstance, String sName)
	{
		m_oInstance=oInstance;
		m_sName=sName;
	}
	
	protected static String createTypeName(Object oObject)
	{
		// oObject must not be null. The first call with a String gives "java.lang.String_1".
		return new StringBuffer(oObject.getClass().getName()).append("_").append(m_iNameCreationCounter++).toString();
	}
	
	/**
	 * Returns this item itself; no copy is made.
	 * @return Object
	 */
	public Object clone()
	{
		return this;
	}
	
	/**
	 * Returns the name of this type item
	 * @return String
	 */
	public String getName()
	{	return m_sName;	
	}
	
	/**
	 * Returns the instance of this type item
	 * @return Object
	 */
	public Object getInstance()
	{
		return m_oInstance;
	}	
}
