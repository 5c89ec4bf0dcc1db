/*
 * Lets the user pick which sent and student questions to export and writes the picked ones to a
 * PDF file. show(...) clears the export tree, fills the available tree from the given arrays and
 * then makes the frame visible. The four arrow buttons move items by removing them from one tree
 * and passing the returned array to the other tree. The export button reads both question kinds
 * from the export tree and calls exportFile, which asks for a file name and then hands the work to
 * SessionDocumentWriter. Closing or cancelling only hides the frame, so a later show(...) call
 * reuses the same frame.
 */
package galrivio.gui.server;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import galrivio.gui.DialogFactory;
import galrivio.io.SessionDocumentWriter;
import galrivio.model.StudentQuestion;
import galrivio.qtypes.SentQuestion;
import galrivio.resources.messages.Messages;

import org.apache.log4j.Logger;

public class SessionExportFrame extends JFrame {

    /**
     * Left tree, holding the items that are offered but not yet chosen; show(...) refills it.
     */
    private ExportItemTree availableItemTree;
    /**
     * Right tree, holding the chosen items; show(...) resets it and the export button reads from
     * it.
     */
    private ExportItemTree exportItemTree;
    private JButton okButton;
    private JButton cancelButton;
    private JButton addSelectedButton;
    private JButton addAllButton;
    private JButton removeSelectedButton;
    private JButton removeAllButton;
    
    /**
     * Used by the save dialog; the name is lowercased before the check, so "Notes.PDF" passes as
     * well as "notes.pdf".
     */
    private FilenameFilter pdfFilenameFilter;
    
    private static final Logger ioLog = Logger.getLogger("galrivio.io");
    
