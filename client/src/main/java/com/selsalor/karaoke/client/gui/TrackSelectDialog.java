/*
 * A modal-capable dialog that lists tracks in a sortable, styled table and lets the user pick one.
 * Rows come from setTableData, either directly or through readPlaylistFromFile, which turns each
 * line of a text file into a KTrackInfo. The expected order is: construct, load data, show, then
 * call getTrackSelection. OK rebuilds a colon-joined string from the selected row and parses it
 * back into a KTrackInfo held in trackSelection. Cancel clears that field. Both buttons close the
 * dialog.
 */
package com.selsalor.karaoke.client.gui;

import com.selsalor.karaoke.client.gui.table.CustomTable;
import com.selsalor.karaoke.client.gui.table.CustomTableHeaderRenderer;
import com.selsalor.karaoke.client.gui.table.CustomTableModel;
import com.selsalor.karaoke.client.gui.table.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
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
public class TrackSelectDialog extends JDialog implements ActionListener 
{
    /**
     * Must equal COLUMN_NAMES.length; setTableData and actionPerformed address cells by the fixed
     * indices 0 to 9.
     */
    private static final int COLUMN_COUNT = 10;
    private static final String TRACK = "Track";

    // columns displayed in the Table
    private static final String [] COLUMN_NAMES = new String[] 
    {
        "Title",
        "Album",
        "Year",
        "Vocals",
        "Music",
        "Lyrics",
        "Language",
        "Performed by",
        "Track",
        "Size(MB)"
    };

    /**
     * Pixel widths in the same order as COLUMN_NAMES, parsed by initializeColumnWidths; the 10
     * entries match the 10 columns.
     */
    private static final String COLUMN_WIDTHS = "180, 120, 40, 100, 100, 100, 40, 100, 60, 80";
    
    /**
     * Joins row values into the single string handed to KTrackInfo's String constructor, the same
     * constructor used for playlist lines.
     */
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
     * Stays null until OK is pressed with a row selected; Cancel resets it to null.
     */
    private KTrackInfo trackSelection  = null;

    public TrackSelectDialog(JFrame f, String title, boolean modal) 
    {
        super(f, modal);
        setTitle(title);
        setSize(600, 400);
        getContentPane().setLayout(new BorderLayout());

        // Starts with zero rows but all ten named columns; the table views the data through the
        // sorter rather than through this model directly.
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

        table.setRowHeight(20); // otherwise it's 16
        // Turning auto-resize off keeps the fixed widths from initializeColumnWidths; wide content
        // scrolls horizontally instead of squeezing columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane scrollpane = new JScrollPane(table);   
        getContentPane().add(scrollpane, BorderLayout.CENTER);

        JButton btnOK = new JButton("OK");
        // Both buttons share this listener; actionPerformed tells them apart by the action
        // command, which for a JButton defaults to its text.
        btnOK.addActionListener(this);
        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(this);

        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new FlowLayout());
        btnPanel.add(btnOK);
        btnPanel.add(btnCancel);

        this.getContentPane().add(btnPanel, BorderLayout.SOUTH);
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
        // One row per input element, with cells in COLUMN_NAMES order.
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
            // actionPerformed casts columns 2 and 9 back to Integer, so year and file size must be
            // stored here as Integer values.
            dataVector[i][2] = info.getYear();
            dataVector[i][3] = info.getVocals();
            dataVector[i][4] = info.getMusic();
            dataVector[i][5] = info.getLyrics();
            dataVector[i][6] = info.getLanguage();
            dataVector[i][7] = info.getPerformedBy();
            dataVector[i][8] = info.getFilename();
            dataVector[i][9] = info.getFileSize(); // megabytes
        }
        // Replaces every row, rebinds the sorter to the refreshed model and sorts by title
        // ascending. Widths are set last so they apply to the column model as it stands once the
        // new data is in place.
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
        // The reader is closed by try-with-resources. If any line or the open fails, the exception
        // is printed and setTableData is never reached, so the table keeps its previous rows.
        try (FileReader reader = new FileReader(filename))
        {
            BufferedReader br = new BufferedReader(reader);
            String info = null;
            
            ArrayList tlist = new ArrayList();
            
            // Every line, blank ones included, becomes one track.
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

    public void actionPerformed(ActionEvent e) 
    {
        String command = e.getActionCommand();
        
        if (command.equals("OK")) 
        {
            // A value below zero means no row is selected; the user is told so and the dialog
            // stays open with trackSelection unchanged.
            int row = table.getSelectedRow();
            
            if (row < 0) 
            {
                JOptionPane.showMessageDialog(this, 
                    "Please click on a row to select a track.", 
                    "No Track Selected", JOptionPane.INFORMATION_MESSAGE);
                
                return;
            }
            
            // The ten cells are joined with ":" and no trailing separator. Example: title "Song",
            // album "Hits", year 2001, five more fields, track "t1" and size 3 give
            // "Song:Hits:2001:…:t1:3".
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
            
            // Closing after storing the selection lets the caller of a modal show() continue and
            // read getTrackSelection.
            dispose();
        }
        
        if (command.equals("Cancel")) 
        {
            trackSelection = null;
            dispose();
        }
    }

    /**
     * Applies COLUMN_WIDTHS token by token to column positions 0, 1, 2 and so on, stopping when
     * tokens or columns run out. Each column gets a maximum of 800 and a minimum of 10. A token
     * that fails to parse throws before modelIndex++, so the next token goes to the same column.
     * For example, "180, x, 40" sets column 0 to 180 and column 1 to 40.
     */
    private void initializeColumnWidths() 
    {
        String strWidth = "";
        int modelIndex = 0;
        
        // Bounds the loop so getColumn is never asked for more columns than the sorter reports.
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
            } 
            catch (NoSuchElementException e) 
            {
            }
        }
    }
    
    /**
     * Null unless OK was pressed with a row selected; after Cancel it is null again.
     */
    public KTrackInfo getTrackSelection()
    {
        return this.trackSelection;
    }
    
    public static void main(String[] args)
    {
        TrackSelectDialog tsd = new TrackSelectDialog(new JFrame(),"Download A Track",true);
        
        // Loads tracks.list, resolved against the working directory.
        tsd.readPlaylistFromFile("tracks.list");
        tsd.show();
    }

}
