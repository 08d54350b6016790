/*
 * Builds a row of four page buttons around a page label, all answered by one listener that calls
 * the matching Paginado move. The label is refreshed from the controller's current page and total
 * on each property change the controller fires. It is also filled once at construction through
 * propertyChange(null). The caller's components are disabled for the length of the move and
 * enabled again in a finally block, even when the move throws.
 */
package jalralio.smodulos.comp;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jalralio.smodulos.util.Paginado;

/**
 * Page bar: first, previous, next and last page, and "Página n de m", which follows every load
 * of the controller. The components handed in are disabled while a page loads.
 */
public class JPagePanel extends JPanel implements ActionListener, PropertyChangeListener {

    private final Paginado paginado;
    private final JComponent[] componentes;
    private final JButton bPrimera = new JButton("<<");
    private final JButton bAnterior = new JButton("<");
    private final JLabel lPagina = new JLabel();
    private final JButton bSiguiente = new JButton(">");
    private final JButton bUltima = new JButton(">>");

    public JPagePanel(Paginado paginado, JComponent[] componentes) {
        super(new FlowLayout(FlowLayout.CENTER, 5, 0));
        this.paginado = paginado;
        this.componentes = componentes;
        setOpaque(false);
        for (JComponent c : new JComponent[]{bPrimera, bAnterior, lPagina, bSiguiente, bUltima}) {
            add(c);
            if (c instanceof JButton) {
                ((JButton) c).addActionListener(this);
            }
        }
        paginado.addPropertyChangeListener(this);
        // Fills the label before any load. The event is never read, so null is fine.
        propertyChange(null);
    }

    public void actionPerformed(ActionEvent evt) {
        for (JComponent c : componentes) {
            c.setEnabled(false);
        }
        try {
            Object b = evt.getSource();
            if (b == bPrimera) {
                paginado.primeraPagina();
            } else if (b == bAnterior) {
                paginado.anteriorPagina();
            } else if (b == bSiguiente) {
                paginado.siguientePagina();
            } else {
                paginado.ultimaPagina();
            }
        } finally {
            // Every handed-in component ends up enabled, whatever its state was before the click.
            for (JComponent c : componentes) {
                c.setEnabled(true);
            }
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        lPagina.setText("Página " + paginado.getPagina() + " de " + paginado.getTotalPaginas());
    }
}
