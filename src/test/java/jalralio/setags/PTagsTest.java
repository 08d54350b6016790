/*
 * Drives PTags through its public actions and the Swing components found under it, against a fresh
 * in-memory Derby database for each test. Results are checked both in the table and in the stored
 * rows. Tags are stored directly through the panel's own TagController, then recargar reads them
 * in. Dialogs block the calling thread, so a test that expects one calls responder first; its
 * background thread waits for the dialog, records its message and sets the chosen option. Key
 * presses are fed straight to listeners because the panel is never shown.
 */
package jalralio.setags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import jalralio.smodulos.comp.JPagePanel;
import jalralio.smodulos.controller.TagController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Tag;

/**
 * The jobs through PTags on an in-memory database; dialogs are answered by a helper thread.
 */
public class PTagsTest {

    /**
     * Counter making each test's database name unique, so no test sees another's rows.
     */
    private static int bases;
    /**
     * Volatile because the helper thread writes it and the test thread reads it after the dialog
     * closes.
     */
    private static volatile Object mensaje;
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    private EntityManagerFactory emf;
    private PTags p;
    private TagController c;
    private JXTreeTable tabla;

    @Before
    public void setUp() {
        // Overrides only the JDBC URL of the TagsPU unit; create=true makes the memory database on
        // first connect.
        emf = Persistence.createEntityManagerFactory("TagsPU",
                Collections.singletonMap("javax.persistence.jdbc.url", "jdbc:derby:memory:t" + bases++ + ";create=true"));
        p = new PTags();
        p.initEntityManagerFactory(emf);
        c = p.getTagController();
        tabla = buscar(p, JXTreeTable.class, null);
    }

    /** The first component of that class (and text, if given) under c. */
    static <T extends Component> T buscar(Component c, Class<T> clase, String texto) {
        // Comparing text casts to AbstractButton, so texto may be given only when searching for
        // button classes.
        if (clase.isInstance(c) && (texto == null || texto.equals(((AbstractButton) c).getText()))) {
            return clase.cast(c);
        }
        if (c instanceof Container) {
            // Depth-first in child order, so the first match found is returned.
            for (Component h : ((Container) c).getComponents()) {
                T t = buscar(h, clase, texto);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Answers the next dialog with opcion once it is shown, keeping its message. */
    private static void responder(final int opcion) {
        mensaje = null;
        new Thread(() -> {
            while (true) {
                try {
                    // Polls every 200 ms and keeps polling until some dialog is showing.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        // A showing JDialog is taken to hold a JOptionPane, whose value answers
                        // it.
                        JOptionPane op = buscar(w, JOptionPane.class, null);
                        mensaje = op.getMessage();
                        // On the EDT, after the pane resets its value on being shown.
                        SwingUtilities.invokeLater(() -> op.setValue(opcion));
                        return;
                    }
                }
            }
        }).start();
    }

    private Tag guardar(String nombre, Tag padre) {
        // Status 1 with a null id, so crearConHis persists it as a new active tag and fills the
        // id, which later serves as a parent link.
        Tag t = new Tag(null, nombre, 1);
        t.setTag(padre);
        c.crearConHis(t);
        return t;
    }

    private void guardarTags(int hasta) {
        for (int i = 1; i <= hasta; i++) {
            // Zero-padded names make name order match number order, so with 25 tags page 2 starts
            // at Tag 21.
            guardar(String.format("Tag %02d", i), null);
        }
    }

    private List<Tag> guardadas(String nombre) {
        // Reads straight from the database rather than the table, so it shows what was actually
        // stored.
        return emf.createEntityManager().createQuery("SELECT t FROM Tag t WHERE t.nombre = :n", Tag.class)
                .setParameter("n", nombre).getResultList();
    }

    private void seleccionar(String nombre) {
        // Searches only visible rows, so a child is found only while its parent is expanded.
        for (int i = 0; i < tabla.getRowCount(); i++) {
            if (nombre.equals(tabla.getValueAt(i, 0))) {
                tabla.setRowSelectionInterval(i, i);
                return;
            }
        }
        throw new AssertionError("no row " + nombre);
    }

    private void escribir(String nombre) {
        ((JTextField) tabla.getEditorComponent()).setText(nombre);
        tabla.getCellEditor().stopCellEditing();
    }

    // The panel is not showing, so it has no focus to route keys: its listeners get them.
    private static void tecla(Component c, int codigo) {
        for (KeyListener l : c.getKeyListeners()) {
            l.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, codigo, KeyEvent.CHAR_UNDEFINED));
        }
    }

