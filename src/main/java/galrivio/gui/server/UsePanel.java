/*
 * Lays out the server's main working screen as a 2×2 grid: the available questions table with its
 * send controls, a question preview, the sent questions table with stop, remove and clear
 * controls, and a result view. Selecting a row in one table clears the selection in the other.
 * Each selection drives the preview, which is a CardLayout keyed by question type id, and a
 * sent-question selection also fills the result panel. Both tables sit behind TableSorter, so
 * every view row is mapped through modelIndex before it reaches EditQuestionTableModel or
 * SentQuestionsTableModel. The panel also listens to the available sorter to redraw the preview
 * after row updates and to raise the main frame's dirty flag.
 */
package galrivio.gui.server;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import galrivio.control.QuestionChangeEvent;
import galrivio.control.QuestionChangeListener;
import galrivio.model.EditQuestionTableModel;
import galrivio.model.SentQuestionsTableModel;
import galrivio.net.ServerCommunicator;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionType;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.qtypes.ResultPanel;
import galrivio.qtypes.SentQuestion;
import galrivio.resources.GlobalProperties;
import galrivio.resources.ServerResources;
import galrivio.resources.messages.Messages;
import galrivio.util.TableSorter;

/**
 * Hauptbedienung des Servers
 * Diese Klasse verwaltet: Available questions-Tabelle, -Vorschau und -Optionen
 * Außerdem die Sent questions-Tabelle und -Leiste mit Optionen
 */
public class UsePanel extends JPanel implements ServerResources, TableModelListener {
	/**
	 * Replaced through setEditTableModel; row lookups always map view rows through
	 * availableTableSorter first.
	 */
	private EditQuestionTableModel availableTableModel;	// Model für Fragen die bereitstehen aber noch nicht gesendet wurden
	/**
	 * Declared above availQuestionsTable so it is already initialized when that field's
	 * initializer passes it to the JTable.
	 */
	private final TableSorter availableTableSorter = new TableSorter(true);

	/**
	 * Replaced through setSentTableModel, which also hands it to the sorter, ServerCommunicator
	 * and any open presentation frame.
	 */
	private SentQuestionsTableModel sentTableModel;		// Die bereits gesendeten Fragen
	private TableSorter sentTableSorter = new TableSorter(true);
	
	/**
	 * Null whenever the available table has no selection; while set, it carries
	 * previewPanelUpdater as a change listener.
	 */
	private Question selectedAvailQuestion;				// Zurzeit ausgewählte Frage (aus der Tabelle)
	
	//Komponenten für das Panel
	JButton sendOnceButton = new JButton();
	JButton sendWithResendButton = new JButton();
	/**
	 * Returns true only when the viewport is taller than the table's preferred height, so a short
	 * table stretches to fill the viewport; e.g. a 300 px viewport with a 120 px table gives true,
	 * and 100 px gives false so the table scrolls.
	 */
	JTable sentQuestionsTable = new JTable(sentTableSorter) {
		public boolean getScrollableTracksViewportHeight() {
			Component parent = getParent();
			if (parent instanceof JViewport)
				return (parent.getHeight() > getPreferredSize().height);
			return false;
		}
	};
	JPanel availQuestionsPanel = new JPanel();
	JPanel sentQuestionsPanel = new JPanel();
	JButton stopButton = new JButton();
	JButton removeButton = new JButton();
	JButton clearTableButton = new JButton();
	JPanel previewPanel = new JPanel();
	JPanel resultPanel = new JPanel();
	/**
	 * Same viewport-filling rule as sentQuestionsTable.
	 */
	JTable availQuestionsTable = new JTable(availableTableSorter) {
		public boolean getScrollableTracksViewportHeight() {
			Component parent = getParent();
			if (parent instanceof JViewport)
				return (parent.getHeight() > getPreferredSize().height);
			return false;
		}
	};
	JScrollPane previewScrollPane = new JScrollPane();
	/**
	 * Its state is stored in Preferences under "showCorrectAnswer" and decides whether
	 * available-question previews show the solution.
	 */
	JCheckBox showCorrectAnswerBox = new JCheckBox();		// für die Art der Frage-Vorschau
	
