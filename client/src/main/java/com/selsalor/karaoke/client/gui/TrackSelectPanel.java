/*
 * A panel showing the same sortable, styled track table as the select dialog, meant to be embedded
 * in a TrackDownloadDialog that is registered through setParent. Data arrives through setTableData
 * or readPlaylistFromFile. getTrackSelection reads the current row on demand instead of waiting
 * for a button, rebuilding a colon-joined string and parsing it into a KTrackInfo. EnterKeyPressed
 * and displaySearchText forward to the parent dialog, so setParent must be called before either is
 * used. Key presses and setFocus both select the top rows and move focus into the table.
 */
package com.selsalor.karaoke.client.gui;

import com.selsalor.karaoke.client.gui.table.CustomTable;
import com.selsalor.karaoke.client.gui.table.CustomTableHeaderRenderer;
import com.selsalor.karaoke.client.gui.table.CustomTableModel;
import com.selsalor.karaoke.client.gui.table.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * 
 * This class lists the available track with user.
 * By default tracks.list is read, but we can open any playlist file
 */
public class TrackSelectPanel extends JPanel implements KeyListener
{
    private static final int COLUMN_COUNT = 10;
    /**
     * Header labels differ from the dialog's copy only in column 3 ("Singers" instead of
     * "Vocals"); the cell contents come from the same getters.
     */
    private static final String TRACK = "Track";

    // columns displayed in the Table
    private static final String [] COLUMN_NAMES = new String[] 
    {
        "Title",
        "Album",
        "Year",
        "Singers",
        "Music",
        "Lyrics",
        "Language",
        "Performed by",
        "Track",
        "Size(MB)"
    };

    private static final String COLUMN_WIDTHS = "180, 120, 40, 100, 100, 100, 40, 100, 60, 80";
    
    private static final String SEPARATOR = ":";
    
    private CustomTable table;
    private CustomTableModel model;
    private TableSorter sorter;

    /**
     * Default table background color
     */
    public static final Color DD_TABLE_BG_COLOR = new Color(167, 168, 169);

    /**
     * Default table text color
     */
    public static final Color DD_TABLE_FG_COLOR = new Color(21, 21, 21);

    /**
     * Default table header text color
     */
    public static final Color DD_TABLE_HEADER_FG_COLOR = new Color(0, 16, 17);

    /**
     * Default table header background color
     */
    public static final Color DD_TABLE_HEADER_BG_COLOR = new Color(48, 165, 170);

    /**
     * Color of the cell selection on a table
     */
    public static final Color DD_TABLE_SEL_BG_COLOR = new Color(107, 111, 117);

    /**
     * Color of the text selection on a table
     */
    public static final Color DD_TABLE_SEL_FG_COLOR = new Color(201, 202, 202);

    /**
     * Default font for table
     */
    public static final Font TABLE_FONT = new Font("Arial", Font.PLAIN, 12);

    /**
     * Overwritten with a freshly parsed KTrackInfo on every successful getTrackSelection call.
     */
    private KTrackInfo trackSelection  = null;
    private JScrollPane scrollpane;
    /**
     * Stays null until setParent is called; EnterKeyPressed and displaySearchText dereference it
     * without a check.
     */
    private TrackDownloadDialog trackDownloadDialog;

    public TrackSelectPanel() 
    {
        setSize(600, 400);
        setLayout(new BorderLayout());

        model = new CustomTableModel(new Object[0][0], COLUMN_NAMES);
        model.setColumnCount(COLUMN_NAMES.length);
        
        sorter = new TableSorter(model);
        
        table  = new CustomTable(sorter, this);
        table.setCellSelectionEnabled(false);
        table.setRowSelectionAllowed(true);
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(true);
        header.setResizingAllowed(true);

        header.setDefaultRenderer(new CustomTableHeaderRenderer(table));
        table.setForeground(DD_TABLE_FG_COLOR);
        table.setBackground(DD_TABLE_BG_COLOR);
        table.setFont(TABLE_FONT);
        table.setSelectionBackground(DD_TABLE_SEL_BG_COLOR);
        table.setSelectionForeground(DD_TABLE_SEL_FG_COLOR);

        // The 20-pixel row height is also assumed by scrollToRow; change both together.
        table.setRowHeight(20); // otherwise it's 16
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrollpane = new JScrollPane(table);   
        add(scrollpane, BorderLayout.CENTER);
    }
    
    public void setParent(TrackDownloadDialog tdd)
    {
        trackDownloadDialog = tdd;
    }
    
    /**
     * Converts a row index to a pixel offset using the 20-pixel row height, so row 5 scrolls to
     * 100. The scroll bar's model clamps values beyond its range.
     */
    public void scrollToRow(int row)
    {
        scrollpane.getVerticalScrollBar().setValue(row*20);
    }
    
    /**
     * Passes the Enter key straight through to the owning dialog.
     */
    public void EnterKeyPressed()
    {
        trackDownloadDialog.EnterKeyPressed();
    }
    
    /**
     * Passes search text through to the owning dialog.
     */
    public void displaySearchText(String t)
    {
        trackDownloadDialog.displaySearchText(t);
    }

