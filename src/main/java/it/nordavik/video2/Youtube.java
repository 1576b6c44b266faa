/*
 * Fetches XML feeds over HTTP and turns them into Android cursors or cover bitmaps. Three cursor
 * builders (keyword video search, the videos of one playlist, playlist search) each build a URL
 * from the search text and a start index, read it through parse, and add one MatrixCursor row per
 * "entry" element found in the document. Two image lookups first ask an ImageManager for a stored
 * file keyed by artist (plus album). If there is none and isNetworkOnline passes, they query an
 * info service, pick one image element and save it through the same ImageManager. The Context
 * passed to the constructor is used only by isNetworkOnline.
 */
package it.nordavik.video2;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Youtube {

	/**
	 * Read only by isNetworkOnline; if it is null the resulting exception is caught there and the
	 * check reports false.
	 */
	Context con = null;
	
	/**
	 * createCursorPlaylist appends the playlist id and then its own query string to this base.
	 */
	String urlVideoPlaylist = "http://gdata.youtube.com/feeds/api/playlists/";
	/**
	 * Must end in "start-index=" because createCursor appends the start number directly, followed
	 * by the other parameters.
	 */
	String url = "http://gdata.youtube.com/feeds/api/videos?orderby=relevance&start-index=";
	/**
	 * Same layout as url: searchPlaylist appends the start number right after "start-index=".
	 */
	String urlPlaylist = "http://gdata.youtube.com/feeds/api/playlists/snippets?start-index=";
	/**
	 * getUriFromAlbumName appends "&artist=" and "&album=" with URL-encoded values.
	 */
	String uriAlbum ="http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY";
	/**
	 * Ends in "&artist=", so getUriFromArtistName appends the encoded name directly.
	 */
	String uriArtist ="http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&api_key=YOUR_LASTFM_API_KEY&artist=";

	public Youtube(Context con)
	{
		super();
		this.con = con;
		
	}
	
	/**
	 * Mobile is tested first and Wi‑Fi only when mobile is not connected; any other network type
	 * counts as offline, and any exception yields false.
	 */
	public boolean isNetworkOnline() {
		boolean status=false;
		try{
			ConnectivityManager cm = 
					(ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
				status= true;
			}else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED)
					status= true;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return status;
	}
	
	/**
	 * Reads the XML document that url answers, then lets the connection go.
	 */
	Document parse(DocumentBuilder documentBuilder, URL url) throws IOException, SAXException {
		HttpURLConnection h = (HttpURLConnection) url.openConnection();
		// Only the connect phase is limited to 3000 ms; no read timeout is set, so a server that
		// stops sending can block the parse.
		h.setConnectTimeout(3000);
		try{
			return documentBuilder.parse(h.getInputStream());
		}finally{
			// Runs after the builder has consumed the stream, and also when opening or parsing
			// fails.
			h.disconnect();
		}
	}
	
	/**
	 * Lists the videos of the playlist whose id is search, 50 per page starting at start; returns
	 * null after a parser-configuration, URL, I/O or SAX failure, while other runtime exceptions
	 * leave the method.
	 */
	public  Cursor createCursorPlaylist(String search,int start)
	{
		DocumentBuilder documentBuilder;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {

			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// Only spaces are escaped, after trimming: " ab cd " becomes "ab%20cd".
			URL url = new URL(urlVideoPlaylist+
					search.trim().replaceAll(" ", "%20")+"?v=2&max-results=50&format=1,6&start-index="+start);
			Document doc = parse(documentBuilder, url);
			Element el = doc.getDocumentElement();
			// Column order matches the dati indices: 0 id, 1 stream URL, 2 title, 3 duration in
			// ms, 4 thumbnail URL, 5 author name, 6 published time.
			final String[] columns = new String[]{MediaStore.Audio.AudioColumns._ID,MediaStore.Audio.AudioColumns.DATA,MediaStore.Audio.AudioColumns.DISPLAY_NAME,
					MediaStore.Audio.AudioColumns.DURATION,"Thumb",MediaStore.Audio.AudioColumns.ARTIST,MediaStore.Audio.AudioColumns.DATE_ADDED};

			MatrixCursor mc = new MatrixCursor(columns);
			NodeList list = el.getElementsByTagName("entry");
			for(int i=0;i<list.getLength();i++)
			{
				Node entry = list.item(i);
				Object[] dati= new Object[7];
				// Defaults the id to the entry's position on this page, so ids restart at 0 on
				// every page; a yt:videoid child of media:group overwrites it.
				dati[0]=i;
				if(entry!=null)
				{
					NodeList titles = entry.getChildNodes();
					for(int j = 0; j < titles.getLength(); j++)
					{
						Node title = titles.item(j);
						if(title.getNodeName().equalsIgnoreCase("published")){
							String app = title.getTextContent();
							// Keeps the text before the first '.', then turns 'T' into a space:
							// "2012-05-03T10:20:30.000Z" gives "2012-05-03 10:20:30". Text without
							// a '.' makes substring throw, and that exception is not among those
							// caught below.
							app=app.substring(0,app.indexOf("."));
							app=app.replaceAll("T", " ");
							dati[6] = app;
						}
						if (title.getNodeName().equalsIgnoreCase("title"))
						{
							dati[2]=title.getTextContent();
						}
						if(title.getNodeName().equalsIgnoreCase("media:group"))
						{
							NodeList medias = title.getChildNodes(); //ritorna la lista degli elementi contenuti in media group
							for(int k = 0;k<medias.getLength();k++)
							{
								Node media = medias.item(k);
								if(media.getNodeName().equalsIgnoreCase("media:content")) //ellemento è un media content
								{


									NamedNodeMap nodeMap = media.getAttributes();
									// Keys are the attribute names as written, prefix included,
									// which is why "yt:format" can be looked up directly.
									HashMap <String,String> maps = new HashMap<String,String>();
									for(int m = 0;m<nodeMap.getLength();m++)
									{
										Attr att = (Attr)nodeMap.item(m);
										maps.put(att.getName(), att.getValue());
									}
									if(maps.containsKey("yt:format"))
									{
										String f = maps.get("yt:format");
										// Only the format-6 content supplies the stream URL and
										// duration; other formats are ignored, and a later
										// format-6 element overwrites an earlier one.
										if(f.equals("6")) //cerca solo il formato 6
										{
											if(maps.containsKey("url"))
												dati[1]=Uri.parse(maps.get("url")).toString();
											if(maps.containsKey("duration"))
											{
												try
												{
													int durata =Integer.parseInt(maps.get("duration"));//qui METTO IN MILLISECONDI
													// The duration attribute is read as whole seconds:
													// "215" becomes 215000 ms. Non-numeric text stores
													// 0; a missing attribute leaves the column null.
													dati[3]=durata*1000;
												}catch(NumberFormatException e)
												{
													dati[3]=0;
												}
											}
										}

									}
								}
								if(media.getNodeName().equalsIgnoreCase("media:thumbnail"))
								{
									NamedNodeMap nodeMap = media.getAttributes();
									HashMap <String,String> maps = new HashMap<String,String>();
									for(int m = 0;m<nodeMap.getLength();m++)
									{
										Attr att = (Attr)nodeMap.item(m);
										maps.put(att.getName(), att.getValue());
									}
									if(maps.containsKey("yt:name"))
									{
										String f = maps.get("yt:name");
										// Only the thumbnail named "default" is used; if several
										// match, the last one wins.
										if(f.equals("default"))
										{
											if(maps.containsKey("url"))
												dati[4] = Uri.parse(maps.get("url")).toString(); 
										}
									}


								}
								if(media.getNodeName().equalsIgnoreCase("yt:videoid"))
								{
									dati[0] = media.getTextContent();
								}
							}//fine for
						}
						// The author's name child fills column 5; with several names the last one
						// wins.
						if(title.getNodeName().equalsIgnoreCase("author"))
						{
							
							NodeList medias = title.getChildNodes();
							for(int k = 0;k<medias.getLength();k++)
							{
								Node media = medias.item(k);
								if(media.getNodeName().equalsIgnoreCase("name"))
								{
									dati[5] = media.getTextContent();
								
								}
							}
						}
					}
					// A row is added even when some children were missing; those columns stay
					// null.
					mc.addRow(dati);
				}
			}
			return mc;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} 
		catch (SAXException e) {
			e.printStackTrace();
		}
		// Reached only after one of the four caught exceptions.
		return null;
	}
	
	/**
	 * Keyword search with the same seven-column rows as createCursorPlaylist, 50 per page; unlike
	 * it, the id column stays null when an entry has no yt:videoid.
	 */
	public Cursor createCursor(String search,int start){
		DocumentBuilder documentBuilder;
		DocumentBuilderFactory documentBuilderFactory =
				DocumentBuilderFactory.newInstance();
		try {

			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// The query is form-encoded as UTF-8, so "red car" is sent as "red+car"; with start 51
			// the URL asks for "start-index=51&max-results=50".
			URL u = new URL(url+start+"&max-results=50&v=2&format=1,6&q="+URLEncoder.encode(search, "UTF-8"));
			Document doc = parse(documentBuilder, u);
			Element el = doc.getDocumentElement();
			final String[] columns = new String[]{MediaStore.Audio.AudioColumns._ID,MediaStore.Audio.AudioColumns.DATA,MediaStore.Audio.AudioColumns.DISPLAY_NAME,
					MediaStore.Audio.AudioColumns.DURATION,"Thumb",MediaStore.Audio.AudioColumns.ARTIST,MediaStore.Audio.AudioColumns.DATE_ADDED};

			MatrixCursor mc = new MatrixCursor(columns);
			// A document without a root element gives an empty cursor instead of null.
			if(el==null) return mc;
			NodeList list = el.getElementsByTagName("entry");
			for(int i=0;i<list.getLength();i++)//scorre tutti gli elementi relativi alle entry
			{
				Node entry = list.item(i);
				 Object[] dati= new Object[7];
				if(entry!=null)
				{
					NodeList titles = entry.getChildNodes();
					for(int j = 0; j < titles.getLength(); j++)
					{
						
								
								
						Node title = titles.item(j);
						if (title.getNodeName().equalsIgnoreCase("title"))
						{
							dati[2]=title.getTextContent();
						}
						if(title.getNodeName().equalsIgnoreCase("published")){
							String app = title.getTextContent();
							// Same truncation as in createCursorPlaylist: the fraction and
							// anything after the first '.' are dropped, and text without a '.'
							// throws here too.
							app=app.substring(0,app.indexOf("."));
							app=app.replaceAll("T", " ");
							dati[6] = app;
						}
						if(title.getNodeName().equalsIgnoreCase("media:group"))
						{
							NodeList medias = title.getChildNodes(); //ritorna la lista degli elementi contenuti in media group
							for(int k = 0;k<medias.getLength();k++)
							{
								Node media = medias.item(k);
								if(media.getNodeName().equalsIgnoreCase("media:content")) //ellemento è un media content
								{


									NamedNodeMap nodeMap = media.getAttributes();
									HashMap <String,String> maps = new HashMap<String,String>();
									for(int m = 0;m<nodeMap.getLength();m++)
									{
										Attr att = (Attr)nodeMap.item(m);
										maps.put(att.getName(), att.getValue());
									}
									if(maps.containsKey("yt:format"))
									{
										String f = maps.get("yt:format");
										if(f.equals("6")) //cerca solo il formato 6
										{
											if(maps.containsKey("url")) 
												dati[1]=Uri.parse(maps.get("url")).toString();
											if(maps.containsKey("duration"))
											{
												try
												{
													int durata =Integer.parseInt(maps.get("duration"));//qui METTO IN MILLISECONDI
													// Seconds become milliseconds, e.g. "60" gives
													// 60000; unparsable text gives 0.
													dati[3]=durata*1000;
												}catch(NumberFormatException e)
												{
													dati[3]=0;
												}
											}
										}


									}
								}
								if(media.getNodeName().equalsIgnoreCase("media:thumbnail"))
								{
									NamedNodeMap nodeMap = media.getAttributes();
									HashMap <String,String> maps = new HashMap<String,String>();
									for(int m = 0;m<nodeMap.getLength();m++)
									{
										Attr att = (Attr)nodeMap.item(m);
										maps.put(att.getName(), att.getValue());
									}
									if(maps.containsKey("yt:name"))
									{
										String f = maps.get("yt:name");
										if(f.equals("default"))
										{
											if(maps.containsKey("url")) 
												dati[4]=Uri.parse(maps.get("url")).toString(); 
										}
									}


								}
								if(media.getNodeName().equalsIgnoreCase("yt:videoid"))
								{
									dati[0] = media.getTextContent();
								}
							}//fine for
						}
						if(title.getNodeName().equalsIgnoreCase("author"))
						{
							
							NodeList medias = title.getChildNodes();
							for(int k = 0;k<medias.getLength();k++)
							{
								Node media = medias.item(k);
								if(media.getNodeName().equalsIgnoreCase("name"))
								{
									dati[5] = media.getTextContent();
								
								}
							}
						}
					}
					// Fields never found in the entry remain null in the row.
					mc.addRow(dati);
				}
			}
			return mc;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} 
		catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Finds playlists matching the keywords, 50 per page, as five-column rows: playlist id, author
	 * name, title, yt:countHint and the default thumbnail URL. Returns null on the same four
	 * exception types.
	 */
	public  Cursor searchPlaylist(String search,int start) {
		DocumentBuilder documentBuilder;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			URL url = new URL(urlPlaylist+start+"&max-results=50&v=2&q="+URLEncoder.encode(search, "UTF-8"));
			Document doc = parse(documentBuilder, url);
			Element el = doc.getDocumentElement();
			final String[] columns = new String[]{"_id","artist",
					"_display_name","_count","Thumb"};
			MatrixCursor mc = new MatrixCursor(columns);
			NodeList list = el.getElementsByTagName("entry");
			for(int i=0;i<list.getLength();i++)
			{
				Node entry = list.item(i);
				Object[] dati= new Object[5];
				if(entry!=null)
				{
					NodeList titles = entry.getChildNodes();
					for(int j = 0; j < titles.getLength(); j++)
					{
						
						Node title = titles.item(j);
						if (title.getNodeName().equalsIgnoreCase("title"))
						{
							dati[2]=title.getTextContent();
						}
						if (title.getNodeName().equalsIgnoreCase("yt:playlistId"))
						{
							dati[0]=title.getTextContent();
						}
						// A non-numeric count stores 0; an entry without yt:countHint leaves
						// _count null.
						if (title.getNodeName().equalsIgnoreCase("yt:countHint"))
						{
							try
								{
									int durata =Integer.parseInt(title.getTextContent());
									dati[3]=durata;
								}catch(NumberFormatException e)
								{
									dati[3]=0;
								}
							
						}
						if (title.getNodeName().equalsIgnoreCase("author"))
						{
							NodeList medias = title.getChildNodes();
							for(int k = 0;k<medias.getLength();k++)
							{
								Node media = medias.item(k);
								if(media.getNodeName().equalsIgnoreCase("name"))
								{
									dati[1] = media.getTextContent();
								
								}
							}
							
						}
						if(title.getNodeName().equalsIgnoreCase("media:group"))
						{
							NodeList medias = title.getChildNodes(); //ritorna la lista degli elementi contenuti in media group
							for(int k = 0;k<medias.getLength();k++)
							{
								Node media = medias.item(k);
								if(media.getNodeName().equalsIgnoreCase("media:thumbnail"))
								{
									NamedNodeMap nodeMap = media.getAttributes();
									HashMap <String,String> maps = new HashMap<String,String>();
									for(int m = 0;m<nodeMap.getLength();m++)
									{
										Attr att = (Attr)nodeMap.item(m);
										maps.put(att.getName(), att.getValue());
									}
									if(maps.containsKey("yt:name"))
									{
										String f = maps.get("yt:name");
										if(f.equals("default"))
										{
											if(maps.containsKey("url")) 
												dati[4]=Uri.parse(maps.get("url")).toString();
										}
									}


								}
							}
							
						}
					}
					// The row is added even when the playlist id is missing, leaving _id null.
					mc.addRow(dati);
				}
			}
			return mc;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} 
		catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the cover image for an album, read from storage if present, otherwise downloaded.
	 * Returns null for "<unknown>" inputs, when offline, when no "large" image is listed, or after
	 * any caught failure.
	 */
	public Bitmap getUriFromAlbumName(String artist,String album)
	{
		// Null names become empty strings, so the concatenated key and URLEncoder.encode below
		// receive no null.
		if(artist == null)
			artist="";
		if(album == null)
			album="";
		if("<unknown>".equals(artist) || "<unknown>".equals(album)){
			return null;
		}
		// The key is the plain concatenation of the two names: artist "Air" and album "Moon" give
		// "AirMoon".
		ImageManager im  = new ImageManager(null,artist+album);
		if(im.fileExists()){
			return im.getImage();
		}else if(!isNetworkOnline())
			return null;
		try {
			DocumentBuilder documentBuilder;
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			URL url;
			url = new URL(uriAlbum+"&artist="+URLEncoder.encode(artist, "UTF-8")+"&album="+URLEncoder.encode(album, "UTF-8"));
			Document doc = parse(documentBuilder, url);
			Element el = doc.getDocumentElement();
			// Only the first album element of the reply is examined.
			NodeList entries=el.getElementsByTagName("album");//ELENCO DI TAG ALBUM,QUI SOLO UNO
			if(entries!=null && entries.getLength()>0){
				Node e = entries.item(0);
				if(e!=null){
					NodeList titles = e.getChildNodes();
					for(int j = 0; j < titles.getLength(); j++)
					{
						Node title = titles.item(j);
						if(title.getNodeName().equalsIgnoreCase("image"))
						{
							NamedNodeMap nodeMap = title.getAttributes();
							HashMap <String,String> maps = new HashMap<String,String>();
							for(int m = 0;m<nodeMap.getLength();m++)
							{	
								Attr att = (Attr)nodeMap.item(m);
								maps.put(att.getName(), att.getValue());
							}
							if(maps.containsKey("size"))
							{
								String f = maps.get("size");
								// The first image child whose size is "large" decides the result;
								// if none is found the loop ends and null is returned.
								if(f.equals("large"))
								{
									try{
										// A text that is not a valid URL throws here, before
										// anything is saved, and null is returned.
										URL u1 = new URL(title.getTextContent());
										im.setImgUrl(title.getTextContent());
										// Saving must happen before getImage, which then returns
										// the freshly stored image.
										im.saveImage();
										return im.getImage();
									}catch(MalformedURLException m){
										return null;
									}
								}
							}
						}
					}
				}else return null;
			}else return null;
			
			
			
		} catch (ParserConfigurationException e) {
		}
		catch (MalformedURLException e) {

		} catch (IOException e) {
		} 
		catch (SAXException e) {
		}
		catch (RuntimeException e){
			// Every caught failure ends in null, but only runtime exceptions are printed.
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * Same flow as getUriFromAlbumName, keyed by the artist name alone and picking the "medium"
	 * image instead of "large"; a null artist is not replaced by an empty string here.
	 */
	public Bitmap getUriFromArtistName(String artist)
	{
		if("<unknown>".equals(artist)){
			return null;
		}
		ImageManager im  = new ImageManager(null,artist);
		if(im.fileExists()){
			return im.getImage();
		}else if(!isNetworkOnline())
			return null;
		try {
			DocumentBuilder documentBuilder;
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			URL url;
			url = new URL(uriArtist+URLEncoder.encode(artist, "UTF-8"));
			Document doc = parse(documentBuilder, url);
			Element el = doc.getDocumentElement();
			// Only the first artist element of the reply is examined.
			NodeList entries=el.getElementsByTagName("artist");//ELENCO DI TAG ARTIST,QUI SOLO UNO
			if(entries!=null && entries.getLength()>0){
				Node e = entries.item(0);
				if(e!=null){
					NodeList titles = e.getChildNodes();
					for(int j = 0; j < titles.getLength(); j++)
					{
						Node title = titles.item(j);
						if(title.getNodeName().equalsIgnoreCase("image"))
						{
							NamedNodeMap nodeMap = title.getAttributes();
							HashMap <String,String> maps = new HashMap<String,String>();
							for(int m = 0;m<nodeMap.getLength();m++)
							{	
								Attr att = (Attr)nodeMap.item(m);
								maps.put(att.getName(), att.getValue());
							}
							if(maps.containsKey("size"))
							{
								String f = maps.get("size");
								if(f.equals("medium"))
								{
									try{
										URL u1 = new URL(title.getTextContent());
										im.setImgUrl(title.getTextContent());
										im.saveImage();
										return im.getImage();
									}catch(MalformedURLException m){
										return null;
									}
								}
							}
						}
					}
				}else return null;
			}else return null;
			
			
			
		} catch (ParserConfigurationException e) {
		}
		catch (MalformedURLException e) {

		} catch (IOException e) {
		} 
		catch (SAXException e) {
		}
		catch (RuntimeException e){
			e.printStackTrace();
		}
		return null;
		
	}
	
}
