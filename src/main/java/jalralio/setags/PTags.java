/*
 * A Swing panel that shows tags as a tree table and lets the user search them, add top-level or
 * child tags, rename them in place and mark them deleted. Its rows come from one TagController:
 * each refresh builds a new TagTreeTableModel over the controller's element list and passes this
 * panel as the model's IEditarTag, whose editarTag saves a tag through the controller, reloads and
 * rebuilds the table. A new model loses expansion state, so actualizaTabla reapplies it from the
 * expand/collapse toggle. initEntityManagerFactory has to run first: it gives the controller its
 * factory, registers this panel for table refreshes and loads the first results.
 */
package jalralio.setags;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManagerFactory;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Action;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.FontHighlighter;

import jalralio.selemento.PanelElement;
import jalralio.setags.util.IEditarTag;
import jalralio.setags.util.TagTreeTableModel;
import jalralio.smodulos.comp.JPagePanel;
import jalralio.smodulos.controller.TagController;
import jalralio.smodulos.inter.IActualizaTabla;
import jalralio.smodulos.jpa.Tag;
import jalralio.smodulos.util.IPanelPaginado;
import jalralio.smodulos.util.Paginado;

/**
 * Serves as the paginated panel, the table refresher and the tag editor for the same controller,
 * so every refresh path ends in actualizaTabla.
 */
public class PTags extends PanelElement implements IPanelPaginado, IActualizaTabla, IEditarTag{

    /**
     * Sole holder of the tag list, the search text and the paging state; getTagController exposes
     * it so the bean binding on the search field can reach busqueda.
     */
    private TagController tagController = new TagController();
    public static final String PROP_SELECTEDNODE = "selectedNode";
    /**
     * Row under the pointer at the last mouse release, or -1 outside any row; expandPath and
     * editarTag declare their own local index, which hides this field inside them.
     */
    private int index = -1;
    private BindingGroup bindingGroup;
    private JToggleButton bToogleExpandir;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JPagePanel jPagePanel1;
    private JPanel jPanel2;
    private JPopupMenu jPopupMenu1;
    private JScrollPane jScrollPane1;
    private JTextField tfBusqueda;
    private JXTreeTable ttTags;

