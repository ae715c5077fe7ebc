-- The first view: one sprite of the launcher icon in the middle of the 960x640 grid.
function Init()
	local texture = g_GraphicsMgr:GetTexture("ic_launcher.png")
	local transform = g_GraphicsMgr:CreateTransform()
	transform:SetTranslate(480 - texture:GetWidth() / 2, 320 - texture:GetHeight() / 2)
	g_Sprite = g_GraphicsMgr:CreateSprite(transform, texture)
end

function Draw()
	g_Sprite:Draw()
end
