/*
 * Tests for the graphics layer. One test runs a Lua script through start() and checks what the
 * Device draws in each frame. The others drive EaglSprite and EaglGraphicsMgr directly against a
 * proxy GL10 that appends every call to calls. The helpers drawn and boundAfter clear that list
 * and draw once, so each assertion sees only the calls of one Draw. The last test uses GLRecorder
 * instead, because it needs texture ids to be handed out and deletions to be recorded.
 */
package com.weldania.eagl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldania.android.nml.GameTest;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;
import stubs.GLRecorder;

public class EaglTest extends GameTest {
	private final List<Object[]> calls = new ArrayList<Object[]>();
	/**
	 * Each call is stored as {name, args} in call order. Methods returning int get 0, because a
	 * proxy returning null for a primitive return type throws NullPointerException; every other
	 * call gets null.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				calls.add(new Object[] { method.getName(), args });
				return method.getReturnType() == int.class ? 0 : null;
			});

	@Test
	public void scriptsMakeTexturesSpritesQuadsAndAnimations() throws Exception {
		// The launcher icon is copied under the documents folder as photo.png, so
		// GetTextureFromDocuments has a 48x48 file to load.
		Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), new File(FILES + "photo.png").toPath());
		Device device = start("function Init()\n"
				+ "  local icon = g_GraphicsMgr:GetTexture('ic_launcher')\n"
				+ "  local photo = g_GraphicsMgr:GetTextureFromDocuments('photo.png')\n"
				+ "  local text = g_GraphicsMgr:GetTextTexture('Hi', 20, 255, 255, 255, 64, 32)\n"
				+ "  log(photo:GetWidth() .. 'x' .. photo:GetHeight() .. ' ' .. text:GetWidth() .. 'x' .. text:GetHeight())\n"
				+ "  local t = g_GraphicsMgr:CreateTransform() t:SetTranslate(10, 20)\n"
				+ "  sprite = g_GraphicsMgr:CreateSprite(t, icon)\n"
				+ "  sprite:AddAnimationFrame('walk', photo, 0.5) sprite:AddAnimationFrame('walk', text, 0.5)\n"
				+ "  sprite:SetAnimation('walk')\n"
				+ "  quad = g_GraphicsMgr:CreateQuad(g_GraphicsMgr:CreateTransform(), 5, 5)\n"
				+ "  timer = luajava.newInstance('com.weldania.eagl.EaglTimer') timer:Start()\n"
				+ "end\n"
				+ "function Draw() timer:Update() sprite:Update(1 + timer:GetDeltaTime() / 1000) sprite:Draw() quad:Draw() end\n");
		// The text texture reports the 64x32 size passed to GetTextTexture, not a size measured
		// from 'Hi' at size 20.
		assertEquals(Arrays.asList("48x48 64x32"), logs());
		// GLRecorder hands out ids from 1 in load order, so icon, photo and text get 1, 2 and 3.
		// Each Update passes more than 0.5 s, so the sprite steps one animation frame per Draw:
		// first to text (3), then it wraps to photo (2). The quad's line shows the last texture
		// bound, since the recorder only follows binds.
		assertEquals(Arrays.asList("texture 3 at (10.0, 20.0)", "texture 3 at (0.0, 0.0)"), device.frame());
		assertEquals(Arrays.asList("texture 2 at (10.0, 20.0)", "texture 2 at (0.0, 0.0)"), device.frame());
	}

	private EaglTexture texture(int id) {
		// The (String) cast selects that constructor overload. SetTextureId gives a known id, so
		// the glBindTexture argument identifies which frame was drawn.
		EaglTexture texture = new EaglTexture(gl, null, (String) null);
		texture.SetTextureId(id);
		return texture;
	}

	/**
	 * Returns argument number arg of every call named call made during one Draw, in order.
	 */
	private List<Object> drawn(EaglSprite sprite, String call, int arg) {
		calls.clear();
		sprite.Draw();
		List<Object> found = new ArrayList<Object>();
		for (Object[] c : calls) {
			if (c[0].equals(call)) {
				found.add(((Object[]) c[1])[arg]);
			}
		}
		return found;
	}

	/**
	 * A negative startFrame means plain Update, otherwise UpdateFrame. The result is argument 1
	 * (the texture, after the target) of the first glBindTexture.
	 */
	private int boundAfter(EaglSprite sprite, float delta, int startFrame) {
		if (startFrame < 0) {
			sprite.Update(delta);
		} else {
			sprite.UpdateFrame(delta, startFrame);
		}
		return (Integer) drawn(sprite, "glBindTexture", 1).get(0);
	}