    public PTags() {

        // Put into UIManager before initComponents, so the setting is already there when the
        // components are created.
        UIManager.put("Nimbus.keepAlternateRowColor", Boolean.TRUE);
        initComponents();

        ttTags.getTableHeader().setFont(new Font("Lucida Sans", Font.BOLD, 12));
        // Hides the model root, so top-level tags are the first visible rows and row 0 is a tag.
        ttTags.setRootVisible(false);
        ttTags.getTableHeader().setReorderingAllowed(false);
        ttTags.setScrollsOnExpand(true);
        ttTags.addHighlighter(new FontHighlighter(new Font("Lucida Sans", Font.BOLD, 12)));
        // Starts fully expanded, so the toggle is set to selected to match, with the text and icon
        // of that state; actualizaTabla reads the toggle to decide whether to expand or collapse.
        ttTags.expandAll();
        bToogleExpandir.setSelected(true);
        bToogleExpandirActionPerformed(null);

        // On release, selects the row under the pointer, or clears the selection in empty space,
        // so popup actions work on the row that was clicked.
        ttTags.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                int r = ttTags.rowAtPoint(e.getPoint());
                // rowAtPoint returns -1 outside the rows, so both bounds are checked before the
                // row is selected.
                if (r >= 0 && r < ttTags.getRowCount()) {
                    ttTags.setRowSelectionInterval(r, r);
                } else {
                    ttTags.clearSelection();
                }

                int rowindex = ttTags.getSelectedRow();
                index = r;
                if (rowindex < 0) {
                    return;
                }
                // The popup only opens when a row ended up selected and this release is the
                // platform's popup trigger.
                if (e.isPopupTrigger() && e.getComponent() instanceof JTable) {
                    jPopupMenu1.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    public TagController getTagController() {
        return tagController;
    }

    /**
     * Adds an unsaved Tag with a null id, which editarTag later treats as new. With a tag
     * selected, the new tag is appended to that tag's children in memory; a tag that already has
     * articles is refused. With nothing selected, the new tag is inserted at the top of the
     * controller list, row 0 is selected and editing starts there.
     */
    @Action
    public void agregar() {
        Tag t = getSelectedTag();
        if (t != null) {
            if (t.getArticuloList() != null && !t.getArticuloList().isEmpty()) {
                JOptionPane.showMessageDialog(getMainFrame(), "No se le pueden agregar Tags hijo ya que este Tag \n" +
                        "ya está vinculado a algunos artículos.",
                        "Alto", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The path is taken before the model is replaced, because the row number is only
            // meaningful in the current table; the path holds the Tag objects themselves.
            final int rowPadre = ttTags.getSelectedRow();
            final TreePath path = ttTags.getPathForRow(rowPadre);
            Tag newTag = new Tag(null, "", 1);
            newTag.setTagList(new ArrayList<Tag>());
            newTag.setTag(t);
            t.getTagList().add(newTag);
            // The new model is built over the same controller list, so the in-memory child just
            // added appears without reloading from the store.
            ttTags.setTreeTableModel(new TagTreeTableModel(tagController.getListaElementos(), this));
            ttTags.expandPath(path);
            final TreePath childPath = path.pathByAddingChild(newTag);
            if (childPath != null) {
                Tag parTag = (Tag) childPath.getPathComponent(1);
                if (parTag != null) {
                    expandPath(childPath, newTag);
                }
            }
        } else {
            Tag newTag = new Tag(null, "", 1);
            newTag.setTagList(new ArrayList<Tag>());
            tagController.getListaElementos().add(0, newTag);
            ttTags.setTreeTableModel(new TagTreeTableModel(tagController.getListaElementos(), this));
            ttTags.requestFocusInWindow();
            ttTags.expandRow(0);
            ttTags.setRowSelectionInterval(0, 0);
            ttTags.scrollRowToVisible(0);
            ttTags.editCellAt(0, 0);
        }
    }

    /**
     * Linear scan of the visible rows: column 0 must equal the tag's name, and column 1 must equal
     * the parent's name, or be empty for a top-level tag. The first match wins; null means no
     * visible row matches. Example: a tag named B under A matches the row whose cells read B and
     * A.
     */
    public TreePath getRowForTag(Tag t) {
        int max = ttTags.getRowCount();
        int ret = -1;
        for (int i = 0; i < max; i++) {
            String r = "";
            try {
                // A cell that throws, for example a null value on toString, is treated as an empty
                // string so the scan goes on.
                r = ttTags.getValueAt(i, 0).toString();
            } catch (Exception e) {
            }
            String p = "";
            try {
                p = ttTags.getValueAt(i, 1).toString();
            } catch (Exception e) {
            }
            if (r.equals(t.getNombre())) {
                if (t.getTag() != null) {
                    if (p.equals(t.getTag().getNombre())) {
                        ret = i;
                        break;
                    }
                } else if (p.equals("")) {
                    ret = i;
                    break;
                }
            }
        }

        return ret != -1 ? ttTags.getPathForRow(ret) : null;
    }

    // Walks the path expanding each level, then selects the row of the created tag and starts editing it
    public int expandPath(TreePath t, Tag created) {
        int i = -1;
        if (t != null) {
            Tag parent = null;
            int index = 0;
            // When the root is not a Tag, every Tag on the path passes the index <= length test,
            // so parent ends the loop as the last Tag on the path.
            int length = t.getPath().length - 2;
            for (Object o : t.getPath()) {
                if (o instanceof Tag) {
                    Tag tag = (Tag) o;
                    // A top-level tag restarts the estimate from its position in the controller
                    // list rather than adding to the previous value.
                    if (tag.getTag() == null) {
                        i = tagController.getListaElementos().indexOf(tag);
                    } else if (parent.getTagList() != null && !parent.getTagList().isEmpty()) {
                        i += parent.getTagList().indexOf(tag) + (parent.getTagList().size() > 0 ? 1 : -1);
                    }
                    if (index <= length) {
                        parent = tag;
                    }
                    // Expanding each level as it is reached makes that level's children visible
                    // before the next level's row is used.
                    if (i != -1) {
                        ttTags.expandRow(i);
                        ttTags.setRowSelectionInterval(i, i);
                        ttTags.setEditingColumn(0);
                        ttTags.setEditingRow(i);
                        ttTags.scrollRowToVisible(i);
                    }
                    index++;
                }
            }
            // Only a created tag that already has an id gets one more offset, computed from the
            // parent re-read from the controller.
            if (created.getTagId() != null) {
                parent = tagController.find(parent.getTagId());
                if (parent.getTagList() != null && !parent.getTagList().isEmpty()) {
                    i += parent.getTagList().indexOf(created) + 1;
                } else {
                    i++;
                }
            }
            if (i != -1) {
                ttTags.expandRow(i);
                ttTags.setRowSelectionInterval(i, i);
                ttTags.scrollRowToVisible(i);
                ttTags.editCellAt(i, 0);
            }
        }
        return i;
    }

    /**
     * Reloads the controller's results and then rebuilds the table, keeping the toggle's expand
     * state.
     */
    @Action
    public void recargar() {
        tagController.actualizarResultadosPermancerEnPagina();
        actualizaTabla();
    }

    /**
     * A new model is built on every call, so expansion is lost and is redone from the toggle; the
     * controller can also reach this method through the setITabla registration.
     */
    public void actualizaTabla() {
        ttTags.setTreeTableModel(new TagTreeTableModel(tagController.getListaElementos(), this));
        if (bToogleExpandir.isSelected()) {
            ttTags.expandAll();
        } else {
            ttTags.collapseAll();
        }
    }

    /**
     * Null when no row is selected or when the last component of the row's path is not a Tag.
     */
    public Tag getSelectedTag() {
        Tag t = null;
        int row = ttTags.getSelectedRow();
        if (row != -1) {
            TreePath path = ttTags.getPathForRow(row);
            Object o = path.getLastPathComponent();
            if (o instanceof Tag) {
                t = (Tag) o;
            }
        }
        return t;
    }

    /**
     * Only tags with an id count as saved and can be deleted; unsaved new rows are ignored. A tag
     * with articles or child tags is refused. After confirmation the tag is saved with status -1
     * through editarNubeConHis, rather than removed here, and then the list is reloaded.
     */
    @Action
    public void eliminar() {
        Tag t = getSelectedTag();
        if (t != null && (t.getTagId() != null)) {
            if (t.getArticuloList() != null && !t.getArticuloList().isEmpty()) {
                JOptionPane.showMessageDialog(getMainFrame(), "No se puede eliminar esta Tag ya que aún está vinculada a algunos artículos.",
                        "Alto", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (t.getTagList() != null && !t.getTagList().isEmpty()) {
                JOptionPane.showMessageDialog(getMainFrame(), "No se puede eliminar esta Tag ya que contiene Tags hijos.",
                        "Alto", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (JOptionPane.showConfirmDialog(getMainFrame(), "¿Desea realmente eliminar esta Tag?",
                    "Pregunta", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // The path is captured before the reload, because the rebuild changes the rows; it
                // is used afterwards to re-open the parent.
                int row = ttTags.getSelectedRow();
                TreePath tp = null;
                if (row != -1) {
                    tp = ttTags.getPathForRow(row);
                }
                try {
                    t.setStatus(-1);
                    tagController.editarNubeConHis(t);
                    tagController.actualizarResultadosPermancerEnPagina();
                    actualizaTabla();
                    // Re-expands the parent after the rebuild, since actualizaTabla may have
                    // collapsed everything when the toggle is off.
                    if (tp != null && tp.getParentPath() != null) {
                        ttTags.expandPath(tp.getParentPath());
                    }
                } catch (Exception e) {
                    Logger.getLogger(PTags.class.getName()).log(Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Builds the widgets, wires the listeners and lays out the panel; bindingGroup.bind runs last,
     * so the binding is active only once every component exists.
     */
    private void initComponents() {
        bindingGroup = new BindingGroup();

        jPopupMenu1 = new JPopupMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        jLabel1 = new JLabel();
        tfBusqueda = new JTextField();
        jScrollPane1 = new JScrollPane();
        // Table subclass: mouse events that throw during dispatch are ignored, and text editors
        // end editing on focus loss and select all their text, so typing replaces the old name.
        ttTags = new JXTreeTable(new TagTreeTableModel(tagController.getListaElementos(), this)) {

            @Override
            protected void processMouseEvent(MouseEvent e) {
                if (e != null) {
                    try {
                        super.processMouseEvent(e);
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public Component prepareEditor(TableCellEditor editor, int row, int column) {
                Component c = super.prepareEditor(editor, row, column);
                if (c instanceof JTextComponent) {
                    ((JTextField) c).putClientProperty("terminateEditOnFocusLost",
                            Boolean.TRUE);
                    ((JTextField) c).selectAll();
                }
                return c;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return super.isCellEditable(row, column);
            }
        }
        ;
        jLabel2 = new JLabel();
        bToogleExpandir = new JToggleButton();
        jPanel2 = new JPanel();
        // The pager is built on the same controller that supplies the rows, and on the table
        // components it receives.
        jPagePanel1 = new JPagePanel(tagController, new JComponent[]{ttTags, ttTags.getColumnControl()});

        jMenuItem1.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        jMenuItem1.setIcon(new ImageIcon(getClass().getResource("/jalralio/setags/resources/add16.png")));
        jMenuItem1.setText("Agregar Tag");
        jMenuItem1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem1);

        jMenuItem2.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        jMenuItem2.setIcon(new ImageIcon(getClass().getResource("/jalralio/setags/resources/delete16.png")));
        jMenuItem2.setText("Eliminar");
        jMenuItem2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem2);

        setOpaque(false);

        jLabel1.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/jalralio/setags/resources/search16.png")));
        jLabel1.setText("Buscar:");

        tfBusqueda.setFont(new Font("Lucida Sans", Font.BOLD, 12));

        // Two-way binding between the controller's busqueda and the search field text; a null or
        // unreadable source shows "-".
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${tagController.busqueda}"), tfBusqueda, BeanProperty.create("text"));
        binding.setSourceNullValue("-");
        binding.setSourceUnreadableValue("-");
        bindingGroup.addBinding(binding);

        tfBusqueda.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                tfBusquedaFocusGained(evt);
            }
        });
        tfBusqueda.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                tfBusquedaKeyPressed(evt);
            }
        });

        // The open and closed icons are an empty image, so expanded and collapsed nodes are marked
        // by the expanded and collapsed icons.
        ttTags.setClosedIcon(new ImageIcon(getClass().getResource("/jalralio/setags/resources/empty.png")));
        ttTags.setCollapsedIcon(new ImageIcon(getClass().getResource("/jalralio/setags/resources/tag16.png")));
        ttTags.setComponentPopupMenu(jPopupMenu1);
        ttTags.setExpandedIcon(new ImageIcon(getClass().getResource("/jalralio/setags/resources/tree16.png")));
        ttTags.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        ttTags.setLeafIcon(new ImageIcon(getClass().getResource("/jalralio/setags/resources/tag16.png")));
        ttTags.setOpenIcon(new ImageIcon(getClass().getResource("/jalralio/setags/resources/empty.png")));
        ttTags.setRowHeight(32);
        // Single selection, which getSelectedTag and the row handling assume.
        ttTags.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ttTags.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                ttTagsMousePressed(evt);
            }

            @Override
            public void mouseClicked(MouseEvent evt) {
                ttTagsMouseClicked(evt);
            }
        });
        ttTags.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                ttTagsKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(ttTags);

        jLabel2.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        jLabel2.setForeground(new Color(0, 0, 102));
        jLabel2.setText("Nota: Desde este módulo usted podrá administrar Tags (Etiquetas) que le ayudarán a agrupar o clasificar sus artículos.");

        bToogleExpandir.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        bToogleExpandir.setIcon(new ImageIcon(getClass().getResource("/jalralio/setags/resources/expand16.png")));
        bToogleExpandir.setText("Expandir Todo");
        bToogleExpandir.setToolTipText("Expande / Colapsa los todos los elementos de la tabla.");
        bToogleExpandir.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                bToogleExpandirActionPerformed(evt);
            }
        });

        jPanel2.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(205, 205, 205)));
        jPanel2.setOpaque(false);
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        jPanel2.add(jPagePanel1);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1).addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 769, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(tfBusqueda).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(bToogleExpandir, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(tfBusqueda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(bToogleExpandir)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE).addGap(7, 7, 7).addComponent(jLabel2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        bindingGroup.bind();
    }

    /**
     * Focusing the search field leaves no selected tag, which agregar treats as a request for a
     * top-level tag.
     */
    private void tfBusquedaFocusGained(FocusEvent evt) {
        ttTags.clearSelection();
    }

    /**
     * Only adds when a row is selected, so adding from the popup always creates a child of that
     * row.
     */
    private void jMenuItem1ActionPerformed(ActionEvent evt) {

        int selectedRow = ttTags.getSelectedRow();
        if (selectedRow != -1) {
            agregar();
        }
    }

    /**
     * Keeps the button's text and icon in step with the state: selected means expanded with a
     * collapse action offered, unselected means collapsed.
     */
    private void bToogleExpandirActionPerformed(ActionEvent evt) {
        if (bToogleExpandir.isSelected()) {
            bToogleExpandir.setText("Colapsar Todo");
            ttTags.expandAll();
            bToogleExpandir.setIcon(new ImageIcon(getClass().getResource("/jalralio/setags/resources/collapse16.png")));
        } else {
            bToogleExpandir.setText("Expandir Todo");
            ttTags.collapseAll();
            bToogleExpandir.setIcon(new ImageIcon(getClass().getResource("/jalralio/setags/resources/expand16.png")));
        }
    }

    /**
     * Left collapses and Right expands the selected row; Up on the first row moves focus to the
     * search field.
     */
    private void ttTagsKeyPressed(KeyEvent evt) {
        int i = ttTags.getSelectedRow();
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_LEFT:
                if (i != -1) {
                    ttTags.collapseRow(i);
                }
                break;
            case KeyEvent.VK_UP:
                if (i == 0) {
                    tfBusqueda.requestFocus();
                }
                break;
            case KeyEvent.VK_RIGHT:
                if (i != -1) {
                    ttTags.expandRow(i);
                }
                break;
            default:
                break;
        }
    }

    private void jMenuItem2ActionPerformed(ActionEvent evt) {
        eliminar();
    }

    /**
     * Down moves focus to the table and selects its first row, but only when there are rows to
     * select.
     */
    private void tfBusquedaKeyPressed(KeyEvent evt) {
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_DOWN:
                if (ttTags.getRowCount() > 0) {
                    ttTags.requestFocus();
                    ttTags.setRowSelectionInterval(0, 0);
                }
                break;
            default:
                break;
        }
    }

