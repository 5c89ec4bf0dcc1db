package galrivio.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import galrivio.model.StudentQuestionTableModel;
import galrivio.resources.messages.Messages;
import galrivio.util.TableSorter;

/**
 * A window listing the student questions with their ratings, sortable by a click on a column
 * header.
 */
public class StudentQuestionsDialog extends JDialog {
	/** The sorter between the table and the model. */
	protected TableSorter tableSorter = new TableSorter(true);
	/** The listed student questions. */
	protected StudentQuestionTableModel tableModel;

	/**
	 * @param parent the owner window
	 * @param app the application the dialog belongs to; the list is the same in each
	 * @param model the student questions to list
	 */
	public StudentQuestionsDialog(Frame parent, int app, StudentQuestionTableModel model) {
		// false makes the dialog non-modal, so the main window stays usable while it is open.
		super(parent, Messages.getString("studentQuestions"), false);
		// Not through setTableModel, which subclasses extend to move listeners from an old model.
		tableModel = model;
		tableSorter.setTableModel(model);
		JTable table = new JTable(tableSorter);
		// Lets a click on a column header sort the rows by that column.
		tableSorter.setTableHeader(table.getTableHeader());
		// Column 0 is the rating, kept narrow; the question text gets the remaining width.
		table.getColumnModel().getColumn(0).setMaxWidth(80);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(500, 300));
		scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		pack();
	}

	/** Lists the questions of another model, e.g. of a restored session. */
	public void setTableModel(StudentQuestionTableModel model) {
		tableModel = model;
		// The JTable keeps the same sorter, so only the sorter needs the new model.
		tableSorter.setTableModel(model);
	}
}
