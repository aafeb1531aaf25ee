package com.selsalor.karaoke.client.gui.table;

import com.selsalor.karaoke.client.gui.TrackSelectPanel;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A track table. When its owner is a TrackSelectPanel, typed letters search the first column by
 * prefix and select the row found, and Enter calls the owner's EnterKeyPressed.
 */
public class CustomTable extends JTable {

    /** Typed letters more than this many ms apart start a new search. */
    private static final long SEARCH_RESET_MS = 1000;

    private String searchText = "";
    private long lastKeyTime;

    public CustomTable(TableModel model, Component owner) {
        super(model);
        if (owner instanceof TrackSelectPanel) {
            final TrackSelectPanel panel = (TrackSelectPanel) owner;
            addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        e.consume();
                        panel.EnterKeyPressed();
                    }
                }

                public void keyTyped(KeyEvent e) {
                    char c = e.getKeyChar();
                    if (Character.isISOControl(c) || c == KeyEvent.CHAR_UNDEFINED) {
                        return;
                    }
                    e.consume();
                    searchTyped(panel, c, e.getWhen());
                }
            });
        }
    }

    private void searchTyped(TrackSelectPanel panel, char c, long when) {
        if (when - lastKeyTime > SEARCH_RESET_MS) {
            searchText = "";
        }
        lastKeyTime = when;
        searchText += c;
        panel.displaySearchText(searchText);
        String prefix = searchText.toLowerCase();
        for (int row = 0; row < getRowCount(); row++) {
            Object value = getModel().getValueAt(row, 0);
            if (value != null && value.toString().toLowerCase().startsWith(prefix)) {
                setRowSelectionInterval(row, row);
                panel.scrollToRow(row);
                return;
            }
        }
    }
}
