/*
 * Converts lists of Person records to and from one XML layout: a persons root holding person
 * elements, each with an id attribute and one child element per field. XmlFileCreator and
 * XmlFileCreatorNew store the list as xmlparser_accounts.xml in the app's files directory through
 * AtomicFile, so an interrupted write leaves the earlier file in place. buildXML writes the same
 * layout to a stream the caller supplies. Three pull-parser readers consume that layout:
 * getPersons reads every field, getPersonsSimple stops at channellist, and getPersonsID returns
 * only an id. Readers and writers share no state, only the tag names and their order.
 */
package com.lanrivia.track.model;

import android.util.AtomicFile;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import com.lanrivia.track.RygkApplication;

public class PullBuildXMLService{

	/**
	 * Replaces the whole accounts file with one person element per list entry, in list order; an
	 * empty list still yields an empty persons root. Every failure is logged and swallowed rather
	 * than thrown, so callers cannot tell whether the file on disk was replaced.
	 */
	public static void XmlFileCreator(List<Person> data) {
		// Resolves against the application context's internal files directory, so
		// RygkApplication.context must already be set when this runs.
		File newxmlfile = new File(RygkApplication.context.getFilesDir(), "xmlparser_accounts.xml");
		try{
			if(!newxmlfile.exists())
				newxmlfile.createNewFile();
		}catch(IOException e){
			Log.e("IOException", "exception in createNewFile() method");
		}
		//we have to bind the new file with a FileOutputStream
		AtomicFile atomicfile = new AtomicFile(newxmlfile);
		FileOutputStream fileos = null;   
		try{
			// startWrite opens a new output for the file; until finishWrite succeeds, AtomicFile
			// readers still see the previous contents.
			fileos = atomicfile.startWrite();
		}catch(IOException e){
			Log.e("IOException", "can't create FileOutputStream");
		}
		//we create a XmlSerializer in order to write xml data
		XmlSerializer serializer = Xml.newSerializer();
		try {
			//we set the FileOutputStream as output for the serializer, using UTF-8 encoding
			serializer.setOutput(fileos,"UTF-8");
			//Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
			serializer.startDocument(null,true);
			// Indentation is switched on only after the declaration is written, so it affects the
			// element tree; buildXML never sets it and writes the tree without added indentation.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "persons");
			for (Person person : data) {
				serializer.startTag(null, "person");
				// The id is written as the first and only attribute because the readers fetch it
				// by position 0 and parse it with Integer.valueOf.
				serializer.attribute(null, "id", String.valueOf(person.id));
				serializer.startTag(null, "name");
				serializer.text(person.name);
				serializer.endTag(null, "name");  
				serializer.startTag(null, "channelId");
				serializer.text(person.channelId);
				serializer.endTag(null, "channelId");  
				serializer.startTag(null, "idcard");
				serializer.text(person.idcard);
				serializer.endTag(null, "idcard");  	
				serializer.startTag(null, "type");
				// type is an int on Person and goes out as decimal text, for example 3 becomes
				// "3"; getPersons turns it back into 3.
				serializer.text(String.valueOf(person.type));
				serializer.endTag(null, "type"); 
				serializer.startTag(null, "imei");
				serializer.text(person.imei);
				serializer.endTag(null, "imei"); 
				serializer.startTag(null, "latest");
				serializer.text(person.latest);
				serializer.endTag(null, "latest");
				serializer.startTag(null, "idlist");
				serializer.text(person.idlist);
				serializer.endTag(null, "idlist");  
				serializer.startTag(null, "namelist");
				serializer.text(person.namelist);
				serializer.endTag(null, "namelist");  
				serializer.startTag(null, "channellist");
				serializer.text(person.channellist);
				serializer.endTag(null, "channellist");  
				serializer.startTag(null, "minjingzx");
				serializer.text(person.minjingzx);
				serializer.endTag(null, "minjingzx");  
				serializer.startTag(null, "minjingba1");
				serializer.text(person.minjingba1);
				serializer.endTag(null, "minjingba1");  
				serializer.startTag(null, "minjingba2");
				serializer.text(person.minjingba2);
				serializer.endTag(null, "minjingba2"); 
				serializer.endTag(null, "person");
			}
			// Closing persons after the loop keeps exactly one root element; endDocument then
			// closes anything still open before the flush.
			serializer.endTag(null, "persons");
			serializer.endDocument();
			//write xml data into the FileOutputStream
			serializer.flush();
			//finally we close the file stream; a failed write puts the previous file back
			atomicfile.finishWrite(fileos);
		}catch (Exception e) {
			// Any exception from serialization, including one caused by a field value, ends here
			// and drops the new data instead of committing a partial file.
			atomicfile.failWrite(fileos);
			Log.e("Exception", "can't write the accounts file", e);
		}
	}
	/**
	 * 创建通讯录信息
	 */
	public static void XmlFileCreatorNew(List<Person> data) {
		// Produces the same file, through the same steps and error handling, as XmlFileCreator;
		// both write the same path, so whichever runs last wins.
		File newxmlfile = new File(RygkApplication.context.getFilesDir(), "xmlparser_accounts.xml");
		try{
			if(!newxmlfile.exists())
				newxmlfile.createNewFile();
		}catch(IOException e){
			Log.e("IOException", "exception in createNewFile() method");
		}
		//we have to bind the new file with a FileOutputStream
		AtomicFile atomicfile = new AtomicFile(newxmlfile);
		FileOutputStream fileos = null;   
		try{
			fileos = atomicfile.startWrite();
		}catch(IOException e){
			Log.e("IOException", "can't create FileOutputStream");
		}
		//we create a XmlSerializer in order to write xml data
		XmlSerializer serializer = Xml.newSerializer();
		try {
			//we set the FileOutputStream as output for the serializer, using UTF-8 encoding
			serializer.setOutput(fileos,"UTF-8");
			//Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
			serializer.startDocument(null,true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "persons");
			for (Person person : data) {
				serializer.startTag(null, "person");
				serializer.attribute(null, "id", String.valueOf(person.id));
				serializer.startTag(null, "name");
				serializer.text(person.name);
				serializer.endTag(null, "name");  
				serializer.startTag(null, "channelId");
				serializer.text(person.channelId);
				serializer.endTag(null, "channelId");  
				serializer.startTag(null, "idcard");
				serializer.text(person.idcard);
				serializer.endTag(null, "idcard");  	
				serializer.startTag(null, "type");
				serializer.text(String.valueOf(person.type));
				serializer.endTag(null, "type"); 
				serializer.startTag(null, "imei");
				serializer.text(person.imei);
				serializer.endTag(null, "imei"); 
				serializer.startTag(null, "latest");
				serializer.text(person.latest);
				serializer.endTag(null, "latest");
				serializer.startTag(null, "idlist");
				serializer.text(person.idlist);
				serializer.endTag(null, "idlist");  
				serializer.startTag(null, "namelist");
				serializer.text(person.namelist);
				serializer.endTag(null, "namelist");  
				serializer.startTag(null, "channellist");
				serializer.text(person.channellist);
				serializer.endTag(null, "channellist");  
				serializer.startTag(null, "minjingzx");
				serializer.text(person.minjingzx);
				serializer.endTag(null, "minjingzx");  
				serializer.startTag(null, "minjingba1");
				serializer.text(person.minjingba1);
				serializer.endTag(null, "minjingba1");  
				serializer.startTag(null, "minjingba2");
				serializer.text(person.minjingba2);
				serializer.endTag(null, "minjingba2"); 
				serializer.endTag(null, "person");
			}
			serializer.endTag(null, "persons");
			serializer.endDocument();
			//write xml data into the FileOutputStream
			serializer.flush();
			//finally we close the file stream; a failed write puts the previous file back
			atomicfile.finishWrite(fileos);
		}catch (Exception e) {
			atomicfile.failWrite(fileos);
			Log.e("Exception", "can't write the accounts file", e);
		}
	}
	/**
	 * 解析xml文件流
	 */
	public static List<Person> getPersons(InputStream xml) throws Exception{
		// START_DOCUMENT is the parser's first event after setInput, so the list is created before
		// any person is seen and the return value is non-null whenever parsing completes.
		List<Person> persons = null;//null说明没有内存空间存储解析后的数据的内容
		// Starts as an empty Person instead of null, so a field tag outside any person element
		// writes into this throwaway object rather than failing.
		Person person = new Person();
		XmlPullParser pullParser = Xml.newPullParser(); //创建pull解析器并初始化解析器
		pullParser.setInput(xml,"UTF-8"); //设置解析的数据源
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				persons = new ArrayList<Person>();
				break;
			case XmlPullParser.START_TAG:
				// Each person start tag begins a fresh object; attribute 0 must hold a decimal id,
				// otherwise Integer.valueOf throws NumberFormatException out of the method.
				if ("person".equals(pullParser.getName())) {
					int id = Integer.valueOf(pullParser.getAttributeValue(0));
					person = new Person();
					person.id = id;
				}
				// These are separate ifs, but a tag name can match only one. nextText returns the
				// element's text and leaves the parser on its end tag, so the next() at the bottom
				// of the loop steps past it.
				if("name".equals(pullParser.getName())){
					String name=pullParser.nextText();
					person.name = name;
				}
				if("channelId".equals(pullParser.getName())){
					String channelId=pullParser.nextText();
					person.channelId = channelId;
				}
				if("idcard".equals(pullParser.getName())){
					String idcard=pullParser.nextText();
					person.idcard = idcard;
				}
				if("type".equals(pullParser.getName())){
					// Example: <type>2</type> yields "2" and then 2; empty or non-numeric text
					// throws NumberFormatException.
					int type= Integer.valueOf(pullParser.nextText());
					person.type = type;
				}
				if("imei".equals(pullParser.getName())){
					String imei=pullParser.nextText();
					person.imei = imei;
				}
				if("latest".equals(pullParser.getName())){
					String latest=pullParser.nextText();
					person.latest = latest;
				}
				if("idlist".equals(pullParser.getName())){
					String idlist=pullParser.nextText();
					person.idlist = idlist;
				}
				if("namelist".equals(pullParser.getName())){
					String namelist=pullParser.nextText();
					person.namelist = namelist;
				}
				if("channellist".equals(pullParser.getName())){
					String channellist=pullParser.nextText();
					person.channellist = channellist;
				}
				if("minjingzx".equals(pullParser.getName())){
					String minjingzx=pullParser.nextText();
					person.minjingzx = minjingzx;
				}
				if("minjingba1".equals(pullParser.getName())){
					String minjingba1=pullParser.nextText();
					person.minjingba1 = minjingba1;
				}
				if("minjingba2".equals(pullParser.getName())){
					String minjingba2=pullParser.nextText();
					person.minjingba2 = minjingba2;
				}
				break;
			case XmlPullParser.END_TAG:
				// A person joins the list only when its end tag arrives, after all its child
				// fields have been assigned.
				if("person".equals(pullParser.getName())){
					persons.add(person);
				}
				break;
			}
			event = pullParser.next(); 
		}
		// These empty-string defaults apply only to the object person still refers to after the
		// loop: the last person parsed, or the initial empty Person when the stream has none.
		if(person.idlist==null)person.idlist="";
		if(person.namelist==null)person.namelist="";
		if(person.channelId==null)person.channelId="";
		if(person.minjingzx==null)person.minjingzx="";
		if(person.minjingba1==null)person.minjingba1="";
		if(person.minjingba2==null)person.minjingba2="";	
		if(person.sublist==null)person.sublist="";
		return persons;
	}
	/**
	 * Walks the same layout as getPersons but reads tags only up to channellist; minjingzx,
	 * minjingba1 and minjingba2 are skipped, so those fields are never assigned here. person is
	 * null between person elements, so every field tag must be nested inside one.
	 */
	public static List<Person> getPersonsSimple(InputStream xml) throws Exception{
		List<Person> persons = null;//null说明没有内存空间存储解析后的数据的内容
		Person person = null;
		XmlPullParser pullParser = Xml.newPullParser(); //创建pull解析器并初始化解析器
		pullParser.setInput(xml,"UTF-8"); //设置解析的数据源
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				persons = new ArrayList<Person>();
				break;
			case XmlPullParser.START_TAG:
				if ("person".equals(pullParser.getName())) {
					int id = Integer.valueOf(pullParser.getAttributeValue(0));
					person = new Person();
					person.id = id;
				}
				if("name".equals(pullParser.getName())){
					String name=pullParser.nextText();
					person.name = name;
				}
				if("channelId".equals(pullParser.getName())){
					String channelId=pullParser.nextText();
					person.channelId = channelId;
				}
				if("idcard".equals(pullParser.getName())){
					String idcard=pullParser.nextText();
					person.idcard = idcard;
				}
				if("type".equals(pullParser.getName())){
					int type= Integer.valueOf(pullParser.nextText());
					person.type = type;
				}
				if("imei".equals(pullParser.getName())){
					String imei=pullParser.nextText();
					person.imei = imei;
				}
				if("latest".equals(pullParser.getName())){
					String latest=pullParser.nextText();
					person.latest = latest;
				}
				if("idlist".equals(pullParser.getName())){
					String idlist=pullParser.nextText();
					person.idlist = idlist;
				}
				if("namelist".equals(pullParser.getName())){
					String namelist=pullParser.nextText();
					person.namelist = namelist;
				}
				if("channellist".equals(pullParser.getName())){
					String channellist=pullParser.nextText();
					person.channellist = channellist;
				}
				break;
			case XmlPullParser.END_TAG:
				if("person".equals(pullParser.getName())){
					persons.add(person);
					// Resetting to null after the add means a later field tag cannot alter a
					// person already in the list.
					person = null;
				}
				break;
			}
			event = pullParser.next(); 
		}
		return persons;
	}
	/**
	 * Scans to the end of the stream and keeps overwriting id, so it returns the id of the last
	 * person element, or 0 when there is none; ids 4 then 9 give 9.
	 */
	public static int getPersonsID(InputStream xml) throws Exception{
		int id=0;
		XmlPullParser pullParser = Xml.newPullParser(); //创建pull解析器并初始化解析器
		pullParser.setInput(xml,"UTF-8"); //设置解析的数据源
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("person".equals(pullParser.getName())) {
					id = Integer.valueOf(pullParser.getAttributeValue(0));
				}
				
				break;
			}
			event = pullParser.next(); 
		}
		return id;
	}
	/**
	 * Writes the same layout as the file writers to the given stream, declaring utf-8 in the XML
	 * header, and throws any failure to the caller instead of logging it. It closes outputStream
	 * itself, so the caller must not write to it afterwards.
	 */
	public static void buildXML(List<Person> persons,OutputStream outputStream) throws Exception{
		XmlSerializer serializer = Xml.newSerializer(); 
		serializer.setOutput(outputStream, "utf-8");
		serializer.startDocument("utf-8", true);
		serializer.startTag(null, "persons");
		for(Person person : persons){
			serializer.startTag(null, "person");
			serializer.attribute(null, "id", String.valueOf(person.id));
			serializer.startTag(null, "name");
			serializer.text(person.name);
			serializer.endTag(null, "name");  
			serializer.startTag(null, "channelId");
			serializer.text(person.channelId);
			serializer.endTag(null, "channelId");  
			serializer.startTag(null, "idcard");
			serializer.text(person.idcard);
			serializer.endTag(null, "idcard");  				
			serializer.startTag(null, "type");
			serializer.text(String.valueOf(person.type));
			serializer.endTag(null, "type");  
			serializer.startTag(null, "imei");
			serializer.text(person.imei);
			serializer.endTag(null, "imei"); 
			serializer.startTag(null, "latest");
			serializer.text(person.latest);
			serializer.endTag(null, "latest");
			serializer.startTag(null, "idlist");
			serializer.text(person.idlist);
			serializer.endTag(null, "idlist");  
			serializer.startTag(null, "namelist");
			serializer.text(person.namelist);
			serializer.endTag(null, "namelist");  
			serializer.startTag(null, "channellist");
			serializer.text(person.channellist);
			serializer.endTag(null, "channellist");  
			serializer.startTag(null, "minjingzx");
			serializer.text(person.minjingzx);
			serializer.endTag(null, "minjingzx");  
			serializer.startTag(null, "minjingba1");
			serializer.text(person.minjingba1);
			serializer.endTag(null, "minjingba1");  
			serializer.startTag(null, "minjingba2");
			serializer.text(person.minjingba2);
			serializer.endTag(null, "minjingba2"); 
			serializer.endTag(null, "person");
		}
		
		serializer.endTag(null, "persons");
		serializer.endDocument();
		serializer.flush();
		outputStream.close();
	}
	
}
