package com.weldania.lua;

import android.util.Log;

/**
 * Gives scripts a logger object. Each method writes the message to the Android log at debug, info,
 * warning or error level, under a fixed Lua-prefixed tag or under a tag passed as the first
 * argument.
 */
public class LuaPrintLog 
{
	public void printDebug(String Msg)
    {
    	Log.d("LuaDebug",Msg);
    }
    public void printInfo(String Msg)
    {
    	Log.i("LuaInfo",Msg);
    }
    public void printWarning(String Msg)
    {
    	Log.w("LuaWarning",Msg);
    }
    public void printError(String Msg)
    {
    	Log.e("LuaError",Msg);
    }
    public void printDebug(String tag,String Msg)
    {
    	Log.d(tag,Msg);
    }
    public void printInfo(String tag,String Msg)
    {
    	Log.i(tag,Msg);
    }
    public void printWarning(String tag,String Msg)
    {
    	Log.w(tag,Msg);
    }
    public void printError(String tag,String Msg)
    {
    	Log.e(tag,Msg);
    }
}