    public SessionExportFrame() {
        super();
        availableItemTree = new ExportItemTree();
        exportItemTree = new ExportItemTree();
        okButton = new JButton();
        cancelButton = new JButton();
        addSelectedButton = new JButton();
        addAllButton = new JButton();
        removeSelectedButton = new JButton();
        removeAllButton = new JButton();
        
        pdfFilenameFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".pdf");
            }
        };
        
        // Any exception while building the frame is only printed, so the constructor still
        // returns, possibly with an incomplete layout.
        try {
            this.setTitle(Messages.getString("exportToPDF"));
            // Hiding rather than disposing keeps both trees alive, so show(...) can reuse the
            // frame.
            this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            initComponents();
            initButtonHandlers();
            // Packing must come after initComponents, because it sizes the frame from the
            // preferred sizes set there, such as the 250x400 tree panes.
            this.pack();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a three-column grid: row 0 has the two titles, row 1 has the left tree, the arrow
     * column and the right tree, and row 2 has cancel and export spanning all three columns,
     * aligned right.
     */
    private void initComponents() {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
        this.setContentPane(mainPanel);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(Box.createVerticalStrut(40));
        addCentered(buttonPanel, new JLabel(Messages.getString("SessionExportFrame.selection")));
        addSelectedButton.setText(">");
        addCentered(buttonPanel, addSelectedButton);
        removeSelectedButton.setText("<");
        addCentered(buttonPanel, removeSelectedButton);
        buttonPanel.add(Box.createVerticalStrut(40));
        addCentered(buttonPanel, new JLabel(Messages.getString("SessionExportFrame.allItems")));
        addAllButton.setText("* >>");
        addCentered(buttonPanel, addAllButton);
        removeAllButton.setText("<< *");
        addCentered(buttonPanel, removeAllButton);
        buttonPanel.add(Box.createVerticalStrut(40));
        
        mainPanel.add(new JLabel(Messages.getString("SessionExportFrame.availableItems") + ":"),
                new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,4,0),0,0));
        
        mainPanel.add(new JLabel(Messages.getString("SessionExportFrame.itemsToExport") + ":"),
                new GridBagConstraints(2,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,4,0),0,0));
        
        // Both tree panes get weight 1.0 in each direction, so extra frame space is shared between
        // them, while the middle button column only stretches vertically.
        JScrollPane availableItemTreePane = new JScrollPane(availableItemTree);
        initTreeScrollPane(availableItemTreePane);
        mainPanel.add(availableItemTreePane,
                new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
        
        mainPanel.add(buttonPanel,
                new GridBagConstraints(1,1,1,1,0,1.0,GridBagConstraints.NORTH,GridBagConstraints.VERTICAL,new Insets(0,16,0,16),0,0));
        
        JScrollPane exportItemTreePane = new JScrollPane(exportItemTree);
        initTreeScrollPane(exportItemTreePane);
        mainPanel.add(exportItemTreePane,
                new GridBagConstraints(2,1,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
        
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 24, 0));
        cancelButton.setText(Messages.getString("cancel"));
        buttonsPanel.add(cancelButton);
        okButton.setText(Messages.getString("SessionExportFrame.export") + "...");
        buttonsPanel.add(okButton);
        
        mainPanel.add(buttonsPanel,
                new GridBagConstraints(0,2,3,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(24,0,0,0),0,0));
    }
    
    /**
     * An alignment of 0.5 centres the component in the vertical box; the 5-pixel struts above and
     * below put 10 pixels between neighbouring components.
     */
    private void addCentered(JPanel panel, JComponent component) {
        component.setAlignmentX(0.5f);
        panel.add(Box.createVerticalStrut(5));
        panel.add(component);
        panel.add(Box.createVerticalStrut(5));
    }
    
    private void initTreeScrollPane(JScrollPane pane) {
        pane.setPreferredSize(new Dimension(250,400));
        // Scroll bars are always shown, so the pane keeps the same layout whether or not the tree
        // overflows.
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    }
    
    private void initButtonHandlers() {
        addSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Items leave the available tree first, and the array returned by that call goes
                // to the export tree; the other three arrow handlers use the same remove-then-add
                // order in their own direction.
                Object[] selectedItems = availableItemTree.removeSelectedItems();
                exportItemTree.addItems(selectedItems);
            }
        });
        removeSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object[] selectedItems = exportItemTree.removeSelectedItems();
                availableItemTree.addItems(selectedItems);
            }
        });
        
        addAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object[] allItems = availableItemTree.removeAllItems();
                exportItemTree.addItems(allItems);
            }
        });
        removeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object[] allItems = exportItemTree.removeAllItems();
                availableItemTree.addItems(allItems);
            }
        });

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SentQuestion[] sentQuestions = exportItemTree.getSentQuestions();
                StudentQuestion[] studentQuestions = exportItemTree.getStudentQuestions();
                // With both arrays empty, the frame just hides without a dialog; otherwise it
                // hides only when exportFile returns true, so a cancelled dialog or a failed write
                // keeps the frame and its selection for another try.
                if (sentQuestions.length > 0 || studentQuestions.length > 0) {
                    if (exportFile(sentQuestions, studentQuestions))
                        hide();
                }
                else
                    hide();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hide();
            }
        });
    }
    
    /** Shows a SAVE-dialog and then writes the file.
     * @return true, if successful, or false if cancel was pressed or writing failed
     */
    protected boolean exportFile(SentQuestion[] sentQuestions, StudentQuestion[] studentQuestions) {
        // FileDialog.show blocks until the user confirms or cancels, and getFile returns null on
        // cancel, which ends the export with false.
        FileDialog fileDialog = new FileDialog(this, Messages.getString("SessionExportFrame.exportToPDF"), FileDialog.SAVE);
        fileDialog.setFilenameFilter(pdfFilenameFilter);
        fileDialog.show();
        if (fileDialog.getFile() == null)
            return false;

        // If no directory is reported, only the bare file name is used, and File then resolves it
        // against the working directory.
        String dir = "";
        if (fileDialog.getDirectory() != null)
            dir = fileDialog.getDirectory();
        
        String fileName = dir + fileDialog.getFile();
        // The extension is added only when missing, so "report" becomes "report.pdf" while
        // "report.PDF" is left unchanged.
        if (!fileName.toLowerCase().endsWith(".pdf"))
            fileName += ".pdf";
        File outputFile = new File(fileName);
        
        SessionDocumentWriter sessionWriter = new SessionDocumentWriter();
        try {
            sessionWriter.writeToPDF(sentQuestions, studentQuestions, outputFile);
            return true;
        } catch (Exception e) {
            DialogFactory.showServerErrorMessage(this, Messages.getString("SessionExportFrame.errorExportingFile"), e.getMessage());
            ioLog.error(Messages.getString("SessionExportFrame.errorExportingFile"), e);
            return false;
        }
    }
    
    /**
     * Choices from an earlier call are dropped: the export tree is reset before the available tree
     * is filled with the new arrays and the frame is shown.
     */
    public void show(SentQuestion[] sentQuestions, StudentQuestion[] studentQuestions) {
        exportItemTree.reset();
        availableItemTree.setTreeData(sentQuestions, studentQuestions);
        super.show();
    }
}
