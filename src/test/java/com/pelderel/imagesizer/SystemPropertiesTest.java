/*
 * Runs the Test program's main on a file in a JUnit temporary folder, reads the file back and
 * checks three things: header and footer lines naming System.Properties, a java.version line
 * matching this JVM, and key lines in ascending key order.
 */
package com.pelderel.imagesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Test program writes the system properties, sorted, to the file it is given.
 */
public class SystemPropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheSortedSystemPropertiesToTheFile() throws Exception {
		File out = new File(tmp.getRoot(), "props.txt");
		com.pelderel.imagesizer.Test.main(new String[] {out.toString()});
		List<String> lines = Files.readAllLines(out.toPath());
		assertTrue(lines.get(0).contains("System.Properties"));
		assertTrue(lines.get(lines.size() - 1).contains("End System.Properties"));
		assertTrue(lines.contains("java.version = \t" + System.getProperty("java.version")));
		List<String> keys = new ArrayList<String>();
		// Only lines between header and footer that hold the " = \t" separator give keys, so blank
		// or wrapped lines do not break the order check.
		for (String line : lines.subList(1, lines.size() - 1)) {
			if (line.contains(" = \t")) {
				keys.add(line.substring(0, line.indexOf(" = \t")));
			}
		}
		List<String> sorted = new ArrayList<String>(keys);
		sorted.sort(null);
		assertEquals(sorted, keys);
	}
}
