/*
 * Holds the XML tag and attribute names used when level files are read and written, as public
 * static strings.
 */
package bellevel.util;

/**
 * die wichtigsten Core-Xml-Tagnamen für die Level
 * fuer die DOM-Verarbeitungsfunktionen
 */
public class LevelXmlSyntax
{
	/**
	 * LevelMetaInfo.load rejects a file whose document element differs from this, ignoring case.
	 */
	public static String TAG_GAMELEVEL="gamelevel";

	/**
	 * LevelMetaInfo.saveToDOM writes the literal "common", so the two must stay equal.
	 */
	public static String TAG_COMMON="common";

	public static String TAG_RESOURCES="resources";
	
	public static String TAG_CELLTYPES="celltypes";
	public static String TAG_ITEMTYPES="itemtypes";
	
	public static String TAG_LEVELSTRUCTURE="levelstructure";

		public static String ATTR_ID = "id";
		public static String ATTR_TYPE = "type"; // <walkpadhandlerassociation type=""
		public static String ATTR_NAME = "name"; // <itemtype name=""

		public static String TAG_FLOORS="floors";
		public static String TAG_FLOOR="floor";
		public static String TAG_CELL="cell";

		public static String ATTR_ROWS="rows";
		public static String ATTR_COLS="cols";
		public static String ATTR_GRAVITY="gravity";

		public static String TAG_PACMANS="pacmen";
		public static String TAG_MONSTERS="monsters";

		public static String TAG_PACMAN="pacman";
		public static String TAG_MONSTER="monster";

		public static String TAG_STARTPOSITION="startposition";
		public static String TAG_LINEOFSIGHT="lineofsight";


		public static String ATTR_X = "x";
		public static String ATTR_Y = "y";
		public static String ATTR_Z = "z";

		public static String TAG_MONSTER_STRATEGIE = "strategie";
		public static String TAG_MONSTER_SETUP_FENSTER = "setupfenster";
		public static String TAG_MONSTER_MODELL = "modell";

		public static String TAG_ITEMS="items";

	public static String TAG_CELLTYPE="celltype";
	
	/**
	 * ItemHandler writes one per item type and, when loading, needs exactly one item element below
	 * it.
	 */
	public static String TAG_ITEMTYPE="itemtype";

	/**
	 * Used only when exactly one such element is found below an item.
	 */
	public static String TAG_PARAMS="params";
	public static String TAG_RESOURCELINK="rsrclink";
	public static String TAG_TEX="texture";
		public static String ATTR_TEX_SIDE="side";

	/**
	 * Must name a class loadable by ItemHandler's class loader that is an Item.
	 */
	public static String ATTR_JAVACLASS="javaclass";	

	public static String TAG_ITEM="item";	

	public static String ATTR_RESOURCELINK_HREF = "xlink:href";
}
