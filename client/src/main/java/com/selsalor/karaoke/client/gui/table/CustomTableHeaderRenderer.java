/*
 * Paints the track tables' header cells. The constructor sets the colours from TrackSelectPanel,
 * the table header's font, centred text and the look-and-feel's header cell border. Each call then
 * changes only the text, so one instance serves every header cell.
 */
package com.selsalor.karaoke.client.gui.table;

import com.selsalor.karaoke.client.gui.TrackSelectPanel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Header cells in the track tables' header colours.
 */
public class CustomTableHeaderRenderer extends DefaultTableCellRenderer {

    public CustomTableHeaderRenderer(JTable table) {
        setForeground(TrackSelectPanel.DD_TABLE_HEADER_FG_COLOR);
        setBackground(TrackSelectPanel.DD_TABLE_HEADER_BG_COLOR);
        setFont(table.getTableHeader().getFont());
        setHorizontalAlignment(CENTER);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setText(value == null ? "" : value.toString());
        return this;
    }
}
