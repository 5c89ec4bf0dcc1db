package galrivio.gui.server;

import java.awt.Frame;

import galrivio.gui.StudentQuestionsDialog;
import galrivio.model.ServerStudentQuestionTableModel;
import galrivio.model.StudentQuestionTableModel;
import galrivio.net.ServerCommunicator;
import galrivio.resources.GlobalProperties;

/**
 * The server-side dialog that shows the student questions and their ratings.
 */
public class ServerStudentQuestionsDialog extends StudentQuestionsDialog
{
	/**
	 * The initial sort status is set after the superclass has created tableSorter.
	 */
	public ServerStudentQuestionsDialog(Frame parent, ServerStudentQuestionTableModel model) {
		super(parent, GlobalProperties.APP_SERVER, model);
		
		// Default sorting status
		tableSorter.setSortingStatus(0, -1);
		tableSorter.setSortingStatus(1, 1);
	}

	/** Returns the table model used in the table. */
	public StudentQuestionTableModel getTableModel() { return tableModel; }
	
	/** Sets the table model and moves the rating and student question listeners to it. */
	public void setTableModel(StudentQuestionTableModel model) {
		// Listeners move before super.setTableModel(), while tableModel still refers to the old
		// model. There is only one student question listener, so it is replaced, not added.
		ServerCommunicator.removeRatingListener(tableModel);
		ServerCommunicator.addRatingListener(model);
		ServerCommunicator.setStudentQuestionListener(model);
		super.setTableModel(model);
	}	
}
