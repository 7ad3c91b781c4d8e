/*
 * Keeps a single registry of Java 3D textures, each under a unique name, on top of the name and
 * instance tables inherited from TypeHandler, and writes them to and reads them from XML. A
 * texture is registered together with either a URL or the raw image bytes; on save, a URL is
 * written as an external reference and raw bytes are Base64-encoded inline. Loading runs through
 * the inherited loadFromDOM, then loadTypeFromDOM once for each resource element, then
 * loadContentElement. loadContentElement checks the attributes, rebuilds the texture through
 * TextureLoader and registers it with addType. Callers reach the registry only through
 * getInstance.
 */
package bellevel.util;

import com.sun.j3d.utils.image.TextureLoader;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;

import org.apache.xmlrpc.Base64;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceHandler extends TypeHandler implements XMLSerializeable
{
	/**
	 * Null until the first getInstance call, which creates the one instance every later call
	 * returns.
	 */
	private static ResourceHandler m_oInstance=null;
	
	private ResourceHandler()
	{
		// Passing true makes getTypeName look names up in the instance-to-name table; saved
		// resources are wrapped in a "resources" element, one "resource" element each.
		super(true, "resources", "resource");
	}

	public static ResourceHandler getInstance()
	{
		if(m_oInstance==null)
			m_oInstance=new ResourceHandler();
		return m_oInstance;
	}

	/**
	 * Goes through addInstance, so a texture already registered keeps its existing name; a null
	 * texture is not stored and yields "".
	 */
	public String addTexture(Texture oTexture)
	{	return addInstance(oTexture);
	}
	
	public void addTexture(Texture2D oTexture, String sName)
	{	ResourceHandlerItem oResourceHandlerItem=new ResourceHandlerItem(oTexture, sName);
		// addType replaces any earlier item stored under the same name.
		addType(oResourceHandlerItem);	
	}

	public void addTexture(Texture2D oTexture, String sName, byte[] abData, String sMimeType, String sFileName)
	{	ResourceHandlerItem oResourceHandlerItem=new ResourceHandlerItem(oTexture, sName, abData, sMimeType, sFileName);
		addType(oResourceHandlerItem);
	}

	public void addTexture(Texture2D oTexture, String sName, URL oURL, String sMimeType, int iFileSize)
	{	ResourceHandlerItem oResourceHandlerItem=new ResourceHandlerItem(oTexture, sName, oURL, iFileSize, sMimeType);
		addType(oResourceHandlerItem);	
	}

	public String addTexture(Texture2D oTexture, URL oURL, String sMimeType, int iFileSize)
	{	ResourceHandlerItem oResourceHandlerItem=new ResourceHandlerItem(oTexture, oURL, iFileSize, sMimeType);
		addType(oResourceHandlerItem);	
		// Returns the name the item itself reports, so the caller can look the texture up again
		// with getTexture.
		return oResourceHandlerItem.getName();
	}

	public char[] encodeData(byte [] abByteStream)
	{	return Base64.encode(abByteStream);
	}
	
	/**
	 * saveTypeElementToDOM uses the String form as the text of the CDATA section.
	 */
	public String encodeDataToString(byte [] abByteStream)
	{	return new String(Base64.encode(abByteStream));
	}
	
	/**
	 * The inverse of encodeData; loadContentElement uses it to turn the CDATA text back into image
	 * bytes.
	 */
	public byte[] decodeData(char [] acBase64Data)
	{	return Base64.decode(acBase64Data);
	}

	public Texture2D getTexture(String sName)
	{
		// Returns null for an unknown name, because getInstanceOf returns null and casting null
		// succeeds.
		return (Texture2D)getInstanceOf(sName);
	}
	
	/**
	 * Produces a resource element with a name attribute and one content child, or returns null so
	 * that saveToDOM leaves the item out. An item of the wrong class, or one with neither a URL
	 * nor data, gets null. When an item has both a URL and data, the URL wins and the bytes are
	 * not written.
	 */
	protected Element saveTypeElementToDOM(TypeHandlerItem oTypeHandlerItem, Document oDocument)
	{	if(!(oTypeHandlerItem instanceof ResourceHandlerItem))
		{
			Debug.out(getClass().getName(), "cannot serialize "+oTypeHandlerItem, Debug.LEVEL_WARNING);
			return null;
		}

		ResourceHandlerItem oResourceHandlerItem=(ResourceHandlerItem)oTypeHandlerItem;
		
		Element oTypeElement=oDocument.createElement("resource");
		// adding type name
		oTypeElement.setAttribute("name", oTypeHandlerItem.getName());

		// creating content node
		Element oContentElement=oDocument.createElement("content");		

		// adding content node to type element
		oTypeElement.appendChild(oContentElement);

		URL oURL=oResourceHandlerItem.getURL();
		byte[] abData=oResourceHandlerItem.getData();
		// The size is written as decimal text, e.g. 2048 becomes "2048"; loadContentElement parses
		// it back and rejects values of zero or below.
		String sSize=new Integer(oResourceHandlerItem.getSize()).toString();;
		String sMimeType=oResourceHandlerItem.getMimeType();
		String sFileName=oResourceHandlerItem.getFileName();

		if(oURL!=null)
		{
			// storing URI
			oContentElement.setAttribute("uri", oURL.toString());
			// External mode writes only uri, size and mimetype; there is no encoding or filename,
			// and loadContentElement does not require them in this mode.
			oContentElement.setAttribute("mode", "external");
			oContentElement.setAttribute("size", sSize);
			oContentElement.setAttribute("mimetype", sMimeType);		
		}
		else if(abData!=null)
		{
			// setting mode and encoding
			oContentElement.setAttribute("encoding", "base64");
			// Embedded mode also records a filename, which loadContentElement requires whenever
			// mode is "embedded".
			oContentElement.setAttribute("mode", "embedded");
			oContentElement.setAttribute("size", sSize);
			oContentElement.setAttribute("mimetype", sMimeType);				
			oContentElement.setAttribute("filename", sFileName);				

			// Base64 text contains only letters, digits, '+', '/' and '=', so it cannot contain
			// the "]]>" sequence that would end the CDATA section.
			String sEncodedData=encodeDataToString(abData);
			CDATASection oBinaryDataNode=oDocument.createCDATASection(sEncodedData);
			oContentElement.appendChild(oBinaryDataNode);
		}
		else
		{
			Debug.out(getClass().getName(), "cannot serialize resource: no source available.", Debug.LEVEL_WARNING);
			return null;
		}
		return oTypeElement;	
	}
	
	protected void loadTypeFromDOM(Element oTypeElement)
	throws XMLMissingAttributeException
	{	String sName=oTypeElement.getAttribute("name");
		// A resource without a name attribute stops the whole load, because the exception passes
		// up through loadFromDOM.
		if(sName.equals(""))
			throw new XMLMissingAttributeException("name");

		// getElementsByTagName searches all descendants, not only direct children, so a content
		// element nested deeper also counts toward the limit of one.
		NodeList oContentElements=oTypeElement.getElementsByTagName("content");
		if(oContentElements.getLength()==0)
		{
			// A resource with zero content elements, or with more than one, is only logged; it is
			// skipped and loading goes on.
			Debug.out(getClass().getName(), "<content>-element not found!", Debug.LEVEL_CRITICAL);
		}
		else if(oContentElements.getLength()>1)
		{
			Debug.out(getClass().getName(), "only 1 <content>-element allowed!", Debug.LEVEL_CRITICAL);
		}
		else
		{	Element oContentElement=(Element)oContentElements.item(0);
			loadContentElement(sName, oContentElement);
		}
	}	
		
	/**
	 * Builds the texture from bytes decoded by the AWT toolkit, so the image format is taken from
	 * the bytes themselves. The mime type and file name are only stored on the item. A null name
	 * makes the item create its own name, and that name is returned.
	 */
	private String addResourceFromByteArray(byte[] abResourceFile, String sName, String sMimeType, String sFileName)
	throws UnknownResourceTypeException
	{	
		Image oImage=Toolkit.getDefaultToolkit().createImage(abResourceFile);
		TextureLoader oTextureLoader=new TextureLoader(oImage, null);	
		Texture oTexture=oTextureLoader.getTexture();
		String sResult;
			
		if(sName!=null)
		{	
			ResourceHandlerItem oResourceHandlerItem=new ResourceHandlerItem(oTexture, sName, abResourceFile, sMimeType, sFileName);
			sResult=sName;
			addType(oResourceHandlerItem);
		}
		else
		{	ResourceHandlerItem oResourceHandlerItem=new ResourceHandlerItem(oTexture, abResourceFile, sMimeType, sFileName);
			addType(oResourceHandlerItem);	
			sResult=oResourceHandlerItem.getName();
		}
		return sResult;
	}

	private String addResourceFromURL(URL oURL, String sName, String sMimeType, int iFileSize)
	throws UnknownResourceTypeException
	{
		String sResult="";
		
		// Only paths ending in ".jpg" or ".gif" are accepted, in any letter case: "/tex/Wall.JPG"
		// passes, while "/tex/wall.png" throws. getFile includes any query string, so
		// "wall.jpg?v=2" is rejected.
		if(!oURL.getFile().toLowerCase().endsWith(".jpg") && !oURL.getFile().toLowerCase().endsWith(".gif"))
			throw new UnknownResourceTypeException(oURL);
		
		TextureLoader oTextureLoader=new TextureLoader(oURL, null);	
		Texture oTexture=oTextureLoader.getTexture();
		if(oTexture!=null)
			Debug.out(getClass().getName(), oURL.toString()+" loaded.", Debug.LEVEL_NOTICE);
		else
			Debug.out(getClass().getName(), "Could not load "+oURL.toString(), Debug.LEVEL_WARNING);
			
		// A texture that fails to load is logged but not registered, and the method then returns
		// "".
		if(oTexture!=null)
		{
			if(sName!=null)
			{	ResourceHandlerItem oResourceHandlerItem=new ResourceHandlerItem(oTexture, sName, oURL, iFileSize, sMimeType);
				sResult=sName;
				addType(oResourceHandlerItem);
			}
			else
			{	ResourceHandlerItem oResourceHandlerItem=new ResourceHandlerItem(oTexture, oURL, iFileSize, sMimeType);
				addType(oResourceHandlerItem);	
				sResult=oResourceHandlerItem.getName();
			}
		}
		return sResult;
	}
	
	/**
	 * Reads every content attribute first, then checks the ones the chosen mode needs. A missing
	 * or non-numeric size makes new Integer throw NumberFormatException, which is unchecked and
	 * leaves the loadFromDOM loop. A size of zero or below throws XMLMissingAttributeException.
	 */
	private void loadContentElement(String sName, Element oContentElement)
	throws XMLMissingAttributeException
	{	String sEncoding=oContentElement.getAttribute("encoding");
		int iSize=new Integer(oContentElement.getAttribute("size")).intValue();
		String sFileName=oContentElement.getAttribute("filename");
		String sMimeType=oContentElement.getAttribute("mimetype");
		String sMode=oContentElement.getAttribute("mode");
		String sURI=oContentElement.getAttribute("uri");
	
		if(iSize<=0)
			throw new XMLMissingAttributeException("size");
		if(sMimeType.equals(""))
			throw new XMLMissingAttributeException("mimetype");
		if(sMode.equals(""))
			throw new XMLMissingAttributeException("mode");
		
		// Any mode other than exactly "embedded" is handled as an external reference.
		boolean bEmbeddedResource=sMode.equals("embedded");
		
		if(bEmbeddedResource)
		{
			if(sFileName.equals(""))
				throw new XMLMissingAttributeException("filename");
		}
		else
		{
			if(sURI.equals(""))
				throw new XMLMissingAttributeException("url");
		}
			
		// Logs every attribute as read, including empty ones, at notice level.
		Debug.out(getClass().getName(), new StringBuffer("uri='").append(sURI)
						.append("',size='").append(iSize).append("'")
						.append(",mode='").append(sMode).append("'")
						.append(",filename='").append(sFileName).append("'")
						.append(",mimetype='").append(sMimeType).append("'")
						.append(",encoding='").append(sEncoding).append("'").toString(), Debug.LEVEL_NOTICE);
		
		TextureLoader oTextureLoader=null;

		if(bEmbeddedResource)
		{							
			char[] acContent=null;

			// getting resource data
			NodeList oNodeList=oContentElement.getChildNodes();
			int iNumberOfChilds=oNodeList.getLength();
	
			// Only the first CDATA child is used, and the loop stops once it is found. Plain text
			// children are ignored, so data written as ordinary text is never decoded and the
			// resource is skipped without a message.
			for(int i=0; i<iNumberOfChilds && acContent==null; i++)
				if(oNodeList.item(i).getNodeType()==Node.CDATA_SECTION_NODE)
					acContent=((CDATASection)oNodeList.item(i)).getData().toCharArray();
			
			if(acContent!=null)
			{	byte abDecodedContent[]=decodeData(acContent);
				acContent=null;

				// Errors while building the texture are logged rather than thrown, so one broken
				// image does not stop the rest of the resources loading.
				try{ addResourceFromByteArray(abDecodedContent, sName, sMimeType, sFileName); }
				catch(Exception oException)
				{
					Debug.out(getClass().getName(), oException, Debug.LEVEL_WARNING);
				}
			}
		}
		else if(sMimeType.equals("image/jpeg")|sMimeType.equals("image/gif"))
		{
			URL oURL=null;
			
			try { oURL=new URL(sURI); }
			catch(MalformedURLException oException)
			{
				Debug.out(getClass().getName(), oException, Debug.LEVEL_WARNING);
			}
			
			// Any exception from addResourceFromURL, including one for an unaccepted file
			// extension, is logged at warning level, and the resource is left unregistered.
			try{ addResourceFromURL(oURL, sName, sMimeType, iSize); }
			catch(Exception oException)
			{
				Debug.out(getClass().getName(), oException, Debug.LEVEL_WARNING);
			}
		}
	}	
}
