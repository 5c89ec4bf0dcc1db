/*
 * Builds the question editor: a sortable question table with a type chooser and new and remove
 * controls on the left, and on the right the name, type and date fields of the selected question
 * above a card area holding one edit panel per question type. Table rows are positions in the
 * sorter's view and are mapped to model rows before the model is asked for a question or told to
 * delete one. A selection listener on the table is the one place that loads a question into the
 * fields, swaps the shown card and moves this panel's change registration from the old question to
 * the new one. The name goes back to the question when the name field loses focus, and change
 * events from the selected question refresh only its modified date.
 */
package galrivio.gui.server;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import galrivio.control.QuestionChangeEvent;
import galrivio.control.QuestionChangeListener;
import galrivio.model.EditQuestionTableModel;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionType;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.resources.GlobalProperties;
import galrivio.resources.ServerResources;
import galrivio.resources.messages.Messages;
import galrivio.util.BaseTextField;
import galrivio.util.TableSorter;

/**
 * Een Panel voor het editen van vragen.
 *
 * @see ServerMainFrame
 */
public class EditPanel extends JPanel implements QuestionChangeListener
{

    /**
     * Question whose data fills the edit fields; null while no row is selected. While non-null,
     * this panel is registered as its change listener, and the selection listener removes that
     * registration before switching, so at most one question reports to this panel through it.
     */
    private Question selectedQuestion = null;
    /**
     * Set only through setEditTableModel, which also hands it to the sorter that the table
     * displays.
     */
    private EditQuestionTableModel  questionTableModel; 
    /**
     * Sits between the table and the model: the table's row numbers are view positions in this
     * sorter, so every lookup in the model goes through modelIndex, and the model row returned by
     * addQuestion goes through viewIndex before it is selected.
     */
    private final TableSorter       questionTableSorter = new TableSorter(true);

    /**
     * The table is stretched to fill a taller viewport, so the empty area below the last row still
     * belongs to the table.
     */
    JTable   questionEditTable = new JTable(questionTableSorter) {

                          // This table renders itself to fill up the parent viewport,
                          // however it will not shrink to be smaller than the preferred
                          // size, even by the viewport.
                          public boolean getScrollableTracksViewportHeight() {
                              Component parent = getParent();
                              // Example: with a viewport 300 pixels high and rows needing 200,
                              // this returns true and the table is stretched to 300; with rows
                              // needing 400 it returns false, the table keeps 400 and the scroll
                              // pane scrolls. Outside a viewport the table never tracks a height.
                              if ( parent instanceof JViewport ) {
                                  return parent.getHeight() > getPreferredSize().height;
                              }
                              return false;
                          }
                      }; 

    JLabel createdCaptionLabel = new JLabel();
    JLabel createdLabel = new JLabel();
    JLabel modifiedCaptionLabel = new JLabel();
    JLabel modifiedLabel = new JLabel();
    JTextField nameField = new BaseTextField();
    JButton newButton = new JButton();
    JPanel editPanel = new JPanel();
    JButton deleteButton = new JButton();
    /**
     * Holds QuestionType objects; the new button creates a question of whichever one is selected.
     */
    JComboBox typeComboBox = new JComboBox();
    GridBagLayout editLayout = new GridBagLayout();
    GridBagLayout genericEditLayout = new GridBagLayout();
    JLabel nameLabel = new JLabel();
    JLabel typeLabel = new JLabel();
    JLabel typeDescLabel = new JLabel();
    JPanel typeSpecificEditPanel = new JPanel();
    JPanel questionListPanel = new JPanel();
    /**
     * Built from the table field, which is declared above and so is already set when this
     * initializer runs.
     */
    JScrollPane editListScrollPanel = new JScrollPane(questionEditTable);
    JPanel genericEditPanel = new JPanel();
    GridBagLayout mainLayout = new GridBagLayout();
    GridBagLayout questionListLayout = new GridBagLayout();

