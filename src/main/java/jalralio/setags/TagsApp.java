package jalralio.setags;

import javax.persistence.Persistence;
import javax.swing.JToolBar;

import org.jdesktop.application.ApplicationActionMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Starts the Tags module: PTags on the stored tags, under a toolbar with its actions.
 */
public class TagsApp extends SingleFrameApplication {

    @Override
    protected void startup() {
        PTags pTags = new PTags();
        // The controller needs the factory before its first load; the tests open the same "TagsPU"
        // unit.
        pTags.initEntityManagerFactory(Persistence.createEntityManagerFactory("TagsPU"));
        // Actions are looked up by name on pTags, so each string below has to match one of its
        // action methods.
        ApplicationActionMap actionMap = getContext().getActionMap(pTags);
        JToolBar toolBar = new JToolBar();
        for (String accion : new String[]{"agregar", "eliminar", "recargar"}) {
            // Not focusable, so a click leaves the focus where the action puts it (agregar's editor).
            toolBar.add(actionMap.get(accion)).setFocusable(false);
        }
        getMainView().setToolBar(toolBar);
        show(pTags);
    }

    public static void main(String[] args) {
        launch(TagsApp.class, args);
    }
}
