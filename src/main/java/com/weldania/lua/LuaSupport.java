package com.weldania.lua;

import android.content.Context;
import android.content.res.Resources;

import javax.microedition.khronos.opengles.GL10;

/**
 * Switches the running Lua view to a new script when the global g_ChangeViewName holds anything
 * other than "no". It clears the globals that point at Android objects, then closes and recreates
 * the Lua state. It binds the file paths, resources, GL handle, context and package name again,
 * loads object_factory.lua and then the named script, and calls its Init. android_GL10 is null
 * unless setGL was called first.
 */
public class LuaSupport 
{
	private Resources res;
	private Context context;
	private String packageName;
	private GL10 gl;
	
	public LuaSupport(Resources res,Context context,String packageName)
	{
		this.res = res;
		this.context = context;
		this.packageName = packageName;
	}
	
	public void setGL(GL10 gl)
	{
		this.gl = gl;
	}
	
	public void changeLua(LuaScriptManager mLua)
	{
		String luaName = mLua.getStringValue("g_ChangeViewName");
		
		if(!luaName.equals("no"))
		{			
			// Delete Textures
			if(mLua.getFunction("DeleteTextures"))
				mLua.callFunction();
			
			// A null argument selects the String overload of setValue.
			mLua.setValue("m_ResourcePath",null);
			mLua.setValue("m_DocumentPath",null);
			mLua.setValue("android_Resource",null);
			mLua.setValue("android_GL10",null);
			mLua.setValue("android_Context",null);
			mLua.setValue("android_PackageName",null);
			
			
			// Garbage Collect
			mLua.shutDown();
			System.gc();
			// The new state holds none of the old globals, so every binding below must be set
			// again.
			mLua.initialize();
			
			mLua.setValue("m_ResourcePath","data/data/"+packageName+"/files");
			mLua.setValue("m_DocumentPath","data/data/"+packageName+"/files");
			mLua.setValue("android_Resource",res);
			mLua.setValue("android_GL10",gl);
			mLua.setValue("android_Context",context);
			mLua.setValue("android_PackageName",packageName);
			
			mLua.runFromFile("object_factory.lua");
			mLua.runFromFile(luaName);
			
			mLua.callFunction("Init");		
		}
		
	}

}
