package com.selsalor.karaoke.client.gui.table;

import javax.swing.table.DefaultTableModel;

/**
 * A DefaultTableModel whose cells can't be edited; the track tables rebuild their rows from the
 * cells.
 */
public class CustomTableModel extends DefaultTableModel {

    public CustomTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
