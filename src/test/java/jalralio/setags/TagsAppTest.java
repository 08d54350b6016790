/*
 * Starts the real TagsApp on a disk Derby database seeded with a parent tag and its child, then
 * finds the shown PTags and checks its toolbar and table. Seeding goes through a TagController
 * with its own factory, which is closed before launch.
 */
package jalralio.setags;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.AbstractButton;
import javax.swing.JToolBar;

import org.jdesktop.application.Application;
import org.jdesktop.swingx.JXTreeTable;
import org.junit.Test;

import jalralio.smodulos.controller.TagController;
import jalralio.smodulos.jpa.Tag;

public class TagsAppTest {

    @Test(timeout = 60000)
    public void abreLaVentanaConPTagsYSusAcciones() throws Exception {
        // A new database under derby.system.home (target/), with one tag and its child.
        File db = new File(System.getProperty("derby.system.home"), "tagsdb");
        if (db.exists()) {
            // Walking in reverse order deletes files before their directories, so the whole tree
            // goes.
            Files.walk(db.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("TagsPU");
        TagController c = new TagController();
        c.setEntityManagerFactory(emf);
        Tag ropa = new Tag(null, "Ropa", 1);
        // crearConHis fills the id of ropa, which the child's parent link then uses.
        c.crearConHis(ropa);
        Tag camisas = new Tag(null, "Camisas", 1);
        camisas.setTag(ropa);
        c.crearConHis(camisas);
        emf.close();

        Application.launch(TagsApp.class, new String[0]);
        PTags p = null;
        // Polls every 100 ms until some showing frame contains a PTags.
        while (p == null) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                p = f.isShowing() ? PTagsTest.buscar(f, PTags.class, null) : p;
            }
        }
        JToolBar barra = PTagsTest.buscar(p.getMainFrame(), JToolBar.class, null);
        String[] acciones = {"agregar", "eliminar", "recargar"};
        assertEquals(3, barra.getComponentCount());
        // The buttons are expected in the order TagsApp adds the actions.
        for (int i = 0; i < 3; i++) {
            assertEquals(acciones[i], ((AbstractButton) barra.getComponent(i)).getText());
        }
        JXTreeTable tabla = PTagsTest.buscar(p, JXTreeTable.class, null);
        // Two rows: the child shows under its expanded parent.
        assertEquals(2, tabla.getRowCount());
        assertEquals("Camisas", tabla.getValueAt(1, 0));
    }
}
