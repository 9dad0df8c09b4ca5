package com.pelderel.imagesizer;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class AboutBox extends javax.swing.JDialog {

    /**
     * This is a small class used to define an action when the Close button on
     * the dialog is pressed.
     */
    private class CloseAction extends AbstractAction {

        // ----------------------------------------------------------------
        // Constructor
        // ----------------------------------------------------------------

        // Creates a new CloseAction object.

        CloseAction() {
            // The string is the action's name, which the button takes as its text until
            // setText("Close") replaces it below.
            super("Close the about box.", null);
        }

        // ----------------------------------------------------------------
        // Public methods
        // ----------------------------------------------------------------

        // @see javax.swing.Action#actionPerformed(ActionEvent)

        public void actionPerformed(ActionEvent e) {
            setVisible(false);
        }
    }

    private CloseAction actClose = new CloseAction();

    public AboutBox(java.awt.Frame owner) {

        super(owner, true);

        final int WIDTH = 399;

        final int HEIGHT = 295;

        final int ABOUT_WIDTH = 180;

        final int ABOUT_X = 5;

        final int ABOUT_Y = 40;

        setTitle(Constants.NAME);
        
        setResizable(false);

        setName("dlgAbout");

        // With a null layout, every component added below needs explicit setBounds or it stays at
        // zero size.
        getContentPane().setLayout(null);

        
        // Center dialog relative to parent
        Rectangle parentRegion = owner.getBounds();
        // Centring uses the nominal 399x295 size, but the dialog is sized 412x275. For an owner at
        // (100,100) sized 800x600: x = 100 + 401/2 = 300 and y = 100 + 305/2 = 252.
        setBounds(parentRegion.x + (parentRegion.width - WIDTH) / 2, parentRegion.y
                + (parentRegion.height - HEIGHT) / 2, WIDTH + 13, HEIGHT - 20);
        

        setModal(true);
        
        JLabel label = new JLabel();
        label.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        getContentPane().add(label);
        // The image is looked up through the system class loader; if it is missing, the label
        // keeps no icon and zero bounds.
        URL url = ClassLoader.getSystemResource("resources/about_new.png");
        if (url != null) {
            ImageIcon icon = new ImageIcon(url);
            Image img = icon.getImage();
            if (img != null) {
                // A width of 180 with height -1 keeps the aspect ratio, and the label height then
                // follows the scaled icon's height.
                icon.setImage(img.getScaledInstance(ABOUT_WIDTH, -1, Image.SCALE_SMOOTH));
                label.setBounds(ABOUT_X, ABOUT_Y, ABOUT_WIDTH, icon.getIconHeight());
                label.setIcon(icon);
            }
        }


        JButton button = new JButton();
        // setAction comes before setText because setting the action replaces the button text with
        // the action's name.
        button.setAction(actClose);
        button.setBounds(293, 218, 99, 25);
        getContentPane().add(button);
        button.setText("Close");
     
        JLabel lblTitle = new JLabel();
        lblTitle.setVerticalTextPosition(SwingConstants.TOP);
        lblTitle.setVerticalAlignment(SwingConstants.BOTTOM);
        lblTitle.setHorizontalTextPosition(SwingConstants.LEFT);
        lblTitle.setHorizontalAlignment(SwingConstants.LEFT);
        lblTitle.setFont(new java.awt.Font("Sans", Font.BOLD, 20));
        lblTitle.setBounds(5, 10, 383, 23);
        getContentPane().add(lblTitle);
        lblTitle.setText(Constants.NAME);

        JLabel lblVersion = new JLabel();
        lblVersion.setVerticalAlignment(SwingConstants.BOTTOM);
        lblVersion.setHorizontalAlignment(SwingConstants.TRAILING);
        lblVersion.setAlignmentX(Component.RIGHT_ALIGNMENT);
        lblVersion.setFont(new java.awt.Font("Sans", Font.PLAIN, 10));
        lblVersion.setBounds(291, 30, 89, 15);
        getContentPane().add(lblVersion);
        lblVersion.setText("version: " + Constants.VERSION);

        final JLabel lblCopyright = new JLabel();
        lblCopyright.setFont(new java.awt.Font("Sans", Font.PLAIN, 9));
        lblCopyright.setAlignmentY(Component.TOP_ALIGNMENT);
        lblCopyright.setVerticalAlignment(SwingConstants.TOP);
        // Placed just right of the image column: x = 5 + 180 + 12 = 197 and y = 40 + 5 = 45.
        lblCopyright.setBounds(ABOUT_X + ABOUT_WIDTH + 12, ABOUT_Y + 5, 197, 169);
        getContentPane().add(lblCopyright);
        // The joined text starts with <html>, so the label renders its tags as markup.
        lblCopyright.setText(Constants.COPYRIGHT_ABOUT + Constants.ITEXT_ABOUT);

        

        
    }

}