    /**
     * 
     * @param rowData
     *            - ArrayList of KTrackInfo objects or track strings
     */
    public void setTableData(ArrayList rowData) 
    {
        // convert KTrackInfo objects into table rowData
        // here is where we extract the pieces that will be displayed
        int rowCount = rowData.size();
        Object[][] dataVector = new Object[rowCount][COLUMN_COUNT];
        
        for (int i=0; i<rowCount; i++) 
        {
            Object data = rowData.get(i);
            KTrackInfo info = null;
            
            // Elements must be KTrackInfo or String; for any other element, info stays null when
            // the getters below are called.
            if (data instanceof KTrackInfo)
                info = (KTrackInfo) rowData.get(i);
            else if (data instanceof String)
                info = new KTrackInfo((String) data);

            dataVector[i][0] = info.getTitle();
            dataVector[i][1] = info.getAlbum();
            // getTrackSelection casts columns 2 and 9 back to Integer, so year and file size must
            // be stored as Integer values.
            dataVector[i][2] = info.getYear();
            dataVector[i][3] = info.getVocals();
            dataVector[i][4] = info.getMusic();
            dataVector[i][5] = info.getLyrics();
            dataVector[i][6] = info.getLanguage();
            dataVector[i][7] = info.getPerformedBy();
            dataVector[i][8] = info.getFilename();
            dataVector[i][9] = info.getFileSize(); // megabytes
        }
        // Replaces every row, rebinds the sorter and sorts by title ascending. Widths are applied
        // afterwards so they land on the column model as it stands after the data change.
        model.setDataVector(dataVector, COLUMN_NAMES);
        sorter.setModel(model);
        sorter.sortByColumn(0, true);
        initializeColumnWidths();
    }
    
    /**
     * 
     * @param filename - The text file that contains the tracks, one per line
     */
    public void readPlaylistFromFile(String filename)
    {
        // Any failure, such as a missing file or a line KTrackInfo rejects, is printed and
        // setTableData is skipped, so existing rows remain.
        try (FileReader reader = new FileReader(filename))
        {
            BufferedReader br = new BufferedReader(reader);
            String info = null;
            
            ArrayList tlist = new ArrayList();
            
            while((info=br.readLine())!=null)
            {
                KTrackInfo ktrack = new KTrackInfo(info);
                tlist.add(ktrack);
            }
            
            this.setTableData(tlist);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Recomputes from the live selection on each call, so two calls with different rows selected
     * return different tracks. With no selection it returns null and leaves the previous
     * trackSelection value untouched.
     */
    public KTrackInfo getTrackSelection()
    {
        int row = table.getSelectedRow();
        
        if (row < 0) 
        {
            return null;
        }

        // The ten cells are joined with ":" in column order, without a trailing separator. For
        // example, year 1999 and size 4 appear as "…:1999:…:4".
        String rowData = "";
        TableModel tmodel = table.getModel();
        rowData = rowData + tmodel.getValueAt(row, 0) + SEPARATOR;
        rowData = rowData + tmodel.getValueAt(row, 1) + SEPARATOR;
        rowData = rowData + ((Integer)tmodel.getValueAt(row,2)).intValue() + SEPARATOR;
        rowData = rowData + tmodel.getValueAt(row, 3) + SEPARATOR;
        rowData = rowData + tmodel.getValueAt(row, 4) + SEPARATOR;
        rowData = rowData + tmodel.getValueAt(row, 5) + SEPARATOR;
        rowData = rowData + tmodel.getValueAt(row, 6) + SEPARATOR;
        rowData = rowData + tmodel.getValueAt(row, 7) + SEPARATOR;
        rowData = rowData + tmodel.getValueAt(row, 8) + SEPARATOR;
        rowData = rowData + ((Integer)tmodel.getValueAt(row,9)).intValue();

        this.trackSelection = new KTrackInfo(rowData);
        return this.trackSelection;
    }

    /**
     * Assigns COLUMN_WIDTHS entries to columns 0, 1, 2 and so on. A token that fails to parse
     * skips the increment, so the following width is applied to that same column instead.
     */
    private void initializeColumnWidths() 
    {
        String strWidth = "";
        int modelIndex = 0;
        
        int columnCount = sorter.getColumnCount();
        TableColumnModel columnModel = table.getColumnModel();
        StringTokenizer tokens = new StringTokenizer(COLUMN_WIDTHS, ",");
        
        while (tokens.hasMoreTokens() && modelIndex < columnCount) 
        {
            int colWidth = 10;
            
            try 
            {
                strWidth = tokens.nextToken().trim();
                colWidth = Integer.parseInt(strWidth);
                TableColumn tableColumn = columnModel.getColumn(modelIndex++);
                tableColumn.setWidth(colWidth);
                tableColumn.setPreferredWidth(colWidth);
                tableColumn.setMaxWidth(800);
                tableColumn.setMinWidth(10);
            } 
            
            catch (NumberFormatException e) 
            {
                // Logs the bad token; the loop continues with the next token for the same column.
                System.out.println("initializeColumnWidths() : Illegal width " + strWidth);
            } 
            catch (NoSuchElementException e) 
            {
                System.out.println("initializeColumnWidths() : Illegal string " + COLUMN_WIDTHS);
            }
        }
    }
    /**
     * Selects rows 0 and 1, or the one row a table of one row holds; an empty table selects
     * nothing.
     */
    public void setFocus()
    {
        // Only the start and end rows of the selection are computed here; requestFocus afterwards
        // lets keyboard navigation begin from them.
        if (table.getRowCount() > 0) table.setRowSelectionInterval(0, Math.min(1, table.getRowCount() - 1));
        table.requestFocus();
    }
    /**
     * Each key press this listener receives repeats setFocus, resetting the selection to the top
     * rows and pulling focus into the table.
     */
    public void keyPressed(KeyEvent e)
    {
        if (table.getRowCount() > 0) table.setRowSelectionInterval(0, Math.min(1, table.getRowCount() - 1));
        table.requestFocus();
    }
    public void keyReleased(KeyEvent e)
    {
    }
    public void keyTyped(KeyEvent e)
    {
        
    }
}
