/*
 * Adapts the tag lists to a SwingX tree table, where the root is a plain List and every other node
 * is a Tag. hijos picks the child list for either kind of node, so the three child lookups work
 * the same on both. Only names in column 0 can be edited. An edit sets the name on the Tag itself
 * and then hands the tag to the IEditarTag callback.
 */
package jalralio.setags.util;

import java.util.List;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

import jalralio.smodulos.jpa.Tag;

/**
 * The tags as a tree table: the hidden root is the list of top-level tags, and each tag's
 * children are its tagList. Column 0 is the name, column 1 the parent's name.
 */
public class TagTreeTableModel extends AbstractTreeTableModel {

    private static final String[] COLUMNAS = {"Nombre", "Tag Padre"};
    private final IEditarTag iEditarTag;

    public TagTreeTableModel(List<Tag> tags, IEditarTag iEditarTag) {
        super(tags);
        this.iEditarTag = iEditarTag;
    }

    /**
     * A list node is its own child list, and a Tag node gives its tagList.
     */
    private List<?> hijos(Object node) {
        return node instanceof Tag ? ((Tag) node).getTagList() : (List<?>) node;
    }

    @Override
    public int getColumnCount() {
        return COLUMNAS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNAS[column];
    }

    @Override
    public Object getValueAt(Object node, int column) {
        if (!(node instanceof Tag)) {
            return null;
        }
        Tag t = (Tag) node;
        if (column == 0) {
            return t.getNombre();
        }
        // Column 1 is null for a top-level tag.
        return t.getTag() != null ? t.getTag().getNombre() : null;
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        return column == 0 && node instanceof Tag;
    }

    @Override
    public void setValueAt(Object value, Object node, int column) {
        // Casts without a check, relying on isCellEditable to allow only Tag nodes in column 0.
        Tag t = (Tag) node;
        t.setNombre((String) value);
        iEditarTag.editarTag(t);
    }

    @Override
    public Object getChild(Object parent, int index) {
        return hijos(parent).get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return hijos(parent).size();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return hijos(parent).indexOf(child);
    }
}
