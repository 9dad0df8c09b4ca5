/*
 * Feeds property text from memory to Config.read and checks the settings it produces. Missing or
 * unparsable values keep their defaults, and given values are parsed. Presets are ordered by their
 * number, end with Custom, and the selected one supplies the image area's and template's sizes.
 * Each malformed preset adds a message to the errors and is left out of the lists.
 */
package com.pelderel.imagesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules by which Config.read fills the settings.
 */
public class ConfigTest {

	/**
	 * A new Config for each read, so no test sees values set by another or by the shared instance.
	 */
	private Config read(String text) throws Exception {
		Config config = new Config();
		config.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
		return config;
	}

	/**
	 * Presets are compared by their toString text, which the assertions treat as the preset's
	 * name, so a list reads as [Round, Big, Custom].
	 */
	private List<String> names(List presets) {
		List<String> names = new ArrayList<String>();
		for (Object p : presets) {
			names.add(p.toString());
		}
		return names;
	}

	@Test
	public void missingAndUnparsableValuesTakeTheDefaults() throws Exception {
		// Rows and page height can't be parsed and "maybe" is neither true nor false, so those
		// keep their defaults; "FALSE" is read despite its case, and keys that aren't given also
		// keep their defaults.
		Config config = read("templateRows=many\npageHeightInches=\nshowOverwriteConfirm=maybe\n"
				+ "showCompletionMessage=FALSE\nimageScaleMode=bogus\n");
		assertEquals(5, config.getTemplateRows());
		assertEquals(6, config.getTemplateColumns());
		assertEquals(8.5f, config.getPageHeightInches(), 0f);
		assertEquals(4f, config.getImageAreaWidthMM(), 0f);
		assertEquals(7f, config.getImageAreaHeightMM(), 0f);
		assertTrue(config.isShowOverwriteConfirm());
		assertFalse(config.isShowCompletionMessage());
		// An unknown scale mode name falls back to fit.
		assertEquals(Config.MODE_FIT, config.getScaleMode());
		assertNull(config.getHelpURL());
		// With no presets defined, the list still holds Custom.
		assertEquals("[Custom]", names(config.getImageAreaPresets()).toString());
	}

	@Test
	public void valuesAreReadAndScaleModeIgnoresCase() throws Exception {
		// "Streach" in mixed case still matches MODE_STREACH.
		Config config = read("templateRows=3\nimageAreaWidthMM=12.5\nimageScaleMode=Streach\nhelpURL=http://h/\n");
		assertEquals(3, config.getTemplateRows());
		assertEquals(12.5f, config.getImageAreaWidthMM(), 0f);
		assertEquals(Config.MODE_STREACH, config.getScaleMode());
		assertEquals("http://h/", config.getHelpURL());
	}

	@Test
	public void presetsAreSortedByOrderEndWithCustomAndTheSelectedOneApplies() throws Exception {
		// Preset 2 comes before preset 1 in the text, yet the list is sorted by number; selected=0
		// picks Round, first after sorting, whose height and circle mask become the image area's.
		Config config = read("imageArea.2.preset.name=Big\nimageArea.2.preset.height=30\nimageArea.2.preset.width=20\n"
				+ "imageArea.1.preset.name=Round\nimageArea.1.preset.height=10\nimageArea.1.preset.width=10\n"
				+ "imageArea.1.preset.mask=circle\nimageArea.preset.selected=0\n"
				+ "templateSize.1.preset.name=Card\ntemplateSize.1.preset.height=6\ntemplateSize.1.preset.width=4\n"
				+ "templateSize.preset.selected=0\n");
		assertEquals("[Round, Big, Custom]", names(config.getImageAreaPresets()).toString());
		assertEquals("[Card, Custom]", names(config.getTemplatePresets()).toString());
		assertEquals(10f, config.getImageAreaHeightMM(), 0f);
		assertEquals("circle", config.getImageAreaMask());
		assertEquals("Round", config.getImageAreaPresetName());
		assertEquals(6f, config.getTemplateHeightInches(), 0f);
		assertEquals(4f, config.getTemplateWidthInches(), 0f);
		assertTrue(config.getErrors().isEmpty());
	}

	@Test
	public void badPresetsAreListedAsErrorsAndLeftOut() throws Exception {
		// Four faults, one per preset: no height for 3, an order "x" that isn't a number, an
		// unknown family "other", and no order number at all; each yields exactly one error.
		Config config = read("imageArea.3.preset.name=NoHeight\nimageArea.3.preset.width=5\n"
				+ "imageArea.x.preset.name=BadOrder\n"
				+ "other.1.preset.name=Other\nother.1.preset.height=1\nother.1.preset.width=1\n"
				+ "plain.preset.name=NoOrder\n");
		List errors = config.getErrors();
		assertEquals(4, errors.size());
		assertTrue(errors.contains("Incomplete preset. Can't find property imageArea.3.preset.height"));
		assertTrue(errors.contains("Invalid preset. Can't parse order number in property imageArea.x.preset.name"));
		assertTrue(errors.contains("Unknown preset named other.1.preset.name"));
		assertTrue(errors.contains("Invalid preset. Can't find order number in property plain.preset.name"));
		// Only Custom remains, so none of the malformed imageArea presets was added.
		assertEquals("[Custom]", names(config.getImageAreaPresets()).toString());
	}
}
