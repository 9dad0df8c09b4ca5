/*
 * Shows a window whose tabbed pane starts with one "Main" tab; a background thread started from
 * the constructor then queues 100 more tabs onto the event dispatch thread, so tabs keep appearing
 * while the window is already visible.
 */
import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PP extends JFrame implements Runnable {
    JTabbedPane tabPan = new JTabbedPane();

    public PP() {
        super("Gatito");
        addTab("Main");

        getContentPane().add(tabPan, BorderLayout.CENTER);

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(450,490);
        setVisible(true);
        startThread();
    }

    public void addTab(String tabName) {
        JPanel panel = new JPanel();
        panel.add(new JLabel(tabName),BorderLayout.CENTER);
        panel.add(new JButton(tabName),BorderLayout.NORTH);
        tabPan.addTab(tabName,panel);
    }

    public void startThread() {
        new Thread(this).start();
    }

    public void run() {
        // Adds "Tab0" to "Tab99", pausing 5 ms between them; each tab is handed to the event
        // dispatch thread to add.
        for (int i = 0; i<100; i++) {
            final String tabName = "Tab"+i;
            // tabName is a new variable on each pass, so each queued lambda adds its own name
            // rather than the last one.
            SwingUtilities.invokeLater(() -> addTab(tabName));

            try { Thread.sleep(5); }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void main (String[] args) {
        try {
            // A failure, such as the class not being on the classpath, is printed and the default
            // look and feel stays.
            UIManager.setLookAndFeel("com.nilo.plaf.nimrod.NimRODLookAndFeel");
        }
        catch(Exception e) {
            System.out.println(e);
        }

        // This only affects frames created afterwards, so it must run before new PP().
        JFrame.setDefaultLookAndFeelDecorated(true);
        new PP();
    }
}
