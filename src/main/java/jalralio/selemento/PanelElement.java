package jalralio.selemento;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base panel of the program's modules.
 */
public class PanelElement extends JPanel {

    /**
     * The program's main window, parent of the module's dialogs; null while the panel is not in one.
     */
    public JFrame getMainFrame() {
        // The nearest JFrame ancestor, so a panel nested inside other panels still finds its
        // window.
        return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
    }
}