    @Test
    public void agregarTagSinSeleccionLaGuardaArriba() {
        // With no row selected, the new tag is stored with no parent and appears as the first row.
        tabla.clearSelection();
        p.agregar();
        escribir("Ropa");
        assertEquals(1, guardadas("Ropa").size());
        assertNull(guardadas("Ropa").get(0).getTag());
        assertEquals("Ropa", tabla.getValueAt(0, 0));
    }

    @Test
    public void agregarTagConSeleccionLaGuardaComoHija() {
        guardar("Ropa", null);
        p.recargar();
        // The parent must be selected before agregar so the new tag becomes its child, shown in
        // row 1 under the expanded parent.
        seleccionar("Ropa");
        p.agregar();
        escribir("Camisas");
        assertEquals("Ropa", guardadas("Camisas").get(0).getTag().getNombre());
        assertEquals("Ropa", tabla.getValueAt(1, 1));
    }

    @Test
    public void renombrarGuardaYRechazaNombreRepetido() {
        guardar("Ropa", null);
        guardar("Zapatos", null);
        p.recargar();
        tabla.editCellAt(1, 0);
        escribir("Calzado");
        assertEquals(1, guardadas("Calzado").size());
        // Row 0 is now Calzado, which sorts before Ropa; renaming it to the active name Ropa
        // brings up the refusal dialog, and Calzado stays stored.
        responder(JOptionPane.OK_OPTION);
        tabla.editCellAt(0, 0);
        escribir("Ropa");
        assertTrue(mensaje.toString().startsWith("No se puede establecer este nombre"));
        assertEquals(1, guardadas("Calzado").size());
        assertEquals("Calzado", tabla.getValueAt(0, 0));
    }

    @Test
    public void eliminarPideConfirmacionYRespetaHijas() {
        Tag ropa = guardar("Ropa", null);
        guardar("Camisas", ropa);
        p.recargar();
        seleccionar("Ropa");
        // Ropa has an active child, so the dialog is only a notice and nothing is deleted.
        responder(JOptionPane.OK_OPTION);
        p.eliminar();
        assertEquals("No se puede eliminar esta Tag ya que contiene Tags hijos.", mensaje);
        seleccionar("Camisas");
        // Declining the confirmation leaves Camisas active.
        responder(JOptionPane.NO_OPTION);
        p.eliminar();
        assertEquals(1, guardadas("Camisas").get(0).getStatus());
        responder(JOptionPane.YES_OPTION);
        p.eliminar();
        assertEquals("¿Desea realmente eliminar esta Tag?", mensaje);
        assertEquals(-1, guardadas("Camisas").get(0).getStatus());
        assertEquals(1, tabla.getRowCount());
        // A deleted child no longer counts, so the parent can go too.
        seleccionar("Ropa");
        responder(JOptionPane.YES_OPTION);
        p.eliminar();
        assertEquals(-1, guardadas("Ropa").get(0).getStatus());
        assertEquals(0, tabla.getRowCount());
    }

    @Test
    public void agregarConNombreEliminadoLaRecupera() {
        Tag ropa = guardar("Ropa", null);
        Tag camisas = guardar("Camisas", ropa);
        // Stored as deleted, so adding the same name offers to recover it instead of making a
        // second row.
        camisas.setStatus(-1);
        c.editarNubeConHis(camisas);
        p.recargar();
        tabla.clearSelection();
        p.agregar();
        // Answered before the edit because saving the name opens the recovery question; the
        // recovered tag keeps its parent Ropa, as row 1 shows.
        responder(JOptionPane.YES_OPTION);
        escribir("Camisas");
        assertEquals(1, guardadas("Camisas").size());
        assertEquals(1, guardadas("Camisas").get(0).getStatus());
        assertEquals("Camisas", tabla.getValueAt(1, 0));
        assertEquals("Ropa", tabla.getValueAt(1, 1));
    }

    @Test
    public void tagConArticulosNoAdmiteHijasNiSeElimina() {
        Tag ropa = guardar("Ropa", null);
        // Links an article to Ropa in its own transaction through the managed instance, since
        // Articulo owns the link.
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        Articulo a = new Articulo();
        a.setTagList(Arrays.asList(em.find(Tag.class, ropa.getTagId())));
        em.persist(a);
        em.getTransaction().commit();
        p.recargar();
        seleccionar("Ropa");
        responder(JOptionPane.OK_OPTION);
        p.agregar();
        assertTrue(mensaje.toString().startsWith("No se le pueden agregar Tags hijo"));
        // Still one row, so agregar added no child.
        assertEquals(1, tabla.getRowCount());
        responder(JOptionPane.OK_OPTION);
        p.eliminar();
        assertTrue(mensaje.toString().startsWith("No se puede eliminar esta Tag ya que aún está vinculada"));
        assertEquals(1, guardadas("Ropa").get(0).getStatus());
    }

