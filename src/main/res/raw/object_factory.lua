-- Runs before every view: the engine's managers, made from the globals that OpenGLRenderer sets.
g_ChangeViewName = "no"

g_GraphicsMgr = luajava.newInstance("com.weldania.eagl.EaglGraphicsMgr", android_Resource, android_GL10)
g_GraphicsMgr:SetContext(android_Context)
g_GraphicsMgr:SetPackageName(android_PackageName)

g_AudioMgr = luajava.newInstance("com.weldania.oal.OalAudioMgr")
g_AudioMgr:SetContext(android_Context)
g_AudioMgr:SetRes(android_Resource)
g_AudioMgr:SetPackageName(android_PackageName)

g_LuaToJava = luajava.newInstance("com.weldania.helper.LuaToJava")
g_Log = luajava.newInstance("com.weldania.lua.LuaPrintLog")

-- LuaSupport calls this before it changes the view.
function DeleteTextures()
	g_GraphicsMgr:DeleteTextures()
end