    /**
     * The steps run in this order: the model is set first so that the sorter, and through it the
     * table, can have columns when initQuestionTable sizes columns 0 and 1, and the card panel and
     * combo box are filled before initComponents places them. Any exception is printed and the
     * constructor returns normally, leaving the panel partly built.
     */
    public EditPanel(ServerMainFrame mainFrame, EditQuestionTableModel questionTableModel)
    {
        try
        {
            this.setEditTableModel(questionTableModel);
            initQuestionTable();
            initDataFields();
            initButtons(); 
            initTypeSpecificPanel();
            initTypeComboBox();
            initComponents();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initDataFields()
    {
        // The typed name is written to the question only when focus leaves the field, and only if
        // it differs from the current name; typing alone changes nothing until then. With no
        // selected question the handler does nothing.
        this.nameField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent e) {
                        if(selectedQuestion != null &&
                           !nameField.getText().equals(selectedQuestion.getName())) {
                            selectedQuestion.setName(nameField.getText());
                        }
                    }
                });
    }

    private void initButtons()
    {
        newButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) 
                    {
                        try
                        {
                            // Creates an empty question of the chosen type through the type's
                            // class, which needs an accessible no-argument constructor; otherwise
                            // one of the two exceptions below is printed and nothing is added.
                            final Question q = (Question) ((QuestionType)typeComboBox.getSelectedItem()).getQuestionClass().newInstance();
                            // addQuestion returns the new row's index in the model, not its
                            // position in the sorted view.
                            final int rowIndex = questionTableModel.addQuestion( q );

                            // Deferred to a later event, after the add has been processed.
                            // Selecting the row fires the selection listener, which loads the
                            // question into the fields and enables the name field before it takes
                            // focus.
                            SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            // Example: if the sorter orders by name and the new
                                            // question is model row 7 but sorts to position 2, row
                                            // 2 of the table is selected.
                                            int viewIndex = questionTableSorter.viewIndex(rowIndex);
                                            questionEditTable.setRowSelectionInterval(
                                                viewIndex,viewIndex);
                                            nameField.requestFocus();
                                        }
                                    });
                        }
                        catch (InstantiationException ex)
                        {
                            ex.printStackTrace();
                        }
                        catch (IllegalAccessException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });

        // One action serves both the remove button and the Delete key binding below. With no
        // selected row it returns without a dialog; otherwise nothing is removed until the user
        // confirms.
        AbstractAction deleteAction = new AbstractAction() {
                    public void actionPerformed(ActionEvent evt) 
                    {
                        // The table uses single selection, so this holds at most one row, but the
                        // steps below handle any number: with model rows 2 and 5, deleting 2 first
                        // would move 5 to 4, so after sorting, 5 is deleted before 2.
                        int[] selRows = questionEditTable.getSelectedRows();
                        if(selRows.length == 0)
                            return;

                        int option = JOptionPane.showOptionDialog(
                            EditPanel.this,
                            "<html><b>" + Messages.getString("removeSelectedQuestions") + "</b><br><br>" +
                                Messages.getString("EditPanel.undoDelNotPossible"),
                            "",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            ServerResources.SERVER_ICON_SMALL,
                            new String[] {Messages.getString("remove"), Messages.getString("dontRemove")},
                            Messages.getString("remove"));
                        // Only "remove" (index 0) goes on; closing the dialog cancels too.
                        if(option != 0)
                            return;

                        // Convert view indexes to model indexes:
                        for(int i = 0; i < selRows.length; i++)
                            selRows[i] = questionTableSorter.modelIndex(selRows[i]);

                        // Sort the array:
                        Arrays.sort(selRows);

                        // Start deleting from the bottom in order to avoid changes in the 
                        // remaining index values that need to be deleted.
                        for(int i = selRows.length - 1; i >= 0; i--)
                            questionTableModel.deleteQuestion(selRows[i]);
                    }
                };

        // The same action object as the key binding, so the button and the keys behave
        // identically.
        this.deleteButton.addActionListener(deleteAction);
        
        {
            // Als er een rij of rijen in de table geselecteerd zijn, en de backspace of delete knop
            // wordt ingedrukt, dan worden alle geselecteerde records verwijderd.
            InputMap imap = this.questionEditTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            // Bound in the table's ancestor map, so Delete works while focus is on the table or on
            // a component inside it, such as a cell editor.
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteSelection");
            // Backspace becomes a second delete key only when OS X features are switched on.
            if(GlobalProperties.USE_OSX_FEATURES) {
                imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "deleteSelection");
            }

            // Both keystrokes resolve to this one action key in the table's action map.
            questionEditTable.getActionMap().put("deleteSelection", deleteAction);
        }
    }

    private void initTypeComboBox()
    {
        // Items appear in the order the factory's type collection iterates; the first item added
        // becomes the selected one, so the new button has a type as soon as any type exists.
        Iterator it = QuestionTypeFactory.getTypes().iterator();

        while(it.hasNext())
            typeComboBox.addItem((QuestionType)it.next());

    }

    private void initTypeSpecificPanel()
    {
        // One card per question type, keyed by the type's id; the selection listener shows a card
        // using the same key.
        typeSpecificEditPanel.setLayout(new CardLayout());

        Iterator it = QuestionTypeFactory.getTypes().iterator();

        while(it.hasNext())
        {
            QuestionType type = (QuestionType)it.next();

            // Each type's edit panel must be a JPanel, or this cast throws.
            typeSpecificEditPanel.add((JPanel) type.getEditPanel(),  type.getId());
        }

        // Blank card for when no question is selected. CardLayout starts on the first card added,
        // which would be the first type's panel, so the blank card is also shown explicitly.
        typeSpecificEditPanel.add(new JPanel(), "empty");

        ((CardLayout) typeSpecificEditPanel.getLayout()).show(typeSpecificEditPanel, "empty");
    }

    private void initQuestionTable()
    {
        this.questionTableSorter.setTableHeader(this.questionEditTable.getTableHeader());
        this.questionEditTable.setShowGrid(false);
        // Single selection keeps the fields tied to one question at a time.
        this.questionEditTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.questionEditTable.setColumnSelectionAllowed(false);
        
        // Calculate an optimal width for the columns:
        {
            // Column widths come from the default String renderer's preferred width for sample
            // text of capital A's: 30 characters for column 0 and 15 for column 1. Example: if the
            // renderer needs 240 pixels for the long sample and 120 for the short one, the columns
            // start at 240 and 120 and the viewport asks for 360 by 150.
            TableCellRenderer ren = this.questionEditTable.getDefaultRenderer(String.class);
            char chars[];
            String sample;
            Component rendererComp;
            int width1, width2;
            
            chars = new char [30];
            Arrays.fill(chars, 'A');
            sample = new String(chars);
            
            rendererComp = ren.getTableCellRendererComponent(this.questionEditTable, sample, false, false, 0, 0);
            width1 = rendererComp.getPreferredSize().width;
            this.questionEditTable.getColumnModel().getColumn(0).setPreferredWidth(width1);

            chars = new char [15];
            Arrays.fill(chars, 'A');
            sample = new String(chars);

            rendererComp = ren.getTableCellRendererComponent(this.questionEditTable, sample, false, false, 0, 0);
            width2 = rendererComp.getPreferredSize().width;
            this.questionEditTable.getColumnModel().getColumn(1).setPreferredWidth(width2);

            this.questionEditTable.setPreferredScrollableViewportSize(new Dimension(width1 + width2, 150));
        }

        // The only place where a question is bound to the editor; events sent while the selection
        // is still adjusting are skipped, so it runs once the selection has settled.
        this.questionEditTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent evt) 
                    {
                        if(evt.getValueIsAdjusting())
                            return;

                        ListSelectionModel mod = (ListSelectionModel)evt.getSource();

                        if(mod.isSelectionEmpty())
                        {
                            // An empty selection unbinds everything: the listener is removed from
                            // the previous question, the fields are cleared, the name field stays
                            // disabled until the next selection, and the blank card is shown.
                            questionEditTable.setEditingRow(-1);

                            if(selectedQuestion != null)
                                selectedQuestion.removeChangeListener(EditPanel.this);
                            selectedQuestion = null;
                            nameField.setText(null);
                            nameField.setEnabled(false);
                            typeLabel.setText(null);
                            createdLabel.setText(null);
                            modifiedLabel.setText(null);

                            ((CardLayout) typeSpecificEditPanel.getLayout()).show(typeSpecificEditPanel, "empty");
                        }
                        else
                        {
                            // With single selection the minimum index is the one selected row; it
                            // is a view position and is mapped to the model below.
                            int index = mod.getMinSelectionIndex();

                            questionEditTable.setEditingRow(index);
                            nameField.setEnabled(true);

                            // The old question is detached before the new one is attached, so this
                            // panel stops listening to a question once it is no longer shown.
                            if(selectedQuestion != null)
                                selectedQuestion.removeChangeListener(EditPanel.this);

                            // Sorting can make view and model rows differ, so the row is mapped
                            // through the sorter before the model is asked.
                            selectedQuestion = questionTableModel.getQuestionAt(questionTableSorter.modelIndex(index));
                            selectedQuestion.addChangeListener(EditPanel.this);

                            nameField.setText(selectedQuestion.getName());
                            typeLabel.setText(selectedQuestion.getType().getDisplayName());
                            createdLabel.setText(selectedQuestion.getCreateDate());                   
                            modifiedLabel.setText(selectedQuestion.getModifyDate());                   

                            CardLayout lay = (CardLayout) typeSpecificEditPanel.getLayout();

                            // The type's edit panel is filled with this question before its card
                            // becomes visible.
                            selectedQuestion.getType().getEditPanel().display(selectedQuestion);

                            lay.show(typeSpecificEditPanel, selectedQuestion.getType().getId());
                        }
                    }
                });
    }

    public void questionChanged(QuestionChangeEvent e)
    {            
        Question q = e.getQuestion();

        // Events from any other question are ignored; for the shown question only the modified
        // date is refreshed, and the other fields are not reloaded.
        if(q != this.selectedQuestion)
            return;

        this.modifiedLabel.setText(q.getModifyDate());            
    }

    /**
     * Lays out two columns of equal weight: the list panel on the left and the edit area on the
     * right. In the edit area the general fields sit in row 0 with no vertical weight, so the
     * type-specific cards in row 1 take all the extra height.
     */
    void initComponents() throws Exception
    {
        TitledBorder typeSpecificBorder = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), Messages.getString("EditPanel.typeSpecificSettings"));
        TitledBorder generalBorder = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), Messages.getString("EditPanel.generalSettings"));
        CompoundBorder listBorder = new CompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
                                                                                    Messages.getString("EditPanel.questionList")),
                                                                   BorderFactory.createEmptyBorder(5, 5, 5, 5));

        this.setLayout(this.mainLayout);
        
        this.createdLabel.setRequestFocusEnabled(true);
        this.nameField.setToolTipText("");
        this.nameField.setColumns(30);
        // Stays disabled until a row is selected.
        this.nameField.setEnabled(false);
        this.newButton.setText(Messages.getString("EditPanel.new"));
        this.editPanel.setLayout(editLayout);
        this.createdCaptionLabel.setText(Messages.getString("EditPanel.created") + ":");
        this.modifiedCaptionLabel.setText(Messages.getString("EditPanel.modified") + ":");
        this.deleteButton.setText(Messages.getString("remove"));
        Box deleteBox = Box.createHorizontalBox();
        this.nameLabel.setText(Messages.getString("name") + ":");
        this.nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        this.typeDescLabel.setText(Messages.getString("type") + ":");
        this.typeLabel.setToolTipText("");
        this.typeLabel.setDisplayedMnemonic('0');
        this.typeLabel.setText("");
        this.typeSpecificEditPanel.setBorder(typeSpecificBorder);
        this.questionListPanel.setLayout(questionListLayout);
        this.editListScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        this.editListScrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        this.genericEditPanel.setBorder(generalBorder);
        this.genericEditPanel.setLayout(genericEditLayout);
        this.questionListPanel.setBorder(listBorder);
        // The preferred widths set in initQuestionTable serve as starting proportions; the table
        // resizes all columns to fit the viewport width.
        this.questionEditTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        modifiedLabel.setText("");
        this.editPanel.add(this.typeSpecificEditPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.editPanel.add(this.genericEditPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // Rows 0 to 3 of the general panel hold name, type, created and modified; captions in
        // column 0 are right-aligned, values in column 1 are left-aligned, and only the name field
        // stretches across.
        this.genericEditPanel.add(this.nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.genericEditPanel.add(this.createdCaptionLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.genericEditPanel.add(this.typeDescLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.genericEditPanel.add(this.modifiedCaptionLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.genericEditPanel.add(this.nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.genericEditPanel.add(this.createdLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.genericEditPanel.add(this.modifiedLabel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.genericEditPanel.add(this.typeLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.add(this.questionListPanel, new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.questionListPanel.add(this.editListScrollPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.questionListPanel.add(deleteBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 12), 0, 0));
        // The combo box and new button sit on the left, and the glue pushes the remove button to
        // the right edge.
        deleteBox.add(this.typeComboBox, null);
        deleteBox.add(this.newButton, null);
        deleteBox.add(Box.createGlue());
        deleteBox.add(this.deleteButton, null);
        this.add(this.editPanel, new GridBagConstraints(1, 0, 1, 1, 0.5, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    
    /**
     * Returns the model for the question edit table.
     */
    EditQuestionTableModel getEditTableModel()
    {
        return this.questionTableModel;
    }

    /**
     * Sets the model for the question edit table.
     */
    void setEditTableModel(EditQuestionTableModel editTableModel)
    {
        this.questionTableModel = editTableModel;
        // The table reads its rows only through the sorter, so the new model is passed on to it as
        // well; assigning the field alone would leave the table showing the old model.
        this.questionTableSorter.setTableModel(this.questionTableModel);        
    }
}