    @Test
    public void buscarFiltraDesdeLaPrimeraPaginaYLasTeclasMueven() {
        Tag ropa = guardar("Ropa", null);
        guardar("Camisas", ropa);
        guardar("Zapatos", null);
        JTextField campo = buscar(p, JTextField.class, null);
        // Case is ignored, so 'ro' matches only Ropa among top-level tags; its child Camisas makes
        // the second row.
        campo.setText("ro");
        assertEquals(2, tabla.getRowCount());
        assertEquals("Ropa", tabla.getValueAt(0, 0));
        // Down in the field is expected to select the first row, and Left in the table to collapse
        // Ropa, leaving one row.
        tecla(campo, KeyEvent.VK_DOWN);
        assertEquals(0, tabla.getSelectedRow());
        tecla(tabla, KeyEvent.VK_LEFT);
        assertEquals(1, tabla.getRowCount());
        campo.setText("");
        assertEquals(3, tabla.getRowCount());
    }

    @Test
    public void paginasSiguenMovimientosYBusquedas() {
        // 25 tags make two pages, of 20 and 5.
        guardarTags(25);
        p.recargar();
        // Component 2 of the bar is its page label, after the << and < buttons.
        JLabel pagina = (JLabel) buscar(p, JPagePanel.class, null).getComponent(2);
        assertEquals("Página 1 de 2", pagina.getText());
        buscar(p, AbstractButton.class, ">>").doClick();
        assertEquals("Página 2 de 2", pagina.getText());
        assertEquals("Tag 21", tabla.getValueAt(0, 0));
        buscar(p, AbstractButton.class, "<").doClick();
        assertEquals("Tag 01", tabla.getValueAt(0, 0));
        // '2' matches Tag 02, Tag 12 and Tag 20 to Tag 25: eight rows, one page.
        buscar(p, JTextField.class, null).setText("2");
        assertEquals("Página 1 de 1", pagina.getText());
        assertEquals(8, tabla.getRowCount());
    }

    @Test
    public void recargarLeeLoGuardadoEnLaMismaPagina() {
        guardarTags(21);
        // 21 tags put Tag 21 alone on page 2; after adding Tag 22, a reload keeps page 2 and shows
        // both.
        c.ultimaPagina();
        guardar("Tag 22", null);
        p.recargar();
        assertEquals(2, c.getPagina());
        assertEquals(2, tabla.getRowCount());
        // When the page is gone, the last one is shown.
        for (Tag t : c.getListaElementos()) {
            // Deleting page 2's tags leaves 20 rows, one page, so cargar clamps page 2 down to 1.
            t.setStatus(-1);
            c.editarNubeConHis(t);
        }
        p.recargar();
        assertEquals(1, c.getPagina());
        assertEquals(20, tabla.getRowCount());
    }

    @Test
    public void expandirTodoAlternaFilasYTexto() {
        Tag ropa = guardar("Ropa", null);
        guardar("Camisas", ropa);
        p.recargar();
        assertEquals(2, tabla.getRowCount());
        JToggleButton boton = buscar(p, JToggleButton.class, null);
        assertEquals("Colapsar Todo", boton.getText());
        boton.doClick();
        assertEquals(1, tabla.getRowCount());
        assertEquals("Expandir Todo", boton.getText());
        boton.doClick();
        assertEquals(2, tabla.getRowCount());
        assertEquals("Colapsar Todo", boton.getText());
    }

    @Test
    public void puedeEditarSoloCuentaOtrasTagsActivas() {
        Tag ropa = guardar("Ropa", null);
        // A stored tag passes its own check, but an unsaved tag with the same name does not, as
        // equality is by id.
        assertTrue(c.puedeEditar(ropa));
        assertFalse(c.puedeEditar(new Tag(null, "Ropa", 1)));
        assertNull(c.existeTag(ropa));
        // Once Ropa is deleted it no longer blocks the name, and existeTag finds it, equal by id
        // to the stored tag.
        ropa.setStatus(-1);
        c.editarNubeConHis(ropa);
        assertTrue(c.puedeEditar(new Tag(null, "Ropa", 1)));
        assertEquals(ropa, c.existeTag(new Tag(null, "Ropa", 1)));
    }
}
