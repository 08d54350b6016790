/*
 * Holds the tag list shown by the Tags module and the paging state behind it, using a short-lived
 * EntityManager from the set factory for each read or write. Every search change and page move
 * ends in cargar, which recounts the matching rows, clamps the page, fetches that slice and prunes
 * inactive tags. cargar then fires listaElementos and calls the IActualizaTabla callback, so both
 * the factory and the callback must be set before any load. Writes run through enTransaccion.
 */
package jalralio.smodulos.controller;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.TypedQuery;

import jalralio.smodulos.inter.IActualizaTabla;
import jalralio.smodulos.jpa.Tag;
import jalralio.smodulos.util.Paginado;

/**
 * Loads the active top-level tags page by page, filtered by the search text, and stores tags.
 */
public class TagController implements Paginado {

    /**
     * Rows per page; both the page count and each slice's offset derive from it.
     */
    private static final int TAMANO_PAGINA = 20;
    /**
     * Shared tail of the count and list queries, so both see the same rows: active top-level tags
     * whose upper-cased name contains the search text.
     */
    private static final String FILTRO = " FROM Tag t WHERE t.tag IS NULL AND t.status = :status AND UPPER(t.nombre) LIKE :busqueda";
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private EntityManagerFactory emf;
    private IActualizaTabla iTabla;
    private List<Tag> listaElementos = new ArrayList<Tag>();
    private String busqueda = "";
    private int pagina = 1;
    private int totalPaginas = 1;

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }

    public void setITabla(IActualizaTabla iTabla) {
        this.iTabla = iTabla;
    }

    public List<Tag> getListaElementos() {
        return listaElementos;
    }

    public String getBusqueda() {
        return busqueda;
    }

    public void setBusqueda(String busqueda) {
        String old = this.busqueda;
        this.busqueda = busqueda;
        // Reloads from page 1 before notifying, so listeners see the new text with its results
        // already loaded.
        actualizarResultados();
        changeSupport.firePropertyChange("busqueda", old, busqueda);
    }

    public void actualizarResultados() {
        cargar(1);
    }

    public void actualizarResultadosPermancerEnPagina() {
        cargar(pagina);
    }

    public int getPagina() {
        return pagina;
    }

    public int getTotalPaginas() {
        return totalPaginas;
    }

    public void primeraPagina() {
        cargar(1);
    }

    public void anteriorPagina() {
        cargar(pagina - 1);
    }

    public void siguientePagina() {
        cargar(pagina + 1);
    }

    public void ultimaPagina() {
        // cargar keeps the page within the count it reads
        cargar(Integer.MAX_VALUE);
    }

    /**
     * Loads page p, kept within the pages there are, then tells the listeners and the table.
     */
    private void cargar(int p) {
        EntityManager em = emf.createEntityManager();
        try {
            String texto = "%" + busqueda.toUpperCase() + "%";
            long total = em.createQuery("SELECT COUNT(t)" + FILTRO, Long.class)
                    .setParameter("status", 1).setParameter("busqueda", texto).getSingleResult();
            // Ceiling division with at least one page: 0 rows give 1 page, 20 give 1, and 21 give
            // 2.
            totalPaginas = Math.max(1, (int) ((total + TAMANO_PAGINA - 1) / TAMANO_PAGINA));
            // Clamps p into 1..totalPaginas: Integer.MAX_VALUE from ultimaPagina becomes the last
            // page, and 0 from anteriorPagina on page 1 stays 1.
            pagina = Math.max(1, Math.min(p, totalPaginas));
            TypedQuery<Tag> q = em.createQuery("SELECT t" + FILTRO + " ORDER BY t.nombre", Tag.class)
                    .setParameter("status", 1).setParameter("busqueda", texto);
            // Page 2 starts at offset 20 and takes up to 20 rows; ordering by name keeps the
            // slices stable between loads.
            listaElementos = activas(q.setFirstResult((pagina - 1) * TAMANO_PAGINA).setMaxResults(TAMANO_PAGINA).getResultList());
        } finally {
            em.close();
        }
        changeSupport.firePropertyChange("listaElementos", null, listaElementos);
        iTabla.actualizaTabla();
    }

    // Keeps the active tags, each with only its active children, so a deleted child neither shows
    // nor counts as a child.
    private List<Tag> activas(List<Tag> tags) {
        List<Tag> lista = new ArrayList<Tag>();
        for (Tag t : tags) {
            if (t.getStatus() == 1) {
                t.setTagList(activas(t.getTagList()));
                lista.add(t);
            }
        }
        return lista;
    }

    public void crearConHis(Tag t) {
        enTransaccion(em -> {
            // Replaces the given parent with the managed instance found by its id, so persist
            // links the new tag to the stored parent.
            if (t.getTag() != null) {
                t.setTag(em.find(Tag.class, t.getTag().getTagId()));
            }
            em.persist(t);
        });
    }

    public void editarNubeConHis(Tag t) {
        // Renames and status changes both go this way; merge copies the detached tag's state onto
        // its stored row.
        enTransaccion(em -> em.merge(t));
    }

    // Runs the work in one transaction, rolled back when it fails.
    private void enTransaccion(Consumer<EntityManager> trabajo) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            trabajo.accept(em);
            em.getTransaction().commit();
        } finally {
            // The transaction is still active here only when the work or the commit threw, so a
            // failed write is rolled back.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    public Tag find(Integer id) {
        EntityManager em = emf.createEntityManager();
        try {
            return em.find(Tag.class, id);
        } finally {
            em.close();
        }
    }

    /**
     * False when another active tag has this tag's name.
     */
    public boolean puedeEditar(Tag t) {
        for (Tag o : porNombre(t.getNombre(), 1)) {
            // Equality by id lets the tag being renamed match its own stored row; an unsaved tag
            // with a null id matches none.
            if (!o.equals(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The deleted tag with this tag's name, or null.
     */
    public Tag existeTag(Tag t) {
        List<Tag> l = porNombre(t.getNombre(), -1);
        // When several deleted tags share the name, the first returned is used.
        return l.isEmpty() ? null : l.get(0);
    }

    private List<Tag> porNombre(String nombre, int status) {
        EntityManager em = emf.createEntityManager();
        try {
            return em.createQuery("SELECT t FROM Tag t WHERE t.nombre = :nombre AND t.status = :status", Tag.class)
                    .setParameter("nombre", nombre).setParameter("status", status).getResultList();
        } finally {
            em.close();
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
