/*
 * Presents another TableModel's rows reordered by one column without copying its cells. An array
 * maps each shown row to a model row, and every read or write passes through it. The sorter
 * listens to its model. On any model change it rebuilds the map in model order, sorts it again by
 * the remembered column and direction, and passes the event on to its own listeners.
 */
package com.selsalor.karaoke.client.gui.table;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another TableModel sorted by one column. Row n of the sorter is row
 * indexes[n] of the model, so the tables read their rows through it.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private TableModel model;
    /**
     * indexes[n] is the model row shown at row n. Its length is the sorter's row count, so it must
     * be rebuilt whenever the model's row count changes.
     */
    private Integer[] indexes = new Integer[0];
    /**
     * -1 means no sort yet: sort() then returns at once and the rows stay in model order.
     */
    private int sortColumn = -1;
    private boolean ascending = true;

    public TableSorter(TableModel model) {
        setModel(model);
    }

    public void setModel(TableModel model) {
        // Detaches from the old model so its later events no longer reorder this sorter.
        if (this.model != null) {
            this.model.removeTableModelListener(this);
        }
        this.model = model;
        model.addTableModelListener(this);
        reallocateIndexes();
        fireTableStructureChanged();
    }

    /**
     * Values compare by their natural order, empty cells first; equal rows keep the model's
     * order.
     */
    public void sortByColumn(final int column, boolean ascending) {
        this.sortColumn = column;
        this.ascending = ascending;
        sort();
        fireTableDataChanged();
    }

    private void sort() {
        if (sortColumn < 0 || sortColumn >= model.getColumnCount()) {
            return;
        }
        Comparator<Integer> byValue = new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                Object va = model.getValueAt(a, sortColumn);
                Object vb = model.getValueAt(b, sortColumn);
                // Empty cells sort first: a null against a value gives -1, and two nulls are
                // equal.
                if (va == null || vb == null) {
                    return va == null ? (vb == null ? 0 : -1) : 1;
                }
                if (va instanceof Comparable && va.getClass().equals(vb.getClass())) {
                    return ((Comparable) va).compareTo(vb);
                }
                // Cells of different classes, or ones that are not Comparable, compare as text. An
                // Integer 10 against the String "9" compares "10" with "9", so 10 comes first.
                return va.toString().compareTo(vb.toString());
            }
        };
        // Arrays.sort on objects is stable, and reversed() still returns 0 for equal rows, so ties
        // keep model order either way. Descending also moves empty cells last.
        Arrays.sort(indexes, ascending ? byValue : byValue.reversed());
    }

    private void reallocateIndexes() {
        indexes = new Integer[model.getRowCount()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
    }

    /**
     * The map is rebuilt before sorting because the model's row count may have changed, and any
     * earlier order is dropped.
     */
    public void tableChanged(TableModelEvent e) {
        reallocateIndexes();
        sort();
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
    }

    public int getRowCount() {
        return indexes.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(indexes[row], column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(indexes[row], column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, indexes[row], column);
    }
}
