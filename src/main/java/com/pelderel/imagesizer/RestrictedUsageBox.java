/*
 * Builds a modal, fixed-size 600 by 180 dialog with absolute positioning that tells the user about
 * trial limits, in two forms chosen by constructor. In the first form, every button and the
 * window's close box end the process; Upgrade is always shown and Cancel only before expiry. The
 * second form reports how many of three PDF creations remain and only disposes itself, so the
 * caller carries on once the modal dialog closes. Both forms show a scaled image, title and
 * version labels, and a website label that opens the system browser when clicked and shows a
 * message if that fails.
 */
package com.pelderel.imagesizer;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URI;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

/**
 * Dialog shown when the application runs as a trial version.
 */
public class RestrictedUsageBox extends JDialog {
	
	/**
	 * Set from the first constructor's argument, where it decides whether Cancel exists and which
	 * info text shows; the second constructor leaves it at true.
	 */
	protected boolean expired = true;
	
	/**
	 * isExpired must not be null, since assigning it to the boolean field unboxes it and a null
	 * throws NullPointerException.
	 */
	public RestrictedUsageBox(Boolean isExpired, int left) {
		// The returned instance is not kept; the call only runs before any component is built.
		Config.getInstance();
		final int WIDTH = 600, HEIGHT = 180;
		expired = isExpired;
		
		setTitle("EZ Photo Resizer with EZ Crop");
		setResizable(false);
		setName("dlgRestrictedUsage");
		// With a null layout each component must get explicit bounds, which is why every one below
		// calls setBounds.
		getContentPane().setLayout(null);
		int monHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		int monWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		// Centres the dialog on the screen: on 1920 by 1080 this gives x = (1920 - 600) / 2 = 660
		// and y = (1080 - 180) / 2 = 450.
		this.setBounds((monWidth - WIDTH) / 2,
				(monHeight - HEIGHT) / 2, WIDTH, HEIGHT);
		
		// Being modal, showing it blocks the caller until the dialog is hidden or disposed.
		setModal(true);
		
		final int ABOUT_WIDTH = 180, ABOUT_X = 5;
		final int ABOUT_Y = 60;

		JLabel label = new JLabel();
		label.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		getContentPane().add(label);
		// If the resource is not found, the label is still added but keeps zero bounds, so nothing
		// shows in its place.
		URL url = ClassLoader.getSystemResource("resources/about_new.png");

		if (url != null) {
			ImageIcon icon = new ImageIcon(url);

			Image img = icon.getImage();
			if (img != null) {
				// A height of -1 makes getScaledInstance keep the source aspect ratio, and the
				// label then takes its height from the scaled icon.
				icon.setImage(img.getScaledInstance(ABOUT_WIDTH, -1, Image.SCALE_SMOOTH));
				label.setBounds(ABOUT_X, ABOUT_Y, ABOUT_WIDTH, icon.getIconHeight());
				label.setIcon(icon);
			}

		}
		
		// Closing the dialog terminates the application
		addWindowListener(new WindowListener() {

			@Override
			public void windowActivated(WindowEvent e) {			}

			@Override
			public void windowClosed(WindowEvent e) {			}

			@Override
			public void windowClosing(WindowEvent e) {
				// This constructor keeps JDialog's default HIDE_ON_CLOSE, which would only hide
				// the dialog; exiting here ends the process instead.
				System.exit(0);
			}

			@Override
			public void windowDeactivated(WindowEvent e) {				
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowOpened(WindowEvent e) {
			}
		});
		

		// Once expired, no Cancel button is added, which leaves Upgrade and the close box as the
		// only ways out, and both exit.
		if (!expired) {
			final JButton btnCancel = new JButton();
			btnCancel.setBounds(380, 115, 100, 30);
			getContentPane().add(btnCancel);
			btnCancel.setText("Cancel");
			// setAction replaces the button text with the action's name, so the name given here is
			// what the button shows.
			btnCancel.setAction(new AbstractAction("Cancel") {
	
				public void actionPerformed(ActionEvent e) {
					// Cancelling before expiry ends the application rather than letting it
					// continue.
					System.exit(0);
				}
			});
		}

		final JButton btnOk = new JButton();
		btnOk.setBounds(490, 115, 100, 30);
		getContentPane().add(btnOk);
		btnOk.setText("Upgrade");
		btnOk.setAction(new AbstractAction("Upgrade") {

			public void actionPerformed(ActionEvent e) {
				String msg = "<html>Please open <a href=\"" + Constants.WEBSITE
						+ "\">" + Constants.WEBSITE + "</a> manually.";
				JOptionPane.showMessageDialog(RestrictedUsageBox.this, msg);
				// Runs only after the user dismisses the message, because showMessageDialog
				// blocks.
				System.exit(0);
			}
		});

		final JLabel lblTitle = new JLabel();
		lblTitle.setVerticalTextPosition(SwingConstants.TOP);
		lblTitle.setVerticalAlignment(SwingConstants.BOTTOM);
		lblTitle.setHorizontalTextPosition(SwingConstants.LEFT);
		lblTitle.setHorizontalAlignment(SwingConstants.LEFT);
		lblTitle.setFont(new Font("Sans", Font.BOLD, 20));
		lblTitle.setBounds(5, 10, 383, 23);
		getContentPane().add(lblTitle);
		lblTitle.setText("EZ Photo Resizer with EZ Crop");

		final JLabel lblVersion = new JLabel();
		lblVersion.setVerticalAlignment(SwingConstants.BOTTOM);
		lblVersion.setHorizontalAlignment(SwingConstants.TRAILING);
		lblVersion.setAlignmentX(1.0f);
		lblVersion.setFont(new Font("Sans", Font.PLAIN, 10));
		lblVersion.setBounds(45, 30, 90, 15);
		getContentPane().add(lblVersion);
		lblVersion.setText("version: 3.1.0.26.20110423-0224");

		final JLabel lblInfo = new JLabel();
		lblInfo.setFont(new Font("Sans", Font.PLAIN, 12));
		lblInfo.setAlignmentY(0.0f);
		lblInfo.setVerticalAlignment(SwingConstants.TOP);
		lblInfo.setBounds(200, 45, 400, 170);
		getContentPane().add(lblInfo);
		
		
		// The expired text is HTML, so it wraps within the label's 400-pixel width.
		if (expired) {
			lblInfo.setText("<html>The trial period is over.<br> Please visit the website bellow to purchase the full version.</html>");
		} else {
			lblInfo.setText("For evaluation purposes only.\n");
		}

		final JLabel lblWebsite = new JLabel();
		lblWebsite.setFont(new Font("Sans", Font.PLAIN, 12));
		lblWebsite.setAlignmentY(0.0f);
		lblWebsite.setVerticalAlignment(SwingConstants.TOP);
		lblWebsite.setBounds(200, 130, 200, 20);
		getContentPane().add(lblWebsite);
		lblWebsite.setText("<html><a href=\"" + Constants.WEBSITE + "\">"
				+ Constants.WEBSITE + "</a></html>");

		// The cursor calls in this listener act on the enclosing dialog, but they fire only when
		// the pointer enters or leaves this label, so the hand cursor shows just while hovering
		// over the link.
		lblWebsite.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				try {
					String helpURI = Constants.WEBSITE.trim();
					// A malformed URI, a missing browser or an unsupported desktop all throw, and
					// the catch below turns each such exception into a message box.
					Desktop.getDesktop().browse(new URI(helpURI));
				} catch (Exception ex) {
					ex.printStackTrace();
					String eMsg = ex.getMessage();
					// getMessage can be null, in which case the text reads "error" with no detail;
					// otherwise it reads "error: " followed by the detail.
					if (eMsg != null) {
						eMsg = ": " + eMsg;
					} else {
						eMsg = "";
					}
					String msg = "<html><p>Unable to display due to error" + eMsg
							+ "</p>" + "Please open <a href=\""
							+ Constants.WEBSITE + "\">" + Constants.WEBSITE
							+ "</a> manually.";
					JOptionPane.showMessageDialog(RestrictedUsageBox.this, msg);
				}
			}

			public void mouseEntered(MouseEvent e) {
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}

			public void mousePressed(MouseEvent e) {			}

			public void mouseReleased(MouseEvent e) {			}

		});

	}
	
	/**
	 * numCreated counts PDFs already made against a limit of three, and at three or more the
	 * dialog reports that the limit has been reached. No window listener calls exit here, so
	 * closing only disposes the dialog.
	 */
	public RestrictedUsageBox(long numCreated) {
		final int WIDTH = 600, HEIGHT = 180;
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("EZ Photo Resizer with EZ Crop");
		setResizable(false);
		setName("dlgRestrictedUsage");
		getContentPane().setLayout(null);
		int monHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		int monWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		this.setBounds((monWidth - WIDTH) / 2,
				(monHeight - HEIGHT) / 2, WIDTH, HEIGHT);
		
		setModal(true);
		
		// The image here is 120 pixels wide instead of 180.
		final int ABOUT_WIDTH = 120, ABOUT_X = 5;
		final int ABOUT_Y = 60;

		JLabel label = new JLabel();
		label.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		getContentPane().add(label);
		URL url = ClassLoader.getSystemResource("resources/about_new.png");

		if (url != null) {
			ImageIcon icon = new ImageIcon(url);

			Image img = icon.getImage();
			if (img != null) {
				icon.setImage(img.getScaledInstance(ABOUT_WIDTH, -1, Image.SCALE_SMOOTH));
				label.setBounds(ABOUT_X, ABOUT_Y, ABOUT_WIDTH, icon.getIconHeight());
				label.setIcon(icon);
			}

		}

		final JButton btnCancel = new JButton();
		btnCancel.setBounds(380, 115, 100, 30);
		getContentPane().add(btnCancel);
		String title;
		// The label is "Cancel" at or past the limit and "Continue" below it, but either button
		// only disposes the dialog.
		if (numCreated >= 3L) {
			title = "Cancel";
		} else {
			title = "Continue";
		}
		btnCancel.setText(title);
		btnCancel.setAction(new AbstractAction(title) {

			public void actionPerformed(ActionEvent e) {
				RestrictedUsageBox.this.dispose();
			}
		});

		final JButton btnOk = new JButton();
		btnOk.setBounds(490, 115, 100, 30);
		getContentPane().add(btnOk);
		btnOk.setText("Upgrade");
		btnOk.setAction(new AbstractAction("Upgrade") {

			public void actionPerformed(ActionEvent e) {
				String msg = "<html>Please open <a href=\"" + Constants.WEBSITE
						+ "\">" + Constants.WEBSITE + "</a> manually.";
				// Unlike the expiry form, Upgrade here shows the message and leaves both the
				// dialog and the application open.
				JOptionPane.showMessageDialog(RestrictedUsageBox.this, msg);
			}
		});

		final JLabel lblTitle = new JLabel();
		lblTitle.setVerticalTextPosition(SwingConstants.TOP);
		lblTitle.setVerticalAlignment(SwingConstants.BOTTOM);
		lblTitle.setHorizontalTextPosition(SwingConstants.LEFT);
		lblTitle.setHorizontalAlignment(SwingConstants.LEFT);
		lblTitle.setFont(new Font("Sans", Font.BOLD, 20));
		lblTitle.setBounds(5, 10, 383, 23);
		getContentPane().add(lblTitle);
		lblTitle.setText("EZ Photo Resizer with EZ Crop");

		final JLabel lblVersion = new JLabel();
		lblVersion.setVerticalAlignment(SwingConstants.BOTTOM);
		lblVersion.setHorizontalAlignment(SwingConstants.TRAILING);
		lblVersion.setAlignmentX(1.0f);
		lblVersion.setFont(new Font("Sans", Font.PLAIN, 10));
		lblVersion.setBounds(45, 30, 90, 15);
		getContentPane().add(lblVersion);
		lblVersion.setText("version: 3.1.0.26.20110423-0224");

		final JLabel lblInfo = new JLabel();
		lblInfo.setFont(new Font("Sans", Font.PLAIN, 12));
		lblInfo.setAlignmentY(0.0f);
		lblInfo.setVerticalAlignment(SwingConstants.TOP);
		lblInfo.setBounds(200, 45, 400, 170);
		getContentPane().add(lblInfo);
		if (numCreated >= 3L) {
			lblInfo.setText("<html><p>You reached the limit of PDF creations.</p> <p>Upgrade to the unlimited version now to remove the limitations.</p></html>");
		} else {
			// Remaining is 3 minus numCreated, so numCreated 1 shows "PDF creations remaining: 2".
			lblInfo.setText("" +
						"<html><p>Because you are using the trial version of this software, some of the images will be watermarked.</p> " +
						"\t\t\t\t\t<p>PDF creations remaining: " + (3L - numCreated)  + "</p>" +
								"<p>Upgrade to the unlimited version now to remove the limitations.</p></html>");
		}
		

		final JLabel lblWebsite = new JLabel();
		lblWebsite.setFont(new Font("Sans", Font.PLAIN, 12));
		lblWebsite.setAlignmentY(0.0f);
		lblWebsite.setVerticalAlignment(SwingConstants.TOP);
		lblWebsite.setBounds(200, 130, 200, 20);
		getContentPane().add(lblWebsite);
		lblWebsite.setText("<html><a href=\"" + Constants.WEBSITE + "\">"
				+ Constants.WEBSITE + "</a></html>");

		// Handles clicks, errors and the hover cursor the same way as the website label in the
		// first constructor.
		lblWebsite.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				try {
					String helpURI = Constants.WEBSITE.trim();
					Desktop.getDesktop().browse(new URI(helpURI));
				} catch (Exception ex) {
					ex.printStackTrace();
					String eMsg = ex.getMessage();
					if (eMsg != null) {
						eMsg = ": " + eMsg;
					} else {
						eMsg = "";
					}
					String msg = "<html><p>Unable to display due to error" + eMsg
							+ "</p>" + "Please open <a href=\""
							+ Constants.WEBSITE + "\">" + Constants.WEBSITE
							+ "</a> manually.";
					JOptionPane.showMessageDialog(RestrictedUsageBox.this, msg);
				}
			}

			public void mouseEntered(MouseEvent e) {
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}

			public void mousePressed(MouseEvent e) {			}

			public void mouseReleased(MouseEvent e) {			}

		});

	}
}
