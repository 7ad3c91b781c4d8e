package bellevel.util;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * wie der Name schon sagt... Metainformationen ueber ein Level
 * (z.B. Titel, Autor,...)
 */
public class LevelMetaInfo implements XMLSerializeable
{
	/**
	 * load() reads only from the URL; the stream set here is merely held for callers.
	 */
	private InputStream m_oLevelStream;
	private URL m_urlLevel = null;

	/**
	 * Start as "" so the getters return empty text before any load.
	 */
	private String m_sTitle = "";
	private String m_sMission = "";
	private String m_sVersion = "";
	private String m_sDate = "";
	private String m_sAuthor = "";
	private String m_sContactEmail = "";
	private String m_sUri = "";
	private String m_sGameVersion = ""; // version des spiels, fuer das das Level entwickelt wurde

	public LevelMetaInfo()
	{
	}
	
	/**
	 * @param p_oLevelStream level-inputstream
	 */
	public LevelMetaInfo(InputStream p_oLevelStream)
	{
		setLevelStream(p_oLevelStream);
	}

	public LevelMetaInfo(URL p_urlLevel)
	{
		setLevelURL(p_urlLevel);
	}

	/**
	 * liest die Metainformationen aus dem Level an der gesetzten URL
	 * 
	 * @throws InvalidLevelFileException
	 */
	public void load() throws InvalidLevelFileException
	{		
		// The URL must be set first. Otherwise the NullPointerException is caught below and ends
		// the load with InvalidLevelFileException.
		try
		{
			// ** Dokument parsen

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// ** externe Entities nicht aufloesen
			try
			{
				// Keeps the parser from fetching files or URLs that the level's DTD names as
				// external entities. A parser without these features throws, and parsing then goes
				// on with its defaults.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException e)
			{
			}
			// Entity references are kept as reference nodes instead of being replaced by their
			// text.
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(m_urlLevel.openStream());

			// ** normalisieren (benachbarte text-nodes zusammenfassen)
			doc.getDocumentElement().normalize();

			// The root name is compared ignoring case, so <GAMELEVEL> is accepted too.
			Element elDoc = doc.getDocumentElement();
										
			// ** validieren
			if(!elDoc.getNodeName().equalsIgnoreCase(LevelXmlSyntax.TAG_GAMELEVEL))
			{
				throw new InvalidLevelFileException("Die Datei ist kein g\u00FCltiges Level ("+
													"\"Dokumentelement ist nicht <"+LevelXmlSyntax.TAG_GAMELEVEL+"> \")");
			}
			
			// ** Metainfo holen

			Element elCommon = XmlUtils.getChildElement(elDoc,LevelXmlSyntax.TAG_COMMON);
								
			if(elCommon == null)
			{
				throw new InvalidLevelFileException(
					"Die Leveldatei hat ein ung\u00FCltiges Format (\"Dokument enth\u00e4lt kein Metainfo-Tag <"+
					LevelXmlSyntax.TAG_COMMON+"> \")"
					);
			}
			
			// ** values setzen

			this.loadFromDOM(elCommon);
						
			Debug.out(this.getClass().getName(),""+this.toString(),Debug.LEVEL_NOTICE);

		}
		catch (SAXParseException err)
		{
			// A parse error is logged with its line and system id, then turned into
			// InvalidLevelFileException.
			Debug.out(this.getClass().getName(),"** Parsing error, line "+err.getLineNumber()+", uri " + err.getSystemId(),Debug.LEVEL_CRITICAL);
			Debug.out(this.getClass().getName(),""+err.getMessage(),Debug.LEVEL_CRITICAL);

			throw new InvalidLevelFileException("Die Datei ist kein g\u00FCltiges Level (\" "+
												"Parsingfehler "+									
												", line "+ err.getLineNumber()+
												", uri "+ err.getSystemId()+
												"> \")"
												);

		}
		catch (SAXException e)
		{
			/*
			** sonstige xml-fehler: eingebettete Exception ausgeben, falls vorhanden
			*/
			Exception x = e.getException();
			((x == null) ? e : x).printStackTrace();
			throw new InvalidLevelFileException("Die Datei ist kein g\u00FCltiges Level (\""+ e.getMessage() +"\")");
		}

		/*
		** selbst geworfene exception weiterreichen
		*/
		catch(InvalidLevelFileException ilfex)
		{
			// This must stay ahead of the Throwable handler, which would otherwise replace the
			// level errors thrown above and their messages.
			throw ilfex;
		}
		/*
		** alle anderen exceptions
		*/
		catch (Throwable t)
		{
			// Any other error, e.g. a file that cannot be read or no URL set, is printed and
			// passed on like the level errors above, so LevelHandler leaves such a level out.
			t.printStackTrace();
			throw new InvalidLevelFileException("Die Datei kann nicht gelesen werden (\""+ t +"\")");
		}
	}	
	
	public void setLevelStream(InputStream p_oLevelStream)
	{
		m_oLevelStream = p_oLevelStream;
	}
	
	public InputStream getLevelStream()
	{
		return m_oLevelStream;
	}
	
	public void setLevelURL(URL p_urlLevel)
	{
		m_urlLevel = p_urlLevel;
	}
	
	public URL getLevelURL()
	{
		return m_urlLevel;
	}
		
	public void setTitle(String p_sTitle)
	{
		m_sTitle = p_sTitle;
	}
	
	public String getTitle()
	{
		return m_sTitle;
	}
	
	public void setMission(String p_sMission)
	{
		m_sMission = p_sMission;
	}
	
	public String getMission()
	{
		return m_sMission;
	}
	
	public void setVersion(String p_sVersion)
	{
		m_sVersion = p_sVersion;
	}
	
	public String getVersion()
	{
		return m_sVersion;
	}
	
	public void setDate(String p_sDate)
	{
		m_sDate = p_sDate;
	}
	
	public String getDate()
	{
		return m_sDate;
	}
	
	public void setAuthor(String p_sAuthor)
	{
		m_sAuthor = p_sAuthor;
	}
	
	public String getAuthor()
	{
		return m_sAuthor;
	}
	
	public void setContactEmail(String p_sContactEmail)
	{
		m_sContactEmail = p_sContactEmail;
	}
	
	public String getContactEmail()
	{
		return m_sContactEmail;
	}
	
	public void setUri(String p_sUri)
	{
		m_sUri = p_sUri;
	}
	
	public String getUri()
	{
		return m_sUri;
	}
	
	public void setGameVersion(String p_sGameVersion)
	{
		m_sGameVersion = p_sGameVersion;
	}
	
	public String getGameVersion()
	{
		return m_sGameVersion;
	}
	
	/*** DOM-Save-Interface ***/
	
	public void loadFromDOM(Element p_oElement)
	{		
		// ** values holen
		
		m_sTitle = XmlUtils.getTextFromChildElement(p_oElement,"title");
		// These child names must match the ones written in saveToDOM so a saved level reads back.
		m_sMission = XmlUtils.getTextFromChildElement(p_oElement,"mission");
		m_sVersion = XmlUtils.getTextFromChildElement(p_oElement,"version");
		m_sDate = XmlUtils.getTextFromChildElement(p_oElement,"date");
		m_sAuthor = XmlUtils.getTextFromChildElement(p_oElement,"author");
		m_sContactEmail = XmlUtils.getTextFromChildElement(p_oElement,"contactemail");
		m_sUri = XmlUtils.getTextFromChildElement(p_oElement,"uri");
		m_sGameVersion = XmlUtils.getTextFromChildElement(p_oElement,"gameversion");
		
	}
	
	/**
	 * nicht implementiert, liefert immer null
	 */
	public Element saveToStream()
	{
		// The stream form is not written.
		return null;
	}
	
	public Element saveToDOM(Document p_oDoc)
	{
		// Same text as LevelXmlSyntax.TAG_COMMON, which load() looks for; change both together.
		Element elCommon = p_oDoc.createElement("common");
		
		elCommon.appendChild(XmlUtils.createElementWithTextNode(p_oDoc,"title",m_sTitle));
		elCommon.appendChild(XmlUtils.createElementWithTextNode(p_oDoc,"mission",m_sMission));
		elCommon.appendChild(XmlUtils.createElementWithTextNode(p_oDoc,"version",m_sVersion));
		elCommon.appendChild(XmlUtils.createElementWithTextNode(p_oDoc,"date",m_sDate));
		elCommon.appendChild(XmlUtils.createElementWithTextNode(p_oDoc,"author",m_sAuthor));		
		elCommon.appendChild(XmlUtils.createElementWithTextNode(p_oDoc,"contactemail",m_sContactEmail));
		elCommon.appendChild(XmlUtils.createElementWithTextNode(p_oDoc,"uri",m_sUri));
		elCommon.appendChild(XmlUtils.createElementWithTextNode(p_oDoc,"gameversion",m_sGameVersion));
				
		return elCommon;
	}
	
	public String toString()
	{
		// Only the title is shown, and load() logs exactly this.
		return "Level - '"+m_sTitle+"'";
	}
}
