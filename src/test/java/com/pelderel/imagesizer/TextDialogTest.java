/*
 * Drives a TextDialog built over a TextOnlyDialog on the main ImageSizer frame, working its
 * controls through the Gui helper on the Swing event thread. The tests then check what getResult
 * and getTextParameters report after OK or Cancel. The preview image is made exactly the preview's
 * size, so preview pixels and picture pixels match one to one. Gui.closeAll runs after each test.
 */
package com.pelderel.imagesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Test;

/**
 * The text dialog's controls, over a block as "Color + Text Only" hands it.
 */
public class TextDialogTest {

	@After
	public void close() {
		Gui.closeAll();
	}

	/**
	 * Opens the dialog modal over a 470 x 370 picture, which its preview shows at full size.
	 */
	private TextDialog open() throws Exception {
		ImageSizer w = Gui.start();
		TextDialog dialog = Gui.onEdt(() -> new TextDialog(new TextOnlyDialog(w.frame, w),
				new BufferedImage(TextDialog.PREV_WIDTH, TextDialog.PREV_HEIGHT, BufferedImage.TYPE_INT_RGB), 0, 0, 1f, false));
		// setVisible on a modal dialog blocks until it closes, so it runs as a later task while
		// this thread goes on to find and drive the window.
		Gui.later(() -> {
			dialog.setModal(true);
			dialog.setVisible(true);
		});
		Gui.window(TextDialog.class, d -> d == dialog);
		// The dialog is handed back only once the combo holding "18" shows it as selected.
		Gui.waitUntil(() -> "18".equals(combo(dialog, "18").getSelectedItem()));
		return dialog;
	}

	private JComboBox combo(TextDialog dialog, String item) {
		// Finds a combo box by an item its model holds, so "18" or "24" reaches the size box and
		// "Symbol" another box; the cast needs a DefaultComboBoxModel.
		return Gui.onEdt(() -> Gui.find(dialog, JComboBox.class, c -> ((javax.swing.DefaultComboBoxModel) c.getModel()).getIndexOf(item) >= 0));
	}

	private JTextArea input(TextDialog dialog) {
		return Gui.onEdt(() -> Gui.find(dialog, JTextArea.class, a -> true));
	}

	@Test
	public void stylesPlacementAndUndoReachTheTexts() throws Exception {
		TextDialog dialog = open();
		Gui.onEdt(() -> input(dialog).setText("Sun"));
		Gui.onEdt(() -> combo(dialog, "24").setSelectedItem("24"));
		Gui.onEdt(() -> Gui.button(dialog, "B").doClick());
		Gui.onEdt(() -> Gui.button(dialog, "I").doClick());
		Gui.onEdt(() -> Gui.button(dialog, "U").doClick());
		JToggleButton left = Gui.onEdt(() -> Gui.find(dialog, JToggleButton.class, b -> b.getIcon() != null
				&& ((ImageIcon) b.getIcon()).getDescription().endsWith("AlignLeft24.gif")));
		Gui.onEdt(() -> left.doClick());
		// Index 1 of the box listing "Symbol" appends the character U+2600, which the result later
		// shows at the end of "Sun".
		Gui.onEdt(() -> combo(dialog, "Symbol").setSelectedIndex(1));
		Gui.click(dialog, "Color");
		Gui.chooseColor(Color.RED);

		// The text's baseline is at the centre, 235, 185 plus half its first height.
		Component preview = Gui.onEdt(() -> Gui.find(dialog, TextDialog.TextPreview.class, p -> true));
		// One wheel notch at the text turns it by 5 degrees. A right drag of 30 pixels shears it
		// by 1. After the rotate button, a left drag of 10 pixels down adds 10 degrees, giving the
		// 15 asserted below.
		EditDialogTest.wheel(preview, 235, 188, 1);
		EditDialogTest.drag(preview, MouseEvent.BUTTON3, 235, 188, 265, 188);
		Gui.click(dialog, "Click and drag to rotate");
		EditDialogTest.drag(preview, MouseEvent.BUTTON1, 235, 188, 235, 198);

		// Sun is stored first, then Moon, and Undo drops Moon. OK then adds the reset input, so
		// the result holds Sun and "Enter Text".
		Gui.onEdt(() -> Gui.button(dialog, "Add More Text").doClick());
		Gui.onEdt(() -> input(dialog).setText("Moon"));
		Gui.onEdt(() -> Gui.button(dialog, "Add More Text").doClick());
		Gui.onEdt(() -> Gui.button(dialog, "Undo").doClick());
		Gui.click(dialog, "OK");
		Gui.waitUntil(() -> !dialog.isShowing());

		assertTrue(dialog.getResult());
		List<TextParameters> texts = dialog.getTextParameters();
		assertEquals(2, texts.size());
		TextParameters sun = texts.get(0);
		assertEquals("Sun\u2600", sun.text);
		assertEquals(Font.BOLD | Font.ITALIC, sun.font.getStyle());
		assertEquals(24, sun.font.getSize());
		assertEquals(TextAttribute.UNDERLINE_ON, sun.font.getAttributes().get(TextAttribute.UNDERLINE));
		assertEquals(Color.RED, sun.color);
		assertEquals(Alignment.LEFT, sun.alignment);
		// A wheel notch turns it by 5 degrees, the rotate drag by 10 more; 30 pixels shear by 1.
		assertEquals(15f, sun.angle, 0f);
		assertEquals(1f, sun.skewX, 0f);
		assertEquals("Enter Text", texts.get(1).text);
	}

	@Test
	public void cancelGivesNoResult() throws Exception {
		TextDialog dialog = open();
		// Cancel must leave getResult false.
		Gui.click(dialog, "Cancel");
		Gui.waitUntil(() -> !dialog.isShowing());
		assertFalse(dialog.getResult());
	}
}
