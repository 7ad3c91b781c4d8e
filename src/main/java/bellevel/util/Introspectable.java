package bellevel.util;

/**
 * für alle Klassen, deren Parameter man von "außen" lesen/setzen will
 */
public interface Introspectable 
{
	/**
	 * Parameters are set and read by name, and listed by index.
	 */
	public void setParameter(String p_sName, Object p_oValue);
	public Object getParameter(String p_sName);
	public int getParameterCount();
	public String getParameterName(int iIndex);
	public String getParameterDescription(int iIndex);
	public Object getParameterType(int iIndex);
}