	@Test
	public void updateAdvancesOneFrameOnceItsTimeIsPastAndWraps() {
		EaglSprite sprite = new EaglSprite(gl);
		sprite.Create(new EaglTransform(), texture(11));
		for (int id = 11; id <= 13; id++) {
			sprite.AddAnimationFrame("a", texture(id), 0.5f);
		}
		sprite.SetAnimation("a");
		// Each frame lasts 0.5 s. 0.3 stays on 11, and 0.6 in total moves to 12. Even 5 s advances
		// only one frame, to 13, and 1 s then wraps to 11. With UpdateFrame(…, 1) the steps go
		// 11→12→13, and the wrap returns to index 1 (id 12), not index 0.
		assertEquals(11, boundAfter(sprite, 0.3f, -1));
		assertEquals(12, boundAfter(sprite, 0.3f, -1));
		assertEquals(13, boundAfter(sprite, 5f, -1));
		assertEquals(11, boundAfter(sprite, 1f, -1));
		assertEquals(12, boundAfter(sprite, 1f, 1));
		assertEquals(13, boundAfter(sprite, 1f, 1));
		assertEquals(12, boundAfter(sprite, 1f, 1));
	}

	@Test
	public void blendAddsOpaqueSpritesAndScalesTranslucentOnes() {
		EaglSprite sprite = new EaglSprite(gl);
		sprite.Create(new EaglTransform(), texture(1));
		// Argument 0 is the source factor. At full alpha it is GL_ONE, SetAlpha(128) switches it
		// to GL_SRC_ALPHA, and 255 switches it back.
		assertEquals(Arrays.asList(GL10.GL_ONE), drawn(sprite, "glBlendFunc", 0));
		sprite.SetAlpha(128);
		assertEquals(Arrays.asList(GL10.GL_SRC_ALPHA), drawn(sprite, "glBlendFunc", 0));
		sprite.SetAlpha(255);
		assertEquals(Arrays.asList(GL10.GL_ONE), drawn(sprite, "glBlendFunc", 0));
	}

	private float[] texCoords(EaglSprite sprite) {
		// Argument 3 of glTexCoordPointer is the buffer. Eight floats are four (u, v) corner
		// pairs.
		FloatBuffer buffer = (FloatBuffer) drawn(sprite, "glTexCoordPointer", 3).get(0);
		float[] coords = new float[8];
		buffer.get(coords);
		return coords;
	}

	@Test
	public void flipYMirrorsAlongUAndTwiceRestores() {
		EaglSprite sprite = new EaglSprite(gl);
		sprite.Create(new EaglTransform(), texture(1));
		sprite.FlipY();
		// Only u is mirrored: each 0 and 1 in u swap, and every v stays as it was.
		assertTrue(Arrays.equals(new float[] { 1, 0, 0, 0, 1, 1, 0, 1 }, texCoords(sprite)));
		sprite.FlipY();
		assertTrue(Arrays.equals(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 }, texCoords(sprite)));
	}

	@Test
	public void textureNamesLoseFolderAndExtensionAndMissingOnesGiveNull() throws Exception {
		Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), new File(FILES + "photo.png").toPath());
		EaglGraphicsMgr mgr = new EaglGraphicsMgr(RuntimeEnvironment.getApplication().getResources(), gl);
		mgr.SetPackageName("com.weldania.android.nml");
		// The folder and extension are dropped and case does not matter, so "img/Ic_Launcher.PNG"
		// finds the same drawable as "ic_launcher". "shots/Photo.JPG" finds photo.png even though
		// the extension differs.
		assertEquals(48, mgr.GetTexture("img/Ic_Launcher.PNG").GetWidth());
		assertEquals(48, mgr.GetTexture("ic_launcher").GetWidth());
		assertEquals(48, mgr.GetTextureFromDocuments("shots/Photo.JPG").GetWidth());
		// A name with no resource gives null rather than throwing.
		assertNull(mgr.GetTexture("missing.png"));
	}

	@Test
	public void deletedTexturesAreMadeAgainOnTheirNextUse() {
		GLRecorder recorder = new GLRecorder();
		EaglGraphicsMgr mgr = new EaglGraphicsMgr(RuntimeEnvironment.getApplication().getResources(), recorder.gl);
		mgr.SetPackageName("com.weldania.android.nml");
		// The fresh recorder's first glGenTextures yields 1. After DeleteTextures passes 1 to
		// glDeleteTextures, the next GetTexture generates 2 instead of reusing the deleted id.
		assertEquals(1, mgr.GetTexture("ic_launcher").GetTextureId());
		mgr.DeleteTextures();
		assertEquals(Arrays.asList(1), recorder.deleted);
		assertEquals(2, mgr.GetTexture("ic_launcher").GetTextureId());
	}
}
