package com.weldania.lua;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes Java lists and maps as Lua source files that start with "return {" and end with a
 * "--finish" comment, so loading a file gives back a table. Each method overwrites the target file
 * and writes keys and values as they are, between double quotes. On an IOException it closes the
 * writer, prints the stack trace and throws a RuntimeException. parseListMap and parseMapList put
 * an index table first, listing the table positions of the entries that follow.
 */
public class LuaTableParser 
{
	
	public void parseList(String fileName,List<String> data)
	{		
		
	    FileWriter fr = null;
	    try 
	    {

	      // false truncates any existing file instead of appending to it.
	      fr = new FileWriter(fileName,false);
	      // The list goes inside a nested table, so ["a","b"] becomes element 1 of the returned
	      // table, holding "a" and "b".
	      fr.write("return {\n{\n");
	      //data===================
	      for (String d:data) 
	      {
	    	  fr.write("\t\""+d+"\",\n");
	      }
	      fr.write("},\n}\n--finish");
	      fr.flush();
	      fr.close();
	    } 
	    catch (IOException e) 
	    {
	    	if(fr!=null)
		    {
			    try 
			    {
					fr.close();
				} 
			    catch (IOException e1) {}
		    }
	      e.printStackTrace();
	      throw new RuntimeException("Can't write file:"+fileName,e);
	    }
	}
	
	public void parseListMap(String fileName,List<Map<String,String>> data)
	{
		FileWriter fr = null;
	    try 
	    {
	      fr = new FileWriter(fileName,false);
	      fr.write("return {\n");
	      //data===================
	      fr.write(creatIndex(data.size()));
	      
	      for (Map<String,String> d:data) 
	      {
	    	  fr.write("{\n");
	    	  // Entries come out in the map's own iteration order, each as ["key"]="value".
	    	  Iterator<String> keys = d.keySet().iterator();
	    	  while( keys.hasNext()) 
	    	  {
	    		  String key = keys.next().toString();
	    		  String value = d.get(key).toString();
	    		  fr.write("\t[\""+key+"\"]=\""+value+"\",\n");
	    	  }
	    	  
	    	  fr.write("},\n");
	      }
	      fr.write("\n}\n--finish");
	      fr.flush();
	      fr.close();
	    } 
	    catch (IOException e) 
	    {
	    	if(fr!=null)
		    {
			    try 
			    {
					fr.close();
				} 
			    catch (IOException e1) {}
		    }
	      e.printStackTrace();
	      throw new RuntimeException("Can't write file:"+fileName,e);
	    }
	}
	
	public void parseMap(String fileName,Map<String,String> data)
	{
		FileWriter fr = null;
	    try 
	    {

	      fr = new FileWriter(fileName,false);
	      fr.write("return {\n{\n");
	      //data===================
	      for (Iterator<String> it=data.keySet().iterator(); it.hasNext();) 
	      {
	        String key = it.next();
	        String value = data.get(key);
	        // As in parseListMap, each entry is written as ["key"]="value", in the map's iteration
	        // order.
	        fr.write("\t[\""+key+"\"]=\""+value+"\",\n");
	      }
	      fr.write("},\n}\n--finish");
	      fr.flush();
	      fr.close();
	    } 
	    catch (IOException e) 
	    {
	    	if(fr!=null)
		    {
			    try 
			    {
					fr.close();
				} 
			    catch (IOException e1) {}
		    }
	      e.printStackTrace();
	      throw new RuntimeException("Can't write file:"+fileName,e);
	    }
	}
	
	public void parseMapList(String fileName,Map<String,List<String>> data)
	{
		StringBuffer buffer = new StringBuffer();
	    StringBuffer listBuffers = new StringBuffer();
	    buffer.append("{\n");

	    // Positions start at 2 because element 1 of the returned table is the key index. For keys
	    // a and b, the index reads ["a"]={2}, ["b"]={3}, and their lists become elements 2 and 3.
	    int i = 2;
	    for (Iterator<String> it=data.keySet().iterator(); it.hasNext();i++) 
	    {
	      String key = it.next();
	      buffer.append("\t[\""+key+"\"]={" + i + "},\n");

	      List<String> value = data.get(key);
	      listBuffers.append("{\n");
	      for (String content : value) {
	        listBuffers.append("\t\"").append(content).append("\",\n");
	      }
	      listBuffers.append("},\n");
	    }

	    buffer.append("},\n");
	    // The index and the lists come from the same single pass over the keys, so each recorded
	    // position matches where its list lands.
	    buffer.append(listBuffers);
		
		FileWriter fr = null;
	    try 
	    {
	    	fr = new FileWriter(fileName,false);
		      fr.write("return {\n");
		      //data===================  
		      
		      fr.write(buffer.toString());
		      
		      fr.write("}\n--finish");
		      fr.flush();
		      fr.close();
	    }
	    catch (IOException e) 
	    {
	    	if(fr!=null)
		    {
			    try 
			    {
					fr.close();
				} 
			    catch (IOException e1) {}
		    }
	      e.printStackTrace();
	      throw new RuntimeException("Can't write file:"+fileName,e);
	    }
	
	}
	
	/**
	 * Lists the positions of the maps after the index table. For size 3 it gives {{2},{3},{4}}.
	 * For size 0 it gives an empty string, and the file holds an empty table.
	 */
	private String creatIndex(int size)
	{
	    if (size == 0)
	    {
	      return "";
	    }
	    
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("{\n");
	    for (int i = 2;i < size+2;i++) 
	    {
	      buffer.append("\t{").append(i).append("},\n");
	    }
	    buffer.append("},\n");
	    return buffer.toString();
	  }

}
