package bellevel.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Ausgabe von Meldungen formatieren.
 */
public class Debug
{
	/**
	 * Kein Konstruktor, da nur static-Methoden
	 */
	private Debug()
	{   // Konstruktor
	}   // Konstruktor
	
	private static char[] m_acIndent = null;
	private static PrintStream m_oPrintStream = System.err;
	private static int m_iCharsPerLine = 80;
	/**
	 * This is Integer.MIN_VALUE, so by default every level passes the >= test, notices included.
	 */
	private static int m_iDebugLevel = Integer.MIN_VALUE;
	private static boolean m_bPrintStackTrace = true;
	/**
	 * A higher number means more severe. A message is printed when its level is at or above the
	 * threshold.
	 */
	public static int LEVEL_CRITICAL = 10;
	public static int LEVEL_WARNING = 5;
	public static int LEVEL_NOTICE = 0;
	
	/**
	 * Der zur Ausgabe zu verwendende PrintStream
	 */
	public static void setPrintStream(PrintStream oPrintStream)
	{
		m_oPrintStream = oPrintStream;
	}   // setPrintStream
	
	/**
	 * Setzt die Anzahl an Zeichen pro Zeile, nach derer ein Umbruch beim Ausgeben stattfinden soll.
	 */
	public static void setCharsPerLine(int iCharsPerLine)
	{
		m_iCharsPerLine = iCharsPerLine;
	}   // setCharsPerLine
	
	/**
	 * Setzt die Grenze, ab der Meldungen ausgegeben werden. Diese Ausgabe erfolgt dann bei
	 * solchen Meldungen, deren Debug-Level gr&ouml;&szlig;er oder gleich dieser Grenze ist.
	 * @param iDebugLevel Das Debug-Level, bei der die Meldungen ausgegeben werden sollen.
	 */
	public static void setDebugLevel(int iDebugLevel)
	{
		m_iDebugLevel = iDebugLevel;
	}   // setDebugLevel

	/**
	 * Soll der StackTrace ausgegeben werden? Diese Einstellung betrifft nur Exceptions, die
	 * &uuml;ber <CODE>out(String,Exception)</CODE> ausgegeben wurden. Andere StackTraces m&uuml;ssen
	 * selbst gehandhabt werden.
	 * @param bPrintStackTrace <CODE>true</CODE>, wenn der StackTrace mit ausgegeben werden soll; <CODE>false</CODE>, wenn nicht.
	 * @see out(String, Exception)
	 */
	public static void setPrintStackTrace(boolean bPrintStackTrace)
	{
		m_bPrintStackTrace = bPrintStackTrace;
	}   // setPrintStackTrace

	/**
	 * Eine Meldung ausgeben, sofern das Debug-Level <CODE>iDebugLevel</CODE>
	 * gr&ouml;&szlig;er oder gleich dem aktuellen Debug-Level ist.<BR>
	 * Es werden nur Nachrichten ausgegeben, deren Debug-Level gr&ouml;&szlig;er
	 * oder gleich dem aktuellen Debug-Level ist.
	 * @param sClassName Name der Klasse, von der die Meldung abgegeben wird
	 * @param sMessageText Auszugebende Meldung
	 * @param iDebugLevel Debug-Level der Meldung
	 */
	public static void out(String sClassName, String sMessageText, int iDebugLevel)
	{
		if (iDebugLevel>=m_iDebugLevel)
			printMessage(sClassName, sMessageText, iDebugLevel);
	}   // out
	
	/**
	 * Eine Exception ausgeben, sofern das Debug-Level <CODE>iDebugLevel</CODE>
	 * gr&ouml;&szlig;er oder gleich dem aktuellen Debug-Level ist.<BR>
	 * Diese Routine ruft <CODE>formatText</CODE> auf, um die Exception formatiert auszugeben.
	 * Nachrichten werden nur ausgegeben, deren Debug-Level gr&ouml;&szlig;er
	 * oder gleich dem aktuellen Debug-Level ist.
	 * @param sClassName Name der Klasse, von der die Meldung abgegeben wird
	 * @param oException Auszugebende Exception
	 * @param iDebugLevel Debug-Level der Meldung
	 * @see out(String, String, int)
	 */
	public static void out(String sClassName, Exception oException, int iDebugLevel)
	{
		if (iDebugLevel>=m_iDebugLevel)
		{   // Fehlernachricht
			// The exception text goes through the normal header and column layout. The stack trace
			// follows as a separate block.
			printMessage(sClassName, oException.toString(), iDebugLevel);
			if (m_bPrintStackTrace)
			{   // Stacktrace ausgeben
				ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
				PrintStream oPrintStream = new PrintStream(oByteArrayOutputStream);
				oException.printStackTrace(oPrintStream);
				String sStackTrace = oByteArrayOutputStream.toString();
				// An indent of 32 lines the trace up with the message column: the 30-character
				// class column plus two spaces.
				m_oPrintStream.println(formatText(sStackTrace, 32, m_iCharsPerLine));
			}   // if
		}   // if
	}   // out
	
