package com.weldania.lua;

import android.util.Log;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

/**
 * Wraps one LuaJava LuaState. initialize creates the state with the standard libraries, scripts
 * are loaded from the app's files directory, globals are read and written by name, and functions
 * run through the Lua stack. Calling a function with arguments takes three steps: getFunction
 * clears the stack and pushes the global, pushValue pushes and counts each argument, then
 * callFunction() runs pcall with that count. callFunction(String) runs a global with no arguments.
 * The value getters push the global and leave it on the stack.
 */
public class LuaScriptManager 
{	
	private String packageName;
	private LuaState m_State;
	/**
	 * Number of arguments pushed since the last successful getFunction. Only getFunction resets
	 * it.
	 */
	private int m_ArgumentsCount = 0;
	
	public LuaScriptManager(String pkgName)
	{
		packageName = pkgName;
	}
	
	public boolean initialize()
    {
        m_State = LuaStateFactory.newLuaState();
        if (m_State == null)
        {
            return false;
        }

        m_State.openLibs();
        return true;
    }
	
	public void shutDown()
	{
		m_State.close();
	}
	
	public boolean runFromFile(String scriptPath)
    {
		// The path has no leading slash; "a.lua" becomes data/data/<package>/files/a.lua.
		String path = "data/data/"+packageName+"/files/"+scriptPath;
        // LdoFile gives non-zero both for a missing file and for a load or run error, and the log
        // message covers both.
        int result = m_State.LdoFile(path);
        if (result != 0)
        {
        	Log.e("LuaError", path + " script does not exist or compile failed!");
            return false;
        }

        return true;
    }
	
	public int getIntValue(String name)
	{
		m_State.getGlobal(name);
        // Reads stack slot 1, which holds this global only if the stack was empty before
        // getGlobal.
        return m_State.LcheckInteger(1);
	}
	
	public double getNumberValue(String name)
	{
		m_State.getGlobal(name);
		return m_State.LcheckNumber(1);
	}
	
	public boolean getBoolValue(String name)
	{
		m_State.getGlobal(name);
		int top=m_State.getTop();
		// Reads the top slot: nil and false give false, and any other value gives true.
		return m_State.toBoolean(top);			
	}
	
	public String getStringValue(String name)
	{
		m_State.getGlobal(name);
		int top=m_State.getTop();
		return m_State.LcheckString(top);	
	}
	
	public void setValue(String name,double value)
	{
		m_State.pushNumber(value);
		m_State.setGlobal(name);
	}
	
	public void setValue(String name,String value)
	{
		m_State.pushString(value);
		m_State.setGlobal(name);
	}
	
	public void setValue(String name,Object object)
	{
		m_State.pushJavaObject(object);
		m_State.setGlobal(name);		
	}
	
	public boolean callFunction(String functionName)
    {
        boolean bReturn = false;
        // Clearing the stack first puts the function at slot 1, so its results start at slot 1 for
        // getValueAt.
        m_State.setTop(0);
        m_State.getGlobal(functionName);
        
        
        // LUA_MULTRET leaves every result on the stack. On failure, the error message is on top
        // instead.
        if (m_State.pcall(0, LuaState.LUA_MULTRET, 0) != 0)
        {
        	Log.e("LuaError", "Script Failed callFunction(String functionName): " + m_State.LcheckString(m_State.getTop()));
            bReturn = false;
        }
        else
        {
        	bReturn = true;
        }
        
        return bReturn;
    }
	
	public boolean callFunction()
    {
        boolean bReturn = false;
        // Relies on getFunction having pushed the function, followed by exactly m_ArgumentsCount
        // pushValue calls.
        if (m_State.pcall(m_ArgumentsCount, LuaState.LUA_MULTRET, 0) != 0)
        {
        	Log.e("LuaError", "Script Failed callFunction(): " + m_State.LcheckString(m_State.getTop()));
            bReturn = false;
        }
        else bReturn = true;

        return bReturn;
    }
	
	public boolean getFunction(String functionName)
    {
        boolean bReturn = false;
        // Guards against use before initialize has created the state.
        if (m_State != null)
        {
            m_State.setTop(0);
            m_State.getGlobal(functionName);
            if (m_State.isFunction(m_State.getTop()))
            {
                m_ArgumentsCount = 0;
                bReturn = true;
            }
            else
            {
                Log.i("LuaInfo", ""+m_State.isFunction(m_State.getTop()));
            }		     
        }
        return bReturn;
    }
	
	public void pushValue(double num)
	{
		m_State.pushNumber(num);
		m_ArgumentsCount++;
	}
	
	public void pushValue(String str)
	{
		m_State.pushString(str);
		m_ArgumentsCount++;
	}
	
	/**
	 * After a call whose function returned one number, index 1 holds that number.
	 */
	public double getValueAt(int index)
	{
		return m_State.LcheckNumber(index);
	}

	public LuaState getLuaState()
	{
		return m_State;
	}
}