    private void ttTagsMousePressed(MouseEvent evt) {
    }

    /**
     * A right click prints the row under the pointer to standard output.
     */
    private void ttTagsMouseClicked(MouseEvent evt) {
        if (evt.getButton() == MouseEvent.BUTTON3) {
            System.out.println("Row: " + ttTags.rowAtPoint(evt.getPoint()));
        }
    }

    public void recuperarFocus() {
    }

    /**
     * Order matters: the controller needs its factory and this panel as its table before
     * actualizarResultados loads data.
     */
    public void initEntityManagerFactory(EntityManagerFactory emf) {
        tagController.setEntityManagerFactory(emf);
        tagController.setITabla(this);
        tagController.actualizarResultados();
    }

    public void onSelected() {
        actualizaTabla();
    }

    /**
     * The controller also serves as the paginator.
     */
    public Paginado getPaginado() {
        return tagController;
    }

    /**
     * Saves an edited tag. New tags (null id) are created unless existeTag finds a match; in that
     * case the user is asked to recover the deleted tag of that name, which is saved with status
     * 1. Existing tags are saved with editarNubeConHis. Save failures are logged. When puedeEditar
     * rejects the tag, a duplicate-name message is shown and nothing is saved. In every case the
     * list is reloaded, the table rebuilt, and the parent of the edited row is selected and
     * expanded.
     */
    @Override
    public void editarTag(Tag t) {
        if (t != null) {
            // The selected path is taken before the reload, because the rebuild changes the rows.
            int row = ttTags.getSelectedRow();
            TreePath tp = null;
            if (row != -1) {
                tp = ttTags.getPathForRow(row);
            }
            if (tagController.puedeEditar(t)) {
                try {
                    if (t.getTagId() == null) {
                        Tag nt = tagController.existeTag(t);
                        if (nt == null) {
                            tagController.crearConHis(t);
                        } else {
                            if (JOptionPane.showConfirmDialog(getMainFrame(), "Existe una tag eliminada con este nombre ¿Desea recuperarla?",
                                    "Pregunta", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                nt.setStatus(1);
                                tagController.editarNubeConHis(nt);
                                // After a recovery, the path is replaced by the recovered tag's
                                // current row, so the reselection follows that tag; it is null
                                // when no row matches.
                                tp = getRowForTag(nt);
                            }
                        }
                    } else {
                        tagController.editarNubeConHis(t);
                    }
                } catch (Exception ex) {
                    Logger.getLogger(PTags.class.getName()).log(Level.SEVERE, null, ex);
                }
                tagController.actualizarResultadosPermancerEnPagina();
            } else {
                JOptionPane.showMessageDialog(getMainFrame(), "No se puede establecer este nombre ya que se encontró otra tag con el mismo. Cambielo para poder continuar.");
                tagController.actualizarResultadosPermancerEnPagina();
            }
            actualizaTabla();
            if (tp != null) {
                ttTags.scrollPathToVisible(tp.getParentPath());
                // getRowForPath gives -1 when the parent is not visible; setRowSelectionInterval
                // then throws IllegalArgumentException, which is caught here and also skips
                // expandPath.
                int index = ttTags.getRowForPath(tp.getParentPath());
                try {
                    ttTags.setRowSelectionInterval(index, index);
                    ttTags.expandPath(tp.getParentPath());
                } catch (Exception ex) {
                }
            }
        }
    }
}