	/**
	 * Created on the first showPresentationFrame call and reused afterwards.
	 */
	private PresentationFrame presentationFrame;			// Präsentationsfenster für die Studenten
	private ServerMainFrame mainFrame;						// Hauptfenster
	
	/**
	 * Both models are set before the init calls because adjustTableLayout reads sent-table columns
	 * up to index 3, and those columns come from the model. A failure during init is only printed,
	 * leaving a partly built panel.
	 */
	public UsePanel(ServerMainFrame mainFrame, EditQuestionTableModel availModel, SentQuestionsTableModel sentModel) {
		super();
		this.mainFrame = mainFrame;
		setEditTableModel(availModel);
		setSentTableModel(sentModel);
		try {
			initTypeSpecificPanels();
			initTables();
			initAvailPanelActions();
			initSentPanelButtons();
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registered last, so events fired while setEditTableModel installs the model in the
		// constructor never reach tableChanged.
		availableTableSorter.addTableModelListener(this);
	}
	
	/** Tabellen auf Anfang vorbereiten. */
	private void initTables() {
		availableTableSorter.setTableHeader(availQuestionsTable.getTableHeader());
		sentTableSorter.setTableHeader(sentQuestionsTable.getTableHeader());
		
		availQuestionsTable.setShowGrid(false);
		sentQuestionsTable.setShowGrid(false);
		// The sent table allows one row at a time, so stop and remove act on at most one row.
		sentQuestionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sentQuestionsTable.setColumnSelectionAllowed(false);
		adjustTableLayout();

		availQuestionsTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a mouse drag are skipped; only the final selection is
				// handled.
				if (e.getValueIsAdjusting())
					return;
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				// Detaching first keeps a question from holding the updater twice when it is
				// selected again.
				if (selectedAvailQuestion != null)
					selectedAvailQuestion.removeChangeListener(previewPanelUpdater);
				if (lsm.isSelectionEmpty()) {
					((CardLayout) previewPanel.getLayout()).show(previewPanel, "empty");
					selectedAvailQuestion = null;
					sendOnceButton.setEnabled(false);
					sendWithResendButton.setEnabled(false);
				} else {
					// Clearing the other table fires its listener, which shows the empty card and
					// empties the result panel. This must come before the preview is displayed
					// below, or that reset would hide it.
					sentQuestionsTable.clearSelection();
					// The lead row can be unselected, for instance after a ctrl-click deselect.
					// The code then falls back to the highest selected row, so with rows 2 and 5
					// selected and 5 deselected it uses 2.
					int i = lsm.getLeadSelectionIndex();
					if (!lsm.isSelectedIndex(i))
						i = lsm.getMaxSelectionIndex();
					availQuestionsTable.setEditingRow(i);
					// Converts the view index to a model index before the lookup, since the sorter
					// may have reordered rows.
					selectedAvailQuestion = availableTableModel.getQuestionAt(
							availableTableSorter.modelIndex(i));
					displayQuestionPreview(selectedAvailQuestion,
							showCorrectAnswerBox.isSelected());
					selectedAvailQuestion.addChangeListener(previewPanelUpdater);
					sendOnceButton.setEnabled(true);
					sendWithResendButton.setEnabled(true);
				}
			}
		});
		
		sentQuestionsTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting())
					return;
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				// An empty selection hides the preview, empties the result area and disables stop
				// and remove.
				if (lsm.isSelectionEmpty()) {
					((CardLayout) previewPanel.getLayout()).show(previewPanel, "empty");
					resultPanel.removeAll();
					stopButton.setEnabled(false);
					removeButton.setEnabled(false);
				} else {
					availQuestionsTable.clearSelection();
					// Single selection mode makes the minimum index the selected row.
					int i = lsm.getMinSelectionIndex();
					sentQuestionsTable.setEditingRow(i);
					SentQuestion q = sentTableModel.getQuestionAt(
							sentTableSorter.modelIndex(i));
					// The type's ResultPanel is filled with this question's result and then
					// becomes the only child of resultPanel.
					ResultPanel rp = q.getType().getResultPanel();
					rp.display(q.getResult());
					resultPanel.removeAll();
					resultPanel.add((JPanel) rp, BorderLayout.CENTER);
					// A closed question (state 2) cannot be stopped again.
					stopButton.setEnabled(q.getState() != 2);
					removeButton.setEnabled(true);
					// Sent questions always preview with the answer filled, whatever the checkbox
					// says.
					displayQuestionPreview(q.getQuestion(), true);
				}
				// Needed in both branches because children of resultPanel were replaced or
				// removed.
				resultPanel.revalidate();
				resultPanel.repaint();
			}
		});
		
		sentQuestionsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only double clicks open the presentation view.
				if (e.getClickCount() != 2)
					return;
				// Converted through the sorter because the presentation frame is built on the
				// unsorted sent model.
				int visibleRow = sentQuestionsTable.rowAtPoint(e.getPoint());
				int modelRow = sentTableSorter.modelIndex(visibleRow);
				// showPresentationFrame skips displaying a specific question for negative indexes.
				showPresentationFrame(modelRow);
			}
		});
	}
	
	/** Erscheint die Präsentationsansicht (nach Doppelklick)*/
	public void showPresentationFrame(int showQuestionIndex) {
		// The presentation frame is created lazily and reused; setSentTableModel forwards a new
		// model to it.
		if (presentationFrame == null)
			presentationFrame = new PresentationFrame(sentTableModel);
		// A negative index opens the frame without changing which question it shows.
		if (showQuestionIndex > -1)
			presentationFrame.displayQuestionAt(showQuestionIndex);
		presentationFrame.show();
	}

	/**
	 * Redraws only when the changed question is still the selected one, so late events from a
	 * question that is no longer shown are ignored.
	 */
	private QuestionChangeListener previewPanelUpdater = new QuestionChangeListener() {
		public void questionChanged(QuestionChangeEvent e) {
			if (selectedAvailQuestion == e.getQuestion())
				displayQuestionPreview(selectedAvailQuestion, showCorrectAnswerBox.isSelected());
		}
	};
	
	/** Vorschau für eins der Frageformate darstellen */
	private void displayQuestionPreview(Question q, boolean fillAnswer) {
		// The type's shared answer panel is filled before its card is shown. The card lookup
		// relies on getAnswerPanel returning the same panel that initTypeSpecificPanels added
		// under the type id.
		q.getType().getAnswerPanel().display(q, fillAnswer);
		CardLayout cl = (CardLayout) previewPanel.getLayout();
		cl.show(previewPanel, "empty");
		// CardLayout would otherwise size previewPanel to the largest card. Copying the shown
		// panel's size makes the scroll bars fit the current question only.
		previewPanel.setPreferredSize(((JPanel) q.getType().getAnswerPanel()).getPreferredSize());
		cl.show(previewPanel, q.getType().getId());
		previewScrollPane.revalidate();
		previewScrollPane.repaint();
		// Queued so it runs after the layout pass requested by revalidate, leaving the new preview
		// scrolled to its top left corner.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				previewScrollPane.getViewport().setViewPosition(new Point(0,0));				
			}
		});
	}
	
	/** Größenanpassung der Tabellen. */
	private void adjustTableLayout() {
		// Verfügbare Fragen oben
		TableCellRenderer cellRenderer =
			sentQuestionsTable.getDefaultRenderer(String.class);
		// Platz für 30 Zeichen
		char[] cs = new char[30];
		// A run of 'M' characters measures a generous text width with the table's own renderer
		// font; the rendered width of 30 of them becomes the question column width.
		Arrays.fill(cs, 'M');
		// Uses the sent table's String renderer to measure text for the available table.
		Component c = cellRenderer.getTableCellRendererComponent(availQuestionsTable,
				new String(cs), false, false, 0, 0);
		int width1 = c.getPreferredSize().width;

		// Platz für 15 Zeichen
		cs = new char[15];
		Arrays.fill(cs, 'M');
		c = cellRenderer.getTableCellRendererComponent(sentQuestionsTable,
				new String(cs), false, false, 0, 1);
		// The width of 15 characters is used for column 1 in both tables.
		int width2 = c.getPreferredSize().width;
		availQuestionsTable.getColumnModel().getColumn(0).setPreferredWidth(width1);
		availQuestionsTable.getColumnModel().getColumn(1).setPreferredWidth(width2);
		// Viewport width is the sum of both measured columns; the height of 150 px limits the
		// initial table size.
		Dimension d = new Dimension(width1 + width2, 150);
		availQuestionsTable.setPreferredScrollableViewportSize(d);

		// Verteilte Fragen unten
		sentQuestionsTable.getColumnModel().getColumn(1).setPreferredWidth(width2);
		// The sent table keeps its default viewport width, but its height is capped at 150 px.
		d = sentQuestionsTable.getPreferredScrollableViewportSize();
		d.height = Math.min(d.height, 150);
		sentQuestionsTable.setPreferredScrollableViewportSize(d);

		TableColumn col = sentQuestionsTable.getColumnModel().getColumn(0);
		// Column 0 holds the state icon, so its width is the wider icon plus 4 px; e.g. icons 16
		// and 12 px wide give 20. The max width stops the column from growing when the table is
		// resized.
		width1 = Math.max(STATE_OPEN_ICON.getIconWidth(), STATE_CLOSED_ICON.getIconWidth()) + 4;
		col.setMaxWidth(width1);
		col.setPreferredWidth(width1);

		// Platz für sieben Zeichen
		cs = new char[7];
		// Column 3 is fixed to the width of 7 'M' characters through both its max and preferred
		// width.
		Arrays.fill(cs, 'M');
		c = cellRenderer.getTableCellRendererComponent(sentQuestionsTable, new String(cs),
				false, false, 0, 3);
		width2 = c.getPreferredSize().width;
		col = sentQuestionsTable.getColumnModel().getColumn(3);
		col.setMaxWidth(width2);
		col.setPreferredWidth(width2);
	}

	/** Initialisierung der Panels mit dem CardLayout */
	private void initTypeSpecificPanels() {
		// Each question type's answer panel becomes a card named by its type id;
		// displayQuestionPreview switches cards by the same id.
		previewPanel.setLayout(new CardLayout());
		resultPanel.setLayout(new BorderLayout());
        Iterator types = QuestionTypeFactory.getTypes().iterator();
		while (types.hasNext()) {
			QuestionType type = (QuestionType) types.next();
			previewPanel.add((JPanel) type.getAnswerPanel(), type.getId());
		}
		JPanel empty = new JPanel();
		// The "empty" card is shown until a question is selected and again whenever a selection is
		// cleared.
		previewPanel.add(empty, "empty");
		((CardLayout) previewPanel.getLayout()).show(previewPanel, "empty");
	}
	
	/** Initialisierung der Buttons für die Frage-Verteilung */
	private void initAvailPanelActions() {
		// One listener serves both send buttons; the resend flag is true only when the event came
		// from sendWithResendButton. Each selected row is sent separately in view order. Payload
		// fields are scaled by 1024, so a field value of 64 is passed as 65536.
		ActionListener sendQuestions = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                int[] rows = availQuestionsTable.getSelectedRows();
				for (int i = 0; i < rows.length; i++) {
					sentTableModel.sendQuestion(
                            availableTableModel.getQuestionAt(availableTableSorter.modelIndex(rows[i])),
                            e.getSource() == sendWithResendButton,
							((Number) mainFrame.receptionPayloadField.getValue()).intValue() * 1024,
							((Number) mainFrame.answerPayloadField.getValue()).intValue() * 1024
					);
				}
			}
		};
		// Both send buttons stay disabled until the available-table listener sees a selection.
		sendOnceButton.setEnabled(false);
		sendOnceButton.addActionListener(sendQuestions);
		sendWithResendButton.setEnabled(false);
		sendWithResendButton.addActionListener(sendQuestions);
		// Falls back to true when no value has been stored yet.
		Preferences prefs = Preferences.userNodeForPackage(UsePanel.class);
		showCorrectAnswerBox.setSelected(prefs.getBoolean("showCorrectAnswer", true));
		showCorrectAnswerBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stores the new choice at once and redraws the current preview with it.
				prefs.putBoolean("showCorrectAnswer", showCorrectAnswerBox.isSelected());
				if (selectedAvailQuestion != null)
					displayQuestionPreview(selectedAvailQuestion,
							showCorrectAnswerBox.isSelected());
			}
		});
	}
	
	/** Initialisierung der Buttons unten für die Fragen verteilen */
	private void initSentPanelButtons() {
		// Disabled until the sent-table listener sees a selection.
		stopButton.setEnabled(false);
		removeButton.setEnabled(false);
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Converts view rows to model rows in place before they reach the model.
				int[] rows = sentQuestionsTable.getSelectedRows();
				if ((rows == null) || (rows.length == 0))
					return;
				for (int i = 0; i < rows.length; i++)
					rows[i] = sentTableSorter.modelIndex(rows[i]);
				sentTableModel.stopQuestions(rows);
			}
		});
		// An AbstractAction so the same removal logic backs both the button and the Delete key
		// binding below.
		AbstractAction removeQuestions = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Only the first option, "remove" at index 0, continues. Closing the dialog
				// returns a different value and cancels.
				int option = JOptionPane.showOptionDialog(
						UsePanel.this,
						"<html><b>" + Messages.getString("removeSelectedQuestions") + "</b><br><br>" +
						Messages.getString("UsePanel.removeSelectedQuestionsLine2") +
						"<br>" + Messages.getString("UsePanel.removeSelectedQuestionsLine3")
						+ "</html>",
						"",
						JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
						SERVER_ICON_SMALL, new String[] { 
								Messages.getString("remove"), Messages.getString("dontRemove") },
								Messages.getString("remove"));
				// nur bei "remove" (Index 0) fortfahren, auch Schließen des Dialogs bricht ab
				if (option != 0)
					return;
				// The selection is read after the dialog closes, so it reflects the current rows.
				int[] rows = sentQuestionsTable.getSelectedRows();
				if ((rows == null) || (rows.length == 0))
					return;
				for (int i = 0; i < rows.length; i++)
					rows[i] = sentTableSorter.modelIndex(rows[i]);
				sentTableModel.removeQuestions(rows);
			}
		};
		removeButton.addActionListener(removeQuestions);
		// The ancestor-of-focused map makes the key binding work while the table or one of its
		// children has focus.
		InputMap inputMap = sentQuestionsTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteSelection");
		// Backspace is bound as an extra delete key only when OS X features are enabled.
		if (GlobalProperties.USE_OSX_FEATURES)
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "deleteSelection");
		sentQuestionsTable.getActionMap().put("deleteSelection", removeQuestions);

		clearTableButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With an empty table no confirmation dialog is shown.
				if (sentTableModel.getRowCount() == 0)
					return;
				int option = JOptionPane.showOptionDialog(
						UsePanel.this,
						"<html><b>" + Messages.getString("removeAllQuestionsFromTable") + "</b><br><br>" +
						Messages.getString("UsePanel.clearSentQuestionsTableLine2") +
						"</html>", "",
						JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
						SERVER_ICON_SMALL, new String[] { 
								Messages.getString("remove"), Messages.getString("dontRemove") },
								Messages.getString("remove"));
				if (option != 0)
					return;	// abbrechen
				// Only reached after the user confirms with "remove".
				sentTableModel.clear();
			}
		});
	}
	
	/** 
	 * Setzen des Table Models für Available Questions. 
	 * Vorheriges Table Model kann auch geändert sein
	 */
	void setEditTableModel(EditQuestionTableModel model) {
		// Spaltenbreiten über den Modellwechsel hinweg beibehalten
		TableColumnModel columnModel = availQuestionsTable.getColumnModel();
		// Current widths are saved by column index before the model changes and restored
		// afterwards as preferred widths, so swapping models keeps the user's column sizes.
		int[] columnWidth = new int[columnModel.getColumnCount()];
		for (int i = 0; i < columnWidth.length; i++)
			columnWidth[i] = columnModel.getColumn(i).getWidth();
		
		availableTableModel = model;
		availableTableSorter.setTableModel(model);
		
		for (int i = 0; i < columnWidth.length; i++)
			columnModel.getColumn(i).setPreferredWidth(columnWidth[i]);
	}
    
    public SentQuestionsTableModel getSentTableModel() {
        return sentTableModel;
    }

	/**
	 * Setzen des Table Models für Sent Questions
	 */
	public void setSentTableModel(SentQuestionsTableModel model) {
		// The field is set first so that listeners triggered by the sorter change already see the
		// new model.
		this.sentTableModel = model;
		TableColumnModel columnModel = sentQuestionsTable.getColumnModel();
		int[] columnWidth = new int[columnModel.getColumnCount()];
		for (int i = 0; i < columnWidth.length; i++)
			columnWidth[i] = columnModel.getColumn(i).getWidth();
		
		sentTableSorter.setTableModel(model);
		// Registers the new model as ServerCommunicator's answer listener, so incoming answers go
		// to the model shown here.
		ServerCommunicator.setAnswerListener(model);
		
		for (int i = 0; i < columnWidth.length; i++)
			columnModel.getColumn(i).setPreferredWidth(columnWidth[i]);
		
		// evtl. neues Presentation Model übergeben
		if (presentationFrame != null)
			presentationFrame.setSentQuestionsModel(model);
	}
	
	// Listener reagiert bei Updates in dem Table
	public void tableChanged(TableModelEvent e) {
		// Header-row events, which signal structural changes, are ignored completely, including
		// the dirty-flag check.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			return;
		if (selectedAvailQuestion != null) {
			// Only updates can change the selected question's content. Other event types leave the
			// preview alone.
			if (e.getType() == TableModelEvent.UPDATE) {
				int first = Math.max(0, e.getFirstRow());
				// The last row is clamped because an update covering the whole table can report
				// Integer.MAX_VALUE. For example, first 0 and last MAX become 0 through rowCount,
				// and the check below then skips row == rowCount.
				int last = Math.min(availableTableSorter.getRowCount(), e.getLastRow());
				for (int row = first; row <= last; row++)
					if (row < availableTableSorter.getRowCount()) {
						if (availableTableModel.getQuestionAt(
								availableTableSorter.modelIndex(row))
								== selectedAvailQuestion) {
							// The redraw follows the checkbox. The preview card and scroll
							// position are not re-selected.
							selectedAvailQuestion.getType().getAnswerPanel().display(
									selectedAvailQuestion, showCorrectAnswerBox.isSelected());
							// Stops after the first matching row, since the selected question is
							// handled once.
							break;
						}
					}
			}
		}
		// Sets the main frame's dirty flag only once, when the model first reports unsaved
		// changes.
		if (availableTableModel.hasDirtyData() && !mainFrame.getDirtyFlag())
			mainFrame.setDirtyFlag();
	}
	
	// Aufbau der Oberfläche im GridLayout
	private void initComponents() throws Exception {
		TitledBorder border = new TitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.RAISED), 
				Messages.getString("UsePanel.availableQuestions"));
		availQuestionsPanel.setBorder(border);
		border = new TitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.RAISED), 
				Messages.getString("UsePanel.sentQuestions"));
		sentQuestionsPanel.setBorder(border);
		availQuestionsPanel.setLayout(new BorderLayout());
		sentQuestionsPanel.setLayout(new BorderLayout());
		JScrollPane availablePane = new JScrollPane(availQuestionsTable);
		JScrollPane sentQuestionsPane = new JScrollPane(sentQuestionsTable);
		// Scroll bars are always shown, so the layout does not shift as rows are added.
		sentQuestionsPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		sentQuestionsPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		availablePane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		availablePane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		Box box =  Box.createHorizontalBox();
		sendOnceButton.setText(Messages.getString("send"));
		sendOnceButton.setToolTipText(Messages.getString("UsePanel.sendOnceTooltip1")
				+ Messages.getString("UsePanel.sendOnceTooltip2"));
		sendWithResendButton.setText(Messages.getString("UsePanel.sendWithResend"));
		sendWithResendButton.setToolTipText(Messages.getString("UsePanel.sendResendTooltip1")
				+ Messages.getString("UsePanel.sendResendTooltip2"));
		box.add(Box.createRigidArea(new Dimension(10, 0)));
		box.add(sendOnceButton);
		box.add(Box.createRigidArea(new Dimension(10, 0)));
		box.add(sendWithResendButton);
		showCorrectAnswerBox.setText(Messages.getString("UsePanel.showSolutionPreview"));
		box.add(Box.createRigidArea(new Dimension(20, 0)));
		box.add(Box.createHorizontalGlue());
		box.add(showCorrectAnswerBox);
		box.add(Box.createRigidArea(new Dimension(10, 0)));
		Box box2 = Box.createHorizontalBox();
		stopButton.setText(Messages.getString("UsePanel.stopQuestion"));
		box2.add(Box.createRigidArea(new Dimension(10, 0)));
		box2.add(stopButton);
		box2.add(Box.createHorizontalGlue());
		box2.add(Box.createRigidArea(new Dimension(20, 0)));
		removeButton.setText(Messages.getString("removeQuestion"));
		box2.add(removeButton);
		clearTableButton.setText(Messages.getString("clearTable"));
		box2.add(Box.createRigidArea(new Dimension(10, 0)));
		box2.add(clearTableButton);
		box2.add(Box.createRigidArea(new Dimension(10, 0)));
		
		availQuestionsPanel.add(availablePane, BorderLayout.CENTER);
		availQuestionsPanel.add(box, BorderLayout.SOUTH);
		sentQuestionsPanel.add(sentQuestionsPane, BorderLayout.CENTER);
		sentQuestionsPanel.add(box2, BorderLayout.SOUTH);
		previewScrollPane.setViewportView(previewPanel);
		previewScrollPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		previewScrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		previewScrollPane.setBackground(resultPanel.getBackground());
		// A 1×1 start size keeps the empty preview from taking the size of the largest card.
		// displayQuestionPreview replaces it later.
		previewPanel.setPreferredSize(new Dimension(1,1));
		border = new TitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.RAISED), 
				Messages.getString("preview"));
        previewScrollPane.setBorder(border);
        border = new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white, new Color(140, 140, 140)), 
				Messages.getString("UsePanel.result"));
        resultPanel.setBorder(border);
        // GridLayout fills rows left to right: available questions at top left, preview at top
        // right, sent questions at bottom left and results at bottom right.
        this.setLayout(new GridLayout(2, 2, 5, 5));
		this.add(availQuestionsPanel, null);
		this.add(previewScrollPane, null);
		this.add(sentQuestionsPanel, null);
		this.add(resultPanel, null);
	}
}
