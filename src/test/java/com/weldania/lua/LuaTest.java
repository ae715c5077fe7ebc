/*
 * Tests that LuaTableParser writes table files in the exact text a script can load with dofile. It
 * also tests that LuaScriptManager returns false for a missing file, a syntax error, an undefined
 * function and a runtime error. writeTables writes the same fixtures into FILES for the first two
 * tests.
 */
package com.weldania.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldania.android.nml.GameTest;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LuaTest extends GameTest {
	private final LuaTableParser parser = new LuaTableParser();

	/**
	 * LinkedHashMap keeps insertion order, so the key order in the exact-text checks is fixed.
	 */
	private static Map<String, String> map(String key, String value) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(key, value);
		return map;
	}

	private void writeTables() {
		parser.parseList(FILES + "list.tbl", Arrays.asList("a", "b"));
		parser.parseListMap(FILES + "listmap.tbl", Arrays.asList(map("k", "v"), map("k", "w")));
		parser.parseListMap(FILES + "empty.tbl", Collections.<Map<String, String>>emptyList());
		parser.parseMap(FILES + "map.tbl", map("x", "1"));
		// Keys a then b get the index rows {2} and {3} in that order.
		Map<String, List<String>> mapList = new LinkedHashMap<String, List<String>>();
		mapList.put("a", Arrays.asList("p", "q"));
		mapList.put("b", Arrays.asList("r"));
		parser.parseMapList(FILES + "maplist.tbl", mapList);
	}

	@Test
	public void scriptsReadBackTheTablesJavaWrites() throws Exception {
		writeTables();
		start("function Init()\n"
				+ "  local dir = m_DocumentPath .. '/'\n"
				+ "  local list = dofile(dir .. 'list.tbl') log(list[1][1] .. list[1][2])\n"
				+ "  local lm = dofile(dir .. 'listmap.tbl') log(#lm[1] .. lm[lm[1][1][1]].k .. lm[lm[1][2][1]].k)\n"
				+ "  log('' .. #dofile(dir .. 'empty.tbl'))\n"
				+ "  log(dofile(dir .. 'map.tbl')[1].x)\n"
				+ "  local ml = dofile(dir .. 'maplist.tbl') log(ml[ml[1].a[1]][2] .. ml[ml[1].b[1]][1])\n"
				+ "end\n");
		// list[1] holds "a" and "b", which gives "ab". lm[1] lists {2} and {3}, pointing at the
		// maps holding v and w, and #lm[1] is 2, which gives "2vw". The empty list map returns a
		// table of length 0. ml[1].a = {2} leads to ml[2][2] = "q", and ml[1].b = {3} leads to
		// ml[3][1] = "r".
		assertEquals(Arrays.asList("ab", "2vw", "0", "1", "qr"), logs());
	}

	@Test
	public void eachFormatIsWrittenAsTheEngineReadsIt() throws Exception {
		writeTables();
		parser.parseList(FILES + "emptylist.tbl", Collections.<String>emptyList());
		// Every item ends with a comma, and each file ends with a "--finish" line after the return
		// table.
		assertEquals("return {\n{\n\t\"a\",\n\t\"b\",\n},\n}\n--finish", read("list.tbl"));
		// An empty list still writes its inner table, while the empty list map below writes only a
		// blank line.
		assertEquals("return {\n{\n},\n}\n--finish", read("emptylist.tbl"));
		assertEquals("return {\n{\n\t{2},\n\t{3},\n},\n{\n\t[\"k\"]=\"v\",\n},\n{\n\t[\"k\"]=\"w\",\n},\n\n}\n--finish",
				read("listmap.tbl"));
		assertEquals("return {\n\n}\n--finish", read("empty.tbl"));
		assertEquals("return {\n{\n\t[\"x\"]=\"1\",\n},\n}\n--finish", read("map.tbl"));
		assertEquals("return {\n{\n\t[\"a\"]={2},\n\t[\"b\"]={3},\n},\n{\n\t\"p\",\n\t\"q\",\n},\n{\n\t\"r\",\n},\n}\n--finish",
				read("maplist.tbl"));
	}

	@Test
	public void missingOrBrokenScriptsAndFailingFunctionsGiveFalse() throws Exception {
		LuaScriptManager mgr = new LuaScriptManager("com.weldania.android.nml");
		assertTrue(mgr.initialize());
		assertFalse(mgr.runFromFile("missing.lua"));
		write("broken.lua", "function (");
		assertFalse(mgr.runFromFile("broken.lua"));
		write("boom.lua", "function Boom(n) error('boom ' .. n) end\nfunction Sum(a, b) return a + b, 'x' end\n");
		assertTrue(mgr.runFromFile("boom.lua"));
		// Boom raises a Lua error, and Nothing is not defined, so calling or fetching Nothing also
		// gives false.
		assertFalse(mgr.callFunction("Boom"));
		assertFalse(mgr.callFunction("Nothing"));
		assertFalse(mgr.getFunction("Nothing"));
		assertTrue(mgr.getFunction("Boom"));
		// getFunction leaves Boom ready, and the pushed 1 is its argument; callFunction() with no
		// name then calls it, and the error gives false.
		mgr.pushValue(1);
		assertFalse(mgr.callFunction());
		assertTrue(mgr.getFunction("Sum"));
		mgr.pushValue(2);
		mgr.pushValue(3);
		assertTrue(mgr.callFunction());
		// Sum returns 5 and 'x'. Index 1 holds the first result, 5, which comes back as a double.
		assertEquals(5.0, mgr.getValueAt(1), 0);
	}
}