	/**
	 * Kurzform von out(String, String, int) f&uuml;r Level <CODE>LEVEL_NOTICE</CODE>
	 */
	public static void out(String sClassName, String sMessageText)
	{
		out(sClassName, sMessageText, LEVEL_NOTICE);
	}   // out

	/**
	 * Kurzform von out(String, Exception, int) f&uuml;r Level <CODE>LEVEL_NOTICE</CODE>
	 */
	public static void out(String sClassName, Exception oException)
	{
		out(sClassName, oException, LEVEL_NOTICE);
	}   // out

	/**
	 * Methode, die das Meldungsformat de facto bestimmt
	 */
	private static void printMessage(String sClassName, String sMessageText, int iDebugLevel)
	{
		String sOutText = "";
		// Meldung, falls Spezialnachricht
		if (iDebugLevel != LEVEL_NOTICE)
			if (iDebugLevel == LEVEL_WARNING)
				sOutText += "########## ! WARNING ! ##########\n";
			else if (iDebugLevel==LEVEL_CRITICAL)
				sOutText += "########## !!! CRITICAL !!! ##########\n";
		// Klassenname ausgeben
		int i;
		// The class column is 30 characters wide. For example, a 40-character name plus ":" is 41
		// characters, which keeps its last 26 characters after "[..]", 30 in total.
		int iMaxLength = 30;
		sClassName = sClassName + ":";
		while (sClassName.length()<iMaxLength)
			sClassName = sClassName + " ";
		if (sClassName.length()>iMaxLength)
			sOutText += "[..]"+sClassName.substring(sClassName.length()-iMaxLength+4, sClassName.length());
		else
			sOutText += sClassName;
		sOutText += "  ";
		// Eigentliche Meldung ausgeben
		i = 0;
		// The message width is the line width minus 40, so 80 gives 40 characters per line. This
		// needs m_iCharsPerLine above 40.
		int iRow = m_iCharsPerLine - 40;
		while (sMessageText.length()-i>iRow)
		{
			sOutText += sMessageText.substring(i, i+iRow) + "\n                                ";
			i += iRow;
		}   // while
		// Tail der Meldung ausgeben
		sOutText += sMessageText.substring(i);
		m_oPrintStream.println(sOutText);
	}   // printMessage
	
	/**
	 * R&uuml;ckt einen Text ein und bricht ihn nach einer festen Zeilenl&auml;nge um.
	 * @param sText Der einzur&uuml;ckende Text
	 * @param iIndent Anzahl an Zeichen f&uuml;r das Einr&uuml;cken
	 * @param iLineLength Zeilenl&auml;nge, nach der umgebrochen wird
	 * @return Der einger&uuml;ckte Text als String
	 */
	private static String formatText(String sText, int iIndent, int iLineLength)
	{
		StringBuffer oStringBuffer = new StringBuffer(sText);
		// Indentstring erzeugen
		if (m_acIndent==null || m_acIndent.length<iIndent)
		{
			m_acIndent = new char[iIndent];
			for (int i=0; i<iIndent; i++)
				m_acIndent[i] = ' ';
		}   // i
		// StringBuffer durchlaufen und Zeichen einrücken bzw. Umbrüche einfügen
		int iLen = oStringBuffer.length();
		int iChar = 0;
		// iChar counts the current column, indent included. When it wraps to 0, a newline and the
		// indent are inserted before the next character. Because it starts at 0, the output always
		// begins on a new indented line. With indent 32 and length 80, each line holds 48 text
		// characters.
		for (int i=0; i<iLen; i++)
		{
			// Wenn Umbruch, dann Text danach einrücken
			if (oStringBuffer.charAt(i)=='\n')
			{
				oStringBuffer.insert(i+1, m_acIndent, 0, iIndent);
				// Z&auml;hler wegen L&auml;nge des neuen Strings anpassen
				iLen += iIndent;
				// Skips over the inserted indent so it is not scanned again.
				i += iIndent;
				iChar = iIndent;
			}   // if
			else
			{   // Einr&uuml;cken
				if (iChar==0)
				{
					oStringBuffer.insert(i, "\n");
					oStringBuffer.insert(i+1, m_acIndent, 0, iIndent);
					iLen += iIndent + 1;
					i += iIndent + 1;
					iChar = iIndent;
				}   // if
			}   // if-else
			iChar++;
			if (iChar==iLineLength)
				iChar = 0;
		}   // i
		return oStringBuffer.toString();
	}   // formatText
}   // Debug
